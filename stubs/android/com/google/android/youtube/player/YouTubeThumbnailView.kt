// Stand-in for the YouTube Android player API's YouTubeThumbnailView: hands over a loader that shows the video id as text.
package com.google.android.youtube.player

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class YouTubeThumbnailView @JvmOverloads constructor(aContext: Context, aAttrs: AttributeSet? = null) :
    TextView(aContext, aAttrs) {

    fun initialize(aKey: String, aListener: OnInitializedListener) {
        if (aKey.isEmpty()) {
            aListener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_KEY)
            return
        }
        aListener.onInitializationSuccess(this, YouTubeThumbnailLoader(this))
    }

    interface OnInitializedListener {
        fun onInitializationSuccess(youTubeThumbnailView: YouTubeThumbnailView?, youTubeThumbnailLoader: YouTubeThumbnailLoader?)

        fun onInitializationFailure(youtubeThumbnailView: YouTubeThumbnailView?, initializationResult: YouTubeInitializationResult?)
    }
}
