/*
 * Gson writes the capitalised keys EmailAddress, Password and SiteRegionCode; every field defaults
 * to null, so a no-argument instance is possible.
 */
package com.teltenix.joiselfcare.model.entities.request.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LoginRequest(@SerializedName("EmailAddress") @Expose var emailAddress:String? = null,
                        @SerializedName("Password") @Expose var password:String? = null,
                        @SerializedName("SiteRegionCode") @Expose var siteRegionCode:String? = null)
