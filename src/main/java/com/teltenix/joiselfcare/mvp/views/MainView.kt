/*
 * Callbacks through which a presenter hands the main screen a MainResponse, possibly null, or a
 * failure MessageEvent.
 */
package com.teltenix.joiselfcare.mvp.views

import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.main.MainResponse

interface MainView:BaseView{

    fun onMainResponseSuccess(aMainResponse: MainResponse?)

    fun onMainResponseFailure(aMessageEvent: MessageEvent)
}
