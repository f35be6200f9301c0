/*
 * Shows mixed search results, messages and chat rooms, in one list. getItemViewType picks a type
 * from each item's class, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the item and hands it to a single holder whose bind checks the type again. Taps go to the
 * matching SearchListener overload. search replaces the whole contents.
 */
package com.renrovio.evterel.view.commons.adapters

import android.content.Context
import android.icu.text.SimpleDateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.R
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.models.MessagesVO
import com.renrovio.evterel.utils.Utils
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale

class SearchAdapter(
    private val context: Context,
    private var items: MutableList<Any>,
    private val listener: SearchListener
) : RecyclerView.Adapter<SearchAdapter.SearchViewHolder>() {

    /**
     * Any item that is neither a MessagesVO nor a ChatRoomVO throws IllegalArgumentException in
     * getItemViewType, and so does any other view type in onCreateViewHolder.
     */
    private val TYPE_MESSAGE = 1
    private val TYPE_CHATROOM = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        return when (viewType) {
            TYPE_MESSAGE -> SearchViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search, parent, false))
            TYPE_CHATROOM -> SearchViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_room, parent, false))
            else -> throw IllegalArgumentException()
        }
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        val item = items[position]
        when (holder.itemViewType) {
            // The cast matches because the holder's view type came from getItemViewType for the
            // same list contents.
            TYPE_MESSAGE -> holder.bind(item as MessagesVO, listener)
            TYPE_CHATROOM -> holder.bind(item as ChatRoomVO, listener)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is MessagesVO -> TYPE_MESSAGE
            is ChatRoomVO -> TYPE_CHATROOM
            else -> throw IllegalArgumentException()
        }
    }

    class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(
            item: Any,
            listener: SearchListener
        ) {

            when (item) {
                is MessagesVO -> {
                    val body: TextView = itemView.findViewById(R.id.body)
                    val date: TextView = itemView.findViewById(R.id.date)


                    val serverFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS...Z", Locale.getDefault())
                    val format = SimpleDateFormat("HH:mm", Locale.getDefault())
                    val format2 = SimpleDateFormat(" dd/MM/yyyy", Locale.getDefault())

                    // The timestamp is parsed with the server pattern and written as
                    // day/month/year, then hours:minutes.
                    val clientDate = serverFormat.parse(item.created_at) //Data in client
                    val hTime: String = format.format(clientDate)
                    val clientDateString: String = format2.format(clientDate)
                    date.text = "$clientDateString $hTime"

                    // Legacy mode keeps block elements separated by blank lines.
                    body.text = HtmlCompat.fromHtml(item.body, HtmlCompat.FROM_HTML_MODE_LEGACY)

                    itemView.setOnClickListener {
                        listener.onClick(item)
                    }
                }

                is ChatRoomVO -> {
                    val line1 = itemView.findViewById<TextView>(R.id.line1)
                    val line2 = itemView.findViewById<TextView>(R.id.line2)
                    // Chat room rows show only the title, so the second line is hidden.
                    line2.visibility = View.GONE
                    val itemChatRoomImgChat =
                        itemView.findViewById<CircleImageView>(R.id.itemChatRoom_imgChat)

                    line1.setTextColor(itemView.context.resources.getColor(R.color.black, null))

                    line1.text = item.title

                    // The fix-up is written to the result object itself, so the item keeps an
                    // empty string after this bind.
                    if (item.chat_room_avatar_url == null) {
                        item.chat_room_avatar_url = ""
                    }

                    Utils.getImageFromUrl(
                        itemView.context,
                        item.chat_room_avatar_url,
                        itemChatRoomImgChat
                    )

                    // The smart cast to ChatRoomVO selects the chat room overload of onClick.
                    itemView.setOnClickListener {
                        listener.onClick(item)
                    }
                }
            }
        }
    }

    /**
     * items is the list given to the constructor, so clearing and refilling it also changes that
     * list for whoever else holds it.
     */
    fun search(list: List<Any>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }
}
