package com.teltenix.joiselfcare

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import stubs.backend.BackendStub
import java.time.Duration

/**
 * Ground of the tests: the app as Robolectric starts it, pointed at the backend stand-in.
 * SharedPrefUtils and EventBus.getDefault() keep their state in statics across tests, so each test
 * starts them anew.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun resetApp() {
        SharedPrefUtils::class.java.getDeclaredField("mSharedPreferences").apply { isAccessible = true }.set(null, null)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        System.setProperty("joiselfcare.backend.url", backendUrl)
        StartApp.restoreAppLocale()
        setNetwork(true)
    }

    /** Robolectric's networks have no type name; NetworkUtils looks for a connected "WIFI". */
    fun setNetwork(aConnected: Boolean) {
        val aState = if (aConnected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        val aInfo = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, aState)
        ReflectionHelpers.setField(aInfo, "mTypeName", "WIFI")
        val aManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(aManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, aInfo)
    }

    fun <T : Activity> start(aClass: Class<T>, aIntent: Intent? = null): T =
        Robolectric.buildActivity(aClass, aIntent).setup().get()

    /** Runs the main looper until the condition holds, as the app waits on the backend's answers. */
    fun idleUntil(aCondition: () -> Boolean) {
        val aEnd = System.currentTimeMillis() + 10000
        while (!aCondition() && System.currentTimeMillis() < aEnd) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue("condition not met in time", aCondition())
    }

    fun idle(aTime: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(aTime)

    fun dialog(aActivity: FragmentActivity, aClass: Class<out DialogFragment>): DialogFragment? =
        aActivity.supportFragmentManager.findFragmentByTag(aClass.simpleName) as DialogFragment?

    fun nextStarted(aActivity: Activity): Intent? = shadowOf(aActivity).nextStartedActivity

    companion object {
        val backendUrl: String by lazy { "http://127.0.0.1:${BackendStub.start().address.port}/" }
    }
}
