// Stand-in for the YouTube Android player API's YouTubePlayer, its Provider and OnInitializedListener.
package com.google.android.youtube.player

interface YouTubePlayer {

    fun cueVideo(aVideoId: String?)

    interface Provider

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider, youTubePlayer: YouTubePlayer?, wasRestored: Boolean)

        fun onInitializationFailure(provider: Provider, result: YouTubeInitializationResult)
    }
}
