package com.teltenix.joiselfcare

import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.ui.activities.LoginActivity
import com.teltenix.joiselfcare.ui.activities.MainActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Test

class LoginTest : AppTest() {

    @Test
    fun loginWithAStandInAccountSavesTheCredentialsAndOpensMain() {
        val aLogin = start(LoginActivity::class.java)
        aLogin.aLogin_username.setText("alice@example.com")
        aLogin.aLogin_password.setText("alice-pass")
        aLogin.aLogin_login_button.performClick()
        idleUntil { aLogin.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted(aLogin)!!.component!!.className)
        assertEquals("alice-pass", SharedPrefUtils.getPrefString("login_password", ""))
    }
}
