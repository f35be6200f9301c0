package com.renrovio.evterel.start

import android.Manifest
import android.app.Application
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.TestSupport
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.view.feature.home.Home
import com.renrovio.evterel.view.feature.onboarding.OnBoardingActivity
import com.renrovio.evterel.view.feature.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstLaunchOpensOnboardingOverWelcome() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(OnBoardingActivity::class.java.name, next.component!!.className)
        assertTrue(!welcome.isFinishing)
        // with the microphone already allowed, notifications are asked for at once
        shadowOf(TestSupport.context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A second launch with the grant in place; the check reads only the latest permission
        // request.
        val again = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(again).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun signedInLaunchShowsHomeWithTheServersRooms() {
        TestSupport.start()
        val ben = TestSupport.signUp("ben@example.com", name = "Ben")
        TestSupport.signUp("ann@example.com")
        TestSupport.signIn("ann@example.com")
        // As Ann, opens a one-to-one room with Ben, passing the id from his sign-up as text. This
        // is the room the list must show.
        UserCase(TestSupport.context).new_chat_rooms(ben.toString()).execute()

        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Unlike the first-run case, a signed-in welcome finishes once it hands over to
        // MainActivity.
        assertTrue(welcome.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.main_frame_layout) is Home)
        val list = main.findViewById<RecyclerView>(R.id.home_chat_rooms_recyclerview)
        // The list fills after launch, so the check waits for a first row.
        TestSupport.waitUntil { list.childCount > 0 }
        assertEquals("Ben Smith", list.getChildAt(0).findViewById<TextView>(R.id.line1).text.toString())
    }
}
