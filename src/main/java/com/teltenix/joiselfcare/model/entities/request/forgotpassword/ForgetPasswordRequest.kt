/*
 * Gson maps the fields to the JSON keys token and Username, keeping the capital U; Serializable
 * lets it be passed through a Bundle or Intent.
 */
package com.teltenix.joiselfcare.model.entities.request.forgotpassword

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ForgetPasswordRequest (@SerializedName("token")
                                  @Expose
                                  var token:String?,
                                  @SerializedName("Username")
                                  @Expose
                                  var username:String?) : Serializable
