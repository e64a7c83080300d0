/*
 * Tells the user there is no network connection; its single button closes it through the
 * listener's negative callback. LoginTest and MainTest expect it once the test network is
 * disconnected.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltenix.joiselfcare.R
import kotlinx.android.synthetic.main.dialog_no_internet.view.*

class DialogNoInternet : BaseDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val aView = inflater.inflate(R.layout.dialog_no_internet, container, false)
        aView.dNoInternet_btn_ok.setOnClickListener {
            mDialogListener.onDialogNegativeClick(this, null)
        }
        return aView
    }
}
