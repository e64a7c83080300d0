/*
 * Application base that exposes a static instance, wraps the base context in a persisted locale
 * that defaults to French, installs MultiDex and initializes Fresco.
 */
package com.teltenix.joiselfcare.framework

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.facebook.drawee.backends.pipeline.Fresco

open class  BaseApplication : Application() {

    companion object{
        private lateinit var mBaseApplication : BaseApplication

        fun getInstance() : BaseApplication {
            return mBaseApplication
        }
    }

    override fun onCreate() {
        super.onCreate()

        Fresco.initialize(this);
    }

    override fun attachBaseContext(base: Context?) {
        // Set first so getInstance works during attach; any earlier call throws because the
        // lateinit field is unset.
        mBaseApplication = this
        super.attachBaseContext(LocaleHelper.onAttach(base!!, "fr"))
        MultiDex.install(this)
    }
}
