/*
 * Shows one group's channels in a list, under a header with the group's name, description and
 * avatar. newInstance puts the group and a starting channel list into the arguments Bundle, and
 * onAttach reads them back into fields. The first getChannels call shows that starting list; later
 * calls ask ChannelsListViewModel to fetch the list, and its channels LiveData feeds
 * loadChatChannelsToView. Tapping a row opens a ChatFragment for that channel, and subscribe
 * toggles are passed to the view model.
 */
package com.renrovio.evterel.view.feature.channels.channelslist

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.models.ChannelVO
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.models.GroupVO
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.view.commons.OnChannelSelectedListener
import com.renrovio.evterel.view.commons.OnChannelSubscribeListener
import com.renrovio.evterel.view.commons.adapters.ChannelAdapter
import com.renrovio.evterel.view.feature.channels.addchannel.AddChannelFragment
import com.renrovio.evterel.view.feature.chat.ChatFragment
import de.hdodenhof.circleimageview.CircleImageView

class ChannelsListFragment : BasicFragment() {
    /**
     * Assigned only in observeViewModel, so getChannels must not reach its reload branch before
     * that has run, or the lateinit access throws.
     */
    private lateinit var viewModel: ChannelsListViewModel
    var groupVO: GroupVO? = null
    /**
     * Starts empty and is replaced from newInstance or the "channels" argument; it is only read
     * for the first display.
     */
    var channelsList = ArrayList<ChannelVO>()
    var adapter: ChannelAdapter? = null
    /**
     * Not saved in the Bundle, so a re-created fragment shows the stored list again before any
     * reload.
     */
    var channelsLoaded = false
    var listenerChannel: MainActivity.channelMsgsListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Arguments win over the fields set in newInstance; a missing or wrongly typed entry
        // leaves the field as it was.
        arguments?.let {
            it.getSerializable("groupVO")?.let { serializable ->
                groupVO = serializable as? GroupVO
            }
            @Suppress("UNCHECKED_CAST")
            (it.getSerializable("channels") as? ArrayList<ChannelVO>)?.let { list -> channelsList = list }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.channels_list_fragment, container, false)
    }

    override fun init() {
        getChannels()
        setEvents()
        setView()
    }

    private fun setView() {
        // With no groupVO, both header texts are set to null.
        requireView().findViewById<TextView>(R.id.channels_chat_title_group).text = groupVO?.name
        requireView().findViewById<TextView>(R.id.channels_num_members_group).text =
            groupVO?.description
        Utils.getImageFromUrl(
            this,
            groupVO?.avatar_url,
            requireView().findViewById<CircleImageView>(R.id.channels_group_img)
        )
    }

    // The first call shows the channels handed in at creation; later calls reload them from the server
    private fun getChannels() {
        if (channelsLoaded) {
            viewModel.channels(groupVO?.id.toString())
        } else {
            loadChatChannelsToView(channelsList)
            channelsLoaded = true
        }
    }

    private fun setEvents() {
        requireView().findViewById<ImageView>(R.id.channels_fragment_btn_back).setOnClickListener {
            val activity = getActivity()
            if (activity is MainActivity) {
                activity.goBackFragment()
            }
        }
        requireView().findViewById<TextView>(R.id.btn_go_add_channel).setOnClickListener {
            val activity = getActivity()
            if (activity is MainActivity) {
                // With no groupVO the lambda yields null, so addFragment is called with null.
                activity.addFragment(groupVO?.let { it1 -> AddChannelFragment.newInstance(it1) })
            }
        }

        // Does the same as the text button above, so both controls open the same add-channel
        // screen.
        requireView().findViewById<ImageView>(R.id.btn_plus_channel).setOnClickListener {
            val activity = getActivity()
            if (activity is MainActivity) {
                activity.addFragment(groupVO?.let { it1 -> AddChannelFragment.newInstance(it1) })
            }
        }
    }

    override fun observeViewModel() {
        // With no context the view model is not created and the observe calls below fail on the
        // uninitialised property.
        context?.let { context ->
            viewModel = ChannelsListViewModel(context)
        }

        // Each new list rebuilds the adapter and then asks the listener passed to newInstance to
        // show its badge.
        viewModel.channels.observe(viewLifecycleOwner, Observer { vo ->
            loadChatChannelsToView(vo.channels)
            listenerChannel?.showBadge()
        })

        viewModel.subscribeToChannel.observe(viewLifecycleOwner, Observer { group ->

        })
    }

    fun loadChatChannelsToView(channels: ArrayList<ChannelVO>) {
        // Channels with unread messages come first, then names are ordered ignoring case; for
        // example "zeta" with 3 unread, "Beta" and "alpha" with none give zeta, alpha, Beta.
        val sortedList =
            channels.sortedWith(compareByDescending<ChannelVO> { it.unread_msgs > 0 }.thenBy { it.name.lowercase() })

        // A fresh adapter is built on every call, which replaces the previous one and its sorted
        // list.
        adapter = ChannelAdapter(
            sortedList,
            object : OnChannelSelectedListener {
                override fun onChannelSelected(channelVO: ChannelVO) {
                    // Maps the channel into the chat-room form ChatFragment takes; for example a
                    // channel named "general" gets the title "#general".
                    val vo = ChatRoomVO()
                    vo.apply {
                        id = channelVO.chat_room_id
                        this.channelId = channelVO.id
                        title = channelVO.name
                        this.title = "#" + this.title // Adding # at the beggining of the title
                        description = channelVO.description
                        owner_entity_type = "Channel"
                        muted = channelVO.muted
                        unread_msgs = channelVO.unread_msgs
                    }

                    val activity = getActivity()
                    if (activity is MainActivity) {
                        activity.addFragment(ChatFragment.newInstance(vo, listenerChannel))
                    }
                }
            },
            object : OnChannelSubscribeListener {
                override fun onChannelSubscribe(idChannel: String, subscribe: Boolean) {
                    // The outcome arrives later through the view model's subscribeToChannel
                    // LiveData.
                    viewModel.subscribe_channel(idChannel, subscribe)
                }

            })
        // Each call swaps in the adapter built above.
        requireView().findViewById<RecyclerView>(R.id.channels_recyclerview).adapter = adapter
    }

    companion object {
        fun newInstance(
            group: GroupVO,
            channels: ArrayList<ChannelVO>,
            listenerChannel: MainActivity.channelMsgsListener
        ) =
            ChannelsListFragment().apply {
                // The channel list is kept in the arguments Bundle too, so a re-created
                // fragment shows it as well.
                channelsList = channels
                val args = Bundle()
                args.putSerializable("groupVO", group)
                args.putSerializable("channels", channels)
                arguments = args
                // The listener is held only in this field and is not put into the Bundle.
                this.listenerChannel = listenerChannel
            }
    }
}
