/*
 * Holds app-wide values: pieces of the API and web-view addresses, integer ids for tabs, pages and
 * login types, and preference and bundle keys. It also has two helpers, one that tags a URL with
 * the persisted language and one that shows an SSL error prompt. LAST_UPDATED_LANGUAGE is a
 * mutable shared var, not a constant.
 */
package com.teltenix.joiselfcare.framework.utils

import android.content.Context
import android.net.http.SslError
import android.webkit.SslErrorHandler

import androidx.appcompat.app.AlertDialog

object Constants {

    const val BASE_URL_WEBVIEW = "https://telecom-portal.example/"
    const val BASE_LOGIN_METHOD = "joi_fr_login_prod.php"
    const val BASE_URL_WEBVIEW_LOGIN = "/account/login"

    fun getBaseUrl() : String{
        return "https://selfcare-api.example/"
    }

    /**
     * Reads the language that LocaleHelper persisted and appends a language parameter. Only an
     * exact "FR" or "fr" selects French, because the comparison is case-sensitive; any other
     * value, or none stored, yields English. For example, "page?id=1" with "fr" stored becomes
     * "page?id=1&language=fr". The suffix starts with '&', so it joins a query string already
     * present in mUrl.
     */
    fun checkLanguage(mUrl : String, ctx : Context) : String {
        if(LocaleHelper.getPersistedData(ctx, "").equals("FR", false) || LocaleHelper.getPersistedData(ctx, "").equals("fr", false) ) {
            return "$mUrl&language=fr"
        } else {
            return "$mUrl&language=en"
        }
    }

    /**
     * Process-wide mutable state that starts at "fr"; any code may reassign it.
     */
    var LAST_UPDATED_LANGUAGE : String = "fr"

    class TabIdentifier {
        companion object {
            const val LINE_INFO : Int = 0
            const val ACC_INFO : Int = 1
            const val SUPPORT : Int = 2
        }
    }

    class PageIdentifier {
        companion object {
            const val NO_PAGE : Int = 0
            const val USAGE : Int = 1
            const val HISTORY : Int = 2
            const val SERVICE : Int = 3
            const val PERSONAL_INFO : Int = 4
            const val TRACKING : Int = 5
            const val INVOICE : Int = 6
            const val FAQ : Int = 7
            const val CHAT : Int = 8
            const val ACTIVATE_SIM : Int = 9
        }
    }

    /**
     * Keys for the file named SHARED_PREF_NAME, which SharedPrefUtils reads and writes.
     * SELECTED_LANG, however, is written by LocaleHelper into the default preferences, not into
     * that file.
     */
    class SharedPrefKeys {
        companion object {
            const val SHARED_PREF_NAME : String = "joi_preferences"
            const val URLS : String = "urls"
            const val IS_USER_LOGGED_OUT : String = "is_user_logged_out"
            const val LOGIN_CREDENTIALS : String = "login_credentials"
            const val CURRENT_ACC_INFO_PAGE : String = "current_acc_info_page"
            const val CURRENT_LINE_INFO_PAGE : String = "current_line_info_page"
            const val CURRENT_SUPPORT_PAGE : String = "current_support_page"
            const val SELECTED_NUMBER : String = "selected_number"
            const val SELECTED_LANG : String = "selected_lang"
            const val LOGIN_USER_NAME : String = "user_name"
            const val LOGIN_PASSWORD : String = "login_password"
            const val REMEMBER_ME : String = "remember_me"
            const val APP_PIN : String = "app_pin"
            const val NAV_DRAWER_SETTINGS : String = "nav_drawer_settings"
            const val GOOGLE_CREDENTIALS : String = "google_credentials"
            const val FB_CREDENTIALS : String = "fb_credentials"
        }
    }

    class BundleKeys {
        companion object {
            const val SENDER_ACTIVITY : String = "sender_activity"
            const val OPERATION_ADD_OR_EDIT : String = "operation"
            const val MESSAGE_ACTIVITY_FRAGMENT : String = "activityToFragment"
            const val VALIDATION_MESSAGE : String = "validationMessage"
            const val MOVE_TO_LOGIN : String = "moveToLogin"
            const val VIDEO_KEY : String = "videoKey"
            const val FORGOT_PASSWORD_EMAIL : String = "forgotPasswordEmail"
        }
    }

    class LoginTypeIdentifier {
        companion object {
            const val SIMPLE_LOGIN : Int = 0
            const val FB_LOGIN : Int = 1
            const val GOOGLE_LOGIN : Int = 2
        }
    }

    const val SPLASH_TIMER : Long = 3000

    /**
     * Shows a titled alert whose only button cancels the handler, so the page load with the SSL
     * error is rejected.
     */
    fun showSSLDialog(handler : SslErrorHandler?, error : SslError?, context : Context) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("SSL Certificate Error")
        builder.setNegativeButton("cancle") { dialog, which ->
            handler?.cancel()
        }
        val dialog = builder.create()
        dialog.show()
    }
}
