/*
 * Shows interest cards in a RecyclerView: onCreateViewHolder inflates ItemCardInterestBinding
 * without attaching it, onBindViewHolder passes the InterestVO at that position to
 * ItemHolder.bind, which writes its emoji and name, and getItemCount limits how many positions
 * exist.
 */
package com.renrovio.evterel.view.feature.messages

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.databinding.ItemCardInterestBinding
import com.renrovio.evterel.models.InterestVO

class InterestsCardAdapter(private val items: List<InterestVO>) :RecyclerView.Adapter<InterestsCardAdapter.ItemHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return ItemHolder(
            ItemCardInterestBinding.inflate(
                layoutInflater, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        // Caps the count at six: 9 items report 6, so items 6 to 8 are never bound, while 4 items
        // report 4.
        if(items.size>6) return 6
        else return items.size
    }

    inner class ItemHolder(val binding: ItemCardInterestBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: InterestVO) {
            binding.emoji.setText(item.emoji)
            binding.emojiText.setText(item.name)
        }
    }
}
