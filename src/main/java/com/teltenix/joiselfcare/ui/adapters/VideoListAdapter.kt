/*
 * Shows a list of videos in a RecyclerView. Each row shows its entry's title and a YouTube
 * thumbnail that loads asynchronously. Tapping the row's play button opens
 * YouTubeVideoPlayerActivity with that entry's video id. Rows are inflated in onCreateViewHolder
 * and filled in onBindViewHolder. The holder's click handler reads the list again at click time,
 * so binding and clicks both use the same aVideoList. Each bind starts a new thumbnail
 * initialization, and its loader is released once the thumbnail loads, fails, or the holder has
 * been rebound.
 */
package com.teltenix.joiselfcare.ui.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.model.entities.response.VideoModel
import com.teltenix.joiselfcare.ui.activities.YouTubeVideoPlayerActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeThumbnailLoader
import com.google.android.youtube.player.YouTubeThumbnailView
import java.util.ArrayList

/**
 * The list is kept by reference, so item count, binding and clicks all see later changes to it,
 * but the RecyclerView redraws only when notified.
 */
class VideoListAdapter(private val aContext: Context, private val aVideoList : ArrayList<VideoModel>) : RecyclerView.Adapter<VideoListAdapter.RecyclerViewViewHolder>(){

    /**
     * Declared inner so the click handler can reach the adapter's aContext and aVideoList.
     */
    inner class RecyclerViewViewHolder(aView: View) : RecyclerView.ViewHolder(aView), View.OnClickListener {

        val videoTitle: AppCompatTextView = aView.findViewById(R.id.video_item_title)
        val thumbnailView: YouTubeThumbnailView = aView.findViewById(R.id.video_item_thumbnail)
        val playButton: AppCompatImageView = aView.findViewById(R.id.video_item_playBtn)

        init {
            // The listener is attached once per holder, not per bind, so the item is picked by
            // position at click time.
            playButton.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val aIntent = Intent(aContext, YouTubeVideoPlayerActivity::class.java)
            // For example, a holder now showing position 3 sends aVideoList[3].aVideoId under
            // VIDEO_KEY.
            aIntent.putExtra(Constants.BundleKeys.VIDEO_KEY, aVideoList[adapterPosition].aVideoId)
            aContext.startActivity(aIntent)
        }
    }


    override fun onCreateViewHolder(aParent: ViewGroup, viewType: Int): RecyclerViewViewHolder {
        // Passing the parent supplies layout params, and attachToRoot is false because
        // RecyclerView adds the row itself.
        val aView = LayoutInflater.from(aContext).inflate(R.layout.video_recycler_item, aParent, false)
        return RecyclerViewViewHolder(aView)
    }

    override fun getItemCount(): Int {
        return aVideoList.size
    }

    override fun onBindViewHolder(holder: RecyclerViewViewHolder, position: Int) {
        holder.videoTitle.text = aVideoList[position].aTitle

        // The API key is stored split across three string resources
        holder.thumbnailView.initialize(aContext.getString(R.string.api_key1) + aContext.getString(R.string.api_key2) + aContext.getString(R.string.api_key3), object : YouTubeThumbnailView.OnInitializedListener {
            override fun onInitializationSuccess(youTubeThumbnailView : YouTubeThumbnailView?, youTubeThumbnailLoader : YouTubeThumbnailLoader?) {
                // Uses the position captured at bind time, read only once the asynchronous
                // initialization succeeds. A holder bound again meanwhile is left to its new bind.
                if (holder.adapterPosition != position) {
                    // This loader was started for the old position, so it is freed without setting
                    // a video.
                    youTubeThumbnailLoader?.release()
                    return
                }
                // Requests this row's thumbnail, and the listener below is called when it loads or
                // fails.
                youTubeThumbnailLoader?.setVideo(aVideoList[position].aVideoId)
                youTubeThumbnailLoader?.setOnThumbnailLoadedListener(object : YouTubeThumbnailLoader.OnThumbnailLoadedListener {
                    override fun onThumbnailLoaded(youTubeThumbnailView: YouTubeThumbnailView?, videoId: String?) {
                        // Each loader serves a single thumbnail, so it is released on success and
                        // on error alike.
                        youTubeThumbnailLoader.release()
                    }

                    override fun onThumbnailError(youTubeThumbnailView: YouTubeThumbnailView?, errorReason: YouTubeThumbnailLoader.ErrorReason?) {
                        youTubeThumbnailLoader.release()
                    }
                })
            }
            override fun onInitializationFailure(youtubeThumbnailView: YouTubeThumbnailView?, initializationResult: YouTubeInitializationResult?) {
            }
        })
    }

}
