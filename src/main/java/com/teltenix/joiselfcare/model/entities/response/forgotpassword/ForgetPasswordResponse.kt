package com.teltenix.joiselfcare.model.entities.response.forgotpassword

import com.google.gson.annotations.SerializedName

/**
 * ForgetPasswordResponse model is used for getting the data from the server when forget password
 */
data class ForgetPasswordResponse(
    /**
     * token of the User
     */
    @SerializedName("token")
    var token: String
)
