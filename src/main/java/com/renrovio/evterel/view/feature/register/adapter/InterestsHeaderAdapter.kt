/*
 * Builds a list of sections, one per header string, each holding a two-column grid of matching
 * interests. Taps in a grid flip `isActive` on the tapped `InterestVO`, refresh that tile, and
 * then notify the outer listener. The filtered lists hold the same objects as `itemsInterest`, so
 * toggled state is visible through that list as well.
 */
package com.renrovio.evterel.view.feature.register.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renrovio.evterel.databinding.ItemInterestHeaderBinding
import com.renrovio.evterel.models.InterestVO
import com.renrovio.evterel.view.feature.register.InterestClickListener

class InterestsHeaderAdapter (
    private val items: List<String>,
    private val itemsInterest: List<InterestVO>,
    private val context: Context,
    val itemClickListener: InterestClickListener,
    val locale: String,
) : RecyclerView.Adapter<InterestsHeaderAdapter.ItemHolder>() {

    inner class ItemHolder(val binding: ItemInterestHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: String) {

            binding.headerInterest.text = item

            // Example: with headers ["Sport","Music"], an interest typed "Music" appears only in
            // the second section. One whose type matches no header is shown nowhere, and a header
            // with no matches gets an empty grid.
            val list = itemsInterest.filter { it.interest_type == item }
            // Declared before creation so the click listener can refresh the item it toggles
            var adapter: InterestsAdapter? = null
            adapter = InterestsAdapter(list, object : InterestClickListener{
                override fun onClick(id: Int, position: Int) {
                    // `position` indexes the filtered section list, not `itemsInterest`, so the
                    // outer listener gets a section-local position; only `id` identifies the
                    // interest globally.
                    list[position].isActive = !list[position].isActive
                    adapter?.notifyItemChanged(position)
                    itemClickListener.onClick(id, position)
                }
            }, locale, context)
            // A new inner adapter and layout manager are created on every bind, so a recycled
            // header drops its old grid. Toggles persist because they live on the `InterestVO`
            // objects.
            binding.recyclerViewRegisterItemInterests.adapter = adapter
            binding.recyclerViewRegisterItemInterests.layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val binding = ItemInterestHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.count()
    }

}
