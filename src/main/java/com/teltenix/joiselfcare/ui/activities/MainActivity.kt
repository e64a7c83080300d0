/*
 * Hosts the signed-in screen: a tab bar and a bottom navigation bar choose which page fragment
 * fills aMain_frameLayout, and a side drawer holds settings switches, a language spinner, the app
 * PIN link and logout. onCreate wires the listeners, restores the drawer from the
 * NAV_DRAWER_SETTINGS preference and asks MainPresenter for data, which comes back through
 * onMainResponseSuccess or onMainResponseFailure. Those callbacks store mResponseJSON and swap the
 * fragment again, and most pages are built from mResponseJSON as it stands at that moment. Drawer
 * switch values live in the m-prefixed fields and are written to preferences when the drawer
 * closes and in onPause. The remembered page of each tab is cleared in onDestroy.
 */
package com.teltenix.joiselfcare.ui.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.Toast

import androidx.appcompat.view.menu.MenuItemImpl
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.communication.FragmentToActivity
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.entities.request.main.MainRequest
import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.login.LoginResponse
import com.teltenix.joiselfcare.model.entities.response.main.MainResponse
import com.teltenix.joiselfcare.model.entities.response.main.ResponseJSON
import com.teltenix.joiselfcare.model.sharedpref.DrawerSettings
import com.teltenix.joiselfcare.mvp.presenters.MainPresenter
import com.teltenix.joiselfcare.mvp.views.MainView
import com.teltenix.joiselfcare.ui.fragments.DialogNoSubscription
import com.teltenix.joiselfcare.ui.fragments.DialogServerDownError
import com.teltenix.joiselfcare.ui.fragments.FragmentAccInfo
import com.teltenix.joiselfcare.ui.fragments.FragmentLineInfo
import com.teltenix.joiselfcare.ui.fragments.FragmentSupport
import com.teltenix.joiselfcare.ui.fragments.VideoFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppBaseActivity(), CompoundButton.OnCheckedChangeListener, MainView,
    FragmentToActivity {

    // One Gson instance, created on first use, reads and writes every JSON value this activity
    // keeps in preferences.
    private val mGson by lazy { Gson() }
    // Created lazily with this activity as its MainView; onCreate registers it through
    // setPresenter before getAllUrls makes the first request.
    private val mMainPresenter by lazy { MainPresenter(this) }

    // Holds the label picked in the spinner, or the one restored by setDrawerValue, and is saved
    // with the switch values.
    private var mLanguageSelected: String? = null
    // These four fields mirror the drawer switches: onCheckedChanged writes them and
    // getDrawerSettings saves them, so a switch change reaches preferences only when the drawer
    // closes or the activity pauses.
    private var mIsGeoLocation: Boolean = false
    private var mIsPushNotification: Boolean = false
    private var mIsTouchId: Boolean = false
    private var mIsFaceId: Boolean = false

    // Set by notifyActivity. The next successful response then opens the activate-SIM page instead
    // of usage, but only when setActivationButtonToggle returns true, and the flag is reset there.
    private var mIsActivateSimClicked: Boolean = false
    // lateinit: filled by setEditTextValues during onCreate, and reading it before that throws.
    private lateinit var mUserName: String
    private var mPassword: String? = null
    // Null until a successful response; every page built by FragmentLineInfo, FragmentAccInfo or
    // FragmentSupport receives its current value.
    private var mResponseJSON: ResponseJSON? = null
    // Only the first entry is read, for the rationale check after a denied permission request.
    private var permissionsRequired = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private val TAG = "MainActivity"
    // True until the spinner's first selection callback, which is skipped so that setting up the
    // spinner does not switch language and restart the activity.
    private var mSpinnerFirstCall = true
    // Set when the no-subscription dialog opens the browser; when that activity returns under
    // OPEN_CHROME, this flag makes onActivityResult log the user out.
    private var mIsNoSubscription: Boolean = false

    // These request codes are matched in onActivityResult and onRequestPermissionsResult, so each
    // must stay distinct from the others.
    private val LOCATION_REQUEST = 141
    private val PERMISSION_LOCATION = 151
    private val OPEN_CHROME = 111

    // Order matters here: the presenter is registered before getAllUrls asks for data, and
    // setDrawerValue checks the switches before clickEvents attaches this activity as their
    // listener, so restoring them does not run onCheckedChanged. The usage page is shown at once
    // with whatever mResponseJSON holds, which is null unless the presenter has already answered,
    // and it is replaced again when the answer arrives.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        Log.e(TAG, "onCreate() called with: savedInstanceState = " + savedInstanceState)
        setPresenter(mMainPresenter)
        // Drops any remembered selected number, so each start of this screen begins without one.
        clearSelectedNumber()
        setDrawerSwitchFontFamily()
        getAllUrls()
        checkIfDeviceFingerprintCompatible()
        setEditTextValues()
        setDrawerValue()
        clickEvents()
        setDrawerListener()
        setSpinnerItemSelectedListener()
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.aMain_frameLayout,
                FragmentLineInfo.route(Constants.PageIdentifier.USAGE, mResponseJSON)
            )
            .commit()
    }

    // Builds a new MainRequest on each call. The answer arrives through onMainResponseSuccess or
    // onMainResponseFailure, so this is called again from notifyActivity to refresh the data.
    private fun getAllUrls() {
        mMainPresenter.getUrls(MainRequest())
    }

    private fun permissionsCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkAndRequestPermissions()) {
                createLocationSettingsRequest()
            }
        }
    }

    private fun clearSelectedNumber() {
        SharedPrefUtils.removePrefInt(Constants.SharedPrefKeys.SELECTED_NUMBER)
    }

    // All five drawer switches get the same font, loaded once per switch.
    private fun setDrawerSwitchFontFamily() {
        drawer_switch_marketing_message.typeface =
            ResourcesCompat.getFont(this, R.font.rubik_medium)
        drawer_switch_geoLocation.typeface = ResourcesCompat.getFont(this, R.font.rubik_medium)
        drawer_switch_pushNotification.typeface = ResourcesCompat.getFont(this, R.font.rubik_medium)
        drawer_switch_touchId.typeface = ResourcesCompat.getFont(this, R.font.rubik_medium)
        drawer_switch_faceId.typeface = ResourcesCompat.getFont(this, R.font.rubik_medium)
    }


    private fun closeLocationService() {

    }

    private fun createLocationSettingsRequest() {

    }

    // Returns true when write storage is already granted. Otherwise it starts the system request
    // and returns false, and the answer comes back in onRequestPermissionsResult under
    // PERMISSION_LOCATION.
    private fun checkAndRequestPermissions(): Boolean {
        val writePermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val listPermissionsNeeded = ArrayList<String>()
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                listPermissionsNeeded.toTypedArray(),
                PERMISSION_LOCATION
            )
            return false
        }
        return true
    }

    // Loads the stored user name and password into fields and fills the drawer name and user-name
    // fields. Both are filled only when the stored login JSON parses to an object.
    private fun setEditTextValues() {
        mUserName = SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_USER_NAME, "").toString()
        mPassword = SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_PASSWORD, "").toString()
        val loginResponse: LoginResponse? =
            mGson.fromJson(
                SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS, ""),
                LoginResponse::class.java
            )
        if (loginResponse != null) {
            drawer_et_fullName.setText(loginResponse.name)
            drawer_et_userName.setText(mUserName)
        }

        try {
            // The label is the R.string.version text with the version name appended directly. A
            // failed package lookup only prints the trace and leaves the label as the layout set
            // it.
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            drawer_tv_version.text = getString(R.string.version) + version
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    // The touch ID switch and its two dividers are hidden unless the device has fingerprint
    // hardware and at least one enrolled fingerprint; when both hold, the layout's own visibility
    // stays.
    private fun checkIfDeviceFingerprintCompatible() {
        val fingerprintManager: FingerprintManagerCompat =
            FingerprintManagerCompat.from(this)
        if (!(fingerprintManager.isHardwareDetected)) {
            drawer_switch_touchId.visibility = View.GONE
            drawer_horizotal_divider_four.visibility = View.GONE
            drawer_horizotal_divider_three.visibility = View.GONE
        } else {
            if (!(fingerprintManager.hasEnrolledFingerprints())) {
                drawer_switch_touchId.visibility = View.GONE
                drawer_horizotal_divider_four.visibility = View.GONE
                drawer_horizotal_divider_three.visibility = View.GONE
            }
        }
    }

    // Maps the chosen label to a locale code, and labels other than the four listed do nothing.
    // updateViews restarts the activity, and the new instance has its own first callback skipped
    // again.
    private fun setSpinnerItemSelectedListener() {
        drawer_spin_language.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (!mSpinnerFirstCall) {
                    // The position is looked up in R.array.language_array, not in the spinner's
                    // adapter, so the two must list the same items in the same order.
                    mLanguageSelected = resources.getStringArray(R.array.language_array)[position]
                    when (mLanguageSelected) {
                        "ENGLISH", "ANGLAIS" -> {
                            updateViews("en")
                        }
                        "FRENCH", "FRANÇAISE" -> {
                            updateViews("fr")
                        }
                    }
                } else {
                    // The first callback comes from the initial selection, not the user
                    mSpinnerFirstCall = false
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
    }

    // Keeps the settings button and label highlighted while the drawer is open and greyed once it
    // closes. Closing also saves the drawer values.
    private fun setDrawerListener() {
        aMain_drawer.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerClosed(drawerView: View) {
                // The icon tint is applied only from Lollipop up, while the label colour changes
                // on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    aMain_ib_settings.setColorFilter(
                        ContextCompat.getColor(
                            this@MainActivity,
                            R.color.unSelected_settings
                        ), PorterDuff.Mode.MULTIPLY
                    )
                }
                aMain_settings_tv.setTextColor(
                    ContextCompat.getColor(
                        this@MainActivity,
                        R.color.unSelected_settings
                    )
                )
                // A switch toggled while the drawer is open is saved here or in onPause, never at
                // the moment it changes.
                getDrawerSettings()
            }

            override fun onDrawerOpened(drawerView: View) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    aMain_ib_settings.setColorFilter(
                        ContextCompat.getColor(
                            this@MainActivity,
                            R.color.selected_settings
                        ), PorterDuff.Mode.MULTIPLY
                    )
                }
                aMain_settings_tv.setTextColor(
                    ContextCompat.getColor(
                        this@MainActivity,
                        R.color.selected_settings
                    )
                )
            }
        })
    }

    // Saves the current drawer switches and language to preferences
    private fun getDrawerSettings() {
        // Arguments follow the DrawerSettings order: geo, push, touch, face, language.
        // setDrawerValue reads them back by property name.
        saveToPreference(
            DrawerSettings(
                mIsGeoLocation,
                mIsPushNotification,
                mIsTouchId,
                mIsFaceId,
                mLanguageSelected
            )
        )
    }

    // Restores the drawer from the stored JSON. The fields are set and the switches checked before
    // any switch listener exists, so onCheckedChanged does not run. Any parse failure is logged
    // and the defaults stay.
    private fun setDrawerValue() {
        try {
            val drawerSettings: DrawerSettings? =
                mGson.fromJson(
                    SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.NAV_DRAWER_SETTINGS, ""),
                    DrawerSettings::class.java
                )
            if (drawerSettings != null) {
                mIsGeoLocation = drawerSettings.isGeoLocation
                mIsPushNotification = drawerSettings.isPushNotification
                mIsFaceId = drawerSettings.isFaceId
                mIsTouchId = drawerSettings.isTouchId
                // The saved language only fills the field, and the spinner selection is not
                // changed from it here.
                mLanguageSelected = drawerSettings.languageName
                drawer_switch_geoLocation.isChecked = drawerSettings.isGeoLocation
                drawer_switch_pushNotification.isChecked = drawerSettings.isPushNotification
                drawer_switch_touchId.isChecked = drawerSettings.isTouchId
                drawer_switch_faceId.isChecked = drawerSettings.isFaceId
            }
        } catch (e: Exception) {
            Log.e("No Preference added", e.message)
            e.printStackTrace()
        }
    }

    // Each call overwrites the whole stored drawer JSON with the values given.
    private fun saveToPreference(drawerSettings: DrawerSettings) {
        val drawerSettingsJson = mGson.toJson(drawerSettings)
        SharedPrefUtils.setPrefString(Constants.SharedPrefKeys.NAV_DRAWER_SETTINGS, drawerSettingsJson)
    }

    // Attaches every listener for the tabs, the bottom navigation, the drawer controls and the
    // switches.
    private fun clickEvents() {
        aMain_tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // The three tabs share one BottomNavigationView, so each branch clears and inflates
            // its own menu before choosing an item. Example: with CURRENT_ACC_INFO_PAGE holding
            // INVOICE, picking the account tab inflates menu_acc_info and selects item_invoice,
            // which shows FragmentAccInfo for INVOICE. Reselecting a tab does nothing.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                Log.e(TAG, "onTabSelected() called with: tab = " + tab)
                // A null tab matches no branch, so nothing changes.
                if (tab?.position == Constants.TabIdentifier.LINE_INFO) {
                    bottomNavigation.menu.clear()
                    bottomNavigation.inflateMenu(R.menu.menu_line_info)
                    // The stored pages are the same PageIdentifier values this activity passes
                    // to FragmentLineInfo.route(). Setting selectedItemId calls
                    // onNavigationItemSelected, which loads the matching fragment. Nothing stored
                    // gives USAGE, the usage page.
                    when (SharedPrefUtils.getPrefInt(
                        Constants.SharedPrefKeys.CURRENT_LINE_INFO_PAGE,
                        Constants.PageIdentifier.USAGE
                    )!!) {
                        Constants.PageIdentifier.USAGE -> {
                            bottomNavigation.selectedItemId = R.id.item_usage
                        }
                        Constants.PageIdentifier.HISTORY -> {
                            bottomNavigation.selectedItemId = R.id.item_history
                        }
                        Constants.PageIdentifier.SERVICE -> {
                            bottomNavigation.selectedItemId = R.id.item_service
                        }
                        else -> {
                            bottomNavigation.selectedItemId = R.id.item_usage
                        }
                    }
                    // Each branch greys the activate-SIM control, since a tab page now replaces
                    // that page.
                    changeActivateSimColorDefault()
                } else if (tab?.position == Constants.TabIdentifier.ACC_INFO) {
                    bottomNavigation.menu.clear()
                    bottomNavigation.inflateMenu(R.menu.menu_acc_info)

                    // PERSONAL_INFO and INVOICE match the FragmentAccInfo.route() values. Any other
                    // stored value falls back to personal info.
                    when (SharedPrefUtils.getPrefInt(
                        Constants.SharedPrefKeys.CURRENT_ACC_INFO_PAGE,
                        Constants.PageIdentifier.PERSONAL_INFO
                    )!!) {
                        Constants.PageIdentifier.PERSONAL_INFO -> {
                            bottomNavigation.selectedItemId = R.id.item_personal_info
                        }
                        Constants.PageIdentifier.INVOICE -> {
                            bottomNavigation.selectedItemId = R.id.item_invoice
                        }
                        else -> {
                            bottomNavigation.selectedItemId = R.id.item_personal_info
                        }
                    }

                    changeActivateSimColorDefault()
                } else if (tab?.position == Constants.TabIdentifier.SUPPORT) {
                    bottomNavigation.menu.clear()
                    bottomNavigation.inflateMenu(R.menu.menu_support)

                    // The default NO_PAGE matches no case, so the video item is picked when nothing
                    // is stored.
                    when (SharedPrefUtils.getPrefInt(
                        Constants.SharedPrefKeys.CURRENT_SUPPORT_PAGE,
                        Constants.PageIdentifier.NO_PAGE
                    )!!) {
                        Constants.PageIdentifier.FAQ -> {
                            bottomNavigation.selectedItemId = R.id.item_faq
                        }
                        Constants.PageIdentifier.CHAT -> {
                            bottomNavigation.selectedItemId = R.id.item_chat
                        }
                        else -> {
                            bottomNavigation.selectedItemId = R.id.item_video
                        }
                    }
                    changeActivateSimColorDefault()
                }
            }

        })

        // Each item replaces the frame with its page and returns true, so the item shows as
        // selected. An unknown id returns false and leaves the frame as it is.
        bottomNavigation.setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                Log.e(TAG, "onNavigationItemSelected() called with: item = " + item)
                when (item.itemId) {
                    R.id.item_usage -> {
                        changeActivateSimColorDefault()
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.aMain_frameLayout,
                                FragmentLineInfo.route(Constants.PageIdentifier.USAGE, mResponseJSON)
                            )
                            .commit()
                        return true
                    }
                    R.id.item_history -> {
                        changeActivateSimColorDefault()
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.aMain_frameLayout,
                                FragmentLineInfo.route(Constants.PageIdentifier.HISTORY, mResponseJSON)
                            )
                            .commit()
                        return true
                    }
                    R.id.item_service -> {
                        changeActivateSimColorDefault()
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.aMain_frameLayout,
                                FragmentLineInfo.route(Constants.PageIdentifier.SERVICE, mResponseJSON)
                            )
                            .commit()
                        return true
                    }
                    R.id.item_personal_info -> {
                        changeActivateSimColorDefault()
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.aMain_frameLayout,
                                FragmentAccInfo.route(Constants.PageIdentifier.PERSONAL_INFO, mResponseJSON)
                            )
                            .commit()
                        return true
                    }
                    R.id.item_invoice -> {
                        changeActivateSimColorDefault()
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.aMain_frameLayout,
                                FragmentAccInfo.route(Constants.PageIdentifier.INVOICE, mResponseJSON)
                            )
                            .commit()
                        return true
                    }
                    R.id.item_video -> {
                        changeActivateSimColorDefault()
                        // Forgetting the support page means the support tab reopens on video next
                        // time, because no stored value falls to the video branch.
                        SharedPrefUtils.removePrefInt(Constants.SharedPrefKeys.CURRENT_SUPPORT_PAGE)
                        // Video is the one page not built from mResponseJSON, and it is tagged
                        // with its class name.
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.aMain_frameLayout,
                                VideoFragment(),
                                VideoFragment::class.java.simpleName
                            )
                            .commit()
                        return true
                    }
                    R.id.item_faq -> {
                        changeActivateSimColorDefault()
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.aMain_frameLayout,
                                FragmentSupport.route(Constants.PageIdentifier.FAQ, mResponseJSON)
                            )
                            .commit()
                        return true
                    }
                    R.id.item_chat -> {
                        changeActivateSimColorDefault()
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.aMain_frameLayout,
                                FragmentSupport.route(Constants.PageIdentifier.CHAT, mResponseJSON)
                            )
                            .commit()
                        return true
                    }
                }
                return false
            }
        })
        // Highlights the settings control before opening the drawer; onDrawerOpened then sets the
        // same colours again.
        aMain_ib_settings.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    aMain_ib_settings.setColorFilter(
                        ContextCompat.getColor(
                            this@MainActivity,
                            R.color.selected_settings
                        ), PorterDuff.Mode.MULTIPLY
                    )
                }
                aMain_settings_tv.setTextColor(
                    ContextCompat.getColor(
                        this@MainActivity,
                        R.color.selected_settings
                    )
                )
                aMain_drawer.openDrawer(aMain_nav_view, true)
            }

        })
        // Greys the settings control and closes the drawer, which also runs onDrawerClosed and
        // saves the settings.
        drawer_img_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    aMain_ib_settings.setColorFilter(
                        ContextCompat.getColor(
                            this@MainActivity,
                            R.color.unSelected_settings
                        ), PorterDuff.Mode.MULTIPLY
                    )
                }
                aMain_settings_tv.setTextColor(
                    ContextCompat.getColor(
                        this@MainActivity,
                        R.color.unSelected_settings
                    )
                )
                aMain_drawer.closeDrawers()
            }
        })
        // Opens PinActivity with SENDER_ACTIVITY set to this class name, and this activity stays
        // on the back stack.
        drawer_tv_appPin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@MainActivity, PinActivity::class.java)
                intent.putExtra(Constants.BundleKeys.SENDER_ACTIVITY, MainActivity::class.java.simpleName)
                startActivity(intent)
            }
        })
        // The icon and the label both open the activate-SIM page.
        aMain_ic_activatesim.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadActivateSim()
            }
        })
        aMain_activatesim_tv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadActivateSim()
            }
        })
        // Attached after setDrawerValue has set the switches, so only later changes reach
        // onCheckedChanged.
        drawer_switch_geoLocation.setOnCheckedChangeListener(this)
        drawer_switch_pushNotification.setOnCheckedChangeListener(this)
        drawer_switch_faceId.setOnCheckedChangeListener(this)
        drawer_switch_touchId.setOnCheckedChangeListener(this)
        drawer_ll_logout.setOnClickListener {
            logoutUser()
        }
    }

    // Always drops the selected number and app PIN and marks the user as logged out. With
    // REMEMBER_ME set, the stored login values are kept and LoginActivity learns the sender.
    // Otherwise they are blanked or removed first. Both paths finish this activity.
    private fun logoutUser() {
        SharedPrefUtils.removePrefInt(Constants.SharedPrefKeys.SELECTED_NUMBER)
        SharedPrefUtils.setPrefBoolean(Constants.SharedPrefKeys.IS_USER_LOGGED_OUT, true)
        SharedPrefUtils.removePrefString(Constants.SharedPrefKeys.APP_PIN)
        if (SharedPrefUtils.getPrefBoolean(Constants.SharedPrefKeys.REMEMBER_ME, false)) {
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra(Constants.BundleKeys.SENDER_ACTIVITY, MainActivity::class.java.simpleName)
            startActivity(intent)
            finish()
        } else {
            SharedPrefUtils.setPrefString(Constants.SharedPrefKeys.LOGIN_USER_NAME, "")
            SharedPrefUtils.setPrefString(Constants.SharedPrefKeys.LOGIN_PASSWORD, "")
            SharedPrefUtils.removePrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS)
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    // Greys the activate-SIM icon and label. The label changes only from Android M up, because
    // this Resources.getColor overload with a theme needs that level.
    private fun changeActivateSimColorDefault() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            aMain_ic_activatesim.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.unSelected_settings
                ), PorterDuff.Mode.MULTIPLY
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            aMain_activatesim_tv.setTextColor(resources.getColor(R.color.unSelected_settings, null))
        }
    }

    // Clears the bottom selection, highlights the activate-SIM controls and replaces the frame
    // with FragmentLineInfo for ACTIVATE_SIM.
    private fun loadActivateSim() {
        unSelectBottomNavItem()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            aMain_ic_activatesim.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.selected_settings
                ), PorterDuff.Mode.MULTIPLY
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            aMain_activatesim_tv.setTextColor(resources.getColor(R.color.selected_settings, null))
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.aMain_frameLayout, FragmentLineInfo.route(Constants.PageIdentifier.ACTIVATE_SIM,mResponseJSON)).commit()
    }

    private fun logActivateSimEventToFirebase() {
    }

    // BottomNavigationView keeps one item checked in an exclusive group, so each item is made
    // non-exclusive, unchecked and then exclusive again, which leaves none selected. Items that
    // are not MenuItemImpl are left as they are.
    private fun unSelectBottomNavItem() {
        val mainMenu = bottomNavigation.menu
        for (i in 0 until mainMenu.size()) {
            val menuItem = mainMenu.getItem(i)
            (menuItem as? MenuItemImpl)?.run {
                isExclusiveCheckable = false
                isChecked = false
                isExclusiveCheckable = true
            }
        }
    }

    // Matches the switch by id and copies its state into the field. Nothing is saved here;
    // getDrawerSettings does that later.
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView!!.id == drawer_switch_geoLocation.id) {
            if (!isChecked) {
                closeLocationService()
            } else {
                createLocationSettingsRequest()
            }
            mIsGeoLocation = isChecked
        } else if (buttonView.id == drawer_switch_pushNotification.id) {
            mIsPushNotification = isChecked
        } else if (buttonView.id == drawer_switch_faceId.id) {
            mIsFaceId = isChecked
        } else if (buttonView.id == drawer_switch_touchId.id) {
            mIsTouchId = isChecked
        }
    }

    private fun logGeoEventToFirebase(aGeoCondition: String) {
    }

    private fun logPushNotificationEventToFirebase(aIsChecked: Boolean) {
    }

    private fun logLanguageEventToFirebase(aLanguage: String) {
    }

    // Keeps the persisted language in Constants.LAST_UPDATED_LANGUAGE before setLocale replaces
    // it. It then starts a new MainActivity and finishes this one, so the new instance is inflated
    // under the chosen locale.
    private fun updateViews(aLanguage: String) {
        Constants.LAST_UPDATED_LANGUAGE =
            LocaleHelper.getPersistedData(this, "").toString()
        LocaleHelper.setLocale(this, aLanguage)
        Log.e(TAG, "updateViews : aLanguage >> " + aLanguage)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    // Back closes the open drawer first, and only otherwise leaves the activity.
    override fun onBackPressed() {
        if (aMain_drawer.isDrawerOpen(GravityCompat.START)) {
            aMain_drawer.closeDrawers()
        } else {
            super.onBackPressed()
        }
    }

    // Saves the drawer values each time the activity leaves the foreground, including when
    // updateViews or logoutUser finishes it.
    override fun onPause() {
        getDrawerSettings()
        super.onPause()
    }

    // Under LOCATION_REQUEST, RESULT_OK checks the geolocation switch. Listeners exist by then, so
    // onCheckedChanged also sets mIsGeoLocation. Under OPEN_CHROME, the user is logged out only if
    // the browser was opened from the no-subscription dialog.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == LOCATION_REQUEST) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    //Success Condition
                    logGeoEventToFirebase("On")
                    drawer_switch_geoLocation.isChecked = true
                }
                Activity.RESULT_CANCELED -> {
                    //User rejected GPS request
                    logGeoEventToFirebase("Off")
                }
            }
        } else if (requestCode == OPEN_CHROME) {
            if (mIsNoSubscription)
                logoutUser()
        }
    }

    // Only PERMISSION_LOCATION is handled. After a denial, the toast shows only when the system
    // would not show a rationale, for example once the user has chosen not to be asked again.
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_LOCATION -> {
                // Empty results, which the system gives when a request is interrupted, count as
                // not granted.
                val allGranted = grantResults.isNotEmpty() &&
                        grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                if (allGranted) {
                    createLocationSettingsRequest()
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            permissionsRequired[0]
                        )
                    ) {
                        Toast.makeText(
                            applicationContext,
                            "Unable to get Permission", Toast.LENGTH_LONG
                        ).show()
                    }
                }

            }
        }
    }

    // When activation is needed, the page is activate-SIM if a dialog asked for it, or usage
    // otherwise. When it is not needed, a missing or empty subscription shows DialogNoSubscription
    // with a NO_PAGE fragment, and anything else shows usage. A null aMainResponse leaves
    // mResponseJSON null, which follows the no-subscription path.
    override fun onMainResponseSuccess(aMainResponse: MainResponse?) {
        mResponseJSON = aMainResponse?.responseJSON
        if (setActivationButtonToggle()) {
            if (mIsActivateSimClicked) {
                loadActivateSim()
                // Reset after use, so later responses show usage again.
                mIsActivateSimClicked = false
            } else {
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.aMain_frameLayout,
                        FragmentLineInfo.route(Constants.PageIdentifier.USAGE, mResponseJSON)
                    )
                    .commit()
            }
        } else {
            if (mResponseJSON?.subscription.isNullOrEmpty()) {
                showCustomDialog(DialogNoSubscription::class.java, null)
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.aMain_frameLayout,
                        FragmentLineInfo.route(Constants.PageIdentifier.NO_PAGE, mResponseJSON)
                    )
                    .commit()
            } else {
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.aMain_frameLayout,
                        FragmentLineInfo.route(Constants.PageIdentifier.USAGE, mResponseJSON)
                    )
                    .commit()
            }
        }
    }

    // Returns true and shows the activate-SIM icon and label only when need_activation is true.
    // Null or false hides them, and a missing response or missing other counts as null.
    private fun setActivationButtonToggle(): Boolean {
        when {
            mResponseJSON?.other?.need_activation == true -> {
                aMain_ic_activatesim.visibility = View.VISIBLE
                aMain_activatesim_tv.visibility = View.VISIBLE
                return true
            }
            mResponseJSON?.other?.need_activation == null || mResponseJSON?.other?.need_activation == false -> {
                aMain_ic_activatesim.visibility = View.GONE
                aMain_activatesim_tv.visibility = View.GONE
                return false
            }
            else -> return false
        }
    }

    // Shows the server-down dialog, and the NO_PAGE fragment gets whatever mResponseJSON an
    // earlier success left, or null.
    override fun onMainResponseFailure(aMessageEvent: MessageEvent) {
        showCustomDialog(DialogServerDownError::class.java, null)
        supportFragmentManager.beginTransaction()
            .replace(R.id.aMain_frameLayout, FragmentLineInfo.route(Constants.PageIdentifier.NO_PAGE, mResponseJSON))
            .commit()
    }

    // Clears the remembered page of each tab, so the tabs start on their default pages in a later
    // instance.
    override fun onDestroy() {
        SharedPrefUtils.removePrefInt(Constants.SharedPrefKeys.CURRENT_LINE_INFO_PAGE)
        SharedPrefUtils.removePrefInt(Constants.SharedPrefKeys.CURRENT_ACC_INFO_PAGE)
        SharedPrefUtils.removePrefInt(Constants.SharedPrefKeys.CURRENT_SUPPORT_PAGE)
        super.onDestroy()
    }

    // A bundle with activate_sim_clicked true requests fresh data and sets mIsActivateSimClicked,
    // so the next successful response opens the activate-SIM page when activation is needed.
    override fun notifyActivity(aBundle: Bundle?, aDialogFragment: DialogFragment?) {
        val isActivateSim = aBundle?.getBoolean("activate_sim_clicked")
        if (isActivateSim!!) {
            getAllUrls()
            mIsActivateSimClicked = true
        }
    }


    // Dialogs identify themselves with int extras set to 1. from_activate_sim_dialog closes the
    // dialog and opens activate-SIM, and from_no_subscription_dialog opens a browser for a result.
    // Other bundles, or a null one, do nothing.
    override fun onDialogPositiveClick(aDialog: DialogFragment, aBundle: Bundle?) {
        if (aBundle != null && aBundle.getInt("from_activate_sim_dialog", 0) == 1) {
            aDialog.dismiss()
            loadActivateSim()
        } else if (aBundle != null && aBundle.getInt("from_no_subscription_dialog", 0) == 1) {
            mIsNoSubscription = true
            // The URL is the base URL followed directly by the persisted language value, with no
            // separator added here.
            val url = Constants.getBaseUrl() + LocaleHelper.getPersistedData(this, "")
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // If no activity can open the URL, the exception is caught, but mIsNoSubscription
            // stays set.
            try {
                startActivityForResult(browserIntent, OPEN_CHROME)
            } catch (e: Exception) {
                e.stackTrace
            }
        }
    }


}
