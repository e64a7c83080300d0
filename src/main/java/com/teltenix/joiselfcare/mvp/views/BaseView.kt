/*
 * Contract for views that can show and hide a loading indicator.
 */
package com.teltenix.joiselfcare.mvp.views

interface BaseView {
    fun showLoader()
    fun hideLoader()
}
