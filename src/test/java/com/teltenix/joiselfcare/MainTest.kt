/*
 * Robolectric tests of the main screen after a real login of alice against the test backend. They
 * cover the loader and URL fetch, the failure dialogs, tab and bottom-bar navigation, and the web
 * pages' URLs and forced logins. They also cover special URLs, the payment prompt, the video list,
 * the drawer switches, the language switch and logout. Helpers wait until Main shows its
 * activate-SIM text, find the page fragment in the content frame and its WebView, and click tabs
 * and bottom items. Other helpers build fake WebResourceRequests and drive the drawer's slide by
 * hand.
 */
package com.teltenix.joiselfcare

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.net.Uri
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.ModelApp
import com.teltenix.joiselfcare.model.entities.response.login.AccountMSISDNs
import com.teltenix.joiselfcare.model.entities.response.login.LoginResponse
import com.teltenix.joiselfcare.model.entities.response.login.ResponseJSON
import com.teltenix.joiselfcare.model.sharedpref.DrawerSettings
import com.teltenix.joiselfcare.ui.activities.LoginActivity
import com.teltenix.joiselfcare.ui.activities.MainActivity
import com.teltenix.joiselfcare.ui.activities.PinActivity
import com.teltenix.joiselfcare.ui.activities.YouTubeVideoPlayerActivity
import com.teltenix.joiselfcare.ui.fragments.DialogNoInternet
import com.teltenix.joiselfcare.ui.fragments.DialogNoSubscription
import com.teltenix.joiselfcare.ui.fragments.DialogServerDownError
import com.teltenix.joiselfcare.ui.fragments.FragmentAccInfo
import com.teltenix.joiselfcare.ui.fragments.FragmentLineInfo
import com.teltenix.joiselfcare.ui.fragments.VideoFragment
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_you_tube_video_player.*
import kotlinx.android.synthetic.main.fragment_line_info.view.*
import kotlinx.android.synthetic.main.video_recycler_item.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPackageManager
import java.lang.reflect.Proxy
import java.net.URLEncoder
import java.time.Duration

class MainTest : AppTest() {

    /**
     * aRemember sets the checkbox directly; the helper then waits until LoginActivity finishes
     * after the backend answers.
     */
    private fun login(aRemember: Boolean = false) {
        val a = start(LoginActivity::class.java)
        a.aLogin_username.setText("alice@example.com")
        a.aLogin_password.setText("alice-pass")
        a.aLogin_rememberMe.isChecked = aRemember
        a.aLogin_login_button.performClick()
        idleUntil { a.isFinishing }
    }

    /** Logs alice in, opens Main and waits for its URL answer (alice has a SIM to activate). */
    private fun main(aRemember: Boolean = false): MainActivity {
        login(aRemember)
        // A new Main is started only after login, so it finds alice's credentials already stored.
        return opened(start(MainActivity::class.java))
    }

    /**
     * The activate-SIM label turning VISIBLE marks that Main's URL answer has arrived; bob's
     * account in another test leaves it GONE.
     */
    private fun opened(m: MainActivity) = m.also { idleUntil { m.aMain_activatesim_tv.visibility == View.VISIBLE } }

    /**
     * Fragment now in Main's content frame, or null before any page has been added.
     */
    private fun page(m: MainActivity) = m.supportFragmentManager.findFragmentById(R.id.aMain_frameLayout)

    /**
     * Pages on different tabs use different WebView ids, so the caller passes the id for the tab
     * being checked.
     */
    private fun web(m: MainActivity, aId: Int = R.id.aContent_webView) = page(m)!!.requireView().findViewById<WebView>(aId)

    /**
     * The last URL the shadow WebView was asked to load; nothing is fetched.
     */
    private fun url(m: MainActivity) = shadowOf(web(m)).lastLoadedUrl

    /**
     * Clicks the tab's own view and runs due main-looper tasks so the page switch is applied
     * before any check.
     */
    private fun tab(m: MainActivity, i: Int) = m.aMain_tablayout.getTabAt(i)!!.view.performClick().also { idle() }

    private fun item(m: MainActivity, aId: Int) = m.bottomNavigation.findViewById<View>(aId).performClick().also { idle() }

    /**
     * Dynamic proxy implementing WebResourceRequest: only getUrl answers and every other method
     * returns null, so a call to a boolean method such as isForMainFrame would throw on unboxing.
     */
    private fun request(aUrl: String) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java))
    { _, aMethod, _ -> if (aMethod.name == "getUrl") Uri.parse(aUrl) else null } as WebResourceRequest

    /** Robolectric draws nothing, so the drawer's slide is driven as frames would drive it. */
    private fun frames(m: MainActivity) = repeat(40) { idle(Duration.ofMillis(16)); m.aMain_drawer.computeScroll() }

    /**
     * Most recent android Dialog created, which reaches the loader and AlertDialogs;
     * DialogFragments are looked up through dialog() instead.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog()

    @Test
    fun mainFetchesTheUrlsOfTheUserWithTheLoaderShown() {
        login()
        val m = start(MainActivity::class.java)
        // Right after start the loader dialog is up, because the URL request has not answered yet.
        assertTrue(latestDialog().isShowing)
        assertEquals(View.VISIBLE, latestDialog().findViewById<View>(R.id.simple_custom_loader).visibility)
        opened(m)
        assertEquals(View.VISIBLE, m.aMain_ic_activatesim.visibility)
    }

    @Test
    fun noSubscriptionAndBackendDownShowTheirDialogs() {
        // Credentials are written straight to preferences, skipping login; with this account,
        // which has an empty MSISDN list, Main shows the no-subscription dialog and keeps
        // activate-SIM hidden.
        val bob = LoginResponse(200, "success", ResponseJSON("1002"), null, AccountMSISDNs(emptyList()), "Bob Durand")
        SharedPrefUtils.setPrefString("login_credentials", Gson().toJson(bob))
        val m = start(MainActivity::class.java)
        idleUntil { dialog(m, DialogNoSubscription::class.java) != null }
        assertEquals(View.GONE, m.aMain_activatesim_tv.visibility)
        // Nothing is expected to listen on local port 1, so each request from the new Main fails.
        System.setProperty("joiselfcare.backend.url", "http://127.0.0.1:1/")
        val down = start(MainActivity::class.java)
        idleUntil { dialog(down, DialogServerDownError::class.java) != null }
        // Tab index 2 holds VideoFragment; together with the one dialog from the URL fetch, three
        // server-down dialogs are expected.
        tab(down, 2)
        // The video list fails too: VideoFragment and Main's presenter both answer it.
        idleUntil { down.supportFragmentManager.fragments.count { it is DialogServerDownError } == 3 }
    }

    @Test
    fun tabsFillTheBottomBarAndReopenTheirLastPage() {
        val m = main()
        // History is picked on tab 0 first, so the later return to tab 0 can show that the choice
        // was kept.
        item(m, R.id.item_history)
        tab(m, 2)
        // Each tab swaps in its own bottom menu: tab 2 has the FAQ item and opens on Video.
        assertNotNull(m.bottomNavigation.menu.findItem(R.id.item_faq))
        assertEquals(R.id.item_video, m.bottomNavigation.selectedItemId)
        assertTrue(page(m) is VideoFragment)
        // Tab 1 carries the invoice item and opens on personal info.
        tab(m, 1)
        assertNotNull(m.bottomNavigation.menu.findItem(R.id.item_invoice))
        assertEquals(R.id.item_personal_info, m.bottomNavigation.selectedItemId)
        assertTrue(page(m) is FragmentAccInfo)
        tab(m, 0)
        assertEquals(R.id.item_history, m.bottomNavigation.selectedItemId)
        // History's address travels encoded inside the loader URL, hence the encoded form in this
        // check.
        assertTrue(url(m).contains(URLEncoder.encode("account/history?")))
        // The activate-SIM icon loads its page directly, without the request.html wrapper, and
        // unchecks the bottom item.
        m.aMain_ic_activatesim.performClick()
        idle()
        assertEquals("https://selfcare.example/account/activate-sim?mobileui=1&language=fr", url(m))
        assertFalse(m.bottomNavigation.menu.findItem(R.id.item_history).isChecked)
    }

    @Test
    fun lineInfoUrlFollowsUserNumberLanguageAndLogin() {
        val m = main()
        item(m, R.id.item_usage)
        // The WebView loads request.html with user and password as query parameters and the real
        // page, encoded, in url; index 0 of alice's numbers gives subscription 5001.
        val usage = "https://selfcare.example/media/request.html?user=alice%40example.com&pass=alice-pass&url=" +
                URLEncoder.encode("https://selfcare.example/account/usage?mobileui=1&language=fr&subscription=5001")
        assertEquals(usage, url(m))
        // A page start on account/login makes the client reload the sent URL with forceLogin=1
        // appended.
        shadowOf(web(m)).webViewClient.onPageStarted(web(m), "https://selfcare.example/account/login?x=1", null)
        assertEquals("$usage&forceLogin=1", url(m))
        // Picking the second number stores index 1 and reloads the page with subscription 5002.
        page(m)!!.requireView().fContent_contact_spinner.setSelection(1)
        idle()
        assertEquals(1, SharedPrefUtils.getPrefInt("selected_number", 0))
        assertEquals(usage.replace("5001", "5002"), url(m))
        // While offline, switching bottom items shows DialogNoInternet instead of loading a page.
        setNetwork(false)
        item(m, R.id.item_service)
        assertNotNull(dialog(m, DialogNoInternet::class.java))
    }

    @Test
    fun webPagesSendTheCredentialsEncodedForceLoginOnceAndLogNoPassword() {
        val m = main()
        // A password with &, + and a space tests the query encoding: & becomes %26, + becomes %2B
        // and the space becomes +.
        SharedPrefUtils.setPrefString("login_password", "a&b+c d")
        val login = "https://selfcare.example/account/login"
        // Each tab has its own WebView and client, so all three are driven through the same steps.
        for ((aTab, aItem, aWeb) in listOf(Triple(0, R.id.item_service, R.id.aContent_webView),
                Triple(1, R.id.item_invoice, R.id.aContent_webView_two), Triple(2, R.id.item_faq, R.id.aContent_webView_three))) {
            tab(m, aTab)
            item(m, aItem)
            val w = web(m, aWeb)
            val client = shadowOf(w).webViewClient
            val sent = shadowOf(w).lastLoadedUrl
            assertTrue(sent, sent.contains("/media/request.html?user=alice%40example.com&pass=a%26b%2Bc+d&url="))
            // The sent URL goes through interception and page finish first, as a real load would,
            // before the login redirect.
            client.shouldInterceptRequest(w, request(sent))
            client.onPageFinished(w, sent)
            client.onPageStarted(w, login, null)
            assertEquals("$sent&forceLogin=1", shadowOf(w).lastLoadedUrl)
            // The forced login lands on the login page again: it is shown, not reloaded forever
            w.loadUrl(login)
            // lastLoadedUrl staying at the plain login URL shows that no second reload was issued.
            client.onPageStarted(w, login, null)
            assertEquals(login, shadowOf(w).lastLoadedUrl)
        }
        // No log line may contain the password, either raw or encoded.
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("a&b") || it.msg.contains("a%26b") })
    }

    @Test
    fun specialUrlsRecreateMainOrReopenActivateSim() {
        val m = main()
        // Loads usage, then asks the client about a URL whose query holds the given name; true
        // means the client took the URL over from the WebView.
        val special = { aUrl: String ->
            item(m, R.id.item_usage)
            assertTrue(shadowOf(web(m)).webViewClient.shouldOverrideUrlLoading(web(m), request("https://s.example/x?$aUrl=1&tmpl=component")))
        }
        special("activation_sim_success")
        // activation_sim_success swaps in FragmentLineInfo with the page argument 9.
        idleUntil { page(m)?.arguments?.getInt("page") == 9 && page(m) is FragmentLineInfo }
        special("go_to_usage")
        idle()
        // go_to_usage recreates Main, so the old instance ends up destroyed.
        assertTrue(m.isDestroyed)
    }

    @Test
    fun accountPageAsksBeforePaymentAndCancelsOnSslError() {
        val m = main()
        tab(m, 1)
        val w = web(m, R.id.aContent_webView_two)
        val client = shadowOf(w).webViewClient
        // A PayAccountInvoices request makes the page ask for confirmation in an AlertDialog.
        client.shouldInterceptRequest(w, request("https://portal.example/x/PayAccountInvoices?id=1"))
        idle()
        assertTrue(latestDialog().isShowing)
        // The French text matches the fr locale that AppTest restores before each test.
        assertTrue(latestDialog().findViewById<TextView>(android.R.id.message)!!.text.startsWith("Vous allez"))
        // The shadow handler records whether cancel was called on it.
        val h = Shadow.newInstanceOf(SslErrorHandler::class.java)
        client.onReceivedSslError(w, h, null)
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(shadowOf(h).wasCancelCalled())
        assertFalse(latestDialog().isShowing)
        // A storage permission request that is interrupted answers with empty arrays
        (page(m) as FragmentAccInfo).onRequestPermissionsResult(141, emptyArray(), IntArray(0))
    }

    /**
     * The taller screen, h1000dp, lets the RecyclerView lay out all three items, so each one has a
     * view holder.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    fun supportTabListsTheVideosAndPlaysOne() {
        val m = main()
        tab(m, 2)
        // The list comes from the backend, so the looper is pumped until the adapter holds three
        // items.
        idleUntil { page(m)!!.requireView().findViewById<RecyclerView>(R.id.fVideo_recyclerView).adapter?.itemCount == 3 }
        // The page's view is made again: the old presenter leaves the bus and the list comes once
        val f = page(m) as VideoFragment
        val old = f.mVideoPresenter
        // Detaching destroys the fragment's view, and with it the old presenter's bus
        // registration.
        m.supportFragmentManager.beginTransaction().detach(f).commitNow()
        assertFalse(ModelApp.getModelAppInstance().getEventBus().isRegistered(old))
        m.supportFragmentManager.beginTransaction().attach(f).commitNow()
        val list = f.requireView().findViewById<RecyclerView>(R.id.fVideo_recyclerView)
        // Reattaching builds a new view that fetches again; the count must still be 3 after that.
        idleUntil { list.adapter != null }
        assertEquals(3, list.adapter!!.itemCount)
        idle(Duration.ofMillis(100))
        // 100 ms gives the loader time to close after the list arrives.
        assertFalse(latestDialog().isShowing)
        val items = (0..2).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("Getting started", "Activate your SIM", "Read your invoice"), items.map { it.video_item_title.text.toString() })
        // Each thumbnail shows its video key as text: AbCdEfGh001, AbCdEfGh002 and AbCdEfGh003.
        assertEquals((1..3).map { "AbCdEfGh00$it" }, items.map { it.video_item_thumbnail.text.toString() })
        // Playing the second item starts the player with key AbCdEfGh002 in the videoKey extra.
        items[1].video_item_playBtn.performClick()
        val i = nextStarted(m)!!
        assertEquals("AbCdEfGh002", i.getStringExtra("videoKey"))
        // The player view's text reports which key was cued.
        assertEquals("Cued video: AbCdEfGh002", start(YouTubeVideoPlayerActivity::class.java, i).aYoutube_player_view.text)
    }

    @Test
    fun drawerShowsTheUserAndKeepsItsSwitches() {
        login()
        // The controller is kept so the test can pause, stop and destroy this Main itself.
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val m = opened(c.get())
        assertEquals("Alice Martin", m.drawer_et_fullName.text.toString())
        assertEquals("alice@example.com", m.drawer_et_userName.text.toString())
        assertEquals("Version 1.2", m.drawer_tv_version.text.toString())
        // No fingerprint hardware is set up yet, so the touch ID switch is hidden.
        assertEquals(View.GONE, m.drawer_switch_touchId.visibility)
        m.aMain_ib_settings.performClick()
        frames(m)
        // Push notifications are toggled while the drawer is open; closing the drawer writes the
        // settings as JSON.
        m.drawer_switch_pushNotification.performClick()
        m.drawer_img_close.performClick()
        frames(m)
        val saved = { Gson().fromJson(SharedPrefUtils.getPrefString("nav_drawer_settings", ""), DrawerSettings::class.java) }
        // Only the second flag is true here, so push notifications sit second; geolocation,
        // toggled next, turns the first flag true.
        assertEquals(DrawerSettings(false, true, false, false, null), saved())
        m.drawer_switch_geoLocation.performClick()
        // Pausing Main also saves, so a change made without closing the drawer is kept.
        c.pause()
        assertEquals(DrawerSettings(true, true, false, false, null), saved())
        m.drawer_tv_appPin.performClick()
        // The PIN entry opens the next screen with sender_activity set to Main's simple name.
        assertEquals(MainActivity::class.java.simpleName, nextStarted(m)!!.getStringExtra("sender_activity"))
        // Main is torn down before fingerprint hardware is enabled, so the next Main sees the
        // changed features.
        c.stop().destroy()
        val app = RuntimeEnvironment.getApplication()
        Shadow.extract<ShadowPackageManager>(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java)).run {
            setIsHardwareDetected(true)
            setDefaultFingerprints(1)
        }
        // A fresh Main shows the touch ID switch, and both saved switches read back as checked.
        val again = start(MainActivity::class.java)
        assertEquals(View.VISIBLE, again.drawer_switch_touchId.visibility)
        assertTrue(again.drawer_switch_pushNotification.isChecked && again.drawer_switch_geoLocation.isChecked)
    }

    @Test
    fun languageSwitchRestartsMainInEnglish() {
        val m = main()
        // Position 1 persists en, finishes Main and starts a new Main whose labels are English.
        m.drawer_spin_language.setSelection(1)
        idle()
        assertEquals("en", LocaleHelper.getPersistedData(m, ""))
        assertTrue(m.isFinishing)
        val next = nextStarted(m)!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("Settings", start(MainActivity::class.java, next).aMain_settings_tv.text.toString())
    }

    @Test
    fun logoutKeepsTheCredentialsOnlyWithRememberMe() {
        // Each round logs in again: without remember-me, logout clears the user name and password;
        // with it, both are kept.
        for (aRemember in listOf(false, true)) {
            val m = main(aRemember)
            m.drawer_ll_logout.performClick()
            assertTrue(m.isFinishing)
            val next = nextStarted(m)!!
            assertEquals(LoginActivity::class.java.name, next.component!!.className)
            // sender_activity is set only when remember-me was on, which is what lets Login refill
            // its fields in LoginTest.
            assertEquals(if (aRemember) "MainActivity" else null, next.getStringExtra("sender_activity"))
            assertEquals(if (aRemember) "alice-pass" else "", SharedPrefUtils.getPrefString("login_password", ""))
            assertEquals(if (aRemember) "alice@example.com" else "", SharedPrefUtils.getPrefString("user_name", ""))
        }
    }
}
