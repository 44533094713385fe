package me.welretor.ui

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent

object UrlOpener {

    /** Opens the URL in a Custom Tab whose toolbar has the given colour. */
    fun open(activity: Activity, uri: Uri, toolbarColor: Int) {
        // The colour goes into the default scheme, which applies to every scheme since no other is
        // set.
        CustomTabsIntent.Builder()
            .setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder().setToolbarColor(toolbarColor).build())
            .build()
            .launchUrl(activity, uri)
    }
}
