/*
 * Holds six string values for the selfcare sections, namely history, usage, activation, service,
 * personal info and invoice, which Gson reads from the selfcare object.
 */
package com.teltenix.joiselfcare.model.entities.response.main

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * SerializedName keys match case-sensitively, so this class expects "Activation" with a capital A
 * while its other keys are lowercase. The property names need not match the keys.
 */
data class Selfcare(

    @field:SerializedName("history")
    @field:Expose
    var history: String? = null,

    @field:SerializedName("usage")
    @field:Expose
    var usage: String? = null,

    @field:SerializedName("Activation")
    @field:Expose
    var activation: String? = null,

    @field:SerializedName("service")
    @field:Expose
    var service: String? = null,

    @field:SerializedName("personalinfo")
    @field:Expose
    var personalinfo: String? = null,

    @field:SerializedName("invoice")
    @field:Expose
    var invoice: String? = null
) : Serializable
