/*
 * Carries option and task values under lowercase JSON keys; both default to null, which a default
 * Gson instance leaves out of its output.
 */
package com.teltenix.joiselfcare.model.entities.request.main

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MainRequest(@SerializedName("option")
                       @Expose
                       var option: String? = null,
                       @SerializedName("task")
                       @Expose
                       var task: String? = null)
