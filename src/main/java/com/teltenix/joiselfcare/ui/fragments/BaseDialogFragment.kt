/*
 * Base for dialog fragments whose dialog has no title bar and, once started, a transparent window
 * background. On attach the host context is cast to NoticeDialogListener so that subclasses can
 * report positive or negative clicks, with an optional Bundle.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.fragment.app.DialogFragment

open class BaseDialogFragment: DialogFragment() {

    internal lateinit var mDialogListener: NoticeDialogListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement NoticeDialogListener throws ClassCastException here.
        mDialogListener = context as NoticeDialogListener
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    interface NoticeDialogListener {
        fun onDialogPositiveClick(aDialog: DialogFragment, aBundle: Bundle?)
        fun onDialogNegativeClick(aDialog: DialogFragment, aBundle: Bundle?)
    }
}
