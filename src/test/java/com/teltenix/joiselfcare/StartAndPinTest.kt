/*
 * Robolectric tests of start-up routing and the PIN screens. SplashActivity waits about three
 * seconds and then opens Login, Main or Pin, depending on the saved PIN, the touch-ID drawer
 * setting and the outcome of the fingerprint prompt. The helpers seed shared preferences and
 * Robolectric's fingerprint and package-manager shadows before the splash starts. They then read
 * the next started intent to see where the app went. PinActivity is also driven through its unlock
 * and change-PIN fragments, and the French texts it shows are checked.
 */
package com.teltenix.joiselfcare

import android.app.Activity
import android.app.AlertDialog
import android.app.KeyguardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import com.google.gson.Gson
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.ModelApp
import com.teltenix.joiselfcare.model.sharedpref.DrawerSettings
import com.teltenix.joiselfcare.ui.activities.LoginActivity
import com.teltenix.joiselfcare.ui.activities.MainActivity
import com.teltenix.joiselfcare.ui.activities.PinActivity
import com.teltenix.joiselfcare.ui.activities.SplashActivity
import com.teltenix.joiselfcare.ui.fragments.ChangePinContentFragment
import com.teltenix.joiselfcare.ui.fragments.ChangePinHomeFragment
import com.teltenix.joiselfcare.ui.fragments.EnterPinUnlockFragment
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.fragment_change_pin_content.*
import kotlinx.android.synthetic.main.fragment_change_pin_home.*
import kotlinx.android.synthetic.main.fragment_enter_pin_unlock.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowKeyguardManager
import org.robolectric.shadows.ShadowPackageManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

class StartAndPinTest : AppTest() {

    private val mApp get() = RuntimeEnvironment.getApplication()

    /**
     * Marks the fingerprint feature and hardware as present, with aCount enrolled prints. A count
     * of 0 leads to the "no fingerprint enrolled" path. Tests that skip this helper leave the
     * hardware undetected.
     */
    private fun fingerprint(aCount: Int) {
        Shadow.extract<ShadowPackageManager>(mApp.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        Shadow.extract<ShadowFingerprintManager>(mApp.getSystemService(FingerprintManager::class.java))
            .apply { setIsHardwareDetected(true); setDefaultFingerprints(aCount) }
    }

    /**
     * Each seed is written only when asked for. The DrawerSettings with only its third flag set is
     * what these tests use to turn touch ID on. Idling 3 s covers the splash delay, which
     * startRoutesFromSplashToLoginInFrench bounds between 2.5 and 3 s.
     */
    private fun splash(aPin: String = "", aTouchId: Boolean = false): SplashActivity {
        if (aPin.isNotEmpty()) SharedPrefUtils.setPrefString("app_pin", aPin)
        if (aTouchId) SharedPrefUtils.setPrefString("nav_drawer_settings", Gson().toJson(DrawerSettings(false, false, true, false, null)))
        return start(SplashActivity::class.java).also { idle(Duration.ofSeconds(3)) }
    }

    /**
     * Gives the class name of the activity the given one started next, or null when it started
     * none.
     */
    private fun opened(aActivity: Activity) = nextStarted(aActivity)?.component?.className

    private fun pin(aIntent: Intent) = start(PinActivity::class.java, aIntent).also { idle() }

    private fun shown(aPin: PinActivity) = aPin.supportFragmentManager.findFragmentById(R.id.aPin_main_frameContainer)

    /**
     * The sender "MainActivity" makes PinActivity open on the change-PIN home fragment instead of
     * the unlock fragment. Pressing change then swaps in the content fragment that holds the new
     * and confirm fields.
     */
    private fun changePin(): PinActivity {
        val aPin = pin(Intent(mApp, PinActivity::class.java).putExtra("sender_activity", "MainActivity"))
        assertTrue(shown(aPin) is ChangePinHomeFragment)
        aPin.fChangePinHome_btn_change.performClick()
        idle()
        assertTrue(shown(aPin) is ChangePinContentFragment)
        return aPin
    }

    @Test
    fun startRoutesFromSplashToLoginInFrench() {
        assertTrue(mApp is AppApplication)
        assertSame(mApp, ModelApp.getModelAppInstance())
        assertSame(ModelApp.getModelAppInstance().getEventBus(), ModelApp.getModelAppInstance().getEventBus())
        // With nothing saved, the persisted language is "fr" even though "en" is passed as the
        // default.
        assertEquals("fr", LocaleHelper.getPersistedData(mApp, "en"))
        val aSplash = start(SplashActivity::class.java)
        // Nothing is started at 2.5 s, but by 3 s Login has been started. This brackets the splash
        // delay.
        idle(Duration.ofMillis(2500))
        assertNull(nextStarted(aSplash))
        idle(Duration.ofMillis(500))
        val aNext = nextStarted(aSplash)!!
        assertEquals(LoginActivity::class.java.name, aNext.component!!.className)
        assertEquals("SplashActivity", aNext.getStringExtra("sender_activity"))
        assertTrue(aSplash.isFinishing)
        // The French button label confirms that Login uses the persisted French locale.
        assertEquals("Connexion", start(LoginActivity::class.java, aNext).aLogin_login_button.text.toString())
    }

    @Test
    fun touchIdSuccessOpensMain() {
        fingerprint(1)
        val aSplash = splash(aTouchId = true)
        // With one enrolled print, the splash shows the fingerprint prompt as an AlertDialog and
        // waits.
        val aPrompt = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(aPrompt.isShowing)
        // Success closes the prompt and routes straight to Main.
        Shadow.extract<ShadowFingerprintManager>(mApp.getSystemService(FingerprintManager::class.java)).authenticationSucceeds()
        assertFalse(aPrompt.isShowing)
        assertEquals(MainActivity::class.java.name, opened(aSplash))
        assertTrue(aSplash.isFinishing)
    }

    @Test
    fun touchIdCancelOrUnsupportedGoesToPinOrLogin() {
        // Without fingerprint hardware, the splash falls back to Login and shows the "not
        // available" toast.
        assertEquals(LoginActivity::class.java.name, opened(splash(aTouchId = true)))
        assertEquals("Touch ID n'est pas disponible sur cet appareil", ShadowToast.getTextOfLatestToast())
        fingerprint(0)
        // With hardware but no enrolled print, it also goes to Login, but with the "no
        // fingerprint" toast.
        assertEquals(LoginActivity::class.java.name, opened(splash(aTouchId = true)))
        assertEquals("Aucune empreinte digitale n'est enregistrée sur cet appareil", ShadowToast.getTextOfLatestToast())
        val aOldSdk = start(SplashActivity::class.java)
        // The callback is called directly to check the old-SDK branch, which also leads to Login.
        aOldSdk.onSdkVersionNotSupported()
        assertEquals(LoginActivity::class.java.name, opened(aOldSdk))
        fingerprint(1)
        val aSplash = splash("1234", aTouchId = true)
        // While the prompt is shown, nothing is started.
        assertNull(nextStarted(aSplash))
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(PinActivity::class.java.name, opened(aSplash))
    }

    @Test
    fun touchIdErrorOpensLockScreenWhoseResultDecides() {
        fingerprint(1)
        // The device must report a secure lock screen so that a fingerprint error can fall back to
        // device credentials.
        Shadow.extract<ShadowKeyguardManager>(mApp.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        // Credentials and remember_me are seeded so the test can see whether each result keeps or
        // clears them.
        SharedPrefUtils.setPrefString("login_credentials", "{}")
        SharedPrefUtils.setPrefBoolean("remember_me", true)
        // Both runs share the same preferences. The cancel run starts from whatever the OK run
        // left.
        for ((aResult, aTarget) in listOf(Activity.RESULT_OK to MainActivity::class.java, Activity.RESULT_CANCELED to LoginActivity::class.java)) {
            val aSplash = splash(aTouchId = true)
            // Robolectric's shadow keeps the pending fingerprint callback in a static field.
            // Firing a lockout error through it imitates a locked sensor.
            ReflectionHelpers.getStaticField<FingerprintManager.AuthenticationCallback>(ShadowFingerprintManager::class.java, "pendingCallback")
                .onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "lockout")
            // The error makes the splash start the confirm-credential screen for a result, using
            // request code 151.
            val aLock = shadowOf(aSplash).nextStartedActivityForResult
            assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, aLock.intent.action)
            assertEquals(151, aLock.requestCode)
            shadowOf(aSplash).receiveResult(aLock.intent, aResult, null)
            assertEquals(aTarget.name, opened(aSplash))
            // RESULT_OK opens Main and keeps remember_me and the credentials. Cancel opens Login
            // and clears both.
            assertEquals(aResult == Activity.RESULT_OK, SharedPrefUtils.getPrefBoolean("remember_me", false))
            assertEquals(aResult == Activity.RESULT_OK, SharedPrefUtils.getPrefString("login_credentials", "") != "")
        }
    }

    @Test
    fun pinUnlocksFromSplashAndChangesFromMain() {
        val aSplash = splash("1234")
        val aUnlock = pin(nextStarted(aSplash)!!)
        assertTrue(shown(aUnlock) is EnterPinUnlockFragment)
        // A wrong PIN puts the error on the field. The activity stays open and starts nothing.
        aUnlock.fEnterPin_et_pin.setText("4321")
        aUnlock.fEnterPin_btn_unlock.performClick()
        assertEquals("Code PIN incorrect", aUnlock.fEnterPin_et_pin.error.toString())
        assertFalse(aUnlock.isFinishing)
        assertNull(nextStarted(aUnlock))
        // The PIN saved by splash("1234") unlocks. It opens Main and finishes the PIN screen.
        aUnlock.fEnterPin_et_pin.setText("1234")
        aUnlock.fEnterPin_btn_unlock.performClick()
        assertEquals(MainActivity::class.java.name, opened(aUnlock))
        assertTrue(aUnlock.isFinishing)

        val aChange = changePin()
        aChange.fChangePin_et_newPin.setText("5678")
        aChange.fChangePin_et_confirmPin.setText("5678")
        // Matching entries replace the saved PIN and close the change screen.
        aChange.fChangePin_btn_save.performClick()
        assertEquals("5678", SharedPrefUtils.getPrefString("app_pin", ""))
        assertTrue(aChange.isFinishing)
    }

    @Test
    fun changePinRefusesMismatchOrEmpty() {
        val aChange = changePin()
        // A mismatch and two empty fields both give the same error, and no PIN is saved.
        for ((aNew, aConfirm) in listOf("5678" to "5679", "" to "")) {
            aChange.fChangePin_et_newPin.setText(aNew)
            aChange.fChangePin_et_confirmPin.setText(aConfirm)
            aChange.fChangePin_btn_save.performClick()
            assertEquals("Les codes PIN sont vides ou ne correspondent pas.", aChange.fChangePin_et_confirmPin.error.toString())
            assertEquals("", SharedPrefUtils.getPrefString("app_pin", ""))
            assertFalse(aChange.isFinishing)
            // The error is cleared so the next round proves that save sets it again.
            aChange.fChangePin_et_confirmPin.error = null
        }
    }
}
