// Stand-in for the YouTube Android player API's YouTubeThumbnailLoader: shows the video id on its view, then reports the load on the main thread.
package com.google.android.youtube.player

import android.os.Handler
import android.os.Looper

class YouTubeThumbnailLoader(private val mView: YouTubeThumbnailView) {

    private var mListener: OnThumbnailLoadedListener? = null
    private var mReleased = false

    fun setVideo(aVideoId: String?) {
        if (mReleased) return
        // Shows the id as the view's text, where the YouTube player API loads a thumbnail image
        // into the view instead.
        mView.text = aVideoId
        Handler(Looper.getMainLooper()).post {
            val aListener = mListener
            if (mReleased || aListener == null) return@post
            if (aVideoId.isNullOrEmpty()) {
                aListener.onThumbnailError(mView, ErrorReason.NO_VIDEO_ID)
            } else {
                aListener.onThumbnailLoaded(mView, aVideoId)
            }
        }
    }

    fun setOnThumbnailLoadedListener(aListener: OnThumbnailLoadedListener) {
        mListener = aListener
    }

    fun release() {
        mReleased = true
        mListener = null
    }

    enum class ErrorReason {
        NO_VIDEO_ID
    }

    interface OnThumbnailLoadedListener {
        fun onThumbnailLoaded(youTubeThumbnailView: YouTubeThumbnailView?, videoId: String?)

        fun onThumbnailError(youTubeThumbnailView: YouTubeThumbnailView?, errorReason: ErrorReason?)
    }
}
