/*
 * True only when weak-class biometrics can be used now; missing hardware or no enrolment gives
 * false.
 */
package me.welretor.util

import android.content.Context
import androidx.biometric.BiometricManager

object DeviceUtils {

    fun isBiometricAuthAvailable(context: Context): Boolean =
        BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ==
            BiometricManager.BIOMETRIC_SUCCESS
}
