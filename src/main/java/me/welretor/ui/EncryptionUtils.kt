package me.welretor.ui

import java.security.GeneralSecurityException
import javax.crypto.Cipher

object EncryptionUtils {

    /** The cipher the app encrypts its data with. */
    private const val TRANSFORMATION = "AES/GCM/NoPadding"

    /**
     * False when no installed provider offers this transformation.
     */
    @JvmStatic
    fun isAvailable(): Boolean = try {
        Cipher.getInstance(TRANSFORMATION)
        true
    } catch (e: GeneralSecurityException) {
        false
    }
}
