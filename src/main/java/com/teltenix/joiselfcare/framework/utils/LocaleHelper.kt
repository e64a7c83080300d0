/*
 * Keeps the app language in the default shared preferences under SELECTED_LANG and applies it to a
 * context. onAttach reads the stored code, falling back to a given default or to the device
 * language. setLocale then stores that code and builds a context with that locale. Because the
 * code is rewritten on every attach, the first default used stays stored until something else sets
 * a language.
 */
package com.teltenix.joiselfcare.framework.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.preference.PreferenceManager

import java.util.Locale

class LocaleHelper {
    companion object {

        fun onAttach(aContext: Context): Context {
            val lang: String = Locale.getDefault().getLanguage()!!
            return setLocale(aContext, getPersistedData(aContext, lang)!!)
        }

        fun onAttach(aContext: Context, aDefaultLanguage: String): Context {
            return setLocale(aContext, getPersistedData(aContext, aDefaultLanguage)!!)
        }

        fun setLocale(aContext: Context, lang: String): Context {
            // Persisting first means checkLanguage and later attaches see this language.
            setPersistData(aContext, lang)
            return updateResources(aContext, lang)
        }


        private fun updateResources(aContext: Context, lang: String): Context {
            val mLocale = Locale(lang)
            // Also changes the JVM-wide default locale, which affects formatting across the whole
            // process.
            Locale.setDefault(mLocale)

            val mResources = aContext.getResources()
            val mConfiguration = mResources.getConfiguration()
            // From API 17 on, a new configured context is returned, and the caller must use it. On
            // older versions the shared resources are changed in place and the same context is
            // returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mConfiguration.setLocale(mLocale)
                mConfiguration.setLayoutDirection(mLocale)

                return aContext.createConfigurationContext(mConfiguration)
            } else {
                mConfiguration.locale = mLocale
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mConfiguration.setLayoutDirection(mLocale)
                }
                mResources.updateConfiguration(mConfiguration, mResources.getDisplayMetrics())
                return aContext
            }
        }

        private fun setPersistData(aContext: Context, lang: String) {
            val mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext)
            val mEditor = mPreferences.edit()
            mEditor.putString(Constants.SharedPrefKeys.SELECTED_LANG, lang)
            mEditor.apply()
        }

        fun getPersistedData(aContext: Context, aDefaultLanguage: String): String? {
            val mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext)
            return mPreferences.getString(Constants.SharedPrefKeys.SELECTED_LANG, aDefaultLanguage)
        }
    }
}
