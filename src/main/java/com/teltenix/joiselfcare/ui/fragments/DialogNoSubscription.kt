/*
 * Offers a user without a subscription a choice. Positive reports a click carrying a marker
 * bundle. Negative reports a plain negative click with no data.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltenix.joiselfcare.R
import kotlinx.android.synthetic.main.dialog_no_subscription.view.*

class DialogNoSubscription : BaseDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val aView = inflater.inflate(R.layout.dialog_no_subscription, container, false)
        aView.dNoSubscription_btn_positive.setOnClickListener {
            mDialogListener.onDialogPositiveClick(this, Bundle().also {
                // This key lets the listener tell where the positive click came from; LoginTest
                // expects it to open a browser on the base URL plus language.
                it.putInt("from_no_subscription_dialog", 1)
            })
        }
        aView.dNoSubscription_btn_negative.setOnClickListener {
            mDialogListener.onDialogNegativeClick(this, null)
        }
        return aView
    }
}
