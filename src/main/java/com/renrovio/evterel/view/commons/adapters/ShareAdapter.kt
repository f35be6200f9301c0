/*
 * Renders chat rooms as selectable rows showing a title, a one-line preview, an avatar and a check
 * or uncheck mark. The mark is read from each ChatRoomVO's isSelected flag, and the adapter never
 * changes that flag itself. Tapping a row hands the item and its bound position to
 * OnChatRoomSelectedListener, which decides what the selection does.
 */
package com.renrovio.evterel.view.commons.adapters

import android.content.Context
import android.content.res.Resources
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.R
import com.renrovio.evterel.databinding.ItemShareBinding
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.view.commons.OnChatRoomSelectedListener

class ShareAdapter(private val items: List<ChatRoomVO>,
                   private val listener: OnChatRoomSelectedListener,
                   private val context: Context
                    ) : RecyclerView.Adapter<ShareAdapter.ItemHolder>() {

    inner class ItemHolder(val binding: ItemShareBinding) : RecyclerView.ViewHolder(binding.root) {
        private val res : Resources = binding.root.context.resources
        fun bind(item: ChatRoomVO, position: Int) = with(binding) {
            this.chatroom = item
            line1.setTextColor(res.getColor(R.color.black, null))
            line1.text = item.title
            // With no last message, the preview shows a placeholder text instead. The group
            // wording is used only when owner_entity_type is exactly "Group"; any other value,
            // null included, gets the general one.
            if (item.last_message == null) {
                if (item.owner_entity_type == "Group") {
                    line2.text = res.getString(R.string.messages_new_group)
                } else {
                    line2.text = res.getString(R.string.messages_new)
                }

            } else {
                // The body is parsed as HTML, so markup in a message is rendered as styled text
                // rather than shown as raw tags.
                line2.text = Html.fromHtml(item.last_message!!.body)
            }

            Utils.getImageFromUrlNonProfile(
                context,
                item.chat_room_avatar_url,
                itemChatRoomImgChat
            )

            if (item.isSelected) {
                btnSelect.setImageResource(R.drawable.check)
            } else {
                btnSelect.setImageResource(R.drawable.uncheck)
            }

            // The position given to the listener is the one from this holder's most recent bind.
            mainPropLayout.setOnClickListener {
                listener.onChatRoomSelectedListener(item, position)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val binding = ItemShareBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false)
        return ItemHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) =
        holder.bind(items[position], position)

}
