/*
 * Screen for setting a new app PIN. On save, the new and confirmation fields are compared. A match
 * stores the PIN in shared preferences and closes the host activity. Any other case leaves
 * everything unchanged and puts a mismatch error on the confirmation field.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import kotlinx.android.synthetic.main.fragment_change_pin_content.view.*

class ChangePinContentFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val aView = inflater.inflate(R.layout.fragment_change_pin_content, container, false)
        aView.fChangePin_btn_save.setOnClickListener {
            val aPin = aView.fChangePin_et_newPin.text.toString()
            // Nothing is saved unless both fields hold the same non-empty PIN.
            if (aPin.isNotEmpty() && aPin == aView.fChangePin_et_confirmPin.text.toString()) {
                // Same key that EnterPinUnlockFragment reads back when it checks an entered PIN.
                SharedPrefUtils.setPrefString(Constants.SharedPrefKeys.APP_PIN, aPin)
                // activity!! throws if the fragment is no longer attached when the click arrives.
                activity!!.finish()
            } else {
                aView.fChangePin_et_confirmPin.error = getString(R.string.pin_mismatch)
            }
        }
        return aView
    }
}
