/*
 * Shows one group of interests as tiles, each with an emoji and a name. A tile's background
 * reflects `isActive` at bind time. The adapter never changes `isActive` itself: taps only report
 * the interest's id and list position to `itemClickListener`. In `InterestsHeaderAdapter` that
 * listener toggles the flag and calls `notifyItemChanged`, which re-runs `bind` and swaps the
 * background.
 */
package com.renrovio.evterel.view.feature.register.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.renrovio.evterel.R
import com.renrovio.evterel.databinding.ItemInterestBinding
import com.renrovio.evterel.models.InterestVO
import com.renrovio.evterel.view.feature.register.InterestClickListener

class InterestsAdapter (
    private val items: List<InterestVO>,
    val itemClickListener: InterestClickListener,
    val locale: String,
    val context: Context,
) : RecyclerView.Adapter<InterestsAdapter.ItemHolder>() {

    inner class ItemHolder(val binding: ItemInterestBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * `position` is the index in `items` when bound; the click lambda captures it, so it stays
         * correct only while `items` keeps its order.
         */
        fun bind(item: InterestVO, position: Int) {
            binding.emoji.text = item.emoji
            binding.emojiText.text = item.name
            binding.containerInterestItem.setOnClickListener {
                itemClickListener.onClick(item.id, position)
            }

            // Both branches assign a background because recycled holders keep the previous tile's
            // drawable; setting only the active case would leave stale highlights.
            if (item.isActive){
                binding.containerInterestItem.background = ContextCompat.getDrawable(context, R.drawable.rounded_button_white)
            }else{
                binding.containerInterestItem.background = ContextCompat.getDrawable(context, R.drawable.interest_bg)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val binding = ItemInterestBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(items[position], position)
    }

    override fun getItemCount(): Int {
        return items.count()
    }
}
