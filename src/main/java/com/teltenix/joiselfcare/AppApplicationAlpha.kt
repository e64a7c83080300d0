/*
 * Alternate application class that likewise only defers to ModelApp.onCreate.
 */
package com.teltenix.joiselfcare

import com.teltenix.joiselfcare.model.ModelApp

class AppApplicationAlpha : ModelApp() {

    override fun onCreate() {
        super.onCreate()
    }
}
