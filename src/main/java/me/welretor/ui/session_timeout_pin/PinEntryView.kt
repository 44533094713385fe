/*
 * A view that collects a 4-digit PIN from the soft keyboard or from hardware keys, activating one
 * child indicator per digit. It reports itself as a text editor with numeric password input, so
 * the IME sends its input here. The key listener turns digit and delete key-down events into
 * appendDigit and removeLastDigit, which keep enteredPin and the children's activated state in
 * step. When the fourth digit arrives the PIN goes to pinSubmittedListener, and further digits are
 * ignored until clearPin is called.
 */
package me.welretor.ui.session_timeout_pin

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import me.welretor.bainretailbankciosummit.R

class PinEntryView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Its length always equals the number of activated children, and child i shows digit i, so the
     * inflated layout needs at least PIN_LENGTH children.
     */
    private val enteredPin = StringBuilder()
    var pinSubmittedListener: ((String) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_pin_entry, this)
        super.setFocusable(true)
        super.setFocusableInTouchMode(true)
        // Posted so focus is requested after the view is attached.
        post { requestFocus() }

        setOnKeyListener { _, keyCode, event ->
            var handled = true

            // Key-up events return false; other key-down codes are consumed even though they do
            // nothing.
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9) {
                    // Key codes 0 to 9 are consecutive, so KEYCODE_7 - KEYCODE_0 gives 7.
                    appendDigit(keyCode - KeyEvent.KEYCODE_0)
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    removeLastDigit()
                }
            } else {
                handled = false
            }

            handled
        }

        orientation = HORIZONTAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection {
        // With fullEditor false, BaseInputConnection sends committed text on as key events, which
        // the key listener above handles.
        val connection: InputConnection = BaseInputConnection(this, false)
        outAttrs?.actionLabel = null
        outAttrs?.inputType = InputType.TYPE_NUMBER_VARIATION_PASSWORD or InputType.TYPE_CLASS_NUMBER
        outAttrs?.imeOptions = EditorInfo.IME_ACTION_DONE
        return connection
    }

    /**
     * Add a digit to our PIN code and, when the 4th digit has been appended, pass the PIN code to the listener.
     */
    private fun appendDigit(digit: Int) {
        // Once the PIN is full, extra digits are dropped, so the listener fires once per complete
        // PIN.
        if (enteredPin.length == PIN_LENGTH) {
            return
        }

        enteredPin.append(digit)

        // After the append, lastIndex is the new digit's position; for example, the third digit
        // activates child 2.
        getChildAt(enteredPin.lastIndex).isActivated = true

        if (enteredPin.length == PIN_LENGTH) {
            pinSubmittedListener?.invoke(enteredPin.toString())
        }
    }

    /**
     * Clear one digit from our PIN code.
     */
    private fun removeLastDigit() {
        if (enteredPin.length == 0) {
            return
        }

        // The child is deactivated before the delete because lastIndex still points at the digit
        // being removed.
        getChildAt(enteredPin.lastIndex).isActivated = false
        enteredPin.deleteCharAt(enteredPin.lastIndex)
    }

    /**
     * Clear all digits from our PIN code.
     */
    fun clearPin() {
        enteredPin.setLength(0)
        for (i in 0 until childCount) {
            getChildAt(i).isActivated = false
        }
    }

    fun showKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)

        if (event.action == MotionEvent.ACTION_DOWN) {
            if (!hasFocus()) {
                requestFocus()
            }
            showKeyboard()
        }

        // Every touch event is consumed, so this view receives the whole gesture.
        return true
    }

    override fun onCheckIsTextEditor(): Boolean {
        // Returning true marks the view as a text editor, which lets the IME connect through
        // onCreateInputConnection.
        return true
    }

    companion object {
        private const val PIN_LENGTH = 4
    }
}
