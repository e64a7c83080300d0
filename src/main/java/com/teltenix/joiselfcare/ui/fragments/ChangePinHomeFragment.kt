/*
 * Entry screen of the PIN change flow: its only button asks the host, through Communicator, to
 * switch pages.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.communication.Communicator
import kotlinx.android.synthetic.main.fragment_change_pin_home.view.*

class ChangePinHomeFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val aView = inflater.inflate(R.layout.fragment_change_pin_home, container, false)
        // The cast throws ClassCastException if the host activity does not implement Communicator;
        // what page 12 shows is up to the host.
        aView.fChangePinHome_btn_change.setOnClickListener {
            (activity as Communicator).changePage(12)
        }
        return aView
    }
}
