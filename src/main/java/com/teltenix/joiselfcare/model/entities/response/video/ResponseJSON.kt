/*
 * Holds the Gson-mapped payload of the video reply: a nullable list of titles and a nullable list
 * of urls, each entry also nullable.
 */
package com.teltenix.joiselfcare.model.entities.response.video

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ResponseJSON(

	@SerializedName("title")
	@Expose
	var title: List<String?>? = null,

	@SerializedName("url")
	@Expose
	var url: List<String?>? = null
) : Serializable
