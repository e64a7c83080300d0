/*
 * Fetches videos through a VideoController and reports the outcome to a VideoView. getVideos
 * starts the fetch and shows the loader. The EventBus subscribers hand either the VideoResponse or
 * a MessageEvent to the view and then hide the loader.
 */
package com.teltenix.joiselfcare.mvp.presenters

import com.teltenix.joiselfcare.domain.controllers.VideoController
import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.video.VideoResponse
import com.teltenix.joiselfcare.mvp.views.VideoView
import org.greenrobot.eventbus.Subscribe

class VideoPresenter(private val aVideoView: VideoView) : BasePresenter() {
    /**
     * Built lazily on the first getVideos call.
     */
    private val mVideoController: VideoController by lazy { VideoController() }

    fun getVideos() {
        mVideoController.getVideos()
        aVideoView.showLoader()
    }

    @Subscribe
    fun onMessageEvent(aMessageEvent: MessageEvent) {
        aVideoView.onVideoResponseFailure(aMessageEvent)
        aVideoView.hideLoader()
    }

    @Subscribe
    fun onVideoResponseEvent(aVideoResponse: VideoResponse) {
        aVideoView.onVideoResponseSuccess(aVideoResponse)
        aVideoView.hideLoader()
    }
}
