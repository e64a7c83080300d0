/*
 * Base activity that passes each new base context through LocaleHelper.onAttach before the
 * framework attaches it, so every subclass inherits the result.
 */
package com.teltenix.joiselfcare.framework.ui.activities

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.teltenix.joiselfcare.framework.utils.LocaleHelper

open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
