/*
 * Base activity that the app's screens extend to share a loader dialog, fragment switching, custom
 * dialogs and presenter bus registration. onCreate builds the loader through CommonUtils, so
 * showLoader relies on onCreate having run first. A subclass passes its presenter to setPresenter,
 * and the presenter then stays registered on the bus from onStart to onStop. setFragment opens one
 * transaction, loadFragment detaches the fragment under the previous tag and installs the new one,
 * and then the transaction commits. The activity also acts as the listener for BaseDialogFragment
 * buttons, and these can clear stored credentials or chain into another dialog.
 */
package com.teltenix.joiselfcare.ui.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.ui.activities.BaseActivity
import com.teltenix.joiselfcare.framework.utils.CommonUtils
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.entities.NavItemModel
import com.teltenix.joiselfcare.mvp.presenters.BasePresenter
import com.teltenix.joiselfcare.mvp.views.BaseView
import com.teltenix.joiselfcare.ui.fragments.BaseDialogFragment
import com.teltenix.joiselfcare.ui.fragments.DialogForgetSuccess
import java.util.Timer
import java.util.TimerTask

open class AppBaseActivity : BaseActivity() , BaseView,BaseDialogFragment.NoticeDialogListener{

    private val TAG = AppBaseActivity::class.java.simpleName

    /**
     * Tag of the fragment last passed to loadFragment. It is null until the first switch and is
     * used to detach that fragment when a different tag is shown.
     */
    private var mPrevTag: String? = null
    /**
     * Set by subclasses through setPresenter. If it is never set, the safe calls in onStart and
     * onStop do nothing.
     */
    private var mBasePresenter: BasePresenter? = null

    /**
     * Loader dialog created in onCreate and shared by showLoader, hideLoader and the timeout task.
     */
    private var mDialog: Dialog? = null

    override fun showLoader() {

        // The dialog and its timer start only when the dialog is not already showing, so repeated
        // calls while it is up add no extra timers.
        if (!mDialog?.isShowing!!) {
            mDialog?.show()

            // Dismiss the loader automatically after a timeout, then end the timer's thread
            val aTimer = Timer("SettingUp", false)
            aTimer.schedule(object : TimerTask() {
                override fun run() {
                    CommonUtils.dismissLoader(mDialog)
                    aTimer.cancel()
                }
            }, 4000)
        }

    }

    override fun hideLoader() {

        CommonUtils.dismissLoader(mDialog)
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart() called " + javaClass.simpleName)

        mBasePresenter?.registerBus()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_base)
        Log.d(TAG, "onCreate() called with: savedInstanceState = $savedInstanceState " + javaClass.simpleName)
        mDialog = CommonUtils.showLoader(this)
    }

    protected fun setPresenter(aBasePresenter: BasePresenter) {
        mBasePresenter = aBasePresenter
    }

    /**
     * Wraps loadFragment in a single transaction, so the detach of the old fragment and the
     * replace of the new one commit together into the container view aView.
     */
    fun setFragment(aNavItemModel: NavItemModel, aView: View) {
        Log.d(TAG, "setFragment() called with: aNavItemModel = $aNavItemModel, aView = $aView " + javaClass.simpleName)
        val aFragmentTransaction =
                supportFragmentManager.beginTransaction()
        loadFragment(aNavItemModel, aFragmentTransaction, aView)
        aFragmentTransaction.commit()
    }


    private fun loadFragment(
        aNavItemModel: NavItemModel,
        aFragmentTransaction: FragmentTransaction,
        aView: View
    ) {
        Log.d(
            TAG,
            "loadFragment() called with: aNavItemModel = $aNavItemModel, aFragmentTransaction = $aFragmentTransaction, aView = $aView " + javaClass.simpleName
        )

        // The comparison is case-sensitive (ignoreCase false). Re-selecting the current tag
        // therefore detaches nothing.
        if (mPrevTag != null && !mPrevTag.equals(
                aNavItemModel.aTag, false)
        ) {
            val fragment = supportFragmentManager.findFragmentByTag(mPrevTag)
            if (fragment != null) aFragmentTransaction.detach(fragment)

        }
        var fragment =
            supportFragmentManager.findFragmentByTag(aNavItemModel.aTag)
        // A new instance replaces the container content only when no fragment has this tag or that
        // fragment is detached. For example, going from A to B detaches A, and going back to A
        // finds A detached, so a fresh A is instantiated with the item's bundle.
        if (fragment == null || fragment.isDetached) {
            fragment =
                Fragment.instantiate(this, aNavItemModel.aFragment.name, aNavItemModel.aBundle)
            aFragmentTransaction.replace(aView.id, fragment, aNavItemModel.aTag)
        }
        // The tag is recorded even when nothing was replaced, so the next call compares against
        // it.
        mPrevTag = aNavItemModel.aTag

    }


    /**
     * The class is instantiated by name with aBundle as its arguments, and its simple name becomes
     * the fragment tag. The cast throws if the class is not a DialogFragment.
     */
    fun showCustomDialog(aDialog: Class<*>, aBundle: Bundle?) {
        val dialog = Fragment.instantiate(
            this,
            aDialog.name,
            aBundle
        ) as DialogFragment
        dialog.show(
            supportFragmentManager,
            aDialog.simpleName
        )
    }


    fun removeCustomDialog(aDialog: DialogFragment) {
        aDialog.dismiss()
    }

    override fun onDialogPositiveClick(aDialog: DialogFragment, aBundle: Bundle?) {

        // A MOVE_TO_LOGIN value of 14 clears the stored app PIN, login credentials and remember-me
        // flag, then opens LoginActivity. With a null bundle the safe call yields null and neither
        // branch runs.
        if(aBundle?.getInt(Constants.BundleKeys.MOVE_TO_LOGIN)==14){

            SharedPrefUtils.removePrefString(Constants.SharedPrefKeys.APP_PIN)
            SharedPrefUtils.removePrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS)
            SharedPrefUtils.removePrefString(Constants.SharedPrefKeys.REMEMBER_ME)

            startActivity(Intent(this, LoginActivity::class.java))

        }else if(aBundle?.getInt("showSuccessForgot")==15){
            aDialog.dismiss()
            showCustomDialog(DialogForgetSuccess::class.java, null)

        }

    }

    override fun onDialogNegativeClick(aDialog: DialogFragment, aBundle: Bundle?) {
        // dialog!! requires the fragment to hold a Dialog when its negative button is clicked.
        aDialog.dialog!!.cancel()
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop() called " + javaClass.simpleName)

        mBasePresenter?.unRegisterBus()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume() called " + " " + javaClass.simpleName)
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause() called " + " " + javaClass.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy() called " + " " + javaClass.simpleName)
    }

    override fun onRestart() {
        super.onRestart()
        Log.d(TAG, "onRestart() called " + " " + javaClass.simpleName)
    }

}
