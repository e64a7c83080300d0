/*
 * Plays one YouTube video whose id comes from the VIDEO_KEY extra. onCreate reads that id, which
 * is null when the extra is missing, and passes it to setUpVideo. setUpVideo initializes the
 * YouTubePlayerView with a developer key made by joining three string resources in order. The
 * listener then cues the video on success or shows a short toast on failure.
 */
package com.teltenix.joiselfcare.ui.activities

import android.os.Bundle
import android.widget.Toast
import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView

class YouTubeVideoPlayerActivity : YouTubeBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_you_tube_video_player)

        // Null when the activity starts without extras or without this key. It is still passed on
        // to cueVideo.
        val aVideoKey = intent?.extras?.getString(Constants.BundleKeys.VIDEO_KEY)

        setUpVideo(aVideoKey)
    }

    /**
     * The player view must exist in activity_you_tube_video_player, because findViewById's result
     * is used without a null check.
     */
    private fun setUpVideo(aVideoKey: String?) {
        val player =
            findViewById<YouTubePlayerView>(R.id.aYoutube_player_view)
        player.initialize(
            getString(R.string.api_key1) + getString(R.string.api_key2) + getString(
                R.string.api_key3
            ),
            object : YouTubePlayer.OnInitializedListener {
                override fun onInitializationSuccess(
                    provider: YouTubePlayer.Provider,
                    youTubePlayer: YouTubePlayer?,
                    wasRestored: Boolean
                ) {
                    // Cueing loads the video without starting playback. It runs even when the
                    // player was restored (wasRestored), so the video is cued again.
                    youTubePlayer?.cueVideo(aVideoKey)
                }

                override fun onInitializationFailure(
                    provider: YouTubePlayer.Provider,
                    result: YouTubeInitializationResult
                ) {
                    // The failure result is not inspected, so every reason shows the same message
                    // and the activity stays open.
                    Toast.makeText(
                        this@YouTubeVideoPlayerActivity,
                        "Something went Wrong",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            })
    }
}
