/*
 * Base for controllers: each instance takes the shared REST caller and event bus from ModelApp
 * when it is constructed.
 */
package com.teltenix.joiselfcare.domain.controllers

import com.teltenix.joiselfcare.model.ModelApp
import com.teltenix.joiselfcare.model.rest.RestWebCaller

import org.greenrobot.eventbus.EventBus

open class BaseController {
    var mRestWebCaller : RestWebCaller? = ModelApp.getModelAppInstance().getRestWebCaller()
    var mEventBus : EventBus = ModelApp.getModelAppInstance().getEventBus()
}
