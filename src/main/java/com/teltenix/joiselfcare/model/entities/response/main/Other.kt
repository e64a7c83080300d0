/*
 * Holds the general settings in the payload: an FAQ string, a root URL and an activation flag, all
 * writable with Java serialization.
 */
package com.teltenix.joiselfcare.model.entities.response.main

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * need_activation is a nullable Boolean, so an absent key reads as null rather than false.
 */
data class Other(

    @field:SerializedName("FAQ")
    @field:Expose
    var faq: String? = null,

    @field:SerializedName("rootURL")
    @field:Expose
    var rootURL: String? = null,

    @field:SerializedName("need_activation")
    @field:Expose
    var need_activation: Boolean? = null
) : Serializable
