/*
 * Application entry class; its startup only defers to ModelApp.onCreate.
 */
package com.teltenix.joiselfcare

import com.teltenix.joiselfcare.model.ModelApp

class AppApplication : ModelApp() {

    override fun onCreate() {
        super.onCreate()
    }
}
