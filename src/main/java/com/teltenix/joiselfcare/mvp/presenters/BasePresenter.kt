/*
 * Subscribes and unsubscribes the presenter itself on the event bus that the ModelApp singleton
 * hands out.
 */
package com.teltenix.joiselfcare.mvp.presenters

import com.teltenix.joiselfcare.model.ModelApp

open class BasePresenter {

    fun registerBus() {
        ModelApp.getModelAppInstance().getEventBus().register(this)
    }

    fun unRegisterBus() {
        ModelApp.getModelAppInstance().getEventBus().unregister(this)
    }
}
