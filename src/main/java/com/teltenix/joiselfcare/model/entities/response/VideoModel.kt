package com.teltenix.joiselfcare.model.entities.response

/**
 * model class is used for holding Video content
 */
data class VideoModel(
    /**
     * Video Title
     */
    var aTitle: String?,

    /**
     * videoId
     */
    var aVideoId: String?
)
