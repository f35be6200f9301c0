/*
 * Shows each TendencyChannel's name in a row and reports a tap on that row through
 * TendencesListener. The view holder keeps only the inflated root view, so it looks up the name
 * view by id each time a row is bound.
 */
package com.renrovio.evterel.view.commons.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.R
import com.renrovio.evterel.databinding.ItemTendencesBinding
import com.renrovio.evterel.models.TendencyChannel

class TendencesAdapter(private val context: Context,
                       private val items: List<TendencyChannel>,
                       private val listener: TendencesListener
): RecyclerView.Adapter<TendencesAdapter.TendencesViewHolder>() {

    class TendencesViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(item: TendencyChannel, listener: TendencesListener) {
            val channelName = itemView.findViewById<TextView>(R.id.channel_name)
            channelName.text = item.name

            itemView.setOnClickListener{
                listener.onClick(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TendencesViewHolder {
        // Inflation uses the context passed to the adapter, not the parent's, so row theming
        // follows that context.
        val binding =  ItemTendencesBinding.inflate(LayoutInflater.from(context), parent, false)
        return TendencesViewHolder(binding.root)
    }

    override fun onBindViewHolder(holder: TendencesViewHolder, position: Int) {
        // The same listener instance is handed to every row on each bind.
        holder.bind(items[position], listener)
    }

    override fun getItemCount(): Int = items.size
}
