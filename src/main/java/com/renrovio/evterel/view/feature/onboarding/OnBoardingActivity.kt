/*
 * Shows a five-page onboarding carousel and closes itself when the user skips it or moves past the
 * last page. onCreate sets the layout before initCarousel, because the synthetic references such
 * as viewPager resolve against it. initCarousel pairs five strings with five drawables by list
 * position, hands them to SliderAdapter and links the indicator to the pager.
 */
package com.renrovio.evterel.view.feature.onboarding

import android.os.Bundle

import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicActivity

import kotlinx.android.synthetic.main.activity_onboarding.*

class OnBoardingActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        initCarousel()
    }

    fun initCarousel()
    {
        val textDescription : MutableList<String> = mutableListOf()
        val imagesSlider : MutableList<Int> = mutableListOf()

        textDescription.add(resources.getString(R.string.onboarding_onboarding_step1))
        textDescription.add(resources.getString(R.string.onboarding_onboarding_step2))
        textDescription.add(resources.getString(R.string.onboarding_onboarding_step3))
        textDescription.add(resources.getString(R.string.onboarding_onboarding_step4))
        textDescription.add(resources.getString(R.string.onboarding_onboarding_step5))

        imagesSlider.add(R.drawable.onboarding_step_1)
        imagesSlider.add(R.drawable.onboarding_step_2)
        imagesSlider.add(R.drawable.onboarding_step_3)
        imagesSlider.add(R.drawable.onboarding_step_4)
        imagesSlider.add(R.drawable.onboarding_step5)
        // Texts and images are matched by index, so both lists must keep the same length and
        // order.
        viewPager.adapter =  SliderAdapter(this,textDescription, imagesSlider)
        indicator.setupWithViewPager(viewPager, false)

        skipOnboarding.setOnClickListener {
            this.finish()
        }

        // Advance to the next slide, or close on the last one
        button_next_onboarding.setOnClickListener {
            // 4 is the index of the fifth slide, so a tap on slides 0 to 3 moves one page forward
            // and a tap on slide 4 finishes the activity.
            if(viewPager.currentItem < 4)
                viewPager.currentItem = viewPager.currentItem + 1
            else
                this.finish()
        }

    }


}
