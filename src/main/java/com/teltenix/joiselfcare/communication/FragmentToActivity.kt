/*
 * Declares one callback that takes a nullable bundle and a nullable dialog fragment.
 */
package com.teltenix.joiselfcare.communication

import android.os.Bundle

import androidx.fragment.app.DialogFragment

interface FragmentToActivity {
    fun notifyActivity(aBundle: Bundle?,aDialogFragment: DialogFragment?)
}
