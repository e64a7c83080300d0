/*
 * Top-level reply that Gson fills from JSON: a message, a status code kept as text, and the nested
 * ResponseJSON payload.
 */
package com.teltenix.joiselfcare.model.entities.response.main

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a key missing from the JSON leaves that field null.
 */
data class MainResponse(

    @field:SerializedName("message")
    @field:Expose
    var message: String? = null,

    @field:SerializedName("statusCode")
    @field:Expose
    var statusCode: String? = null,

    @field:SerializedName("responseJSON")
    @field:Expose
    var responseJSON: ResponseJSON? = null
)
