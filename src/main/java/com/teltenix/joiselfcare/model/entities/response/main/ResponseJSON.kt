/*
 * Groups the responseJSON payload into three parts: general settings, selfcare strings and a list
 * of Subscription entries. Gson maps each part by its SerializedName key.
 */
package com.teltenix.joiselfcare.model.entities.response.main

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * subscription stays null when its key is absent, while an empty JSON array gives an empty list.
 */
data class ResponseJSON(

    @field:SerializedName("other")
    @field:Expose
    var other: Other? = null,

    @field:SerializedName("selfcare")
    @field:Expose
    var selfcare: Selfcare? = null,

    @field:SerializedName("subscription")
    @field:Expose
    var subscription: List<Subscription>? = null
):Serializable
