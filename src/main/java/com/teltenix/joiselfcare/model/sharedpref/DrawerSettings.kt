/*
 * Holds four on/off preference flags and an optional language name together.
 */
package com.teltenix.joiselfcare.model.sharedpref

data class DrawerSettings
    (
    var isGeoLocation: Boolean,
    var isPushNotification: Boolean,
    var isTouchId: Boolean,
    var isFaceId: Boolean,
    var languageName: String?
)
