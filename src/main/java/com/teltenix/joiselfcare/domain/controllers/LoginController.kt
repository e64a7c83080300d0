/*
 * Forwards login and forgot-password requests to the REST caller, handing it the shared event bus;
 * results are not returned here, and a null caller makes both calls do nothing.
 */
package com.teltenix.joiselfcare.domain.controllers

import com.teltenix.joiselfcare.model.entities.request.forgotpassword.ForgetPasswordRequest
import com.teltenix.joiselfcare.model.entities.request.login.LoginRequest

class LoginController : BaseController() {

    fun createUserLogin(aLoginRequest: LoginRequest) {
        mRestWebCaller?.createUserLogin(aLoginRequest, mEventBus)
    }

    fun userForgotPassword(aForgetPasswordRequest: ForgetPasswordRequest) {
        mRestWebCaller?.userForgotPassword(aForgetPasswordRequest, mEventBus)
    }
}
