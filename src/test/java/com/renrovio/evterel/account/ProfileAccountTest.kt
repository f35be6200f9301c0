package com.renrovio.evterel.account

import android.content.DialogInterface
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.TestSupport
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.view.feature.welcome.WelcomeActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ProfileAccountTest {
    /**
     * JUnit builds a new instance for each test, so each test starts its own server.
     */
    private val server = TestSupport.start()

    private fun openProfile(): MainActivity {
        TestSupport.signUp("ann@x.com")
        TestSupport.signIn("ann@x.com")
        AppPreferences(TestSupport.context).tokenFirebase = "push" // the push id it signed in with
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(main, R.id.tabbar_profile)
        return main
    }

    /** Confirms the dialog that [button] opens and waits for the sign-out. */
    private fun confirm(main: MainActivity, button: Int) {
        click(main, button)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil { main.isFinishing }
        // An empty user id is how the preferences read once the session is cleared.
        assertEquals("", AppPreferences(TestSupport.context).userId)
    }

    @Test
    fun signOutEndsSessionClearsPreferencesAndShowsWelcome() {
        val main = openProfile()
        val token = AppPreferences(TestSupport.context).token
        confirm(main, R.id.btn_profile_logout)
        assertEquals(WelcomeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Calls the server's profile endpoint directly with the old token and email headers,
        // outside the app's client.
        val profile = Request.Builder().url(server.baseUrl() + "profile")
            .header("X-AppUser-Token", token).header("X-AppUser-Email", "ann@x.com").build()
        // Polls because the sign-out request can reach the server after the activity finishes. A
        // 401 means the old token is no longer accepted.
        TestSupport.waitUntil(3000) { OkHttpClient().newCall(profile).execute().code() == 401 }
    }

    @Test
    fun deleteAccountRemovesUserAndSignsOut() {
        val main = openProfile()
        val prefs = AppPreferences(TestSupport.context)
        val token = prefs.token
        prefs.token = "expired" // refused: the user stays signed in and is told
        click(main, R.id.btn_profile_deleteuser)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The refused delete shows the generic error, and the screen stays open.
        assertEquals(str(R.string.some_error), shownText())
        assertFalse(main.isFinishing)
        prefs.token = token
        // With the real token back, confirm waits for the finish and the cleared id.
        confirm(main, R.id.btn_profile_deleteuser)
        // Retrofit gives a null body for a non-2xx answer, so the login is refused because the
        // account is gone.
        assertNull(UserCase(TestSupport.context).login_user("ann@x.com", "secret1", "p", "en").execute().body())
    }
}
