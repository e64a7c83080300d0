package com.teltenix.joiselfcare.model.entities.response.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Group model is used for getting the data from the server when user is trying to login to the app and contain
 * all fields related to the Group
 */
data class Group (
    @Expose
    @SerializedName("2")
    var two: String? = null
)
