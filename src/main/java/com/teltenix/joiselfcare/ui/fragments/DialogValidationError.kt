/*
 * Shows a validation message from its arguments and closes through the listener's negative
 * callback. LoginTest reads the text here to check which input rule failed.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import kotlinx.android.synthetic.main.dialog_validation_error.view.*

class DialogValidationError : BaseDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val aView = inflater.inflate(R.layout.dialog_validation_error, container, false)
        // A missing arguments bundle or key sets null, and the TextView then stays blank.
        aView.dValidation_tv_message.text = arguments?.getString(Constants.BundleKeys.VALIDATION_MESSAGE)
        aView.dValidation_btn_ok.setOnClickListener {
            mDialogListener.onDialogNegativeClick(this, null)
        }
        return aView
    }
}
