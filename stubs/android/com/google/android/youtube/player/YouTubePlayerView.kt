// Stand-in for the YouTube Android player API's YouTubePlayerView: shows as text which video its player has cued.
package com.google.android.youtube.player

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class YouTubePlayerView @JvmOverloads constructor(aContext: Context, aAttrs: AttributeSet? = null) :
    TextView(aContext, aAttrs), YouTubePlayer.Provider {

    fun initialize(aKey: String, aListener: YouTubePlayer.OnInitializedListener) {
        if (aKey.isEmpty()) {
            aListener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_KEY)
            return
        }
        aListener.onInitializationSuccess(this, object : YouTubePlayer {
            override fun cueVideo(aVideoId: String?) {
                text = "Cued video: $aVideoId"
            }
        }, false)
    }
}
