// Stand-in for the YouTube Android player API's YouTubeInitializationResult: why initialization failed.
package com.google.android.youtube.player

enum class YouTubeInitializationResult {
    INVALID_KEY
}
