/*
 * Shows one of two account pages of a web portal inside a WebView, signing the user in by passing
 * the stored user name and password through a request page that also carries the target page
 * address. onCreateView reads the page number and the stored login data, fills the header, sets up
 * the WebView, download and swipe-to-refresh listeners, and then calls changePage. When the
 * WebView client sees the login page start, it calls changePage again with the forced-login flag,
 * and mIsLoginForced keeps the next login page from starting another round. Downloads started from
 * the page first go through a storage permission check, then DownloadFile, an AsyncTask, copies
 * the file into the public Downloads folder.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.DownloadListener
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.framework.utils.NetworkUtils
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.entities.response.login.LoginResponse
import com.teltenix.joiselfcare.model.entities.response.main.ResponseJSON
import com.teltenix.joiselfcare.ui.activities.AppBaseActivity
import com.google.gson.Gson
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection

class FragmentAccInfo : BaseFragment() {

    /**
     * Address of the latest download request, kept so onRequestPermissionsResult can start it once
     * storage access is granted; each new download overwrites it.
     */
    var downloadurl:String?=null
    lateinit var mView: View
    /**
     * Page id read from the arguments; changePage reacts only to PERSONAL_INFO and INVOICE, so any
     * other value loads nothing.
     */
    var mPage = 0
    private val mGson: Gson by lazy { Gson() }
    private lateinit var mLoginResponse: LoginResponse


    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private val PERMISSION_STORAGE = 141
    private lateinit var mUserName: String
    private lateinit var mPassword: String
    private val logTag: String = "FragmentAccInfo"


    private var isFileDownloadInProcess = true
    /**
     * Every changePage call sets this to its aLoginPageDetected argument, and onPageStarted reads
     * it to decide whether a login page should trigger a forced reload.
     */
    private var mIsLoginForced = false

    companion object {
        private var TAG: String = "FragmentAccInfo"
        private const val PAGE: String = "page"
        private var RESPONSE_URL = "all_url"

        /**
         * Packs the page id and response object into the arguments bundle under PAGE and
         * RESPONSE_URL, the same keys onCreateView reads back, so the values survive the fragment
         * being recreated.
         */
        fun route(page: Int, aResponseJson: ResponseJSON?): FragmentAccInfo {
            Log.d(TAG, "route() called with: page = $page, aResponseJson = $aResponseJson")

            val aFragmentAccInfo = FragmentAccInfo()
            val aBundle = Bundle()
            aBundle.putSerializable(RESPONSE_URL, aResponseJson)
            aBundle.putInt(PAGE, page)
            aFragmentAccInfo.arguments = aBundle
            return aFragmentAccInfo
        }
    }

    private var mMainResponseJson: ResponseJSON? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // getInt returns 0 when the key is missing, and 0 is also the fallback when there are no
        // arguments at all.
        mPage = arguments?.getInt(PAGE) ?: 0
        mMainResponseJson = arguments?.getSerializable(RESPONSE_URL) as ResponseJSON?
        mView= inflater.inflate(R.layout.fragment_acc_info, container, false)
        // This must run before setHeaderValues and changePage, because both read the lateinit
        // login fields it fills; reading them earlier throws UninitializedPropertyAccessException.
        getUserIdFromSharedPref()
        setHeaderValues()
        setWebViewProperties()
        setDownloadListener()
        setSwipeToRefresh()
        // The first load passes false, so the request page is opened without forceLogin=1.
        changePage(mPage,false)

        return mView
    }

    private fun setWebViewProperties() {
        mView.findViewById<WebView>(R.id.aContent_webView_two).settings.javaScriptEnabled = true

        // Swipe-to-refresh is enabled only while the page is scrolled to the very top (scrollY 0),
        // so a downward swipe further down the page scrolls the content and does not trigger a
        // reload.
        mView.findViewById<WebView>(R.id.aContent_webView_two).viewTreeObserver.addOnScrollChangedListener(object :
            ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                mView.findViewById<SwipeRefreshLayout>(R.id.fContent_swipeToRefresh_two).isEnabled =
                    mView.findViewById<WebView>(R.id.aContent_webView_two).scrollY == 0
            }

        })

        mView.findViewById<WebView>(R.id.aContent_webView_two).settings.javaScriptCanOpenWindowsAutomatically =
            true
        mView.findViewById<WebView>(R.id.aContent_webView_two).settings.setSupportMultipleWindows(true)

        mView.findViewById<WebView>(R.id.aContent_webView_two).webViewClient = object : WebViewClient() {


            // WebView calls this on a background thread, so the dialog is posted to the view's UI
            // thread. The request itself is never blocked: super returns no response, so the
            // WebView loads it as usual. The log masks the password value, for example
            // "a?pass=xyz&b=1" becomes "a?pass=****&b=1".
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                val url = request.url.toString()
                Log.e(logTag,"shouldInterceptRequest>>> ${url.replace(Regex("pass=[^&]*"), "pass=****")}")
                // This is a substring test on every intercepted request, subresources included, so
                // each matching request posts its own dialog.
                if (url.contains("PayAccountInvoices")){
                    view.post(Runnable {
                        showDialog("",requireActivity())
                    })

                }
                return super.shouldInterceptRequest(view, request)
            }

            // Trace: the first load runs with the flag false. If the portal then shows its login
            // page, changePage(mPage, true) sets the flag and reloads with forceLogin=1. If the
            // login page starts again, the flag is true and nothing more is loaded.
            override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // A login page after a forced login is not forced again, or it would reload forever
                if(url.contains(Constants.BASE_URL_WEBVIEW_LOGIN) && !mIsLoginForced) changePage(mPage,true)

            }

            override  fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs after every page finishes, about:blank included, so it also ends the
                // spinner started by onRefresh.
                mView.findViewById<SwipeRefreshLayout>(R.id.fContent_swipeToRefresh_two).isRefreshing = false
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                Log.d(logTag, "onReceivedSslError() called with: view = $view, handler = $handler, error = $error")
                // Whether the load goes on or is cancelled is left to Constants.showSSLDialog,
                // which receives the handler.
                Constants.showSSLDialog(handler,error, requireContext())
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {

                view?.stopLoading()
                // For main-frame requests, the default implementation of this callback forwards to
                // the four-argument onReceivedError below, which replaces the page with
                // about:blank.
                super.onReceivedError(view, request, error)
            }
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                view?.stopLoading()
                view?.loadUrl("about:blank");
            }
        }
    }

    /**
     * The dialog text is French only when the stored language is exactly "FR" or "fr"; any other
     * value, including the empty default, keeps the English text.
     */
    fun showDialog(url: String, context: Context){

        val language = LocaleHelper.getPersistedData(context, "")

        var message = "Now you will be redirect to our portal to make a payment.Please note you will be requested to re-login on that page."
        if (language.equals("FR", ignoreCase = false) || language.equals("fr", ignoreCase = false)){
            message = "Vous allez maintenant être redirigé vers notre site Web afin de procéder au paiement. Veuillez noter que vous serez invité à vous connecter à nouveau."
        }

        // The page that made the payment request is stopped at once, before the user picks a
        // button.
        mView.findViewById<WebView>(R.id.aContent_webView_two).stopLoading()
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
        // Both buttons clear the cache and reload the current page; only OK also opens the portal
        // login page outside the app through an ACTION_VIEW intent.
        builder.setPositiveButton("Ok"){dialog, which ->

            mView.findViewById<WebView>(R.id.aContent_webView_two).clearCache(true)
            mView.findViewById<WebView>(R.id.aContent_webView_two).reload()
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://portal.example/account/login")
            context.startActivity(i)
        }
        builder.setNegativeButton("Cancel"){dialog, which ->

            mView.findViewById<WebView>(R.id.aContent_webView_two).clearCache(true)
            mView.findViewById<WebView>(R.id.aContent_webView_two).reload()

        }

        val dialog: AlertDialog = builder.create()
        // A touch outside the dialog does not dismiss it, so the user has to choose a button; the
        // back key can still cancel it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun setDownloadListener() {
        mView.findViewById<WebView>(R.id.aContent_webView_two).setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(
                url: String?,
                userAgent: String?,
                contentDisposition: String?,
                mimetype: String?,
                contentLength: Long)
            {

                // Saved before the permission check, because when permission is missing the
                // download starts later from onRequestPermissionsResult with this value.
                downloadurl=url;
                if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        PERMISSION_STORAGE
                    )
                }
                else
                {
                    Log.e("Storage", "PERMISSION GRANTED")
                    val downloadFile = DownloadFile(url)
                    // The first execute argument is the download address and the second is the
                    // file name. guessFileName gets no content disposition or mime type, so the
                    // name comes from the address alone, e.g. a path ending in "inv.pdf" gives
                    // "inv.pdf".
                    downloadFile.execute(url, URLUtil.guessFileName(url, null, null))
                }
            }
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Log.d(logTag, "onRequestPermissionsResult() called with: requestCode = $requestCode, permissions = $permissions, grantResults = $grantResults")

        if (requestCode == PERMISSION_STORAGE)
        {
            // Only the first permission in the result is checked; if it is denied, nothing is
            // downloaded and no message is shown.
            if (grantResults.isNotEmpty() && permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                val downloadFile = DownloadFile(downloadurl)
                downloadFile.execute(downloadurl, URLUtil.guessFileName(downloadurl, null, null))
            }
        }
    }

    private fun setSwipeToRefresh() {
        mView.findViewById<SwipeRefreshLayout>(R.id.fContent_swipeToRefresh_two).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The cache is cleared before the reload so the page is fetched again;
                // onPageFinished later stops the refresh spinner.
                mView.findViewById<WebView>(R.id.aContent_webView_two).clearCache(true)
                mView.findViewById<WebView>(R.id.aContent_webView_two).reload()
            }
        })
    }

    private fun setHeaderValues() {
        // Header shows the name from the stored login data and the stored user name as the e-mail
        // line.
        mView.findViewById<AppCompatTextView>(R.id.fContent_name_tv_two).text = mLoginResponse.name
        mView.findViewById<AppCompatTextView>(R.id.fContent_email_tv_two).text = mUserName
    }

    private fun getUserIdFromSharedPref() {
        // Parses the login data that was saved as JSON under LOGIN_CREDENTIALS into a
        // LoginResponse.
        mLoginResponse = mGson.fromJson(
            SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS, ""),
            LoginResponse::class.java
        )
        mUserName = SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_USER_NAME, "").toString()
        mPassword = SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_PASSWORD, "").toString()
    }

    /**
     * Both branches do the same steps for a different portal path: they save the page id, check
     * the network, pass the target address through Constants.checkLanguage, and URL-encode the
     * user name, password and target into the request page query. For example, "?" in the target
     * becomes "%3F", "=" becomes "%3D" and "/" becomes "%2F".
     */
    fun changePage(aPage: Int, aLoginPageDetected : Boolean){
        Log.e(logTag, "changePage() called with: aPage = $aPage")
        // Set on every call, so a normal load clears a forced-login flag left by an earlier call.
        mIsLoginForced = aLoginPageDetected
        when(aPage){
            Constants.PageIdentifier.PERSONAL_INFO->{
                // The shown page is saved in preferences under CURRENT_ACC_INFO_PAGE.
                SharedPrefUtils.setPrefInt(Constants.SharedPrefKeys.CURRENT_ACC_INFO_PAGE, Constants.PageIdentifier.PERSONAL_INFO)
                val aContext=requireActivity()
                if (NetworkUtils.isNetworkAvailable(aContext)) {
                    try {
                        var url = "https://portal.example/account/info?mobileui=1"

                        url = Constants.checkLanguage(url, aContext)
                        Log.e(logTag, "AcInfo : encrypted url >> https://portal.example/media/request.html?" + "user=" + mUserName + "&url=" + URLEncoder.encode(url))
                        // forceLogin=1 is added only on the call made from onPageStarted after a
                        // login page was seen.
                        if(aLoginPageDetected){
                            loadWebViewUrl("https://portal.example/media/request.html?" + "user=" + URLEncoder.encode(mUserName) + "&pass=" + URLEncoder.encode(mPassword) + "&url=" + URLEncoder.encode(url)+"&forceLogin=1")
                        }else{
                            loadWebViewUrl("https://portal.example/media/request.html?" + "user=" + URLEncoder.encode(mUserName) + "&pass=" + URLEncoder.encode(mPassword) + "&url=" + URLEncoder.encode(url))
                        }

                    } catch (e: Exception) {
                        // Exceptions from building or encoding the address are only printed; the
                        // WebView keeps whatever it was showing.
                        e.printStackTrace()
                    }
                } else {
                    (requireActivity() as AppBaseActivity).showCustomDialog(DialogNoInternet::class.java,null)
                }

            }
            Constants.PageIdentifier.INVOICE->{
                SharedPrefUtils.setPrefInt(Constants.SharedPrefKeys.CURRENT_ACC_INFO_PAGE, Constants.PageIdentifier.INVOICE)
                val aContext=requireActivity()
                if (NetworkUtils.isNetworkAvailable(aContext)) {
                    try {
                        var url = "https://portal.example/account/invoices?mobileui=1"

                        url = Constants.checkLanguage(url, aContext)

                        Log.e(logTag, "Invoice : encrypted url >> https://portal.example/media/request.html?" + "user=" + mUserName + "&url=" + URLEncoder.encode(url))
                        if(aLoginPageDetected){
                            loadWebViewUrl("https://portal.example/media/request.html?" + "user=" + URLEncoder.encode(mUserName) + "&pass=" + URLEncoder.encode(mPassword) + "&url=" + URLEncoder.encode(url)+"&forceLogin=1")
                        }else {
                            loadWebViewUrl("https://portal.example/media/request.html?" + "user=" + URLEncoder.encode(mUserName) + "&pass=" + URLEncoder.encode(mPassword) + "&url=" + URLEncoder.encode(url))

                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    (requireActivity() as AppBaseActivity).showCustomDialog(DialogNoInternet::class.java,null)
                }

            }
        }
    }

    /**
     * Checks the network a second time, because it can be called separately from changePage. The
     * cache is cleared only when Constants.LAST_UPDATED_LANGUAGE differs from the stored language,
     * read here with "en" as its default.
     */
    private fun loadWebViewUrl(url: String) {
        Log.d(logTag, "loadWebViewUrl() called with: url = ${url.replace(Regex("pass=[^&]*"), "pass=****")}")
        val aContext = requireActivity()
        if (NetworkUtils.isNetworkAvailable(aContext)) {

            Log.d(logTag, "const:${Constants.LAST_UPDATED_LANGUAGE}")
            Log.d(logTag, "local: ${LocaleHelper.getPersistedData(aContext, "")}")

            if (Constants.LAST_UPDATED_LANGUAGE == LocaleHelper.getPersistedData(aContext,  "en")) {
                Log.d(logTag, "cache saved ")
            } else {
                mView.findViewById<WebView>(R.id.aContent_webView_two).clearCache(true)
                Log.d(logTag, "#### cache cleared #### ")
            }

            // The view is cleared, the old page reloaded and about:blank loaded before the target
            // address; each of these loads also passes through the WebView client callbacks.
            mView.findViewById<WebView>(R.id.aContent_webView_two).clearView()
            mView.findViewById<WebView>(R.id.aContent_webView_two).reload()
            mView.findViewById<WebView>(R.id.aContent_webView_two).loadUrl("about:blank")

            mView.findViewById<WebView>(R.id.aContent_webView_two).loadUrl(url)
        } else {
            (requireActivity() as AppBaseActivity).showCustomDialog(DialogNoInternet::class.java,null)
        }
    }

    /**
     * aUrl is used only to build the toast file names, while the download itself uses the address
     * and name passed to execute. isSuccess is written in doInBackground and read in
     * onPostExecute, which AsyncTask runs on the UI thread after doInBackground returns.
     */
    inner class DownloadFile(private val aUrl: String?) : AsyncTask<String?, Void, Void?>() {
        private var mUrl: URL? = null
        private var isSuccess = false
        private var mFileName: String? = null

        protected override fun doInBackground(vararg params: String?): Void? {
            try {

                //open url connection
                mUrl = URL(params[0])
                Log.e(logTag, "doInBackground: mUrl >>  $mUrl")
                // The connection is cast to HttpsURLConnection, so a plain http address throws
                // ClassCastException here, which the catch below turns into the failure toast.
                val connection: URLConnection? = mUrl!!.openConnection()
                (connection as HttpsURLConnection?)!!.connect()
                // input stream to read file - with 8k buffer
                val mInput: InputStream = mUrl!!.openStream()
                val inputStream = BufferedInputStream(mInput, 8192)
                // both streams are closed when the copy ends, also on an error
                inputStream.use {
                    mFileName = params[1]
                    // The file goes into the public Downloads folder; if a file with that name
                    // already exists, createNewFile returns false and FileOutputStream overwrites
                    // it.
                    val path: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
                    val file = File(path, mFileName) //File named after the last portion of the url
                    file.createNewFile() //creates a file at the given path

                    //to save the downloaded file
                    FileOutputStream(file).use { outPutStream ->

                        //buffer for holding intermediate data between input and output stream
                        val data = ByteArray(1024)
                        var count: Int

                        //till we have data in the buffer
                        while ((inputStream.read(data).also { count = it }) != -1) {
                            // Each read returns up to 1024 bytes, and only that count is written;
                            // -1 marks the end of the stream and ends the loop.
                            outPutStream.write(data, 0, count)  //writing data from input to output stream (read and write)
                        }

                        outPutStream.flush()
                    }
                }

                // Reached only after the whole copy finishes and both streams are closed.
                isSuccess = true

            } catch (e: Exception) {
                // Any failure, such as a bad address, a network error or a file error, is
                // swallowed here and shown only through the failure toast.
                isSuccess = false
            }
            return null
        }

        /**
         * Runs on the UI thread before doInBackground; the toast needs the fragment to be
         * attached, because activity!! throws when it is not.
         */
        override fun onPreExecute() {
            if (activity != null) {
                (activity as AppBaseActivity).showLoader()
            }
            Toast.makeText(activity!!, "Downloading..." + URLUtil.guessFileName(aUrl, null, null), Toast.LENGTH_LONG).show()
        }

        protected override fun onPostExecute(result: Void?) {
            if (activity != null) {
                (activity as AppBaseActivity).hideLoader()
            }
            // Success is reported with the name guessed again from aUrl, which matches the saved
            // file name when both came from the same address.
            if (isSuccess) {
                Toast.makeText(activity, URLUtil.guessFileName(aUrl, null, null) + " successfully downloaded in Downloads", Toast.LENGTH_LONG).show()
                logDownloadEventToFirebase(mFileName)
            } else {
                Toast.makeText(activity, "failure downloading " + URLUtil.guessFileName(aUrl, null, null) + " ", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun logDownloadEventToFirebase(aFileName: String?) {
    }
}
