// Stand-in for the YouTube Android player API's YouTubeBaseActivity: a plain Activity.
package com.google.android.youtube.player

import android.app.Activity

open class YouTubeBaseActivity : Activity()
