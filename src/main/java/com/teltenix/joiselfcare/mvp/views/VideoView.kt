/*
 * Callbacks through which a presenter hands a video screen a VideoResponse, possibly null, or a
 * failure MessageEvent.
 */
package com.teltenix.joiselfcare.mvp.views

import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.video.VideoResponse

interface VideoView:BaseView {
    fun onVideoResponseSuccess(aVideoResponse: VideoResponse?)

    fun onVideoResponseFailure(aMessageEvent: MessageEvent)
}
