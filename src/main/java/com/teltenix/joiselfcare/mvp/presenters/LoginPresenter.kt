/*
 * Turns login and forgot-password requests into controller calls and passes their results to a
 * LoginView. Each request method first starts the controller call and then shows the loader.
 * Results come in through the EventBus @Subscribe methods, which hand the response or MessageEvent
 * to the view and then hide the loader. Any MessageEvent is reported as a login failure, even one
 * that follows a forgot-password request.
 */
package com.teltenix.joiselfcare.mvp.presenters

import com.teltenix.joiselfcare.domain.controllers.LoginController
import com.teltenix.joiselfcare.model.entities.request.forgotpassword.ForgetPasswordRequest
import com.teltenix.joiselfcare.model.entities.request.login.LoginRequest
import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.forgotpassword.ForgetPasswordResponse
import com.teltenix.joiselfcare.model.entities.response.login.LoginResponse
import com.teltenix.joiselfcare.mvp.views.LoginView
import org.greenrobot.eventbus.Subscribe

class LoginPresenter(private val aLoginView: LoginView) : BasePresenter() {

    /**
     * The controller is built on first use, so a presenter that never sends a request never
     * creates one.
     */
    private val mLoginController: LoginController by lazy { LoginController() }

    fun createLogin(aLoginRequest: LoginRequest) {
        mLoginController.createUserLogin(aLoginRequest)
        aLoginView.showLoader()
    }

    fun userForgotPassword(aForgetPasswordRequest: ForgetPasswordRequest) {
        mLoginController.userForgotPassword(aForgetPasswordRequest)
        aLoginView.showLoader()
    }

    @Subscribe
    fun onLoginResponse(aLoginResponse: LoginResponse) {
        aLoginView.onUserLoginSuccess(aLoginResponse)
        aLoginView.hideLoader()
    }

    @Subscribe
    fun onMessageEvent(aMessageEvent: MessageEvent) {
        aLoginView.onUserLoginFailure(aMessageEvent)
        aLoginView.hideLoader()
    }


    @Subscribe
    fun onForgetPasswordResponse(aForgotPasswordResponse: ForgetPasswordResponse) {
        aLoginView.onForgotPasswordSuccess(aForgotPasswordResponse)
        aLoginView.hideLoader()
    }
}
