/*
 * Asks for an e-mail address for password recovery. A valid address goes to the host activity in a
 * Bundle through FragmentToActivity. An invalid one leaves the dialog open with an error on the
 * field. Cancel reports a negative click with no data.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.communication.FragmentToActivity
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.StringUtils
import kotlinx.android.synthetic.main.dialog_forgot_password.view.*

class DialogForgotPassword : BaseDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val aView = inflater.inflate(R.layout.dialog_forgot_password, container, false)
        aView.dForgotPassword_btn_send.setOnClickListener {
            // Trimmed so spaces around a typed address neither fail validation nor get sent.
            val aEmail = aView.dForgotPassword_et_email.text.toString().trim()
            // Validation happens here, so the host only ever receives addresses that pass
            // StringUtils.isEmailValid.
            if (StringUtils.isEmailValid(aEmail)) {
                (activity as FragmentToActivity).notifyActivity(Bundle().also {
                    // The host receives this dialog along with the bundle; in LoginTest this
                    // dialog is gone once DialogForgetSuccess shows.
                    it.putString(Constants.BundleKeys.FORGOT_PASSWORD_EMAIL, aEmail)
                }, this)
            } else {
                // The error stays on the field until it is cleared or the dialog closes.
                aView.dForgotPassword_et_email.error = getString(R.string.dialog_email_invalid)
            }
        }
        aView.dForgotPassword_btn_cancel.setOnClickListener {
            mDialogListener.onDialogNegativeClick(this, null)
        }
        return aView
    }
}
