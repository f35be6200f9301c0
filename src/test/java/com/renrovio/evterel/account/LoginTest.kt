package com.renrovio.evterel.account

import android.Manifest
import android.app.Application
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.TestSupport
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.view.feature.login.LoginActivity
import com.renrovio.evterel.view.feature.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /** Welcome (which stores the push token and language) then its sign-in button. */
    private fun openLogin(): LoginActivity {
        TestSupport.start()
        TestSupport.signUp("ann@x.com")
        // Read once so Welcome goes straight to its own buttons.
        AppPreferences(TestSupport.context).firstTime
        // Granted before Welcome is built, so nothing waits on a notification permission prompt.
        shadowOf(TestSupport.context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        click(welcome, R.id.welcome_btn_login)
        // Fails unless Welcome's sign-in button started LoginActivity.
        return opened(welcome, LoginActivity::class.java)
    }

    @Test
    fun rightPasswordOpensMainAndStoresSessionWrongOneIsRefused() {
        val login = openLogin()
        val prefs = AppPreferences(TestSupport.context)
        val push = prefs.tokenFirebase
        prefs.tokenFirebase = "" // no push token yet: nothing is sent, and the screen says so
        // The fields are still empty here. The dialog must come from the empty push token, and the
        // loading layout must be hidden again once it shows.
        click(login, R.id.login_btn_login)
        assertEquals(str(R.string.some_error), shownText())
        assertEquals(View.GONE, login.findViewById<View>(R.id.my_loading_layout).visibility)
        // Puts back the value Welcome stored, so the later attempts send it.
        prefs.tokenFirebase = push
        type(login, R.id.login_txt_email to "ann@x.com", R.id.login_txt_password to "wrong1")
        click(login, R.id.login_btn_login)
        // The server refuses "wrong1" because signUp used its default password "secret1".
        assertEquals(str(R.string.login_welcome_login_error), shownText())
        type(login, R.id.login_txt_password to "secret1")
        click(login, R.id.login_btn_login)
        // The screen finishes only after the sign-in answer reaches the main looper, so this
        // polls.
        TestSupport.waitUntil { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("ann@x.com", prefs.userEmail)
        // Token and id come from the sign-in response.
        assertTrue(prefs.token.isNotEmpty() && prefs.userId.isNotEmpty())
    }

    @Test
    fun offlineEachScreenThatSignsInShowsTheNoConnectionDialog() {
        openLogin()
        val cm = TestSupport.context.getSystemService(ConnectivityManager::class.java)
        // Empty capabilities lack the INTERNET and VALIDATED flags that TestSupport.start set, so
        // the app sees no usable network.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        // the first screen goes away with its dialog open; the next one shows its own
        val shown = (1..2).map {
            val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
            click(screen.get(), R.id.login_btn_login)
            // The dialog is taken before the screen is paused, stopped and destroyed with it still
            // open.
            ShadowDialog.getLatestDialog().also { screen.pause().stop().destroy() }
        }
        // Two different instances show that the second screen built its own dialog.
        assertNotSame(shown[0], shown[1])
        // The cast to the platform AlertDialog lets the shadow read its title.
        assertEquals(str(R.string.common_error_nointernet), shadowOf(shown[1] as android.app.AlertDialog).title)
    }

    @Test
    fun forgotPasswordSendsResetAndConfirms() {
        val login = openLogin()
        click(login, R.id.login_forgot_password)
        // AppCompat AlertDialog, needed for getButton and the custom email field.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.emailForgotPassword)!!.setText("ann@x.com")
        // shownText then waits for the confirmation that follows the reset request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(str(R.string.login_welcome_forgotpassword_ok_message), shownText())
    }
}
