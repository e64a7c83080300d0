/*
 * Sends the login, URL-list, password-reset and video-list requests through a lazily built
 * Retrofit service and reports each outcome on the EventBus passed in. Each public method builds a
 * multipart form, enqueues the call and returns at once. In the callback it posts either the
 * decoded response body or a MessageEvent with a short error text, so listeners must be registered
 * on that bus to see any result. getAllUrls also needs a login reply already saved as JSON in
 * shared preferences.
 */
package com.teltenix.joiselfcare.model.rest

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.teltenix.joiselfcare.framework.BuildConfig
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.entities.request.forgotpassword.ForgetPasswordRequest
import com.teltenix.joiselfcare.model.entities.request.login.LoginRequest
import com.teltenix.joiselfcare.model.entities.request.main.MainRequest
import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.forgotpassword.ForgetPasswordResponse
import com.teltenix.joiselfcare.model.entities.response.login.LoginResponse
import com.teltenix.joiselfcare.model.entities.response.main.MainResponse
import com.teltenix.joiselfcare.model.entities.response.video.VideoResponse
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import okhttp3.MultipartBody

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RestWebCaller {
    /**
     * Built on first use, so the Gson setup and base URL in effect at the first request stay fixed
     * for this instance.
     */
    private val mApiService by lazy { createApiService() }
    /**
     * Plain Gson without BooleanAdapter, used only to parse the login JSON stored in shared
     * preferences.
     */
    private val mGson by lazy { Gson() }
    private val mTag = RestWebCaller::class.java.simpleName

    /**
     * Each field keeps the last successful body of its call; it is set in the callback and read
     * there right after assignment.
     */
    private lateinit var mLoginResponse: LoginResponse
    private lateinit var mMainResponse: MainResponse
    private lateinit var mForgetPasswordResponse: ForgetPasswordResponse
    private lateinit var mVideoResponse: VideoResponse

    /**
     * The base URL can be changed with the system property joiselfcare.backend.url. Callbacks are
     * posted to the main looper, as Retrofit does on a device.
     */
    private fun createApiService(): ApiInterface {
        // The adapter is registered for both primitive and boxed Boolean so that fields of either
        // kind accept the string and number forms.
        val gson = GsonBuilder()
                .registerTypeAdapter(Boolean::class.java, BooleanAdapter())
                .registerTypeAdapter(Boolean::class.javaObjectType, BooleanAdapter())
                .create()
        return Retrofit.Builder()
                .baseUrl(System.getProperty("joiselfcare.backend.url", BuildConfig.URL))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
                .create(ApiInterface::class.java)
    }

    /**
     * Posts a LoginResponse on success; email, password and region code must be non-null, or !!
     * throws before any request is made.
     */
    fun createUserLogin(aLoginRequest: LoginRequest, aEventBus: EventBus?) {
        var multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("EmailAddress", aLoginRequest.emailAddress!!)
                .addFormDataPart("Password", aLoginRequest.password!!)
                .addFormDataPart("SiteRegionCode", aLoginRequest.siteRegionCode!!)
                .build()
        mApiService.loginUser(multipartBody).enqueue(object : Callback<LoginResponse> {
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                Log.e(mTag, t.message)
                // Any transport or decoding failure, for example no connection or a body Gson
                // cannot parse, becomes the same generic MessageEvent.
                aEventBus?.post(MessageEvent("Service unavailable"))
            }

            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                if (response.isSuccessful) {
                    mLoginResponse = response.body()!!
                    aEventBus?.post(mLoginResponse)
                } else {
                    // Non-2xx codes map to fixed texts: 404 and 500 get their own, and any other,
                    // such as 401 or 503, gets the unknown-error text.
                    when (response.code()) {
                        404 -> aEventBus?.post(MessageEvent("Page not found."))
                        500 -> aEventBus?.post(MessageEvent("Server broken."))
                        else -> aEventBus?.post(MessageEvent("Unknown error occured."))
                    }
                }
            }
        })
    }

    fun getAllUrls(aMainRequest: MainRequest, aEventBus: EventBus?) {
        // Reads the user id from the LoginResponse JSON saved under LOGIN_CREDENTIALS; without a
        // stored login whose responseJSON and id are set, this throws before any request.
        val responseJSON = mGson.fromJson(
                SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS, ""),
                LoginResponse::class.java).responseJSON!!
        val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", "QUNORVNKT0k=")
                .addFormDataPart("userID", responseJSON.id!!)
                .build()
        // Only the body is passed, by name, so the option and task query values come from the
        // defaults in ApiInterface.
        mApiService.getAllUrl(aMainRequest = multipartBody).enqueue(object : Callback<MainResponse> {
            override fun onFailure(call: Call<MainResponse>, t: Throwable) {
                Log.e(mTag, t.message)
                aEventBus?.post(MessageEvent("Service unavailable"))
            }

            override fun onResponse(call: Call<MainResponse>, response: Response<MainResponse>) {
                if (response.isSuccessful) {
                    mMainResponse = response.body()!!
                    aEventBus?.post(mMainResponse)
                } else {
                    when (response.code()) {
                        404 -> aEventBus?.post(MessageEvent("Page not found."))
                        500 -> aEventBus?.post(MessageEvent("Server broken."))
                        else -> aEventBus?.post(MessageEvent("Unknown error occured."))
                    }
                }
            }
        })
    }

    /**
     * Token and username both come from the request object and must be non-null; a 2xx reply is
     * posted as a ForgetPasswordResponse.
     */
    fun userForgotPassword(aForgetPasswordRequest: ForgetPasswordRequest, aEventBus: EventBus?) {
        val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", aForgetPasswordRequest.token!!)
                .addFormDataPart("username", aForgetPasswordRequest.username!!)
                .build()
        mApiService.forgetPasswordUser(aForgetPasswordRequest = multipartBody).enqueue(object : Callback<ForgetPasswordResponse> {
            override fun onFailure(call: Call<ForgetPasswordResponse>, t: Throwable) {
                Log.e(mTag, t.message)
                aEventBus?.post(MessageEvent("Service unavailable"))
            }

            override fun onResponse(call: Call<ForgetPasswordResponse>, response: Response<ForgetPasswordResponse>) {
                if (response.isSuccessful) {
                    mForgetPasswordResponse = response.body()!!
                    aEventBus?.post(mForgetPasswordResponse)
                } else {
                    when (response.code()) {
                        404 -> aEventBus?.post(MessageEvent("Page not found."))
                        500 -> aEventBus?.post(MessageEvent("Server broken."))
                        else -> aEventBus?.post(MessageEvent("Unknown error occured."))
                    }
                }
            }
        })
    }

    /**
     * Here the bus is non-null and no input is needed, since the form carries only the fixed task
     * value.
     */
    fun getAllVideos(aEventBus: EventBus) {
        Log.e("EVENT BUS OBJ", aEventBus.toString())
        var multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("task", "faq_videos")
                .build()
        mApiService.getAllVideos(multipartBody).enqueue(object : Callback<VideoResponse> {
            override fun onFailure(call: Call<VideoResponse>, t: Throwable) {
                Log.e(mTag, t.message)
                aEventBus?.post(MessageEvent("Service unavailable"))
            }

            override fun onResponse(call: Call<VideoResponse>, response: Response<VideoResponse>) {
                if (response.isSuccessful) {
                    // The decoded reply is logged and then posted; its title and url lists may
                    // still be null.
                    mVideoResponse = response.body()!!
                    Log.e("LIST", mVideoResponse.toString())
                    aEventBus?.post(mVideoResponse)
                } else {
                    when (response.code()) {
                        404 -> aEventBus?.post(MessageEvent("Page not found."))
                        500 -> aEventBus?.post(MessageEvent("Server broken."))
                        else -> aEventBus?.post(MessageEvent("Unknown error occured."))
                    }
                }
            }
        })
    }
}
