package me.welretor.ui.session_timeout_pin

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import me.welretor.bainretailbankciosummit.R

/**
 * Unlocks the app after a session timeout: by biometrics where the device has them, else, or when
 * the prompt is cancelled or fails, by the PIN. It ends with RESULT_OK, carrying the PIN (EXTRA_PIN)
 * when one was entered.
 */
class SessionTimeoutPinActivity : BiometricAuthActivity(), BiometricAuthActivity.BiometricAuthListener {

    private lateinit var pinEntry: PinEntryView
    private lateinit var message: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_session_timeout_pin)
        message = findViewById(R.id.auth_message)
        pinEntry = findViewById(R.id.pin_entry)
        // Set before authenticate, so the PIN works even if the prompt fails straight away.
        pinEntry.pinSubmittedListener = { pin ->
            setResult(RESULT_OK, Intent().putExtra(EXTRA_PIN, pin))
            finish()
        }

        // Must come before authenticate so that its outcome reaches this activity.
        setAuthListener(this)
        authenticate()
    }

    override fun onAuthSucceeded() {
        // No EXTRA_PIN in this case; callers read a missing PIN as a biometric unlock.
        setResult(RESULT_OK)
        finish()
    }

    override fun onAuthError(errorCode: Int, errString: CharSequence?) {
        // A null error text clears the message.
        message.text = errString
        pinEntry.showKeyboard()
    }

    override fun onAuthCancelled() {
        pinEntry.showKeyboard()
    }

    companion object {
        const val EXTRA_PIN = "pin"
    }
}
