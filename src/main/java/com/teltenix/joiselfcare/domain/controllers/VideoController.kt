/*
 * Requests all videos through the REST caller, handing it the event bus.
 */
package com.teltenix.joiselfcare.domain.controllers

class VideoController : BaseController() {

    fun getVideos() {
        mRestWebCaller?.getAllVideos(mEventBus)
    }
}
