package com.teltenix.joiselfcare.model.entities.response.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * AccountMSISDN model is used for getting the data from the server when user is trying to login to the app and contain
 * all fields related to the AccountMSISDN
 */
data class AccountMSISDN (
    @Expose @SerializedName("MSISDN") val msisdn: String = "",

    @Expose @SerializedName("SubscriptionId") val subscriptionId: String? = null,

    @Expose @SerializedName("Status") val status: String? = null
) : Serializable
