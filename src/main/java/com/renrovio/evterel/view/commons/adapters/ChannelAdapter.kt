/*
 * Lists channels in a RecyclerView, with each row showing the channel name after a '#', an
 * unread-count badge and a subscription switch. A tap on the row sends the channel to
 * OnChannelSelectedListener. A tap on the switch sends the room id and the switch state to
 * OnChannelSubscribeListener. The list is fixed when the adapter is constructed.
 */
package com.renrovio.evterel.view.commons.adapters

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.databinding.ItemChannelBinding
import com.renrovio.evterel.models.ChannelVO
import com.renrovio.evterel.view.commons.OnChannelSelectedListener
import com.renrovio.evterel.view.commons.OnChannelSubscribeListener

class ChannelAdapter(
        private val items: List<ChannelVO>,
        private val onChannelSelectedListener: OnChannelSelectedListener,
        private val onChannelSubscribeListener: OnChannelSubscribeListener
) : RecyclerView.Adapter<ChannelAdapter.ItemHolder>() {

    inner class ItemHolder(val binding: ItemChannelBinding) : RecyclerView.ViewHolder(binding.root) {
        private val res: Resources = binding.root.context.resources


        fun bind(channel: ChannelVO) {
            // Sets the layout's data-binding variable, and the fields below are then filled in
            // directly.
            binding.channel = channel
            binding.line1.text = "#" + channel.name


            // A zero or negative count hides the badge, and GONE also removes the space it takes
            // up.
            if (channel.unread_msgs > 0) {
                binding.unreadMessages.visibility = View.VISIBLE
                binding.unreadMessages.text = channel.unread_msgs.toString()
            } else {
                binding.unreadMessages.visibility = View.GONE
            }

            binding.mainPropLayout.setOnClickListener {
                onChannelSelectedListener.onChannelSelected(channel)
            }


            // The switch state is taken from the model on each bind, because holders are reused
            // for different channels.
            binding.switchSubscribeChannel.isChecked = channel.user_subscribed
            binding.switchSubscribeChannel.setOnClickListener {
                // When read inside the click handler, isChecked already holds the toggled state,
                // so the listener receives the state the user chose.
                onChannelSubscribeListener.onChannelSubscribe(channel.chat_room_id.toString(), binding.switchSubscribeChannel.isChecked)
            }

        }






    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val binding = ItemChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return ItemHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val channel = items[position]

        holder.bind(channel)


    }


}
