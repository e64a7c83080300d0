package com.teltenix.joiselfcare

import android.app.Activity
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.ui.activities.SplashActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStub
import java.time.Duration
import java.util.Locale
import kotlin.system.exitProcess

/**
 * Starts the app as a user does: the backend stand-in on this machine, then the launcher activity,
 * SplashActivity, under Robolectric as its host. Prints each screen it reaches with its texts.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        restoreAppLocale()
        var aActivity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        printScreen(aActivity)
        // The splash routes after 3 s; each started screen is then opened as Android opens it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        var aNext = shadowOf(aActivity).nextStartedActivity
        while (aNext != null) {
            val aClass = Class.forName(aNext.component!!.className).asSubclass(Activity::class.java)
            aActivity = Robolectric.buildActivity(aClass, aNext).setup().get()
            printScreen(aActivity)
            shadowOf(Looper.getMainLooper()).idle()
            aNext = shadowOf(aActivity).nextStartedActivity
        }
    }

    private fun printScreen(aActivity: Activity) {
        println("== Screen: ${aActivity.javaClass.simpleName}")
        printTexts(aActivity.window.decorView)
    }

    private fun printTexts(aView: View) {
        if (!aView.isShown) return
        if (aView is TextView && aView.text.isNotBlank()) println("   " + aView.text)
        if (aView is ViewGroup) for (i in 0 until aView.childCount) printTexts(aView.getChildAt(i))
    }

    companion object {
        /**
         * Robolectric puts the Application's resources back to the device configuration after
         * attachBaseContext, which a device does not: this gives them the locale that
         * BaseApplication attached with again, so the contexts built on it get it too.
         */
        fun restoreAppLocale() {
            val aApp = RuntimeEnvironment.getApplication()
            val aConfig = Configuration(aApp.resources.configuration)
            aConfig.setLocale(Locale(LocaleHelper.getPersistedData(aApp, "fr")!!))
            aApp.resources.updateConfiguration(aConfig, aApp.resources.displayMetrics)
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val aServer = BackendStub.start(Integer.getInteger("backend.port", 8089))
            System.setProperty("joiselfcare.backend.url", "http://127.0.0.1:${aServer.address.port}/")
            val aResult = JUnitCore.runClasses(StartApp::class.java)
            aResult.failures.forEach { println(it.trace) }
            aServer.stop(0)
            exitProcess(if (aResult.wasSuccessful()) 0 else 1)
        }
    }
}
