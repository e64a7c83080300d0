/*
 * Shows one of two support pages, picked by a page identifier, in a WebView inside a
 * pull-to-refresh layout. route stores the page and an optional main response as arguments.
 * onCreateView reads them and the stored login values, wires the refresh and WebView callbacks,
 * then calls changePage. changePage saves the page in shared preferences, checks the network and
 * builds a URL, which loadWebViewUrl resets the WebView to load. When a load starts on the login
 * URL, onPageStarted calls changePage again with the forced-login flag, and while that flag is set
 * it does not repeat.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.framework.utils.NetworkUtils
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.entities.response.login.ResponseJSON
import com.teltenix.joiselfcare.ui.activities.AppBaseActivity
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_support.view.*

import java.net.URLEncoder

class FragmentSupport : BaseFragment() {

    private val TAG = "FragmentSupport"
    /**
     * Page identifier from the arguments; compared with Constants.PageIdentifier.CHAT to decide
     * whether pull-to-refresh may run.
     */
    private var mPage = 0
    /**
     * Overwritten by every changePage call, so it is true only after a login redirect was handled.
     */
    private var mIsLoginForced = false
    private lateinit var mView: View
    private lateinit var mUserName: String
    private lateinit var mLoginResponseJson: ResponseJSON
    private lateinit var mPassword: String
    /**
     * Gson is built lazily on first use.
     */
    private val mGson by lazy { Gson() }
    /**
     * Main response passed in through route; null when the caller gave none.
     */
    private var mMainResponseJson: com.teltenix.joiselfcare.model.entities.response.main.ResponseJSON? = null

    companion object {

        /**
         * Bundle keys shared by route and onCreateView; both sides must use the same strings.
         */
        private var RESPONSE_URL = "all_url"
        private const val PAGE = "page"

        /**
         * Creates the fragment with its arguments already set, so onCreateView finds the page and
         * response there.
         */
        fun route(
            page: Int,
            aResponseJson: com.teltenix.joiselfcare.model.entities.response.main.ResponseJSON?
        ): FragmentSupport {
            return FragmentSupport().also {
                it.arguments = Bundle().also { aBundle ->
                    aBundle.putSerializable(RESPONSE_URL, aResponseJson)
                    aBundle.putInt(PAGE, page)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Without arguments the page falls back to 0.
        mPage = arguments?.getInt(PAGE) ?: 0
        // The cast is to a nullable type, so a missing entry gives null instead of throwing.
        mMainResponseJson = arguments?.getSerializable(RESPONSE_URL)
                as com.teltenix.joiselfcare.model.entities.response.main.ResponseJSON?
        mView = inflater.inflate(R.layout.fragment_support, container, false)
        // Inflate the layout for this fragment
        // Both are sent only as query values, so they are kept URL-encoded
        mUserName = URLEncoder.encode(SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_USER_NAME, "").toString())
        mPassword = URLEncoder.encode(SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_PASSWORD, "").toString())
        // Both setup calls read mPage and mView, so they must follow those assignments. changePage
        // runs last so the WebView client is installed before the first load.
        setSwipeToRefresh()
        setWebViewProperties()
        changePage(mPage, false)
        return mView
    }

    private fun setWebViewProperties() {
        mView.aContent_webView_three.settings.javaScriptEnabled = true
        // Runs on every scroll. Refresh stays enabled only at the top of a non-chat page. At
        // scrollY 120, for example, it is disabled, so a downward drag scrolls the page instead of
        // refreshing.
        mView.aContent_webView_three.viewTreeObserver.addOnScrollChangedListener {
            mView.fContent_swipeToRefresh_three.isEnabled =
                mPage != Constants.PageIdentifier.CHAT && mView.aContent_webView_three.scrollY == 0
        }
        mView.aContent_webView_three.webViewClient = object : WebViewClient() {
            override fun onPageStarted(
                view: WebView?, url: String?, favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
                // A redirect to the login page means the session is gone: log in again, once
                if (url!!.contains(Constants.BASE_URL_WEBVIEW_LOGIN) && !mIsLoginForced) changePage(
                    mPage, true
                )
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Stops the spinner whether the load came from a swipe or from changePage.
                mView.fContent_swipeToRefresh_three.isRefreshing = false
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                Log.d(
                    TAG,
                    "onReceivedSslError() called with: view = $view, handler = $handler, error = $error"
                )
                // Passes the handler and error on to Constants.showSSLDialog instead of calling
                // the handler here.
                Constants.showSSLDialog(handler, error, context!!)
            }


            override fun onReceivedError(
                view: WebView?,
                errorCode: Int, description: String?, failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                Log.d("TAG", "errorCode : $errorCode")
                Log.d("TAG", "description: $description")
                Log.d("TAG", "failingUrl: $failingUrl")

                // Replaces the failed page with a blank one, so the WebView's own error page is
                // not left on screen.
                view?.apply {
                    stopLoading()
                    loadUrl("about:blank")
                }

            }
        }

    }

    private fun setSwipeToRefresh() {
        // The chat page gets no refresh listener, and the scroll listener also keeps refresh off
        // for chat.
        if (mPage == Constants.PageIdentifier.CHAT) {
            mView.fContent_swipeToRefresh_three.isEnabled = false
            mView.fContent_swipeToRefresh_three.isRefreshing = false
        } else {
            mView.fContent_swipeToRefresh_three.setOnRefreshListener {
                // clearCache(true) also removes the disk cache, so the reload fetches the page
                // again.
                mView.aContent_webView_three.clearCache(true)
                mView.aContent_webView_three.reload()
            }
        }
    }

    /**
     * Parses the stored login credentials JSON with Gson into mLoginResponseJson.
     */
    private fun getUserIdFromSharedPref() {
        mLoginResponseJson = mGson.fromJson<ResponseJSON>(
            SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS, ""),
            ResponseJSON::class.java
        )
    }


    /**
     * aLoginPageDetected becomes mIsLoginForced. FAQ wraps a language-adjusted target in a request
     * URL carrying the stored values, and adds forceLogin=1 when called after a login redirect.
     * CHAT builds its URL from the base URL and the persisted language. Any other page value does
     * nothing.
     */
    private fun changePage(aPage: Int, aLoginPageDetected: Boolean) {
        mIsLoginForced = aLoginPageDetected
        when (aPage) {
            Constants.PageIdentifier.FAQ -> {
                // The page is saved before the network check, so it is stored even when offline.
                SharedPrefUtils.setPrefInt(Constants.SharedPrefKeys.CURRENT_SUPPORT_PAGE, Constants.PageIdentifier.FAQ)
                if (NetworkUtils.isNetworkAvailable(activity!!)) {
                    try {
                        val checkLanguage = Constants.checkLanguage(
                            "https://carehub.example/support?mobileui=1",
                            activity!!
                        )
                        if (aLoginPageDetected) {
                            loadWebViewUrl(
                                "https://carehub.example/media/request.html?"
                                        + "user=$mUserName"
                                        + "&pass=$mPassword"
                                        + "&url=" + URLEncoder.encode(checkLanguage) + "&forceLogin=1"
                            )
                        } else {
                            loadWebViewUrl(
                                "https://carehub.example/media/request.html?"
                                        + "user=$mUserName"
                                        + "&pass=$mPassword"
                                        + "&url=" + URLEncoder.encode(checkLanguage)
                            )
                        }
                    } catch (e: Exception) {
                        Log.e("TAG", "Exception >> " + e)
                        e.printStackTrace()
                    }
                } else {
                    (activity as AppBaseActivity).showCustomDialog(
                        DialogNoInternet::class.java,
                        null
                    )
                }
            }
            Constants.PageIdentifier.CHAT -> {
                SharedPrefUtils.setPrefInt(Constants.SharedPrefKeys.CURRENT_SUPPORT_PAGE, Constants.PageIdentifier.CHAT)
                if (NetworkUtils.isNetworkAvailable(activity!!)) {
                    try {
                        loadWebViewUrl(
                            Constants.getBaseUrl() + "app-chat-fr.php?lang=" +
                                    LocaleHelper.getPersistedData(activity!!, "")
                        )
                    } catch (e: Exception) {
                        Log.e("TAG", "Exception >> " + e)
                        e.printStackTrace()
                    }
                } else {
                    (activity as AppBaseActivity).showCustomDialog(
                        DialogNoInternet::class.java,
                        null
                    )
                }
            }
        }
    }

    /**
     * Checks the network again, so this method also guards callers that skipped the check.
     */
    private fun loadWebViewUrl(url: String) {
        if (NetworkUtils.isNetworkAvailable(activity!!)) {
            // Clears the view, reloads, then loads a blank page and finally the target. The last
            // loadUrl decides what ends up displayed.
            mView.aContent_webView_three.clearView()
            mView.aContent_webView_three.reload()
            mView.aContent_webView_three.loadUrl("about:blank")
            mView.aContent_webView_three.loadUrl(url)
        } else {
            (activity as AppBaseActivity).showCustomDialog(DialogNoInternet::class.java, null)
        }

    }
}
