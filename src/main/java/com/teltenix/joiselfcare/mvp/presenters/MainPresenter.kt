/*
 * Requests URL data through a MainController and passes the result or the failure event back to a
 * MainView. getUrls shows the loader after starting the request, but neither subscriber here hides
 * it.
 */
package com.teltenix.joiselfcare.mvp.presenters

import com.teltenix.joiselfcare.domain.controllers.MainController
import com.teltenix.joiselfcare.model.entities.request.main.MainRequest
import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.main.MainResponse
import com.teltenix.joiselfcare.mvp.views.MainView
import org.greenrobot.eventbus.Subscribe

class MainPresenter(private val aMainView: MainView) : BasePresenter() {

    private val mMainController: MainController by lazy { MainController() }
    fun getUrls(aMainRequest: MainRequest) {
        mMainController.getUrls(aMainRequest)
        aMainView.showLoader()
    }

    @Subscribe
    fun onMessageEvent(aMessageEvent: MessageEvent) {
        aMainView.onMainResponseFailure(aMessageEvent)
    }

    @Subscribe
    fun onMainResponseEvent(aMainResponse: MainResponse?) {
        aMainView.onMainResponseSuccess(aMainResponse)
    }
}
