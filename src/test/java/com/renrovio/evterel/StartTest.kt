package com.renrovio.evterel

import com.renrovio.evterel.view.feature.onboarding.OnBoardingActivity
import com.renrovio.evterel.view.feature.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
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
    }
}
