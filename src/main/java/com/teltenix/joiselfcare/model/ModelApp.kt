/*
 * Stores itself as a static singleton in onCreate, so getModelAppInstance throws if read before
 * that runs; the event bus is process-wide, but each getRestWebCaller call builds a new caller.
 */
package com.teltenix.joiselfcare.model

import com.teltenix.joiselfcare.framework.BaseApplication
import com.teltenix.joiselfcare.model.rest.RestWebCaller
import org.greenrobot.eventbus.EventBus

open class ModelApp : BaseApplication() {

    companion object {
        lateinit var mModelApp: ModelApp

        fun getModelAppInstance(): ModelApp {
            return mModelApp
        }
    }

    override fun onCreate() {
        super.onCreate()
        mModelApp = this
    }

    fun getEventBus(): EventBus {
        return EventBus.getDefault()
    }

    fun getRestWebCaller() = RestWebCaller()

}
