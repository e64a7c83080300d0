/*
 * Holds a class reference, a string tag and an optional Bundle.
 */
package com.teltenix.joiselfcare.model.entities

import android.os.Bundle

data class NavItemModel(var aFragment:Class<*>, var aTag:String, var aBundle: Bundle?)
