/*
 * Checks that OnBoardingActivity's next button walks five slides and closes the screen on the last
 * one, and that skip closes it at once. No server is involved.
 */
package com.renrovio.evterel.account

import androidx.viewpager.widget.ViewPager
import com.renrovio.evterel.R
import com.renrovio.evterel.view.feature.onboarding.OnBoardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @Test
    fun nextWalksFiveSlidesAndClosesOnLastSkipCloses() {
        val a = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        val pager = a.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(5, pager.adapter!!.count)
        // Four taps go from slide 0 to slide 4, the last index of five.
        repeat(4) { click(a, R.id.button_next_onboarding) }
        assertEquals(4, pager.currentItem)
        assertFalse(a.isFinishing)
        // On the last slide, next finishes the screen instead of advancing.
        click(a, R.id.button_next_onboarding)
        assertTrue(a.isFinishing)

        // A fresh activity, so skip is tried from the first slide.
        val b = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        click(b, R.id.skipOnboarding)
        assertTrue(b.isFinishing)
    }
}
