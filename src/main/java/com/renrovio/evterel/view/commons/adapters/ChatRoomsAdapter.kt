/*
 * Lists chat rooms in a RecyclerView, with each row showing a title, a preview line, an avatar, an
 * unread badge and how long ago the last message arrived. bind uses contacted_id to choose the
 * title colour and whether the preview is visible. It picks placeholder text when there is no last
 * message. It turns the last message's server timestamp into either a day count or its hour. Taps
 * on the avatar and on the row go to the two methods of OnChatRoomSelectedListener.
 */
package com.renrovio.evterel.view.commons.adapters

import android.content.Context
import android.content.res.Resources
import android.icu.text.SimpleDateFormat
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.R
import com.renrovio.evterel.databinding.ItemChatRoomBinding
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.view.commons.OnChatRoomSelectedListener
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

    class ChatRoomsAdapter(
            private val items: List<ChatRoomVO>,
            private val onChatRoomSelectedListener: OnChatRoomSelectedListener,
            private val context: Context,
            private val idUser:String
    ) : RecyclerView.Adapter<ChatRoomsAdapter.ItemHolder>() {

        inner class ItemHolder(val binding: ItemChatRoomBinding) : RecyclerView.ViewHolder(binding.root) {
            private val res: Resources = binding.root.context.resources

            fun bind(chatroom: ChatRoomVO) {
                binding.chatroom = chatroom

                // Only a contacted_id of exactly 0 gives a black title and a visible preview line.
                // A null or any other value gives a blue title and hides the preview, although its
                // text is still set below.
                if(chatroom.contacted_id!=null && chatroom.contacted_id==0){
                    binding.line1.setTextColor(res.getColor(R.color.black,null));
                    binding.line2.visibility = View.VISIBLE
                }else{
                    binding.line1.setTextColor(res.getColor(R.color.blue,null));
                    binding.line2.visibility = View.GONE

                }

                binding.line1.text = chatroom.title
                if (chatroom.last_message == null) {

                    // Rooms whose owner_entity_type is exactly "Group" get the group placeholder
                    // text, and every other owner type gets the plain one.
                    if(chatroom.owner_entity_type=="Group"){
                        binding.line2.text = res.getString(R.string.messages_new_group)
                    }else{
                        binding.line2.text = res.getString(R.string.messages_new)
                    }


                } else {
                    binding.line2.text = Html.fromHtml(chatroom.last_message!!.body)
                }

                if (chatroom.chat_room_avatar_url == null) {
                    // A null avatar url is replaced on the model object itself, so the room keeps
                    // this value after bind.
                    chatroom.chat_room_avatar_url = ""
                }

                Utils.getImageFromUrl(context, chatroom.chat_room_avatar_url, binding.itemChatRoomImgChat)

                // The label is cleared first because holders are reused. Otherwise, a room without
                // a dated last message would show the previous row's time.
                binding.itemChatRoomLblTime.text = ""
                if (chatroom.unread_msgs > 0) {
                    binding.unreadMessages.visibility = View.VISIBLE
                    binding.unreadMessages.text = chatroom.unread_msgs.toString()
                } else {
                    binding.unreadMessages.visibility = View.GONE
                }

                if(chatroom.last_message != null && chatroom.last_message!!.created_at != null && chatroom.last_message!!.created_at!!.length>0){
                    // These formats take no Locale, so they use the device's default locale and
                    // time zone. The parsed instant comes out as local hour text and
                    // month-day-year text.
                    val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS...Z")
                    val format = SimpleDateFormat("HH:mm")
                    val dateformat2 = SimpleDateFormat("MMM dd yyyy")
                    val date2 = utcFormat.parse(chatroom.last_message!!.created_at)
                    val hourDate = format.format(date2)
                    val dayDate = dateformat2.format(date2)

                    val formatterDetail = DateTimeFormatter.ofPattern("MMM dd yyyy")
                    val formatterAM = DateTimeFormatter.ofPattern("HH:mm")

                    // The two strings are parsed back into a LocalDateTime with minute precision,
                    // which drops the seconds and the zone.
                    val currentDate = LocalDate.parse(dayDate,formatterDetail)
                    val currentDateWithHour = currentDate.atTime(LocalTime.parse(hourDate,formatterAM))
                    val currentDateTime = LocalDateTime.now()
                    var diff:Long
                    // until with DAYS counts whole 24-hour spans, not calendar days. A message 30
                    // hours old gives 1, while one sent 23 hours ago, on the previous evening,
                    // gives 0 and shows its hour.
                    diff = currentDateWithHour.until(currentDateTime,ChronoUnit.DAYS)
                    // A timestamp in the future gives a negative count, so it also shows the hour.
                    if(diff>0){
                        if(diff==1L){
                            binding.itemChatRoomLblTime.text = "$diff "+res.getString( R.string.common_day_ago)
                        }else{
                            binding.itemChatRoomLblTime.text = "$diff "+res.getString( R.string.common_days_ago)
                        }

                    }else{
                        binding.itemChatRoomLblTime.text = "$hourDate"
                    }


                }

                binding.itemChatRoomImgChat.setOnClickListener {
                    onChatRoomSelectedListener.onPhotoSelectedListener(chatroom)
                }

                binding.mainPropLayout.setOnClickListener {
                    // A row tap always passes a null position.
                    onChatRoomSelectedListener.onChatRoomSelectedListener(chatroom, null)
                }

            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val binding = ItemChatRoomBinding.inflate(LayoutInflater.from(parent.context), parent, false)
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
