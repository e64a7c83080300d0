/*
 * Robolectric tests that pin down small app rules. They cover how the REST caller turns HTTP
 * failures into messages, how BooleanAdapter reads JSON values, the e-mail and password checks,
 * the language parameter added to URLs, and how LocaleHelper saves a language. The first test
 * registers this instance on its own EventBus, so onEvent collects the MessageEvents it posts into
 * the shared events list.
 */
package com.teltenix.joiselfcare

import android.preference.PreferenceManager
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.framework.utils.StringUtils
import com.teltenix.joiselfcare.model.entities.request.login.LoginRequest
import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.rest.BooleanAdapter
import com.teltenix.joiselfcare.model.rest.RestWebCaller
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.util.Locale

class RulesTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so this list starts empty in every test and only
     * fills after a bus registers this instance.
     */
    private val events = ArrayList<MessageEvent>()

    @Subscribe
    fun onEvent(aEvent: MessageEvent) {
        events += aEvent
    }

    @Test
    fun httpErrorsAndNoAnswerMapToMessages() {
        val aServer = MockWebServer()
        listOf(404, 500, 403).forEach { aServer.enqueue(MockResponse().setResponseCode(it)) }
        // The backend URL property is set to the mock server's root before the caller below is
        // built.
        System.setProperty("joiselfcare.backend.url", aServer.url("/").toString())
        val aBus = EventBus().apply { register(this@RulesTest) }
        val aCaller = RestWebCaller()
        // Calls 1 to 3 use the queued 404, 500 and 403 in that order. Call 4 runs after shutdown
        // and so gets no answer at all. Waiting until exactly i events exist keeps each message in
        // step with its response.
        for (i in 1..4) {
            if (i == 4) aServer.shutdown()
            aCaller.createUserLogin(LoginRequest("a@b.c", "p", "FR"), aBus)
            idleUntil { events.size == i }
        }
        assertEquals(listOf("Page not found.", "Server broken.", "Unknown error occured.", "Service unavailable"),
                events.map { it.message })
    }

    @Test
    fun booleanAdapterReadsBooleansNullNumbersAndStrings() {
        val aAdapter = BooleanAdapter()
        // A quoted string counts as true only when it is "1", so "\"true\"" reads false. A number
        // is true when it is not zero, so -2 gives true and 0 gives false.
        assertEquals(listOf(true, false, null, true, false, false, true, false),
                listOf("true", "false", "null", "\"1\"", "\"true\"", "\"0\"", "-2", "0").map { aAdapter.fromJson(it) })
        // A JSON array is rejected rather than read as a boolean.
        assertThrows(IllegalStateException::class.java) { aAdapter.fromJson("[true]") }
    }

    @Test
    fun emailAndPasswordRules() {
        assertTrue(StringUtils.isEmailValid("alice@example.com"))
        // Leading or trailing spaces make the address invalid. The input is not trimmed.
        assertFalse(StringUtils.isEmailValid(" alice@example.com"))
        assertFalse(StringUtils.isEmailValid("alice@example.com "))
        assertTrue(StringUtils.isPasswordValid("Passw0rd"))
        // The next three cases drop the upper case, the lower case and the digit in turn. The
        // seven-character "Pass0rd" fails where the eight-character "Passw0rd" passes.
        assertFalse(StringUtils.isPasswordValid("passw0rd"))
        assertFalse(StringUtils.isPasswordValid("PASSW0RD"))
        assertFalse(StringUtils.isPasswordValid("Password"))
        assertFalse(StringUtils.isPasswordValid("Pass0rd"))
    }

    @Test
    fun checkLanguageGivesFrenchOnlyForASavedFr() {
        val aPrefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Only "fr" in any letter case gives French. Any other saved value, and no value at all,
        // gives "en". The parameter is joined with "&" because the URL already has a query.
        for ((aSaved, aLang) in listOf("fr" to "fr", "FR" to "fr", "en" to "en", "de" to "en", null to "en")) {
            // Putting null removes the key. commit() writes synchronously, so checkLanguage reads
            // the new value.
            aPrefs.edit().putString(Constants.SharedPrefKeys.SELECTED_LANG, aSaved).commit()
            assertEquals("u?a=1&language=$aLang", Constants.checkLanguage("u?a=1", app))
        }
    }

    @Test
    fun localeHelperPersistsTheLanguageAndPrefersItOverTheDefault() {
        // setLocale may change the JVM default locale, so the default is restored in finally to
        // keep later tests unaffected.
        val aDefault = Locale.getDefault()
        try {
            val aContext = LocaleHelper.setLocale(app, "en")
            assertEquals("en", aContext.resources.configuration.locales[0].language)
            assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app)
                    .getString(Constants.SharedPrefKeys.SELECTED_LANG, null))
            // The "en" saved by setLocale above wins over the "fr" passed to onAttach as a
            // default.
            assertEquals("en", LocaleHelper.onAttach(app, "fr").resources.configuration.locales[0].language)
        } finally {
            Locale.setDefault(aDefault)
        }
    }
}
