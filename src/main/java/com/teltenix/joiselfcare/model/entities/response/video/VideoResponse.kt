/*
 * Wraps the reply that getAllVideos decodes and posts on the EventBus: a message, a status code
 * kept as a string, and the nested ResponseJSON lists.
 */
package com.teltenix.joiselfcare.model.entities.response.video

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class VideoResponse(
		@SerializedName("message")
		@Expose
		var message: String? = null,

		@SerializedName("statusCode")
		@Expose
		var statusCode: String? = null,

		@SerializedName("responseJSON")
		@Expose
		var responseJSON: ResponseJSON? = null
)
