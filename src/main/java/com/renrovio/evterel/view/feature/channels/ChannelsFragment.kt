/*
 * Shows the user's channels as a searchable list and opens a chat screen for the channel that is
 * tapped. At startup the list is first built from the channel JSON cached in AppPreferences, then
 * refreshed when ChannelsViewModel publishes a fetched list. observeViewModel must run before
 * init, because init calls the lateinit viewModel. Every render sorts the list, builds a new
 * ChannelMenuAdapter and puts it on the RecyclerView.
 */
package com.renrovio.evterel.view.feature.channels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.models.ChannelVO
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.view.commons.OnChannelRoomSelectedListener
import com.renrovio.evterel.view.commons.adapters.ChannelMenuAdapter
import com.renrovio.evterel.view.feature.chat.ChatFragment
import java.util.Locale

// The default lets the system re-create it; MainActivity then puts Home in its place.
class ChannelsFragment(val listener: MainActivity.channelMsgsListener? = null): BasicFragment() {
    private lateinit var viewModel: ChannelsViewModel
    var allChannelsRooms : ArrayList<ChannelVO> = arrayListOf()
    var filteredChannels : ArrayList<ChannelVO> = arrayListOf()
    var adapter: ChannelMenuAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.channels_fragment, container, false)
    }

    override fun init() {
        val gson = Gson()

        // This cache is the JSON that ChannelsViewModel writes after each successful fetch, so the
        // list can appear before the network answers.
        val channels = gson.fromJson<ArrayList<ChannelVO>>(AppPreferences(requireContext()).channels,
            object : TypeToken<ArrayList<ChannelVO>>() {

            }.type)
        allChannelsRooms = channels

        loadChatRoomsToView(allChannelsRooms)

        // This uses viewModel, which only observeViewModel assigns; if that has not run yet, the
        // lateinit access throws.
        getChannelsRooms()

        setEvents()
    }

    override fun onResume() {
        super.onResume()
        // Focus is cleared on every resume, so the search field is not left focused when the
        // screen comes back.
        requireView().findViewById<SearchView>(R.id.channels_fragment_search_text).clearFocus()
    }

    private fun getChannelsRooms() {
        viewModel.channels()
    }

    private fun setEvents() {
        requireView().findViewById<SearchView>(R.id.channels_fragment_search_text).setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit to SearchView's default handling; filtering
                // already happens on every text change.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                filterChats()
                return false
            }
        })
    }

    private fun filterChats() {
        filteredChannels = arrayListOf()
        val query = requireView().findViewById<SearchView>(R.id.channels_fragment_search_text).query
        // An empty query shows the full list again.
        if (query == null || query.isEmpty())
            loadChatRoomsToView(allChannelsRooms)
        else {
            for (chat in allChannelsRooms) {
                // Matching is a case-sensitive substring test, so "gen" does not match "General",
                // even though sorting ignores case. Channels with an empty name never match.
                if (chat.name.isNotEmpty() && chat.name.contains(query.toString())) {
                    filteredChannels.add(chat)
                }
            }
            loadChatRoomsToView(filteredChannels)
        }
    }

    override fun observeViewModel() {
        context?.let {
            // Without a context, viewModel stays unassigned, and the next line throws if it was
            // never set before.
            viewModel = ChannelsViewModel(it)
        }
        viewModel.getChannels().observe(viewLifecycleOwner, { channels ->
            allChannelsRooms = channels.channels
            loadChatRoomsToView(allChannelsRooms)
            // The badge is refreshed after each published fetch.
            listener?.showBadge()
        })

    }



    fun loadChatRoomsToView(chats: ArrayList<ChannelVO>) {
        // When called with allChannelsRooms, both fields end up pointing to the same list.
        filteredChannels = chats
        context?.let {
            // Channels with unread messages first, then alphabetically
            val sortedChannels = filteredChannels.sortedWith(
                Comparator<ChannelVO> { chatroom1, chatroom2 ->
                    compareValues(chatroom2.unread_msgs > 0, chatroom1.unread_msgs > 0)
                }.thenBy { it.name.lowercase(Locale.ROOT) }
            )


            adapter = ChannelMenuAdapter(sortedChannels, object : OnChannelRoomSelectedListener {
                override fun onChannelRoomSelectedListener(channel: ChannelVO) {
                    // A channel is opened as a chat room: its chat_room_id becomes the room id,
                    // its title gets a "#" prefix and owner_entity_type is set to "Channel". The
                    // fragment's own listener is passed on to ChatFragment.
                    val vo = ChatRoomVO()
                    vo.id = channel.chat_room_id
                    vo.channelId = channel.id
                    vo.title = "#" + channel.name
                    vo.description = channel.description
                    vo.owner_entity_type = "Channel"
                    vo.muted = channel.muted

                    (activity as? MainActivity)?.addFragment(ChatFragment.newInstance(vo, listener))
                }
            }, it)
        } ?: run {
            // With no context, no adapter is built, and the list below is cleared.
            adapter = null
        }
        // requireView throws if this runs while the fragment has no view.
        requireView().findViewById<RecyclerView>(R.id.channels_members_contacts_recyclerview).adapter = adapter

    }

}
