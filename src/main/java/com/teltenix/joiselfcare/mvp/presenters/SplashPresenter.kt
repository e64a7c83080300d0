/*
 * Binds a SplashView to the base presenter with no behavior of its own.
 */
package com.teltenix.joiselfcare.mvp.presenters

import com.teltenix.joiselfcare.mvp.views.SplashView

class SplashPresenter(private val aSplashView: SplashView) : BasePresenter() {
}
