/*
 * Supplies the onboarding ViewPager with one page per description, each inflated from item_slider
 * and filled with the text and image at the same position. The inflated view doubles as the page
 * key: instantiateItem returns it, isViewFromObject compares against it and destroyItem removes it
 * from the pager.
 */
package com.renrovio.evterel.view.feature.onboarding

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.renrovio.evterel.R

class SliderAdapter(val context: Context, val textDescription : List<String>, val imagesSlider: List<Int>) : PagerAdapter() {
    /**
     * imagesSlider must hold at least as many entries as textDescription, or instantiateItem fails
     * with an index error.
     */
    override fun getCount(): Int =textDescription.size

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view == item
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.item_slider, null)
        val textView: TextView = view.findViewById(R.id.textView)
        val imageView: ImageView= view.findViewById(R.id.imageViewOnBoarding)
        textView.setText(textDescription[position])
        imageView.setImageResource(imagesSlider[position])
        (container as ViewPager).addView(view, 0)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }


}
