/*
 * Drives the login screen: on create it attaches the presenter, pre-fills stored credentials when
 * a saved login response and the remember-me flag both exist, builds the forgot-password link and
 * wires the button and text listeners. Pressing login validates both fields, checks connectivity,
 * records the remember-me choice and the trimmed password, then hands a LoginRequest to the
 * presenter. The presenter answers through the LoginView callbacks: a success response is
 * serialized with Gson into shared preferences before moving to MainActivity, and other outcomes
 * open dialog fragments. The forgot-password dialog reaches the presenter through notifyActivity,
 * which keeps that dialog so onForgotPasswordSuccess can remove it.
 */
package com.teltenix.joiselfcare.ui.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Base64
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.communication.FragmentToActivity
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.framework.utils.NetworkUtils
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.framework.utils.StringUtils
import com.teltenix.joiselfcare.model.entities.request.forgotpassword.ForgetPasswordRequest
import com.teltenix.joiselfcare.model.entities.request.login.LoginRequest
import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.forgotpassword.ForgetPasswordResponse
import com.teltenix.joiselfcare.model.entities.response.login.LoginResponse
import com.teltenix.joiselfcare.mvp.presenters.LoginPresenter
import com.teltenix.joiselfcare.mvp.views.LoginView
import com.teltenix.joiselfcare.ui.fragments.BaseDialogFragment
import com.teltenix.joiselfcare.ui.fragments.DialogApiError
import com.teltenix.joiselfcare.ui.fragments.DialogForgetSuccess
import com.teltenix.joiselfcare.ui.fragments.DialogForgotPassword
import com.teltenix.joiselfcare.ui.fragments.DialogNoInternet
import com.teltenix.joiselfcare.ui.fragments.DialogNoSubscription
import com.teltenix.joiselfcare.ui.fragments.DialogServerDownError
import com.teltenix.joiselfcare.ui.fragments.DialogValidationError
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_login.*

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

@Suppress("DEPRECATION")
class LoginActivity : AppBaseActivity(), LoginView, BaseDialogFragment.NoticeDialogListener, TextWatcher, FragmentToActivity {
    private val mTag = LoginActivity::class.java.simpleName
    /**
     * Holds the trimmed password captured when a request is sent, so onUserLoginSuccess stores
     * what was submitted instead of rereading the field.
     */
    private var mPassword = ""

    /**
     * Assigned only in notifyActivity; onForgotPasswordSuccess reads it, so that callback arriving
     * before any notifyActivity call would throw UninitializedPropertyAccessException.
     */
    private lateinit var mForgetPasswordDialog: DialogForgotPassword


    /**
     * Built lazily on first access, which happens in onCreate through setPresenter.
     */
    private val mLoginPresenter by lazy {
        LoginPresenter(this)
    }


    /**
     * One Gson instance serves both the stored copy and the logged copy of the login response.
     */
    private val mGson by lazy { Gson() }

    /**
     * setContentView must run first because every later step touches synthetic view properties.
     * Pre-filling happens before addTextWatcher, so the setText calls do not fire onTextChanged.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setPresenter(mLoginPresenter)
        checkIfUserLoggedIn()
        setSpannableString()
        clickEvents()
        addTextWatcher()
    }


    // Throws a runtime exception on purpose
    fun forceCrash() {
        throw RuntimeException("This is a crash")
    }

    /**
     * Digests each signing certificate separately and logs it Base64-encoded; a missing package or
     * algorithm is caught and produces no output.
     */
    private fun generateFbKeyHash() {
        try {
            val info = packageManager.getPackageInfo(
                applicationContext.packageName,
                PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures) {
                // A fresh MessageDigest per signature keeps one certificate's bytes out of the
                // next digest.
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }
    }


    /**
     * One watcher serves both fields, so typing in either resets the backgrounds of both.
     */
    private fun addTextWatcher() {
        aLogin_username.addTextChangedListener(this)
        aLogin_password.addTextChangedListener(this)
    }

    /**
     * Method to check if user has already logged in.
     * If he has and "remember me" is set, the stored user name and password
     * are filled in and "remember me" is checked.
     **/
    private fun checkIfUserLoggedIn() {
        Log.d(mTag, "checkIfUserLoggedIn() called")
        // Holds the JSON written by onUserLoginSuccess; the empty default means no successful
        // login has been stored.
        var dataFromLoginResponse = SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS, "")
        if (!dataFromLoginResponse.isNullOrEmpty() && SharedPrefUtils.getPrefBoolean(Constants.SharedPrefKeys.REMEMBER_ME, false)) {
            // Pre-fill happens only when the launching intent names MainActivity or SplashActivity
            // as sender; missing extras yield null, match neither name, and leave the fields
            // empty.
            if (intent?.extras?.getString(Constants.BundleKeys.SENDER_ACTIVITY) == MainActivity::class.java.simpleName) {
                //User is already logged-in and he has not logged-out before.
                aLogin_rememberMe.isChecked = true
                aLogin_username.setText(SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_USER_NAME, ""))
                aLogin_password.setText(SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_PASSWORD, ""))

            } else if (intent?.extras?.getString(Constants.BundleKeys.SENDER_ACTIVITY) == SplashActivity::class.java.simpleName
                && SharedPrefUtils.getPrefBoolean(Constants.SharedPrefKeys.REMEMBER_ME, false)
            ) {

                //User is already logged-in and he has not logged-out before.
                aLogin_rememberMe.isChecked = true
                aLogin_username.setText(SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_USER_NAME, ""))
                aLogin_password.setText(SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_PASSWORD, ""))

            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    private fun setSpannableString() {
        // The span is attached to the whole localized string, so the entire text acts as the link.
        val clickText = SpannableString(getString(R.string.forgot_your_password))
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                var secondaryUrl = ""
                val localeValue = LocaleHelper.getPersistedData(this@LoginActivity, "")
                // A persisted locale of FR or fr picks the French query; any other value,
                // including the empty default, picks English, and checkLanguage then gets the
                // final say on the URL.
                secondaryUrl = if (localeValue == "FR" || localeValue == "fr")
                    "https://selfcare.example/account/forgotpassword?" + "language=fr"
                else
                    "https://selfcare.example/account/forgotpassword?" + "language=en"

                secondaryUrl = Constants.checkLanguage(secondaryUrl, this@LoginActivity)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(secondaryUrl))
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Runs after super so the default link styling is kept and only the colour is
                // replaced.
                ds.color = Color.parseColor("#E2E2E2")
            }
        }
        clickText.setSpan(clickableSpan, 0, getString(R.string.forgot_your_password).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        aLogin_forgotpassword.text = clickText
        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpan.
        aLogin_forgotpassword.movementMethod = LinkMovementMethod.getInstance()

    }



    private fun clickEvents() {
        Log.d(mTag, "clickEvents() called")
        aLogin_login_button.setOnClickListener {
            Log.d(mTag, "clickEvents() called")
            if (isInputValidated()) {
                //service call
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // The flag is saved before the request is sent, so it is stored whatever the
                    // login outcome.
                    if (aLogin_rememberMe.isChecked) {
                        SharedPrefUtils.setPrefBoolean(Constants.SharedPrefKeys.REMEMBER_ME, aLogin_rememberMe.isChecked)
                    } else {
                        SharedPrefUtils.setPrefBoolean(Constants.SharedPrefKeys.REMEMBER_ME, false)
                    }
                    mPassword = aLogin_password.text.toString().trim()
                    // Both fields are trimmed, and the third argument is always FR regardless of
                    // the persisted locale.
                    val loginRequest = LoginRequest(
                        aLogin_username.text.toString().trim(),
                        aLogin_password.text.toString().trim(),
                        "FR"
                    )
                    mLoginPresenter.createLogin(loginRequest)
                } else {
                    showCustomDialog(DialogNoInternet::class.java, null)

                }

            }
        }


        // Network availability is checked first; offline taps only show the no-internet dialog.
        aLogin_loginusing_google.setOnClickListener {
            if (NetworkUtils.isNetworkAvailable(this)) {
                googleSignOut()
            } else {
                showCustomDialog(DialogNoInternet::class.java, null)
            }
        }

    }

    /**
     * Method to validate inputs
     * **/
    private fun isInputValidated(): Boolean {
        var isValid = false
        /**When both email and password is not entered**/
        if (aLogin_username.text.toString().trim().isEmpty() && aLogin_password.text.toString().trim().isEmpty()) {
            val bundle = Bundle()
            bundle.putString(Constants.BundleKeys.VALIDATION_MESSAGE, getString(R.string.email_password_both_missing))
            showCustomDialog(DialogValidationError::class.java, bundle)

            // The check guards the background setter, which needs API 16 or later.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                aLogin_username.background = ContextCompat.getDrawable(this, R.drawable.edittext_error_style)
                aLogin_password.background = ContextCompat.getDrawable(this, R.drawable.edittext_error_style)
            }

            return false
        }
        // Here exactly one field is empty, because the both-empty case has already returned; only
        // the empty field is styled as an error.
        if (aLogin_username.text.toString().trim().isEmpty() || aLogin_password.text.toString().trim().isEmpty()) {
            val bundle = Bundle()
            bundle.putString(Constants.BundleKeys.VALIDATION_MESSAGE, getString(R.string.email_password_one_missing))
            showCustomDialog(DialogValidationError::class.java, bundle)

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                if (aLogin_username.text.toString().trim().isEmpty())
                    aLogin_username.background = ContextCompat.getDrawable(this, R.drawable.edittext_error_style)
                if (aLogin_password.text.toString().trim().isEmpty())
                    aLogin_password.background = ContextCompat.getDrawable(this, R.drawable.edittext_error_style)
            }
        } else if (StringUtils.isEmailValid(aLogin_username.text.toString().trim())) {

            isValid = true
        } else {
            val bundle = Bundle()
            bundle.putString(Constants.BundleKeys.VALIDATION_MESSAGE, getString(R.string.email_validation_error))
            showCustomDialog(DialogValidationError::class.java, bundle)

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                aLogin_username.background = ContextCompat.getDrawable(this, R.drawable.edittext_error_style)
        }

        return isValid
    }

    override fun onUserLoginSuccess(aLoginResponse: LoginResponse) {
        Log.d(mTag, "onUserLoginSuccess() called with: aLoginResponse = $aLoginResponse")
        // Success needs status 200 and message exactly "success". Any other status except 301
        // shows the server's message; for example 200 with "failed" falls through to the API-error
        // dialog. Status 301 opens the no-subscription dialog.
        if (aLoginResponse.statusCode == 200 && aLoginResponse.message == "success") {
            val loginResponseAsString = mGson.toJson(aLoginResponse)
            // checkIfUserLoggedIn reads this stored JSON and the saved user name and password on
            // the next launch.
            SharedPrefUtils.setPrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS, loginResponseAsString)
            SharedPrefUtils.setPrefBoolean(Constants.SharedPrefKeys.IS_USER_LOGGED_OUT, false)
            SharedPrefUtils.setPrefString(Constants.SharedPrefKeys.LOGIN_USER_NAME, aLogin_username.text.toString())
            SharedPrefUtils.setPrefString(Constants.SharedPrefKeys.LOGIN_PASSWORD, mPassword)

            Log.d(mTag, "LoginResponse : " + mGson.toJson(aLoginResponse))

            // Finishing here removes the login screen from the back stack after MainActivity
            // starts.
            moveToMainActivity()

        } else if (aLoginResponse.statusCode != 301) {

            val bundle = Bundle()
            bundle.putString(Constants.BundleKeys.MESSAGE_ACTIVITY_FRAGMENT, aLoginResponse.message)
            showCustomDialog(DialogApiError::class.java, bundle)
        } else {
            showCustomDialog(DialogNoSubscription::class.java, null)
        }
    }

    override fun onUserLoginFailure(aMessageEvent: MessageEvent) {
        Log.d(mTag, "onUserLoginFailure() called with: aMessageEvent = $aMessageEvent")
        // Every failure shows the same server-down dialog whatever the event contains.
        showCustomDialog(DialogServerDownError::class.java, null)
    }

    override fun onForgotPasswordSuccess(aForgotPasswordResponse: ForgetPasswordResponse) {
        // The forgot-password dialog is removed before the success dialog so the two are not shown
        // together.
        removeCustomDialog(mForgetPasswordDialog)
        showCustomDialog(DialogForgetSuccess::class.java, null)
    }

    private fun moveToMainActivity() {
        Log.d(mTag, "moveToMainActivity() called")
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Any edit in either field restores the normal style on both, clearing the error styling set
     * by isInputValidated.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            aLogin_username.background = ContextCompat.getDrawable(this, R.drawable.edittext_style)
            aLogin_password.background = ContextCompat.getDrawable(this, R.drawable.edittext_style)
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun onDialogPositiveClick(aDialog: DialogFragment, aBundle: Bundle?) {
        // Only a bundle whose from_no_subscription_dialog value is 1 acts; it opens the base URL
        // followed by the persisted locale. The dialog is dismissed only after startActivity
        // returns, so if no app can handle the intent the exception is caught and the dialog stays
        // open.
        if(aBundle!=null){
            if(aBundle.getInt("from_no_subscription_dialog",0)==1){
                val uri = Uri.parse(Constants.getBaseUrl() + LocaleHelper.getPersistedData(this@LoginActivity, ""))
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(intent)
                    aDialog.dismiss()
                } catch (nie: Exception) {
                    nie.stackTrace
                }

            }
        }
    }

    private fun registerGoogleClient() {
    }

    private fun configureGoogleSignIn() {
    }

    fun googleSignIn() {
    }

    fun googleSignOut() {
    }

    private fun getFbApiResponse() {

    }

    override fun notifyActivity(aBundle: Bundle?, aDialogFragment: DialogFragment?) {
        // The cast requires the sender to be a DialogForgotPassword; any other fragment or null
        // makes it throw.
        mForgetPasswordDialog = aDialogFragment as DialogForgotPassword
        // The email comes from the bundle under FORGOT_PASSWORD_EMAIL and is null if the key or
        // bundle is missing; the first argument is a fixed string.
        mLoginPresenter.userForgotPassword(ForgetPasswordRequest("QUNORVNKT0k=", aBundle?.getString(Constants.BundleKeys.FORGOT_PASSWORD_EMAIL)))
    }
}
