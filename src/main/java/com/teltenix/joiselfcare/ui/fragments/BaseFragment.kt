/*
 * Fragment base that forwards loader show and hide to its host, which must be an attached
 * AppBaseActivity or the cast throws.
 */
package com.teltenix.joiselfcare.ui.fragments

import androidx.fragment.app.Fragment
import com.teltenix.joiselfcare.ui.activities.AppBaseActivity

open class BaseFragment : Fragment() {

    fun showLoader() {
        (activity as AppBaseActivity).showLoader()
    }

    fun hideLoader() {
        (activity as AppBaseActivity).hideLoader()
    }
}
