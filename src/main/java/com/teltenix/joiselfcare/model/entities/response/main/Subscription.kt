/*
 * Describes one entry of the subscription list: its status, number, usage, history and service,
 * each held as a nullable string.
 */
package com.teltenix.joiselfcare.model.entities.response.main

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each field defaults to null, which gives a no-argument constructor. Expose only filters fields
 * when the Gson instance is built to require it.
 */
data class Subscription(

    @field:SerializedName("status")
    @field:Expose
    var status: String? = null,

    @field:SerializedName("number")
    @field:Expose
    var number: String? = null,

    @field:SerializedName("usage")
    @field:Expose
    var usage: String? = null,

    @field:SerializedName("history")
    @field:Expose
    var history: String? = null,

    @field:SerializedName("service")
    @field:Expose
    var service: String? = null


) : Serializable
