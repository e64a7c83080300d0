/*
 * Validates email addresses and passwords through static companion helpers. The email check relies
 * entirely on Android's built-in address pattern. The password check chains a whole-string length
 * pattern with three substring searches, and each regex is compiled again on every call.
 */
package com.teltenix.joiselfcare.framework.utils

import android.text.TextUtils
import android.util.Patterns
import java.util.regex.Pattern

class StringUtils {
    companion object {
        /**
         * The dot excludes line terminators, so a string containing a newline fails even when it
         * is long enough.
         */
        private const val PASSWORD_PATTERN = "^.{8,}$"
        private var PASSWORD_ONE_CAP = "[A-Z]"
        private var PASSWORD_ONE_SMALL = "[a-z]"
        private var PASSWORD_ONE_NUM = "[0-9]"

        fun isEmailValid(aString:String) : Boolean{
            return Patterns.EMAIL_ADDRESS.matcher(aString).matches()
        }

        /**
         * Needs at least eight characters, with an uppercase letter, a lowercase letter and a digit
         * anywhere in the string: "Passw0rd" passes, "password1" and "Pass0rd" fail.
         */
        fun isPasswordValid(aString:String) : Boolean {
            return (!TextUtils.isEmpty(aString)) && Pattern.compile(PASSWORD_PATTERN).matcher(aString).matches()
                    && isPasswordContainCap(aString) && isPasswordContainSmall(aString)
                    && isPasswordContainNum(aString)
        }

        /**
         * find() succeeds on any single ASCII match, so accented capitals such as É don't count.
         */
        private fun isPasswordContainCap(aString:String) : Boolean {
            return Pattern.compile(PASSWORD_ONE_CAP).matcher(aString).find()
        }

        private fun isPasswordContainSmall(aString:String) : Boolean {
            return Pattern.compile(PASSWORD_ONE_SMALL).matcher(aString).find()
        }

        private fun isPasswordContainNum(aString:String) : Boolean {
            return Pattern.compile(PASSWORD_ONE_NUM).matcher(aString).find()
        }
    }
}
