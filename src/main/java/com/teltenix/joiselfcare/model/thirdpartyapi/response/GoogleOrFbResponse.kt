/*
 * Carries a user name and email pair, both non-null strings.
 */
package com.teltenix.joiselfcare.model.thirdpartyapi.response

data class GoogleOrFbResponse(
        var userName: String,
        var email: String
)
