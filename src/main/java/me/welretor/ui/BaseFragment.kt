/*
 * Lets fragments set their host's action bar title.
 */
package me.welretor.ui

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    /**
     * Does nothing unless the host is an AppCompatActivity with an action bar.
     */
    protected fun setActionBarTitle(@StringRes title: Int) {
        (activity as? AppCompatActivity)?.supportActionBar?.setTitle(title)
    }
}
