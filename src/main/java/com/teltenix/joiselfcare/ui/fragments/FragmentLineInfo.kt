/*
 * Shows one self-care page in a WebView, choosing the page from an int passed through route() and
 * building its request URL from login data stored in SharedPrefUtils. onCreateView reads the
 * arguments and loads the stored credentials, then sets up the header, the number spinner, the
 * first page load, the WebView client and pull-to-refresh, in that order. The selected line is
 * shared through the SELECTED_NUMBER preference: the spinner writes it, and the header and
 * changePage read it to pick an account entry. When a login page starts loading, the WebView
 * client calls changePage again with the login flag, and mIsLoginForced stops this from repeating.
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
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.NetworkUtils
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.entities.response.login.LoginResponse
import com.teltenix.joiselfcare.model.entities.response.login.ResponseJSON
import com.teltenix.joiselfcare.model.entities.response.main.ResponseJSON as MainResponseJSON
import com.teltenix.joiselfcare.ui.activities.AppBaseActivity
import com.teltenix.joiselfcare.ui.activities.MainActivity
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_line_info.view.*

import java.net.URLEncoder

/**
 * Implements OnItemSelectedListener so that setSpinnerItems can register the fragment itself as
 * the listener of the number spinner.
 */
class FragmentLineInfo : BaseFragment(), AdapterView.OnItemSelectedListener {
    private val logTag = "FragmentLineInfo"
    private lateinit var mView: View
    /**
     * Holds the SELECTED_NUMBER value read at the start of each onItemSelected call, before the
     * new position is stored.
     */
    private var mCurrentNumber: Int = 0
    /**
     * Created on first use, which is the parse in getUserIdFromSharedPref.
     */
    private val mGson: Gson by lazy { Gson() }
    /**
     * Assigned in getUserIdFromSharedPref, which must run before the header, spinner and page code
     * because all of them dereference it.
     */
    private lateinit var mLoginResponse: LoginResponse
    /**
     * Set in getUserIdFromSharedPref and placed as-is into the request query strings built by
     * changePage.
     */
    private lateinit var mPassword: String
    private lateinit var mUserName: String
    /**
     * Stays false until the first onItemSelected call. That first call only sets it, so the
     * selection the spinner reports at setup neither rewrites the preference nor reloads the page.
     */
    private var mIsPageLoadingNotFirstTime: Boolean = false
    /**
     * Copied from the argument of every changePage call. It is true only after a login page
     * triggered a forced reload, and goes back to false on the next normal changePage call, such
     * as a new spinner selection.
     */
    private var mIsLoginForced: Boolean = false
    private var mLoginResponseJson: ResponseJSON? = null
    /**
     * Read from the arguments in onCreateView; it is null when route was given null.
     */
    private var mMainResponseJson: MainResponseJSON? = null
    /**
     * One of the Constants.PageIdentifier values. It picks the header layout, the spinner
     * visibility, the refresh behaviour and the URL that changePage loads.
     */
    private var mPage: Int = 0

    companion object {
        private var TAG = "FragmentLineInfo"
        /**
         * Argument key under which route stores the MainResponseJSON.
         */
        private var RESPONSE_URL: String = "all_url"
        private const val PAGE = "page"
        /**
         * Builds the fragment with its page and response stored in the arguments Bundle rather
         * than in fields, so both can be read back in onCreateView even after the framework
         * recreates the fragment. putSerializable requires MainResponseJSON to be Serializable.
         */
        fun route(page: Int ,aResponseJson: MainResponseJSON?): FragmentLineInfo {
            Log.d(TAG, "route() called with: page = $page, aResponseJson = $aResponseJson")
            val lineInfo = FragmentLineInfo()
            val bundle = Bundle()
            bundle.putSerializable(RESPONSE_URL, aResponseJson)
            bundle.putInt(PAGE, page)
            lineInfo.arguments = bundle
            return lineInfo
        }
    }

    /**
     * mView must be inflated before the helpers run, because every one of them reaches its views
     * through it. getUserIdFromSharedPref must come before setSpinnerItems, setHeaderValues and
     * changePage, which all read mLoginResponse.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(
                logTag,
                "onCreateView() called with: inflater = $inflater, container = $container, savedInstanceState = $savedInstanceState"
        )
        // Falls back to 0 when the fragment was created without arguments.
        mPage = arguments?.getInt(PAGE) ?: 0
        // The cast is to a nullable type, so a missing key gives null instead of throwing.
        mMainResponseJson = arguments?.getSerializable(RESPONSE_URL) as MainResponseJSON?
        mView = inflater.inflate(R.layout.fragment_line_info, container, false)
        getUserIdFromSharedPref() // Login Crentials
        setHeaderVisibility()
        setSpinnerItems()
        hideSpinnerActivateSim()
        setHeaderValues() // Header Values
        changePage(mPage, false) // Body Pages
        setWebViewProperties()
        setSwipeToRefresh()
        clickEvents()
        return mView
    }

    /**
     * For ACTIVATE_SIM, whose request in changePage does not use the selected line, the picker and
     * its label are hidden. For every other page both are made visible, and because this runs
     * after setHeaderVisibility, it overrides any GONE that method set on the spinner.
     */
    private fun hideSpinnerActivateSim() {
        if (mPage == Constants.PageIdentifier.ACTIVATE_SIM) {
            mView.fContent_contact_spinner.visibility = View.GONE
            mView.fContent_selectothernumber_tv.visibility = View.GONE
        } else {
            mView.fContent_contact_spinner.visibility = View.VISIBLE
            mView.fContent_selectothernumber_tv.visibility = View.VISIBLE
        }
    }

    private fun clickEvents() {
    }

    /**
     * Enables JavaScript, ties pull-to-refresh to the page's scroll position, and installs the
     * client that handles login detection, marker URLs and errors.
     */
    private fun setWebViewProperties() {
        mView.aContent_webView.settings.javaScriptEnabled = true
        // Refresh is enabled only when the page is scrolled to the top, so a downward drag inside
        // a scrolled page scrolls it instead of starting a reload.
        mView.aContent_webView.viewTreeObserver.addOnScrollChangedListener {
            mView.fContent_swipeToRefresh.isEnabled = mView.aContent_webView.scrollY == 0
        }

        mView.aContent_webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The regex masks the password before the URL is logged: "user=a&pass=xyz&url=b"
                // is logged as "user=a&pass=****&url=b", because the match stops at the next '&'.
                Log.d(logTag, "onPageStarted() called with: view = $view, url = ${url?.replace(Regex("pass=[^&]*"), "pass=****")}, favicon = $favicon")
                // A login page after a forced login is not forced again, or it would reload forever
                if (url!!.contains(Constants.BASE_URL_WEBVIEW_LOGIN) && !mIsLoginForced) {
                    changePage(mPage, true)
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.d(logTag, "onPageFinished() called with: view = $view, url = ${url?.replace(Regex("pass=[^&]*"), "pass=****")}")
                // Clears the pull-to-refresh spinner started by setSwipeToRefresh once any page
                // load finishes.
                mView.fContent_swipeToRefresh.isRefreshing = false
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                Log.d(logTag, "onReceivedSslError() called with: view = $view, handler = $handler, error = $error")
                // super is not called, so the WebViewClient default of cancelling is not applied
                // here; the handler is passed to Constants.showSSLDialog together with the error.
                Constants.showSSLDialog(handler, error, context!!)
            }

            override fun onReceivedError(
                    view: WebView?, request: WebResourceRequest?, error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Resource errors are only logged; the page is neither retried nor replaced.
                Log.d(logTag, "onReceivedError() called with: view = $view, request = $request, error = $error")
            }

            // Two marker URLs are caught by suffix and never loaded, since returning true stops
            // the WebView's own navigation. The match runs on the end of the full URL, so
            // parameter order matters: "...?go_to_usage=1&tmpl=component" matches, but
            // "...?tmpl=component&go_to_usage=1" does not.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                Log.d(logTag, "shouldOverrideUrlLoading() called with: view = $view, request = $request?.url?.toString()")
                when {
                    // Recreating the hosting MainActivity rebuilds its fragments instead of
                    // opening this URL in the WebView.
                    request?.url?.toString()?.endsWith("go_to_usage=1&tmpl=component")!! -> {
                        if (activity != null) {
                            (activity as MainActivity).recreate()
                        }
                        return true
                    }
                    // The activation result is passed to MainActivity as the
                    // "activate_sim_clicked" flag in a Bundle; the reaction to it is left to
                    // notifyActivity.
                    request.url.toString().endsWith("activation_sim_success=1&tmpl=component") -> {
                        if (activity != null) {
                            val bundle = Bundle()
                            bundle.putBoolean("activate_sim_clicked", true)
                            (activity as MainActivity).notifyActivity(bundle, null)
                        }
                        return true
                    }
                    else -> return super.shouldOverrideUrlLoading(view, request)
                }
            }

            // This is the older, deprecated overload, which the WebView still calls on older API
            // levels. As with the newer one, errors are only logged.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                Log.d(
                        logTag,
                        "onReceivedError() called with: view = $view, errorCode = $errorCode, description = $description, failingUrl = $failingUrl"
                )
            }
        }
    }

    /**
     * Shows the account name, and under it the status of the account entry at the stored
     * SELECTED_NUMBER index. With index 1 and two entries, the second entry's status is shown. The
     * stored index is used unchecked, so it must be below the list size.
     */
    private fun setHeaderValues() {
        mView.fContent_name_tv.text = mLoginResponse.name
        if (mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.isNotEmpty()) {
            mView.fContent_email_tv.text = mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.get(
                    SharedPrefUtils.getPrefInt(
                            Constants.SharedPrefKeys.SELECTED_NUMBER, 0
                    )!!
            ).status
        }
    }

    /**
     * After the first call, the chosen position is saved as SELECTED_NUMBER, the header status is
     * refreshed from that entry, and the current page is reloaded without forceLogin, which also
     * clears mIsLoginForced.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        mCurrentNumber = SharedPrefUtils.getPrefInt(Constants.SharedPrefKeys.SELECTED_NUMBER, 0)!!
        if (mIsPageLoadingNotFirstTime) {
            SharedPrefUtils.setPrefInt(Constants.SharedPrefKeys.SELECTED_NUMBER, position)
            mView.fContent_email_tv.text = mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.get(
                    SharedPrefUtils.getPrefInt(
                            Constants.SharedPrefKeys.SELECTED_NUMBER, 0
                    )!!
            ).status
            changePage(mPage, false)
        }
        mIsPageLoadingNotFirstTime = true
    }

    /**
     * Fills the spinner with the msisdn values in account-list order, so a spinner position equals
     * the list index stored under SELECTED_NUMBER and read everywhere else. The listener is
     * attached before setSelection restores the stored index. With an empty list the spinner is
     * left without an adapter.
     */
    private fun setSpinnerItems() {
        Log.d(logTag, "LOGIN_CREDENTIALS : ${(mLoginResponse.accountMSISDNs!!.accountMSISDNsList)}")
        if (mLoginResponse != null) {
            if (mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.isNotEmpty()) {
                val phoneNumberList = ArrayList<String>()
                for (item in 0 until mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.size) {
                    phoneNumberList.add(mLoginResponse.accountMSISDNs!!.accountMSISDNsList!![item].msisdn)
                }
                val adapter = ArrayAdapter(activity!!, R.layout.number_spinner_item, phoneNumberList)
                adapter.setDropDownViewResource(R.layout.number_spinner_item)
                mView.fContent_contact_spinner.adapter = adapter
                mView.fContent_contact_spinner.onItemSelectedListener = this
                mView.fContent_contact_spinner.setSelection(SharedPrefUtils.getPrefInt(Constants.SharedPrefKeys.SELECTED_NUMBER, 0)!!)
            }
        }
    }

    /**
     * PERSONAL_INFO and INVOICE hide only the number picker and status line, while FAQ and CHAT
     * hide all five header views. Any other page keeps the header as laid out, apart from the
     * changes made in hideSpinnerActivateSim.
     */
    private fun setHeaderVisibility() {
        when (mPage) {
            Constants.PageIdentifier.PERSONAL_INFO -> hideHeaderPartial()
            Constants.PageIdentifier.INVOICE -> hideHeaderPartial()
            Constants.PageIdentifier.FAQ -> hideHeaderVisibility()
            Constants.PageIdentifier.CHAT -> hideHeaderVisibility()
        }
    }

    /**
     * Keeps the name, label and divider, and removes the number picker and the status line.
     */
    private fun hideHeaderPartial() {
        mView.fContent_contact_spinner.visibility = View.GONE
        mView.fContent_email_tv.visibility = View.GONE
    }

    /**
     * Removes every header view, so the WebView is the only content left.
     */
    private fun hideHeaderVisibility() {
        mView.fContent_name_tv.visibility = View.GONE
        mView.fContent_contact_spinner.visibility = View.GONE
        mView.fContent_email_tv.visibility = View.GONE
        mView.fContent_selectothernumber_tv.visibility = View.GONE
        mView.fContent_divider.visibility = View.GONE
    }

    /**
     * Parses the login response JSON stored earlier under LOGIN_CREDENTIALS, and reads the stored
     * user name and password.
     */
    private fun getUserIdFromSharedPref() {
        val loginCredentials = SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS, "")
        mLoginResponse = mGson.fromJson(loginCredentials, LoginResponse::class.java)
        // Both are sent only as query values, so they are kept URL-encoded
        mUserName = URLEncoder.encode("${SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_USER_NAME, "")}")
        mPassword = URLEncoder.encode("${SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_PASSWORD, "")}")
    }

    /**
     * On the CHAT page pull-to-refresh is switched off and any running indicator is cleared. On
     * other pages a pull clears the WebView cache, including files on disk since the flag is true,
     * and then reloads the current page.
     */
    private fun setSwipeToRefresh() {
        if (mPage != Constants.PageIdentifier.CHAT) {
            mView.fContent_swipeToRefresh.setOnRefreshListener {
                mView.aContent_webView.clearCache(true)
                mView.aContent_webView.reload()
            }
        } else {
            mView.fContent_swipeToRefresh.isEnabled = false
            mView.fContent_swipeToRefresh.isRefreshing = false
        }
    }

    /**
     * Loads a URL only when the network is available; otherwise the no-internet dialog is shown
     * and the WebView keeps its current page. The blank page is requested before the target, so
     * the previous content is replaced while the new request is made.
     */
    private fun loadWebViewUrl(url: String) {
        Log.d(logTag, "loadWebViewUrl() called with: url = ${url.replace(Regex("pass=[^&]*"), "pass=****")}")
        if (NetworkUtils.isNetworkAvailable(activity!!)) {
            mView.aContent_webView.clearView()
            mView.aContent_webView.reload()
            mView.aContent_webView.loadUrl("about:blank")
            mView.aContent_webView.loadUrl(url)
        } else {
            (activity as AppBaseActivity).showCustomDialog(DialogNoInternet::class.java, null)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Records whether this load is a forced login, then builds and loads the URL for the page. For
     * USAGE, HISTORY and SERVICE the language-adjusted page URL, plus the subscription of the
     * selected line when the account has lines, is URL-encoded as a whole into the url parameter
     * of the request page, next to user and pass. For example, "…?mobileui=1&subscription=42" is
     * sent as "…%3Fmobileui%3D1%26subscription%3D42", so its '&' does not split off into a
     * top-level parameter. A page value not listed here only updates mIsLoginForced.
     */
    private fun changePage(aPage: Int, aLoginPageDetected: Boolean) {
        mIsLoginForced = aLoginPageDetected
        when (aPage) {
            // Loads the login page directly and stores no CURRENT_LINE_INFO_PAGE, and the forced
            // flag adds nothing to the URL. If this URL matches Constants.BASE_URL_WEBVIEW_LOGIN,
            // onPageStarted calls back once with true, and the second load then stops because
            // mIsLoginForced is set.
            Constants.PageIdentifier.NO_PAGE -> { // Login
                loadWebViewUrl("https://selfcare.example/account/login")
            }
            Constants.PageIdentifier.USAGE -> { // Data Usage
                // Stores the page as the current line-info page before the network check, so it is
                // saved even when nothing loads.
                SharedPrefUtils.setPrefInt(Constants.SharedPrefKeys.CURRENT_LINE_INFO_PAGE, Constants.PageIdentifier.USAGE)
                if (NetworkUtils.isNetworkAvailable(activity!!)) {
                    try {
                        // With at least one line, the selected line's subscriptionId goes inside
                        // the encoded target URL. With an empty list, the else branch sends the
                        // target URL without a subscription.
                        if (mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.size> 0) {
                            val sUrl = Constants.checkLanguage(
                                    "https://selfcare.example/account/usage?mobileui=1", activity!!
                            )
                            // Logs the same request URL with the password replaced by asterisks.
                            Log.d(
                                    logTag,
                                    "encrypted url >> https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=****" + "&url=" + URLEncoder.encode(
                                            sUrl
                                                    + "&subscription=" + mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.get(
                                                    SharedPrefUtils.getPrefInt(
                                                            Constants.SharedPrefKeys.SELECTED_NUMBER, 0
                                                    )!!
                                            ).subscriptionId
                                    )
                            )
                            val url: String
                            // The forced variant differs only by "&forceLogin=1" added after the
                            // encoded target, which makes it a parameter of the request page
                            // itself, not of the target page.
                            if (aLoginPageDetected) {
                                url = "https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=" + mPassword + "&url=" + URLEncoder.encode(
                                        sUrl + "&subscription=" + mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.get(
                                                SharedPrefUtils.getPrefInt(
                                                        Constants.SharedPrefKeys.SELECTED_NUMBER, 0
                                                )!!
                                        ).subscriptionId
                                ) + "&forceLogin=1"
                            } else {
                                url = "https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=" + mPassword + "&url=" + URLEncoder.encode(
                                        sUrl + "&subscription=" + mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.get(
                                                SharedPrefUtils.getPrefInt(
                                                        Constants.SharedPrefKeys.SELECTED_NUMBER, 0
                                                )!!
                                        ).subscriptionId
                                )
                            }
                            loadWebViewUrl(url)
                        } else {
                            // This branch runs when the account has no lines, so there is no
                            // subscriptionId to add.
                            val sUrl = Constants.checkLanguage(
                                    "https://selfcare.example/account/usage?mobileui=1", activity!!
                            )
                            Log.d(
                                    logTag,
                                    "encrypted url: https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=****" + "&url=" + URLEncoder.encode(
                                            sUrl
                                    )
                            )
                            val url: String
                            if (aLoginPageDetected) {
                                url = "https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=" + mPassword + "&url=" + URLEncoder.encode(
                                        sUrl
                                ) + "&forceLogin=1"
                            } else {
                                url = "https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=" + mPassword + "&url=" + URLEncoder.encode(sUrl)
                            }
                            loadWebViewUrl(url)
                        }

                    } catch (e: Exception) {
                        // Any exception while building the URL, such as a missing account list or
                        // a stored index out of range, is only printed, and the page is not
                        // loaded.
                        e.printStackTrace()
                    }
                } else {
                    (activity as AppBaseActivity).showCustomDialog(DialogNoInternet::class.java, null)
                }

            }
            // Follows the same steps as USAGE, but for the history page and with HISTORY stored as
            // the current page.
            Constants.PageIdentifier.HISTORY -> { // History
                SharedPrefUtils.setPrefInt(Constants.SharedPrefKeys.CURRENT_LINE_INFO_PAGE, Constants.PageIdentifier.HISTORY)
                if (NetworkUtils.isNetworkAvailable(activity!!)) {
                    try {
                        // The subscription is added only when the account list has entries, in the
                        // same way as for USAGE.
                        if (mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.size > 0) {
                            val sUrl = Constants.checkLanguage(
                                    "https://selfcare.example/account/history?mobileui=1", activity!!
                            )
                            Log.d(
                                    logTag,
                                    "encrypted : https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=****" + "&url=" + URLEncoder.encode(
                                            sUrl
                                                    + "&subscription=" + mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.get(
                                                    SharedPrefUtils.getPrefInt(
                                                            Constants.SharedPrefKeys.SELECTED_NUMBER, 0
                                                    )!!
                                            ).subscriptionId
                                    )
                            )
                            val url: String
                            if (aLoginPageDetected) {
                                url = "https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=" + mPassword + "&url=" + URLEncoder.encode(
                                        sUrl + "&subscription=" + mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.get(
                                                SharedPrefUtils.getPrefInt(
                                                        Constants.SharedPrefKeys.SELECTED_NUMBER, 0
                                                )!!
                                        ).subscriptionId
                                ) + "&forceLogin=1"
                            } else {
                                url = "https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=" + mPassword + "&url=" + URLEncoder.encode(
                                        sUrl + "&subscription=" + mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.get(
                                                SharedPrefUtils.getPrefInt(
                                                        Constants.SharedPrefKeys.SELECTED_NUMBER, 0
                                                )!!
                                        ).subscriptionId
                                )
                            }
                            loadWebViewUrl(url)
                        } else {
                            val sUrl = Constants.checkLanguage(
                                    "https://selfcare.example/account/history?mobileui=1", activity!!
                            )
                            Log.d(
                                    logTag, "encrypted : https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=****" + "&url=" + URLEncoder.encode(
                                    sUrl
                            )
                            )
                            val url: String
                            if (aLoginPageDetected) {
                                url = "https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=" + mPassword + "&url=" + URLEncoder.encode(
                                        sUrl
                                ) + "&forceLogin=1"
                            } else {
                                url = "https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=" + mPassword + "&url=" + URLEncoder.encode(sUrl)
                            }
                            loadWebViewUrl(url)
                        }
                    } catch (e: Exception) {
                        // As for USAGE, a failure here is only printed and the WebView keeps its
                        // previous content.
                        e.printStackTrace()
                    }
                } else {
                    (activity as AppBaseActivity).showCustomDialog(DialogNoInternet::class.java, null)
                }

            }
            // Follows the same steps as USAGE, but for the service page and with SERVICE stored as
            // the current page.
            Constants.PageIdentifier.SERVICE -> { // Service
                SharedPrefUtils.setPrefInt(Constants.SharedPrefKeys.CURRENT_LINE_INFO_PAGE, Constants.PageIdentifier.SERVICE)
                if (NetworkUtils.isNetworkAvailable(activity!!)) {
                    try {
                        // The subscription is added only when the account list has entries, in the
                        // same way as for USAGE.
                        if (mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.size > 0) {
                            val sUrl = Constants.checkLanguage(
                                    "https://selfcare.example/account/service?mobileui=1", activity!!
                            )
                            Log.d(
                                    logTag, "encrypted : https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=****" + "&url=" + URLEncoder.encode(
                                    sUrl
                                            + "&subscription=" + mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.get(
                                            SharedPrefUtils.getPrefInt(
                                                    Constants.SharedPrefKeys.SELECTED_NUMBER, 0
                                            )!!
                                    ).subscriptionId
                            )
                            )
                            val url: String
                            if (aLoginPageDetected) {
                                url = "https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=" + mPassword + "&url=" + URLEncoder.encode(
                                        sUrl + "&subscription=" + mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.get(
                                                SharedPrefUtils.getPrefInt(
                                                        Constants.SharedPrefKeys.SELECTED_NUMBER, 0
                                                )!!
                                        ).subscriptionId
                                ) + "&forceLogin=1"
                            } else {
                                url = "https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=" + mPassword + "&url=" + URLEncoder.encode(
                                        sUrl + "&subscription=" + mLoginResponse.accountMSISDNs!!.accountMSISDNsList!!.get(
                                                SharedPrefUtils.getPrefInt(
                                                        Constants.SharedPrefKeys.SELECTED_NUMBER, 0
                                                )!!
                                        ).subscriptionId
                                )
                            }
                            loadWebViewUrl(url)
                        } else {
                            val sUrl = Constants.checkLanguage(
                                    "https://selfcare.example/account/service?mobileui=1", activity!!
                            )
                            Log.d(
                                    logTag, "encrypted :" + "https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=****" + "&url=" + URLEncoder.encode(
                                    sUrl
                            )
                            )
                            val url: String
                            if (aLoginPageDetected) {
                                url = "https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=" + mPassword + "&url=" + URLEncoder.encode(
                                        sUrl
                                ) + "&forceLogin=1"
                            } else {
                                url = "https://selfcare.example/media/request.html?" + "user=" + mUserName + "&pass=" + mPassword + "&url=" + URLEncoder.encode(sUrl)
                            }
                            loadWebViewUrl(url)
                        }

                    } catch (e: Exception) {
                        // As for USAGE, a failure here is only printed and the WebView keeps its
                        // previous content.
                        e.printStackTrace()
                    }
                } else {
                    (activity as AppBaseActivity).showCustomDialog(DialogNoInternet::class.java, null)
                }
            }

            // Loads the language-adjusted activation page directly, without the request page,
            // credentials or subscription, and stores no CURRENT_LINE_INFO_PAGE.
            Constants.PageIdentifier.ACTIVATE_SIM -> { // Activate SIM
                if (NetworkUtils.isNetworkAvailable(activity!!)) {
                    try {
                        val sUrl = Constants.checkLanguage(
                                "https://selfcare.example/account/activate-sim?mobileui=1",
                                activity!!
                        )
                        if (aLoginPageDetected) {
                            // forceLogin is joined with '&', so it becomes part of the query that
                            // the language-adjusted URL already carries.
                            loadWebViewUrl(sUrl + "&forceLogin=1")
                        } else {
                            loadWebViewUrl(sUrl)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    (activity as AppBaseActivity).showCustomDialog(DialogNoInternet::class.java, null)
                }
            }
        }
    }

}
