/*
 * Fetches a video list through a presenter and shows each title with its video id in a
 * RecyclerView, as a two-column grid or a single column depending on a boolean resource. When the
 * activity is created, the presenter is built and registered on its bus, the stored login name and
 * password are read, and a fetch starts. The presenter then calls back either
 * onVideoResponseSuccess or onVideoResponseFailure. Success rebuilds mVideoList from the
 * response's title and url lists and sets a new adapter, while failure shows a server-down dialog.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.VideoModel
import com.teltenix.joiselfcare.model.entities.response.video.VideoResponse
import com.teltenix.joiselfcare.mvp.presenters.VideoPresenter
import com.teltenix.joiselfcare.mvp.views.VideoView
import com.teltenix.joiselfcare.ui.activities.AppBaseActivity
import com.teltenix.joiselfcare.ui.adapters.VideoListAdapter

class VideoFragment : BaseFragment(), VideoView {

    lateinit var mVideoPresenter : VideoPresenter
    private var mUserName: String ?= null
    private var mPassword: String ?= null

    /**
     * Created on first use and handed to every adapter that setRecycleViewAdapter builds.
     */
    private val mVideoList : ArrayList<VideoModel> by lazy{ArrayList<VideoModel>()}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_video,container,false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter is only set here, so onDestroyView depends on this having run first,
        // because reading a lateinit before it is set throws.
        mVideoPresenter = VideoPresenter(this)
        // Registered before getAllVideos so the presenter's response reaches this view;
        // unregistered with the view in onDestroyView.
        mVideoPresenter.registerBus()

        mUserName  = SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_USER_NAME,"").toString()
        mPassword = SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_PASSWORD,"").toString()

        getAllVideos()

    }

    override fun onDestroyView() {
        // Called before the view goes away because addItemsToAdapter and setRecycleViewAdapter use
        // activity!! and view!!, which would throw if a response arrived after the view was gone.
        mVideoPresenter.unRegisterBus()
        super.onDestroyView()
    }

    private fun getAllVideos() {

        mVideoPresenter.getVideos()
    }


    private fun addItemsToAdapter(aVideoResponse: VideoResponse?) {

        var titlelist = aVideoResponse?.responseJSON?.title
        var videoidList = aVideoResponse?.responseJSON?.url
        var videoid : Array<String> = activity!!.resources.getStringArray(R.array.videoid_array)
        var videoname : Array<String> = activity!!.resources.getStringArray(R.array.videoname_array)
        // A view made again fetches the list again, so the earlier items go first
        mVideoList.clear()

        // Titles drive the loop and urls are matched to them by position, so a null response or
        // null title list makes !! throw, and a url list shorter than the titles throws from get.
        for (i in titlelist?.indices!!) {
            // the last 11 characters of the URL are the video id
            var videoKey = videoidList?.get(i)?.takeLast(11)
            // A url shorter than 11 characters is kept whole by takeLast, and a null url list
            // leaves videoKey null.
            mVideoList.add(VideoModel(titlelist.get(i), videoKey))
        }

        setRecycleViewAdapter()
    }

    private fun setRecycleViewAdapter() {
        // If set_two_pane is true, the list is a 2-column grid; if false, it is a vertical list.
        // The !! throws when the fragment has no activity.
        if (activity?.resources?.getBoolean(R.bool.set_two_pane)!!) {
            view!!.findViewById<RecyclerView>(R.id.fVideo_recyclerView).apply {
                layoutManager = GridLayoutManager(activity!!, 2)
                setHasFixedSize(true)
                adapter = VideoListAdapter(activity!!, mVideoList)
            }
        } else {
            view!!.findViewById<RecyclerView>(R.id.fVideo_recyclerView).apply {
                layoutManager = LinearLayoutManager(activity)
                setHasFixedSize(true)
                adapter = VideoListAdapter(activity!!, mVideoList)
            }
        }
    }


    override fun onVideoResponseSuccess(aVideoResponse: VideoResponse?) {
        addItemsToAdapter(aVideoResponse)
    }

    /**
     * The event's details are not used, and the cast throws ClassCastException if the host
     * activity is not an AppBaseActivity.
     */
    override fun onVideoResponseFailure(aMessageEvent: MessageEvent) {
        (activity as AppBaseActivity).showCustomDialog(DialogServerDownError::class.java, null)
    }

}
