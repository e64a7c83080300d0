/*
 * Splash screen contract that adds nothing beyond BaseView's two loader methods.
 */
package com.teltenix.joiselfcare.mvp.views

interface SplashView : BaseView
