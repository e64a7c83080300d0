package com.teltenix.joiselfcare.model.entities.response

/**
 * This class is used for passing a message from one class to another.
 */
data class MessageEvent(var message: String?)
