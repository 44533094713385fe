/*
 * A base activity that shows a biometric prompt and reports the outcome to one weakly held
 * listener. The prompt is built in onCreate, and again in authenticate if it was not built yet,
 * but only when DeviceUtils reports biometrics as available. When no prompt exists, authenticate
 * reports ERROR_CANCELED instead. The inner callback maps error codes to onAuthError or
 * onAuthCancelled. errorHandled limits this to one report per authenticate call, and resumed with
 * authPending restarts authentication on the next onPostResume after a system cancel that arrives
 * while paused.
 */
package me.welretor.ui.session_timeout_pin

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import java.lang.ref.WeakReference
import me.welretor.bainretailbankciosummit.R
import me.welretor.util.DeviceUtils

abstract class BiometricAuthActivity : AppCompatActivity() {
    private var biometricPrompt: BiometricPrompt? = null
    /**
     * Held weakly, so the activity does not keep the listener alive; once it has been collected,
     * results are dropped.
     */
    private var authListener: WeakReference<BiometricAuthListener>? = null
    /**
     * True between onPostResume and onPause.
     */
    private var resumed = false
    private var authPending = false
    /**
     * Reset by each authenticate call and set by the first error, or by cancelAuthentication, so
     * later error callbacks return early.
     */
    private var errorHandled = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createBiometricPrompt()
    }

    fun authenticate() {
        errorHandled = false
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(titleResId))
                .setNegativeButtonText(getString(R.string.cancel))
                .build()
        createBiometricPrompt()
        // Still null after createBiometricPrompt means DeviceUtils reported biometrics as
        // unavailable.
        if (biometricPrompt == null) {
            authListener?.get()?.onAuthError(
                    BiometricPrompt.ERROR_CANCELED,
                    getString(R.string.failed_to_initialize_biometric_prompt)
            )
        } else {
            biometricPrompt?.authenticate(promptInfo)
        }
    }

    private fun createBiometricPrompt() {
        if (biometricPrompt == null && DeviceUtils.isBiometricAuthAvailable(this)) {
            // The executor runs every prompt callback on the UI thread, so listener methods are
            // called on the main thread.
            biometricPrompt = BiometricPrompt(this, { r -> runOnUiThread { r.run() } }, BiometricAuthCallback())
        }
    }

    /**
     * Subclasses override this to change the prompt title.
     */
    @get:StringRes
    open val titleResId = R.string.biometric_authentication_dialog_title
    override fun onPostResume() {
        super.onPostResume()
        resumed = true
        // For example, a prompt cancelled by the system while the activity was paused is shown
        // again here.
        if (authPending) {
            authPending = false
            authenticate()
        }
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        biometricPrompt?.cancelAuthentication()
    }

    protected fun cancelAuthentication() {
        // Set before cancelling, so the error that the cancellation triggers is ignored and the
        // listener only gets this onAuthCancelled.
        errorHandled = true
        biometricPrompt?.cancelAuthentication()
        authListener?.get()?.onAuthCancelled()
    }

    fun setAuthListener(biometricAuthListener: BiometricAuthListener) {
        this.authListener = WeakReference(biometricAuthListener)
    }

    interface BiometricAuthListener {
        fun onAuthSucceeded()
        fun onAuthError(errorCode: Int, errString: CharSequence?)
        fun onAuthCancelled()
    }

    private inner class BiometricAuthCallback : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            if (errorHandled) return
            errorHandled = true
            // Codes not listed below produce no callback but still mark the error as handled.
            when (errorCode) {
                BiometricPrompt.ERROR_HW_UNAVAILABLE,
                BiometricPrompt.ERROR_UNABLE_TO_PROCESS,
                BiometricPrompt.ERROR_TIMEOUT,
                BiometricPrompt.ERROR_NO_SPACE,
                BiometricPrompt.ERROR_LOCKOUT,
                BiometricPrompt.ERROR_VENDOR,
                BiometricPrompt.ERROR_LOCKOUT_PERMANENT,
                BiometricPrompt.ERROR_NO_BIOMETRICS,
                BiometricPrompt.ERROR_HW_NOT_PRESENT -> {
                    authListener?.get()?.onAuthError(errorCode, errString)
                }
                BiometricPrompt.ERROR_CANCELED ->
                    // while not resumed, authentication is started again on the next resume
                    if (resumed) {
                        authListener?.get()?.onAuthCancelled()
                    } else {
                        authPending = true
                    }
                BiometricPrompt.ERROR_USER_CANCELED,
                BiometricPrompt.ERROR_NEGATIVE_BUTTON -> authListener?.get()?.onAuthCancelled()
            }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            authListener?.get()?.onAuthSucceeded()
        }
    }
}
