/*
 * Unlock screen that compares the entered PIN with the one stored under APP_PIN. A match starts
 * MainActivity and finishes the host activity. A mismatch leaves the user here with an error on
 * the field.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.ui.activities.MainActivity
import kotlinx.android.synthetic.main.fragment_enter_pin_unlock.view.*

class EnterPinUnlockFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val aView = inflater.inflate(R.layout.fragment_enter_pin_unlock, container, false)
        aView.fEnterPin_btn_unlock.setOnClickListener {
            // An exact string comparison, so length and leading zeros both count: 0123 does not
            // match 123.
            if (aView.fEnterPin_et_pin.text.toString() == SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.APP_PIN, "")) {
                startActivity(Intent(activity, MainActivity::class.java))
                // Finishing right after startActivity takes this screen off the back stack, so
                // Back from Main does not return to it.
                activity!!.finish()
            } else {
                aView.fEnterPin_et_pin.error = getString(R.string.pin_wrong)
            }
        }
        return aView
    }
}
