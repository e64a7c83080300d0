/*
 * Declares the Retrofit endpoints that RestWebCaller calls; each sends a form body by POST and
 * returns a Call whose body Gson decodes into the named response type.
 */
package com.teltenix.joiselfcare.model.rest

import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.model.entities.response.forgotpassword.ForgetPasswordResponse
import com.teltenix.joiselfcare.model.entities.response.login.LoginResponse
import com.teltenix.joiselfcare.model.entities.response.main.MainResponse
import com.teltenix.joiselfcare.model.entities.response.video.VideoResponse

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiInterface {
    @POST(Constants.BASE_LOGIN_METHOD)
    fun loginUser(@Body aLoginRequest: RequestBody):
            Call<LoginResponse>

    /**
     * The option and task query parameters have defaults, so callers pass only the body by name
     * and the query values stay as written here.
     */
    @POST("index.php")
    fun getAllUrl(@Query("option") option: String? = "com_acnapi", @Query("task") task: String? = "getUrl", @Body aMainRequest: RequestBody):
            Call<MainResponse>

    @POST("index.php")
    fun forgetPasswordUser(@Query("option") option: String? = "com_acnapi", @Query("task") task: String? = "forgotPassword", @Body aForgetPasswordRequest: RequestBody):
            Call<ForgetPasswordResponse>

    /**
     * Shares loginUser's path; RestWebCaller sets this request apart only by a task=faq_videos
     * field inside the form body.
     */
    @POST(Constants.BASE_LOGIN_METHOD)
    fun getAllVideos(@Body aVideoRequest: RequestBody):
            Call<VideoResponse>
}
