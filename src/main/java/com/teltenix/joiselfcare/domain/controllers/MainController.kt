/*
 * Passes a MainRequest to the REST caller's URL fetch; does nothing if the caller is null.
 */
package com.teltenix.joiselfcare.domain.controllers

import com.teltenix.joiselfcare.model.entities.request.main.MainRequest

class MainController : BaseController() {

    fun getUrls(aMainRequest: MainRequest) {
        mRestWebCaller?.getAllUrls(aMainRequest, mEventBus)
    }
}
