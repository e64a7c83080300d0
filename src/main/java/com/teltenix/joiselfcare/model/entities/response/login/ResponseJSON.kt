package com.teltenix.joiselfcare.model.entities.response.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * ResponseJSON model is used for getting the data from the server when user is trying to login to the app and contain
 * all fields related to the ResponseJSON
 */
data class ResponseJSON (
    @Expose @SerializedName("id") var id: String? = null,

    @Expose @SerializedName("username") var username: String? = null,

    @Expose @SerializedName("name") var name: String? = null,

    @Expose @SerializedName("email") var email: String? = null,

    /**
     * [Group]
     */
    @Expose @SerializedName("group") var group: Group? = null
)
