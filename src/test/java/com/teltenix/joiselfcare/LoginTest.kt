/*
 * Robolectric tests of the login screen against the backend that AppTest starts. They cover the
 * following cases: a good login saves the credentials and opens Main; bad input and a dead network
 * are refused; each failed answer shows its own dialog; remember-me refills the fields; and both
 * forgot-password paths work. Helpers fill and submit the form, read which drawable a field's
 * background came from, and read and close the validation dialog.
 */
package com.teltenix.joiselfcare

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.EditText
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.ui.activities.AppBaseActivity
import com.teltenix.joiselfcare.ui.activities.LoginActivity
import com.teltenix.joiselfcare.ui.activities.MainActivity
import com.teltenix.joiselfcare.ui.fragments.*
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.dialog_api_error.view.*
import kotlinx.android.synthetic.main.dialog_forgot_password.view.*
import kotlinx.android.synthetic.main.dialog_no_subscription.view.*
import kotlinx.android.synthetic.main.dialog_validation_error.view.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

class LoginTest : AppTest() {

    /**
     * Fills and submits the form, then runs only the main-looper tasks already due; anything that
     * waits on the backend still needs idleUntil afterwards.
     */
    private fun login(aLogin: LoginActivity, aUser: String, aPassword: String) {
        aLogin.aLogin_username.setText(aUser)
        aLogin.aLogin_password.setText(aPassword)
        aLogin.aLogin_login_button.performClick()
        idle()
    }

    /**
     * Resource id the field's background was inflated from, which is how error style is told from
     * normal style.
     */
    private fun bg(aField: EditText) = shadowOf(aField.background).createdFromResId

    /** The validation message shown, closed with its OK button. */
    private fun validation(aLogin: LoginActivity): String {
        // !! fails the test at once if no validation dialog is up when this is called.
        val aView = dialog(aLogin, DialogValidationError::class.java)!!.requireView()
        val aText = aView.dValidation_tv_message.text.toString()
        aView.dValidation_btn_ok.performClick()
        idle()
        // Confirms that OK really removed the dialog, so the next call reads a fresh one and not
        // the old text.
        assertNull(dialog(aLogin, DialogValidationError::class.java))
        return aText
    }

    @Test
    fun loginWithAStandInAccountSavesTheCredentialsAndOpensMain() {
        val aLogin = start(LoginActivity::class.java)
        aLogin.aLogin_username.setText("alice@example.com")
        aLogin.aLogin_password.setText("alice-pass")
        aLogin.aLogin_login_button.performClick()
        // The answer comes from the backend, so the looper is pumped until the activity finishes,
        // for at most 10 s.
        idleUntil { aLogin.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted(aLogin)!!.component!!.className)
        // The password is stored under login_password even though remember-me was never clicked in
        // this test.
        assertEquals("alice-pass", SharedPrefUtils.getPrefString("login_password", ""))
    }

    @Test
    fun invalidInputOrNoNetworkIsRefusedBeforeTheRequest() {
        val aLogin = start(LoginActivity::class.java)
        // Both fields are empty: the message names both, and both backgrounds switch to the error
        // style.
        aLogin.aLogin_login_button.performClick()
        idle()
        assertEquals(aLogin.getString(R.string.email_password_both_missing), validation(aLogin))
        assertEquals(R.drawable.edittext_error_style, bg(aLogin.aLogin_username))
        assertEquals(R.drawable.edittext_error_style, bg(aLogin.aLogin_password))
        // Typing in either field resets both fields to the normal style.
        aLogin.aLogin_username.setText("a")
        assertEquals(R.drawable.edittext_style, bg(aLogin.aLogin_username))
        assertEquals(R.drawable.edittext_style, bg(aLogin.aLogin_password))

        // Only the password is missing, so only that field is marked.
        login(aLogin, "alice@example.com", "")
        assertEquals(aLogin.getString(R.string.email_password_one_missing), validation(aLogin))
        assertEquals(R.drawable.edittext_style, bg(aLogin.aLogin_username))
        assertEquals(R.drawable.edittext_error_style, bg(aLogin.aLogin_password))

        // An address with no dot after the @ fails the e-mail check, and the username field is
        // marked.
        login(aLogin, "alice@example", "alice-pass")
        assertEquals(aLogin.getString(R.string.email_validation_error), validation(aLogin))
        assertEquals(R.drawable.edittext_error_style, bg(aLogin.aLogin_username))

        // With the network down, DialogNoInternet appears and nothing is started.
        setNetwork(false)
        login(aLogin, "alice@example.com", "alice-pass")
        assertNotNull(dialog(aLogin, DialogNoInternet::class.java))
        assertNull(nextStarted(aLogin))
    }

    @Test
    fun answersOtherThanSuccessShowTheirDialogs() {
        val aLogin = start(LoginActivity::class.java)
        // bob's account answers as having no subscription.
        login(aLogin, "bob@example.com", "bob-pass")
        idleUntil { dialog(aLogin, DialogNoSubscription::class.java) != null }
        dialog(aLogin, DialogNoSubscription::class.java)!!.requireView().dNoSubscription_btn_positive.performClick()
        idle()
        val aBrowser = nextStarted(aLogin)!!
        assertEquals(Intent.ACTION_VIEW, aBrowser.action)
        // The browser URL is the base URL followed by the persisted language, fr here.
        assertEquals(Constants.getBaseUrl() + "fr", aBrowser.dataString)
        assertNull(dialog(aLogin, DialogNoSubscription::class.java))

        // A wrong password shows the backend's own message in DialogApiError.
        login(aLogin, "alice@example.com", "wrong")
        idleUntil { dialog(aLogin, DialogApiError::class.java) != null }
        assertEquals("Invalid e-mail address or password.",
                dialog(aLogin, DialogApiError::class.java)!!.requireView().dApiError_tv_message.text.toString())

        // Binding port 0 and closing the socket yields a free port with nothing listening, so the
        // connection fails and the server-down dialog shows.
        val aPort = ServerSocket(0).use { it.localPort }
        System.setProperty("joiselfcare.backend.url", "http://127.0.0.1:$aPort/")
        val aDown = start(LoginActivity::class.java)
        login(aDown, "alice@example.com", "alice-pass")
        idleUntil { dialog(aDown, DialogServerDownError::class.java) != null }
        // A failed connection keeps the user on the login screen.
        assertFalse(aDown.isFinishing)
    }

    @Test
    fun rememberMeFillsTheFieldsWhenLoginOpensFromSplashOrMain() {
        val aFirst = start(LoginActivity::class.java)
        // Remember-me is checked before this login so that later Login screens refill from it.
        aFirst.aLogin_rememberMe.performClick()
        login(aFirst, "alice@example.com", "alice-pass")
        idleUntil { aFirst.isFinishing }
        // Both senders must refill the fields; a LoginActivity started without a sender is not
        // checked here.
        for (aSender in listOf("SplashActivity", "MainActivity")) {
            val aLogin = start(LoginActivity::class.java, Intent(aFirst, LoginActivity::class.java)
                    .putExtra(Constants.BundleKeys.SENDER_ACTIVITY, aSender))
            assertEquals("alice@example.com", aLogin.aLogin_username.text.toString())
            assertEquals("alice-pass", aLogin.aLogin_password.text.toString())
            assertTrue(aLogin.aLogin_rememberMe.isChecked)
        }
    }

    @Test
    fun forgotPasswordLinkOpensTheBrowserPage() {
        val aLogin = start(LoginActivity::class.java)
        val aText = aLogin.aLogin_forgotpassword.text as Spanned
        // The forgot-password text must carry exactly one clickable span; single() fails on none
        // or on more than one.
        aText.getSpans(0, aText.length, ClickableSpan::class.java).single().onClick(aLogin.aLogin_forgotpassword)
        val aBrowser = nextStarted(aLogin)!!
        assertEquals(Intent.ACTION_VIEW, aBrowser.action)
        // startsWith leaves room for further query parameters after the language.
        assertTrue(aBrowser.dataString!!.startsWith("https://selfcare.example/account/forgotpassword?language=fr"))
    }

    @Test
    fun forgotPasswordThroughTheApiShowsSuccess() {
        val aLogin = start(LoginActivity::class.java)
        (aLogin as AppBaseActivity).showCustomDialog(DialogForgotPassword::class.java, null)
        idle()
        val aView = dialog(aLogin, DialogForgotPassword::class.java)!!.requireView()
        aView.dForgotPassword_et_email.setText("alice@example.com")
        aView.dForgotPassword_btn_send.performClick()
        idleUntil { dialog(aLogin, DialogForgetSuccess::class.java) != null }
        // By the time success shows, the forgot-password dialog has been removed.
        assertNull(dialog(aLogin, DialogForgotPassword::class.java))
    }
}
