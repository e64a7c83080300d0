/*
 * Hosts the PIN screens in the aPin_main_frameContainer view and picks the first fragment from the
 * SENDER_ACTIVITY extra. When opened from SplashActivity it shows EnterPinUnlockFragment, when
 * opened from MainActivity it shows ChangePinHomeFragment, and any other or missing sender shows
 * no fragment. Fragments call back through Communicator, and changePage with 12 swaps in
 * ChangePinContentFragment. Every switch goes through AppBaseActivity.setFragment, which tags
 * fragments by simple class name, so the previous one is detached.
 */
package com.teltenix.joiselfcare.ui.activities

import android.os.Bundle
import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.communication.Communicator
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.model.entities.NavItemModel
import com.teltenix.joiselfcare.ui.fragments.ChangePinContentFragment
import com.teltenix.joiselfcare.ui.fragments.ChangePinHomeFragment
import com.teltenix.joiselfcare.ui.fragments.EnterPinUnlockFragment

class PinActivity : AppBaseActivity(), Communicator {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This replaces the layout set in AppBaseActivity.onCreate, so the container looked up
        // below comes from activity_pin.
        setContentView(R.layout.activity_pin)

        getIntentExtra()
    }

    private fun getIntentExtra() {
        intent?.extras?.also {
            // The sender is matched against simple class names, the same form SplashActivity uses
            // when it puts this extra.
            val aSenderActivity = it.getString(Constants.BundleKeys.SENDER_ACTIVITY)

            if (aSenderActivity == SplashActivity::class.java.simpleName) {
                EnterPinUnlockFragment::class.java.simpleName.let {
                    NavItemModel(
                        EnterPinUnlockFragment::class.java, it, null
                    )
                }.also {
                    setFragment(
                        it,
                        findViewById(R.id.aPin_main_frameContainer)
                    )
                }
            } else if (aSenderActivity == MainActivity::class.java.simpleName) {
                ChangePinHomeFragment::class.java.simpleName.let {
                    NavItemModel(
                        ChangePinHomeFragment::class.java, it, null
                    )
                }.also {
                    setFragment(
                        it,
                        findViewById(R.id.aPin_main_frameContainer)
                    )
                }
            }
        }
    }

    override fun changePage(aPage: Int) {
        // Only page 12 is handled, and any other value is ignored.
        if (aPage == 12) {
            ChangePinContentFragment::class.java.simpleName.let {
                NavItemModel(
                    ChangePinContentFragment::class.java,
                    it,
                    null
                )
            }.also {
                setFragment(
                    it,
                    findViewById(R.id.aPin_main_frameContainer)
                )
            }
        }
    }
}
