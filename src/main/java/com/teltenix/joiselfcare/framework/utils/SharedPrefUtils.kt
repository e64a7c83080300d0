/*
 * Typed get, set and remove helpers over one private preferences file named by SHARED_PREF_NAME,
 * opened lazily and cached in a companion field. Writes use apply, so disk writes are
 * asynchronous, while reads in the same process see new values at once.
 */
package com.teltenix.joiselfcare.framework.utils

import android.content.Context
import android.content.SharedPreferences

import com.teltenix.joiselfcare.framework.BaseApplication

class SharedPrefUtils {

    companion object {
        private var mSharedPreferences : SharedPreferences? = null

        private fun getSharedPreferences() : SharedPreferences {
            if (mSharedPreferences == null) {
                // Needs BaseApplication's instance, which is set in attachBaseContext; any earlier
                // call throws.
                mSharedPreferences = BaseApplication.getInstance().getSharedPreferences(Constants.SharedPrefKeys.SHARED_PREF_NAME, Context.MODE_PRIVATE)
            }
            return mSharedPreferences!!
        }

        /**
         * Returns aDefaultVal when the key is absent; a stored non-string value makes getString
         * throw ClassCastException.
         */
        fun getPrefString(aKey: String, aDefaultVal: String) : String? {
            return getSharedPreferences().getString(aKey, aDefaultVal)
        }

        fun setPrefString(aKey: String, aVal: String) : Unit {
            getSharedPreferences().edit().putString(aKey, aVal).apply()
        }

        /**
         * All three remove helpers do the same thing: remove drops the key whatever type is stored
         * under it.
         */
        fun removePrefString(aKey: String) : Unit {
            getSharedPreferences().edit().remove(aKey).apply()
        }

        fun setPrefBoolean(aKey: String, aVal: Boolean) : Unit {
            getSharedPreferences().edit().putBoolean(aKey, aVal).apply()
        }

        fun getPrefBoolean(aKey: String, aVal: Boolean): Boolean {
            return getSharedPreferences().getBoolean(aKey, aVal)
        }

        fun removePrefBoolean(aKey: String) : Unit {
            getSharedPreferences().edit().remove(aKey).apply()
        }

        fun getPrefInt(aKey: String, aDefaultVal: Int) : Int? {
            return getSharedPreferences().getInt(aKey, aDefaultVal)
        }

        fun setPrefInt(aKey: String, aVal: Int) : Unit {
            getSharedPreferences().edit().putInt(aKey, aVal).apply()
        }

        fun removePrefInt(aKey: String) : Unit {
            getSharedPreferences().edit().remove(aKey).apply()
        }
    }
}
