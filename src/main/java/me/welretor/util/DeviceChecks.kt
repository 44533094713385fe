package me.welretor.util

import android.os.Build
import java.io.File

object DeviceChecks {

    private val SU_PATHS = arrayOf(
        "/system/bin/su", "/system/xbin/su", "/su/bin/su", "/data/local/bin/su", "/data/local/xbin/su"
    )

    /**
     * True when the device looks rooted: a build signed with test keys, or an su binary in place.
     */
    @JvmStatic
    fun needsWarning(): Boolean =
        Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }
}
