// Stand-in for com.an.biometric's BiometricManager: a fingerprint prompt through the device's FingerprintManagerCompat.
package com.an.biometric

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

class BiometricManager private constructor(private val mBuilder: BiometricBuilder) {

    fun authenticate(aCallback: BiometricCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            aCallback.onSdkVersionNotSupported()
            return
        }
        val aFingerprintManager = FingerprintManagerCompat.from(mBuilder.mContext)
        if (!aFingerprintManager.isHardwareDetected) {
            aCallback.onBiometricAuthenticationNotSupported()
            return
        }
        if (!aFingerprintManager.hasEnrolledFingerprints()) {
            aCallback.onBiometricAuthenticationNotAvailable()
            return
        }

        val aSignal = CancellationSignal()
        val aDialog = AlertDialog.Builder(mBuilder.mContext)
            .setTitle(mBuilder.mTitle)
            .setMessage(listOfNotNull(mBuilder.mSubtitle, mBuilder.mDescription).joinToString("\n"))
            .setNegativeButton(mBuilder.mNegativeButtonText) { _, _ ->
                aSignal.cancel()
                aCallback.onAuthenticationCancelled()
            }
            .setCancelable(false)
            .show()

        aFingerprintManager.authenticate(null, 0, aSignal, object : FingerprintManagerCompat.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                if (aSignal.isCanceled) return
                aDialog.dismiss()
                aCallback.onAuthenticationSuccessful()
            }

            override fun onAuthenticationFailed() {
                if (!aSignal.isCanceled) aCallback.onAuthenticationFailed()
            }

            override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
                if (aSignal.isCanceled) return
                aDialog.dismiss()
                aCallback.onAuthenticationError(errMsgId, errString)
            }

            override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
                if (!aSignal.isCanceled) aCallback.onAuthenticationHelp(helpMsgId, helpString)
            }
        }, null)
    }

    class BiometricBuilder(internal val mContext: Context) {
        internal var mTitle: String? = null
        internal var mSubtitle: String? = null
        internal var mDescription: String? = null
        internal var mNegativeButtonText: String? = null

        fun setTitle(aTitle: String): BiometricBuilder {
            mTitle = aTitle
            return this
        }

        fun setSubtitle(aSubtitle: String): BiometricBuilder {
            mSubtitle = aSubtitle
            return this
        }

        fun setDescription(aDescription: String): BiometricBuilder {
            mDescription = aDescription
            return this
        }

        fun setNegativeButtonText(aNegativeButtonText: String): BiometricBuilder {
            mNegativeButtonText = aNegativeButtonText
            return this
        }

        fun build(): BiometricManager {
            return BiometricManager(this)
        }
    }
}
