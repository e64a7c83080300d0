package com.teltenix.joiselfcare.model.entities.response.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * LoginResponse model is used for getting the data from the server when user is
 * trying to login to the app and contain all fields related to the LoginResponse
 */
data class LoginResponse(

    /**
     * Status code of the response.
     */
    @Expose @SerializedName("statusCode") var statusCode: Int? = null,

    @Expose @SerializedName("message") var message: String? = null,

    /**
     * [ResponseJSON]
     */
    @Expose @SerializedName("responseJSON") var responseJSON: ResponseJSON? = null,

    @Expose @SerializedName("cookies") var cookies: String? = null,

    /**
     * [AccountMSISDNs]
     */
    @Expose @SerializedName("AccountMSISDNs") var accountMSISDNs: AccountMSISDNs? = null,

    @Expose @SerializedName("name") var name: String? = null,
    @Expose @SerializedName("first_name") var first_name: String? = null,
    @Expose @SerializedName("last_name") var last_name: String? = null
)
