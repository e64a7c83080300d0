package com.teltenix.joiselfcare.model.entities.response.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * AccountMSISDNs model is used for getting the data from the server when user is trying to login to the app and contain
 * all fields related to the AccountMSISDNs
 */
data class AccountMSISDNs (

    /**
     * [AccountMSISDN]
     */
    @Expose @SerializedName("AccountMSISDNs") val accountMSISDNsList: List<AccountMSISDN>? = null,

    @Expose @SerializedName("NumberOfMSISDNs") private val numberOfMSISDNs: String? = null
) : Serializable
