/*
 * Callbacks a login screen implements so a presenter can report a login result, a failure as a
 * MessageEvent, or a forgot-password response.
 */
package com.teltenix.joiselfcare.mvp.views

import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.forgotpassword.ForgetPasswordResponse
import com.teltenix.joiselfcare.model.entities.response.login.LoginResponse

interface LoginView:BaseView{

    fun onUserLoginSuccess(aLoginResponse: LoginResponse)

    fun onUserLoginFailure(aMessageEvent: MessageEvent)
    fun onForgotPasswordSuccess(aForgotPasswordResponse: ForgetPasswordResponse)
}
