/*
 * Lists channel rooms for a menu, with each row showing the channel name, its group name and an
 * unread badge. A tap on a row's main layout sends that channel to OnChannelRoomSelectedListener.
 * The channel list is fixed when the adapter is built.
 */
package com.renrovio.evterel.view.commons.adapters

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.databinding.ItemChannelMenuBinding
import com.renrovio.evterel.models.ChannelVO
import com.renrovio.evterel.view.commons.OnChannelRoomSelectedListener

class ChannelMenuAdapter(
    private val items: List<ChannelVO>,
    private val onChatRoomSelectedListener: OnChannelRoomSelectedListener,
    private val context: Context
) : RecyclerView.Adapter<ChannelMenuAdapter.ItemHolder>() {

    inner class ItemHolder(val binding: ItemChannelMenuBinding) : RecyclerView.ViewHolder(binding.root) {
        private val res: Resources = binding.root.context.resources

        fun bind(chatroom: ChannelVO) {
            // Sets the layout's data-binding variable before the text fields are filled in by
            // hand.
            binding.channelroom = chatroom


            binding.channelName.text = chatroom.name
            binding.channelGroupName.text = chatroom.group_name


            // The badge shows only for a positive count. Its visibility is set in both branches,
            // so a recycled row never keeps an earlier channel's badge.
            if(chatroom.unread_msgs>0){
                binding.unreadMessages.visibility = View.VISIBLE
                binding.unreadMessages.text = chatroom.unread_msgs.toString()
            }else{
                binding.unreadMessages.visibility = View.GONE
            }

            binding.mainPropLayoutChannel.setOnClickListener {
                onChatRoomSelectedListener.onChannelRoomSelectedListener(chatroom)
            }



        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val binding = ItemChannelMenuBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val chatroom = items[position]
        holder.bind(chatroom)

    }


}
