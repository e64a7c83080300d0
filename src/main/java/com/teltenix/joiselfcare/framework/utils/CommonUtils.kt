/*
 * Builds and dismisses a modal loading dialog whose content is an autoplaying animated resource
 * drawn through Fresco, so Fresco must be initialized first (BaseApplication.onCreate does this).
 */
package com.teltenix.joiselfcare.framework.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window

import com.teltenix.joiselfcare.framework.R
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder

class CommonUtils {

    companion object {
        fun showLoader(aContext: Context): Dialog {
            val dialog = Dialog(aContext)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back presses cannot close the dialog, so every caller must later pass it to
            // dismissLoader.
            dialog.setCancelable(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setContentView(R.layout.custom_loader)
            val target = dialog.findViewById<SimpleDraweeView>(R.id.simple_custom_loader)
            // The view shows the autoplaying animation attached below.
            target.visibility = View.VISIBLE
            val imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.raw.custom_loader).build()
            val controller = Fresco.newDraweeControllerBuilder().setUri(imageRequest.sourceUri).setAutoPlayAnimations(true).build()
            target.controller = controller
            // The dialog is returned unshown; the caller has to call show().
            return dialog
        }

        fun dismissLoader(aDialog : Dialog?) {
            // Null-safe, so dismissing a loader that was never created does nothing.
            aDialog?.dismiss()
        }
    }
}
