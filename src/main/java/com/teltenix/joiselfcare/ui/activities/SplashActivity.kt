/*
 * Decides where the app goes at launch after a delay. If the stored drawer settings enable touch
 * ID, it prompts for biometrics; otherwise it opens PinActivity when an app PIN is stored and
 * LoginActivity when none is. Biometric results arrive through BiometricCallback: success opens
 * MainActivity, and cancellation and unavailability fall back to the PIN-or-login choice. An
 * authentication error opens the device credential screen, whose result onActivityResult reads.
 * Every navigation calls finish, so Back does not return to splash.
 */
package com.teltenix.joiselfcare.ui.activities

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.sharedpref.DrawerSettings
import com.teltenix.joiselfcare.mvp.views.SplashView
import com.an.biometric.BiometricCallback
import com.an.biometric.BiometricManager
import com.google.gson.Gson

class SplashActivity : AppBaseActivity(), SplashView, BiometricCallback {

    private val TAG = SplashActivity::class.java.simpleName

    /**
     * Created on first use, inside the delayed routing.
     */
    private val mGson: Gson by lazy {
        Gson()
    }

    /**
     * Request code that links the device credential result to onActivityResult.
     */
    private val REQUEST_CODE = 151

    private val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        showIcon()
    }

    private fun showIcon() {
        // Routing runs 3000 ms after the splash layout appears. The handler posts to the thread
        // that created it, the main thread here, and drops the routing when splash is destroyed.
        mHandler.postDelayed({

            // The null check below covers a parse that yields no settings object, in which case
            // the PIN-or-login route is taken.
            val aDrawerSetting = mGson.fromJson(
                SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.NAV_DRAWER_SETTINGS, ""),
                DrawerSettings::class.java
            )

            if (aDrawerSetting != null && aDrawerSetting.isTouchId) {

                // If building or starting the prompt throws, the exception is only logged and this
                // path starts no navigation.
                try {
                    BiometricManager.BiometricBuilder(this)
                        .setTitle(getString(R.string.login))
                        .setSubtitle(getString(R.string.login_sheet_title))
                        .setDescription(getString(R.string.login_sheet_message))
                        .setNegativeButtonText(getString(R.string.cancel))
                        .build()
                        .authenticate(this)
                } catch (e: Exception) {
                    Log.e(SplashActivity::class.java.simpleName, e.toString())
                }
            } else {
                val aAppPin = SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.APP_PIN, "")

                // A PIN that is non-null and non-empty leads to PinActivity. For example, a stored
                // "1234" opens PinActivity, while a missing PIN opens LoginActivity.
                if(aAppPin!=null&&aAppPin.isNotEmpty()){
                    moveToPinActivity()
                }else{
                    moveToLoginActivity()
                }
            }

        }, Constants.SPLASH_TIMER)


    }

    private fun moveToLoginActivity() {
        val intent = Intent(this, LoginActivity::class.java)
        // The SENDER_ACTIVITY extra tells the next screen it was opened from splash; PinActivity
        // reads it to choose EnterPinUnlockFragment.
        intent.putExtra(
            Constants.BundleKeys.SENDER_ACTIVITY,
            SplashActivity::class.java.simpleName
        )
        startActivity(intent)
        finish()
    }

    override fun onBiometricAuthenticationInternalError(error: String) {
        moveToPinOrLogin()
    }

    /**
     * A failed attempt only shows a toast and starts no navigation.
     */
    override fun onAuthenticationFailed() {
        Toast.makeText(
            this,
            getString(R.string.too_many_failed_attempts),
            Toast.LENGTH_SHORT
        )
            .show()
    }

    override fun onAuthenticationSuccessful() {
        moveToMainActivity()
    }

    /**
     * Every error code sends the user to the device lock screen rather than the PIN-or-login
     * route.
     */
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {

        openDeviceLockScreen()

    }

    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {

        Toast.makeText(
            this,
            getString(R.string.login_sheet_message),
            Toast.LENGTH_SHORT
        )
            .show()

    }

    override fun onAuthenticationCancelled() {
        moveToPinOrLogin()
    }

    override fun onSdkVersionNotSupported() {
        moveToPinOrLogin()

        Toast.makeText(
            this,
            getString(R.string.touch_id_not_available),
            Toast.LENGTH_SHORT
        )
            .show()
    }

    override fun onBiometricAuthenticationNotSupported() {
        moveToPinOrLogin()

        Toast.makeText(
            this,
            getString(R.string.touch_id_not_available),
            Toast.LENGTH_SHORT
        )
            .show()
    }

    override fun onBiometricAuthenticationNotAvailable() {
        moveToPinOrLogin()

        Toast.makeText(
            this,
            getString(R.string.no_fingerprint_registered),
            Toast.LENGTH_SHORT
        )
            .show()
    }

    /**
     * Left empty, so this outcome starts no navigation.
     */
    override fun onBiometricAuthenticationPermissionNotGranted() {
    }

    private fun moveToMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun openDeviceLockScreen() {
        val km =
            getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

        // createConfirmDeviceCredentialIntent exists only from API 21. Below that nothing is
        // launched and splash stays on screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val authIntent = km.createConfirmDeviceCredentialIntent(
                getString(R.string.login),
                getString(R.string.login_sheet_title)
            )
            startActivityForResult(authIntent, REQUEST_CODE)
        }
    }

    private fun moveToPinActivity() {
        val intent = Intent(this, PinActivity::class.java)
        intent.putExtra(
            Constants.BundleKeys.SENDER_ACTIVITY,
            SplashActivity::class.java.simpleName
        )
        startActivity(intent)
        finish()
    }

    /**
     * Applies the same PIN check as the non-biometric branch of showIcon and serves as the
     * fallback for several biometric outcomes.
     */
    private fun moveToPinOrLogin() {
        val aAppPin = SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.APP_PIN, "")

        if(aAppPin!=null&&aAppPin.isNotEmpty()){
            moveToPinActivity()
        }else{
            moveToLoginActivity()
        }
    }


    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the device credential request started in openDeviceLockScreen is handled here.
        if (requestCode == REQUEST_CODE) {
            //If the result is OK it means Keyguard has verified the user else not.
            if (resultCode == Activity.RESULT_OK) {
                moveToMainActivity()
            } else {
                // A failed or cancelled credential check clears the saved login credentials and
                // the remember-me flag before opening login, so the user must sign in again.
                SharedPrefUtils.removePrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS)
                SharedPrefUtils.removePrefBoolean(Constants.SharedPrefKeys.REMEMBER_ME)
                moveToLoginActivity()
                // Authentication failed.
            }
        }
    }
}
