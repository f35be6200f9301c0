/*
 * Drives the home screen: a list of the user's chat rooms, rows of trending channels and top
 * comments, and a search box that sends throttled requests. Data comes from HomeViewModel: init
 * fires the analytics, profile, channel and chat-room requests, and the LiveData observers
 * registered in observeViewModel write results into shared fields such as allChatsRooms,
 * searchItems and userName. Cached rooms from ApiUtils are shown at once and replaced when fresh
 * rooms arrive, and loadChatRoomsToView orders the list and is the only method that assigns
 * adapter. Taps on rooms, trends, comments and search hits are turned into a ChatRoomVO and open
 * GroupChat or ChatFragment through MainActivity. viewModel is assigned only in observeViewModel,
 * so that method has to run before init.
 */
package com.renrovio.evterel.view.feature.home

import android.content.Context
import android.icu.text.SimpleDateFormat
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.domain.ApiUtils
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.models.AppUserVO
import com.renrovio.evterel.models.ChannelVO
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.models.ContactsDataVO
import com.renrovio.evterel.models.InterestVO
import com.renrovio.evterel.models.MessagesVO
import com.renrovio.evterel.models.SingleGroupDataVO
import com.renrovio.evterel.models.TendencyChannel
import com.renrovio.evterel.models.TopComment
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.view.commons.OnChatRoomSelectedListener
import com.renrovio.evterel.view.commons.adapters.ChatRoomsAdapter
import com.renrovio.evterel.view.commons.adapters.CommentsAdapter
import com.renrovio.evterel.view.commons.adapters.CommentsListener
import com.renrovio.evterel.view.commons.adapters.SearchAdapter
import com.renrovio.evterel.view.commons.adapters.SearchListener
import com.renrovio.evterel.view.commons.adapters.TendencesAdapter
import com.renrovio.evterel.view.commons.adapters.TendencesListener
import com.renrovio.evterel.view.feature.chat.ChatFragment
import com.renrovio.evterel.view.feature.group.GroupChat
import com.renrovio.evterel.view.feature.messages.InterestsCardAdapter

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Calendar
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * listener is passed to every ChatFragment and GroupChat this screen opens, and its showBadge is
 * called each time the channels LiveData emits.
 */
class Home(private val listener: MainActivity.channelMsgsListener) : BasicFragment() {
    // For the system's re-creation only; MainActivity then puts a new Home with its listener in place.
    constructor() : this(object : MainActivity.channelMsgsListener { override fun showBadge() {} })

    /**
     * Replaced by a new instance on every loadChatRoomsToView call; it is null if no context
     * existed at the last rebuild, and the contact-request callbacks notify whichever instance is
     * current when they fire.
     */
    var adapter : ChatRoomsAdapter? = null
    private lateinit var viewModel: HomeViewModel
    var allChannels: ArrayList<ChannelVO> = arrayListOf()
    /**
     * Source for the type filters and for the lookups done on comment and search taps; it is set
     * from the ApiUtils cache in getChatsRooms and replaced by each non-empty chatRoomData
     * emission.
     */
    var allChatsRooms: ArrayList<ChatRoomVO> = arrayListOf()
    /**
     * Latest search results; the searchComments observer swaps in a new list and hands it to
     * searchAdapter, and showSearch reads its size to choose between the list and the no-results
     * text.
     */
    private var searchItems = mutableListOf<Any>()
    private var searchAdapter: SearchAdapter? = null
    /**
     * Holds the list last passed to loadChatRoomsToView, which is often the same list object as
     * allChatsRooms rather than a copy.
     */
    var filteredChats: ArrayList<ChatRoomVO> = arrayListOf()
    /**
     * Newest query typed while a throttled search is pending; the delayed runnable reads it only
     * when it fires, so in a burst of keystrokes only the last text is searched.
     */
    var textToSearch: String = ""
    /**
     * Wall-clock millis at which search last sent a request; it starts at 0, so the first query of
     * three or more characters always goes out at once.
     */
    var timeLastCall: Long = 0L
    /**
     * True while one delayed search is posted, so a burst of keystrokes never queues more than one
     * runnable.
     */
    var isHandlerWaiting: Boolean = false
    /**
     * Set from the appUser observer and shown as the author line in the comment dialog; it stays
     * empty until that observer has fired.
     */
    var userName: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    /**
     * Each of these calls reads viewModel; chat rooms and channels come back through the observers
     * set up in observeViewModel, and analytics through a callback.
     */
    override fun init() {
        getAnalytics()
        setEvents()
        getProfile()
        getAllChannels()
        getChatsRooms()
    }

    /**
     * Everything below runs only after the analytics request reports finish, and only while the
     * fragment is still added; until then the trend and comment lists are empty and the search box
     * has no watcher, touch guard or results adapter.
     */
    private fun getAnalytics(){
        viewModel.getAnalytics(object : HomeViewModel.TendencesListener{
            override fun onFinish() {
                if(isAdded){
                    // Trending channels are read from AppPreferences when the callback fires, not
                    // from a value passed to onFinish.
                    requireView().findViewById<RecyclerView>(R.id.tendences).adapter = TendencesAdapter(
                        requireContext(),
                        AppPreferences(requireContext()).tendencyChannels,
                        object : TendencesListener{
                            override fun onClick(tendency: TendencyChannel) {
                                // A trend only carries channel fields, so a channel-type room is
                                // built from them; the "#" prefix matches the titles built for
                                // channels elsewhere in this file.
                                val chat = ChatRoomVO()
                                chat.id = tendency.chat_room_id
                                chat.channelId = tendency.id
                                chat.title = "#"+tendency.name
                                chat.description = tendency.description
                                chat.owner_entity_type = "Channel"
                                (this@Home.activity as? MainActivity)?.addFragment(ChatFragment.newInstance(chat,listener))
                            }
                        })
                    requireView().findViewById<RecyclerView>(R.id.comments).adapter = CommentsAdapter(requireContext(), AppPreferences(requireContext()).topComments, object : CommentsListener{
                        override fun onClick(comment: TopComment) {
                            // The lookup happens at tap time against the rooms loaded so far, so a
                            // comment whose room is not yet loaded takes the channel fallback
                            // below.
                            val chat = allChatsRooms.firstOrNull {chatRoom-> chatRoom.id == comment.chat_room_id }
                            val view = layoutInflater.inflate(R.layout.dialog_comments, null)
                            val dialog = AlertDialog.Builder(requireContext()).create()

                            dialog.setView(view)
                            dialog.show()
                            // The dialog views are looked up only after show(), since
                            // AlertDialog.findViewById finds nothing before the content view is
                            // installed.
                            dialog.findViewById<TextView>(R.id.author)!!.text = userName
                            // getFormatedDate throws if created_at does not match its pattern,
                            // which would stop the rest of the dialog from being filled in.
                            dialog.findViewById<TextView>(R.id.date)!!.text = getFormatedDate(comment.created_at)
                            dialog.findViewById<TextView>(R.id.text_comment)!!.text = comment.plain_body
                            dialog.findViewById<AppCompatButton>(R.id.close)!!.setOnClickListener {dialog.dismiss() }
                            dialog.findViewById<AppCompatButton>(R.id.open)!!.setOnClickListener {
                                dialog.dismiss()
                                // A room that is not in allChatsRooms may still be a channel, so
                                // the cached channel list, stored as JSON in AppPreferences, is
                                // decoded with Gson and searched by chat_room_id.
                                if(chat == null){
                                    val channelsGson = Gson()
                                    val arrayListType = object : TypeToken<ArrayList<ChannelVO>>() {}.type
                                    val jsonChannels = channelsGson.fromJson<ArrayList<ChannelVO>>(AppPreferences(requireContext()).channels, arrayListType)
                                    val channel = jsonChannels.firstOrNull { channel->
                                        channel.chat_room_id == comment.chat_room_id
                                    }
                                    // If no channel matches either, the dialog just closes and
                                    // nothing opens.
                                    channel?.let {
                                        val chatVo = ChatRoomVO()
                                        chatVo.id = channel.chat_room_id
                                        chatVo.channelId = channel.id
                                        chatVo.title = "#"+channel.name
                                        chatVo.description = channel.description
                                        chatVo.owner_entity_type = "Channel"
                                        chatVo.muted = channel.muted
                                        chatVo.unread_msgs = channel.unread_msgs
                                        (this@Home.activity as? MainActivity)?.addFragment(ChatFragment.newInstance(chatVo,listener))
                                    }
                                } else {
                                    // Only "Group" rooms open GroupChat; every other owner type,
                                    // including null, opens ChatFragment.
                                    if(chat.owner_entity_type == "Group"){
                                        (this@Home.activity as? MainActivity)?.addFragment(GroupChat.newInstance(chat,listener))
                                    }else{
                                        (this@Home.activity as? MainActivity)?.addFragment(ChatFragment.newInstance(chat,listener))
                                    }
                                }
                            }
                        }
                    })
                    // A row-direction flexbox with start alignment wraps the trend items onto new
                    // lines instead of using a single scrolling row.
                    val lm = FlexboxLayoutManager(context)
                    lm.flexDirection = FlexDirection.ROW
                    lm.justifyContent = JustifyContent.FLEX_START
                    requireView().findViewById<RecyclerView>(R.id.tendences).layoutManager = lm
                    // The container is shown first and then each list is hidden on its own, so an
                    // empty trend list leaves the comments visible and the reverse.
                    requireView().findViewById<ConstraintLayout>(R.id.tendences_comments).visibility = View.VISIBLE
                    if(AppPreferences(requireContext()).tendencyChannels.isEmpty()){
                        requireView().findViewById<RecyclerView>(R.id.tendences).visibility = View.GONE
                    }
                    if(AppPreferences(requireContext()).topComments.isEmpty()){
                        requireView().findViewById<RecyclerView>(R.id.comments).visibility = View.GONE
                    }
                    // The adapter is built around the current searchItems list; later results
                    // replace that field with a new list, so they reach the adapter only through
                    // searchAdapter.search in the observer.
                    searchAdapter = SearchAdapter(requireContext(), searchItems, object:SearchListener{
                        override fun onClick(search: MessagesVO) {
                            // Message hits resolve their room the same way as comment taps: first
                            // allChatsRooms, then the channel JSON in AppPreferences, and nothing
                            // opens if both miss.
                            val chat = allChatsRooms.firstOrNull {chatRoom-> chatRoom.id == search.chat_room_id }
                            if(chat == null){
                                val channelsGson = Gson()
                                val arrayListType = object : TypeToken<ArrayList<ChannelVO>>() {}.type
                                val jsonChannels = channelsGson.fromJson<ArrayList<ChannelVO>>(AppPreferences(requireContext()).channels, arrayListType)
                                val channel = jsonChannels.firstOrNull { channel->
                                    channel.chat_room_id == search.chat_room_id
                                }
                                channel?.let {
                                    val chatVo = ChatRoomVO()
                                    chatVo.id = channel.chat_room_id
                                    chatVo.channelId = channel.id
                                    chatVo.title = "#"+channel.name
                                    chatVo.description = channel.description
                                    chatVo.owner_entity_type = "Channel"
                                    chatVo.muted = channel.muted
                                    (this@Home.activity as? MainActivity)?.addFragment(ChatFragment.newInstance(chatVo,listener))
                                }
                            } else {
                                if(chat.owner_entity_type == "Group"){
                                    (this@Home.activity as? MainActivity)?.addFragment(GroupChat.newInstance(chat,listener))
                                }else{
                                    (this@Home.activity as? MainActivity)?.addFragment(ChatFragment.newInstance(chat,listener))
                                }
                            }
                        }

                        // Room hits already carry a full ChatRoomVO, so they open directly by
                        // owner type.
                        override fun onClick(search: ChatRoomVO) {
                            if(search.owner_entity_type == "Group"){
                                (this@Home.activity as? MainActivity)?.addFragment(GroupChat.newInstance(search,listener))
                            }else{
                                (this@Home.activity as? MainActivity)?.addFragment(ChatFragment.newInstance(search,listener))
                            }
                        }
                    })
                    requireView().findViewById<EditText>(R.id.home_fragment_search_text).addTextChangedListener(object :TextWatcher{
                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                            // Any text hides the trends and comments; an empty box shows them
                            // again.
                            requireView().findViewById<ConstraintLayout>(R.id.tendences_comments).visibility = if(s.isNotEmpty()) View.GONE else View.VISIBLE
                            // Queries shorter than three characters are never sent, and results
                            // from an earlier query are hidden.
                            if (s.length < 3){
                                requireView().findViewById<ConstraintLayout>(R.id.results_layout).visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.results).visibility = View.GONE
                            }else{
                                // Text of three or more blank characters is not searched and shows
                                // the no-results text at once, e.g. three spaces.
                                if(s.trim().isNotEmpty()){
                                    requireView().findViewById<ConstraintLayout>(R.id.tendences_comments).visibility = View.GONE
                                    requireView().findViewById<ConstraintLayout>(R.id.results_layout).visibility = View.VISIBLE
                                    requireView().findViewById<ProgressBar>(R.id.search_progress).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.search_noresults).visibility = View.GONE
                                    // Worked throttle case: the last request went out at 1000 ms
                                    // and a keystroke comes at 1150 ms; 150 is below
                                    // TIME_BETWEEN_CALLS, so a search of textToSearch is posted
                                    // 250 ms later, at 1400 ms.
                                    val currentTime = Calendar.getInstance().timeInMillis
                                    val timeSinceLastCall = currentTime - timeLastCall
                                    if (timeSinceLastCall >= TIME_BETWEEN_CALLS) {
                                        search(s.toString())
                                    }
                                    else{
                                        // Throttle: run the latest text once the minimum interval has passed
                                        textToSearch = s.toString()
                                        // Later keystrokes inside the wait only update
                                        // textToSearch; the single posted runnable picks up
                                        // whichever text is newest when it runs.
                                        if (!isHandlerWaiting) {
                                            isHandlerWaiting = true
                                            // The handler posts on the looper of the calling
                                            // thread, which for a TextWatcher is the main thread,
                                            // so search runs on the UI thread.
                                            val myHandler = Handler(Looper.myLooper()!!)
                                            myHandler.postDelayed(Runnable {
                                                // The flag is cleared before searching so that a
                                                // keystroke arriving after this point can post a new
                                                // delay.
                                                isHandlerWaiting = false
                                                search(textToSearch)
                                            }, TIME_BETWEEN_CALLS - timeSinceLastCall)
                                        }
                                    }
                                }else{
                                    requireView().findViewById<ConstraintLayout>(R.id.results_layout).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.search_noresults).visibility = View.VISIBLE
                                }
                            }
                        }

                        override fun afterTextChanged(s: Editable) {
                        }
                    })
                    requireView().findViewById<RecyclerView>(R.id.results).adapter = searchAdapter
                    // The dummy view is made visible only while search is expanded, so it catches
                    // taps outside the search panel.
                    requireView().findViewById<View>(R.id.dummy).setOnTouchListener { view, ev ->
                        if(ev != null){
                            if(ev.action == MotionEvent.ACTION_DOWN){
                                // A press while the search bar is visible clears focus, collapses
                                // the panel and eats the event, so the tap does not also reach
                                // what lies under the overlay.
                                if(requireView().findViewById<ConstraintLayout>(R.id.search).visibility == View.VISIBLE){
                                    requireView().findViewById<EditText>(R.id.home_fragment_search_text).clearFocus()
                                    searchView(false)
                                    // performClick is called so that accessibility services still
                                    // see a click for a view that handles touches itself.
                                    requireView().findViewById<View>(R.id.dummy).performClick()
                                    return@setOnTouchListener true
                                }
                            }
                        }
                        // Any other event, or a press while the search bar is hidden, passes
                        // through untouched.
                        return@setOnTouchListener false
                    }
                }
            }
        })
    }

    /**
     * Shows cached rooms at once when there are any, then always asks the view model for fresh
     * rooms; both loaders shown here are hidden in the chatRoomData observer when the answer
     * arrives.
     */
    internal fun getChatsRooms(){
        // With an empty cache the full-screen loader covers the list; with cached rooms only the
        // small progress bar is shown next to the list.
        if(ApiUtils.getChatRoomsVO(requireContext()).isEmpty()){
            if(isAdded){
                requireView().findViewById<View>(R.id.my_loading_layout_home).visibility = View.VISIBLE
            }
        }else{
            // loadChatRoomsToView reorders the list it receives in place, so allChatsRooms ends up
            // in display order too.
            allChatsRooms = ApiUtils.getChatRoomsVO(requireContext())
            loadChatRoomsToView(ApiUtils.getChatRoomsVO(requireContext()))
            if(isAdded){
                requireView().findViewById<ProgressBar>(R.id.softloading).visibility = View.VISIBLE
            }
        }
        // Also called after a contact request is accepted or declined, so the list reloads from
        // the cache first and then refreshes.
        viewModel.chat_rooms()
    }

    /**
     * Wires the profile shortcut, the three type-filter buttons, the floating action button and
     * the focus handling of the search box.
     */
    private fun setEvents(){
        // Switching the tab is done by setting mTabSelected on MainActivity; nothing happens if
        // the host is another activity.
        requireView().findViewById<CircleImageView>(R.id.profile_image).setOnClickListener{
            (activity as? MainActivity)?.mTabSelected = MainActivity.TABBAR.PROFILE
        }

        // Each filter button paints itself with the primary background and white text and the
        // other two with a white background and black text, then filters; the filter always starts
        // from allChatsRooms, so it does not stack with an earlier choice.
        requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_all).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_all).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primary))
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_chats).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_group).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_all).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_chats).setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_group).setTextColor(ContextCompat.getColor(requireContext(), R.color.black))

            filterChatsType("all")
        }
        requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_chats).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_all).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_chats).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primary))
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_group).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_all).setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_chats).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_group).setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            // "Chat" means everything that is not a group, so channels and rooms with no owner
            // type also show under this filter.
            filterChatsType("Chat")
        }
        requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_group).setOnClickListener {
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_all).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_chats).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_group).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primary))
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_all).setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_chats).setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            requireView().findViewById<AppCompatButton>(R.id.home_btn_filter_group).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))

            filterChatsType("Group")
        }
        // Unlike the other handlers this uses a plain cast, so it assumes the host activity is
        // MainActivity.
        requireView().findViewById<FloatingActionButton>(R.id.floating_action_button).setOnClickListener {
            (activity as MainActivity).mTabSelected = MainActivity.TABBAR.MESSAGES
        }

        // Gaining focus expands the search panel and losing it collapses the panel; the dummy
        // overlay clears focus, which leads here.
        requireView().findViewById<EditText>(R.id.home_fragment_search_text).setOnFocusChangeListener { _, hasFocus ->
            searchView(hasFocus)
        }
    }

    /**
     * Ignores empty text; the request's results arrive later through the searchComments observer.
     */
    internal fun search(text: String){
        if(text.isNotEmpty()){
            // The time is stamped when the request is sent, not when it returns, so the throttle
            // spaces out sends only.
            timeLastCall = Calendar.getInstance().timeInMillis
            viewModel.get_searches(text)
        }
    }

    /**
     * Called after each result set arrives; hides the spinner started in the text watcher and
     * shows either the list or the no-results text.
     */
    private fun showSearch(){
        requireView().findViewById<ProgressBar>(R.id.search_progress).visibility = View.GONE
        if(searchItems.size == 0){
            requireView().findViewById<ProgressBar>(R.id.search_progress).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.results).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.search_noresults).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RecyclerView>(R.id.results).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.search_noresults).visibility = View.GONE
        }
    }

    /**
     * Expands or collapses the search panel: the dummy overlay, the bar background and the
     * dialog_search panel follow show together.
     */
    private fun searchView(show:Boolean) {
        requireView().findViewById<View>(R.id.dummy).visibility = if (show) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.search).background = ContextCompat.getDrawable(requireContext(), if (show) R.drawable.search_expanded_bg else R.drawable.search_bg)
        requireView().findViewById<ConstraintLayout>(R.id.dialog_search).visibility = if (show) View.VISIBLE else View.GONE
        if(!show){
            // toggleSoftInput flips the keyboard state, so it is only called when the keyboard is
            // known to be showing; called otherwise it would open the keyboard.
            if (isKeyboardVisible(requireView().findViewById(R.id.home_fragment_search_text))){
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            }
        }
    }

    /**
     * "all" shows allChatsRooms as is; "Group" keeps only rooms whose owner type is "Group"; any
     * other value keeps every room that is not a group. For example, with two group rooms, three
     * chat rooms and one channel, "Group" shows 2 and "Chat" shows 4.
     */
    private fun filterChatsType(type: String) {
        // A fresh list is built here so that allChatsRooms is not emptied by the filtering;
        // loadChatRoomsToView then takes this list as its own.
        filteredChats = arrayListOf()
        if (type == "all") {
            loadChatRoomsToView(allChatsRooms)
        } else {
            for (item in allChatsRooms) {
                if(type == "Group"){
                    if(item.owner_entity_type == type){
                        filteredChats.add(item)
                    }
                }else{
                    if(item.owner_entity_type != "Group"){
                        filteredChats.add(item)
                    }
                }
            }
            loadChatRoomsToView(filteredChats)
        }
    }

    /**
     * getRootWindowInsets gives null while the view is not attached to a window, so this expects
     * an attached view or the non-null assertion throws.
     */
    private fun isKeyboardVisible(rootView: View): Boolean {
        val rootWindowInsets = ViewCompat.getRootWindowInsets(rootView)!!
        return rootWindowInsets.isVisible(WindowInsetsCompat.Type.ime())
    }

    private fun filterChats(){
        filteredChats = arrayListOf()
        if(requireView().findViewById<EditText>(R.id.home_fragment_search_text).text.isNullOrEmpty()){
            loadChatRoomsToView(allChatsRooms)
        } else {
            for (item in allChatsRooms) {
                if(!item.title.isNullOrEmpty()){
                    if(item.title!!.contains(requireView().findViewById<EditText>(R.id.home_fragment_search_text).text.toString())){
                        filteredChats.add(item)
                    }
                }
            }
            loadChatRoomsToView(filteredChats)
        }
    }

    /**
     * The profile arrives through the appUser observer, which loads the avatar and sets userName.
     */
    private fun getProfile(){
        viewModel.get_profile()
    }

    /**
     * Skipped when the fragment has no context, e.g. if the profile arrives after it has been
     * detached.
     */
    private fun setImageProfile(avatar: String){
        context?.let {
            Utils.getImageFromUrlNonProfile(it, avatar, requireView().findViewById(R.id.profile_image))
        }
    }

    /**
     * Parses the timestamp with the first pattern in the default locale and rebuilds it as a
     * leading space, day/month/year, a space and then hours:minutes in 24-hour form.
     */
    internal fun getFormatedDate(date:String):String{
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS...Z", Locale.getDefault())
        val hour = SimpleDateFormat("HH:mm", Locale.getDefault())
        val day = SimpleDateFormat(" dd/MM/yyyy", Locale.getDefault())
        // parse throws a ParseException for text that does not fit the pattern; nothing here
        // catches it, so callers get the exception.
        val auxDate = simpleDateFormat.parse(date)
        val time = hour.format(auxDate)
        return day.format(auxDate) + " " + time
    }


    companion object{
        /**
         * Minimum gap in milliseconds between two search requests started from typing.
         */
        private const val TIME_BETWEEN_CALLS = 400L
    }

    /**
     * Creates viewModel and subscribes to its LiveData using the view lifecycle, so these
     * observers stop when the view is destroyed.
     */
    override fun observeViewModel() {
        context?.let {
            // viewModel is only assigned when a context exists; the observe calls below read it
            // unconditionally.
            viewModel = HomeViewModel(object :
                EvterelApplication.OnNoInternetListener{
                // Reports of no connectivity from the view model open the no-connection dialog of
                // the host activity.
                override fun showDialog() {
                    (activity as BasicActivity).noConnectionDialog()
                }

            }, it)
        }
        // Each emission replaces the channel list and asks the listener to refresh its badge.
        viewModel.channels.observe(viewLifecycleOwner, Observer {dataChannel->
            allChannels = dataChannel.channels
            listener.showBadge()
        })
        // Both loaders are hidden whatever the result, so an empty answer does not leave the
        // screen stuck loading.
        viewModel.chatRoomData.observe(viewLifecycleOwner, Observer {dataChat->
            requireView().findViewById<View>(R.id.my_loading_layout_home).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.softloading).visibility = View.GONE
            // An empty room list is treated as a failed load: the no-connection dialog is shown
            // and the rooms already displayed are kept.
            if(dataChat.isEmpty()){
                (activity as? MainActivity)?.noConnectionDialog()
            }else{
                // Fresh rooms become the filter source, are shown, and are written back to the
                // ApiUtils cache that getChatsRooms reads next time.
                allChatsRooms = dataChat
                loadChatRoomsToView(dataChat)
                ApiUtils.setChatRoomsVO(dataChat,requireContext())
            }
        })

        // A null avatar_url leaves the current profile image unchanged.
        viewModel.appUser.observe(viewLifecycleOwner, {
            it?.let{ user->
                user.avatar_url?.let{avatar ->
                    setImageProfile(avatar)
                }
            }
            // A null user passes the safe call above but throws here on the non-null assertion.
            userName = it!!.name
        })
        // Each result set replaces searchItems and the adapter's data and then updates the spinner
        // and no-results state.
        viewModel.searchComments.observe(viewLifecycleOwner, Observer {search->
            searchItems = search.toMutableList()
            searchAdapter?.search(searchItems)
            showSearch()
        })
    }


    /**
     * Orders the given rooms and builds a new ChatRoomsAdapter for the list; chats is not copied,
     * so the caller's list itself is reordered. Example: rooms 1 (last message 5), 7 (last message
     * 9), 3 (last message 2) and 4 with contacted_id 12 come out as 1, 7, 3, 4.
     */
    fun loadChatRoomsToView(chats: ArrayList<ChatRoomVO>) {
        filteredChats = chats
        // Order: chat room 1 first, then the rest by latest message, contacts last
        val contacts = filteredChats.filter {
            // Rooms with a contacted_id other than 0 count as contacts; filter keeps their
            // incoming order, and they are added back unsorted at the end.
            it.contacted_id != 0
        }
        // Removes by equality, using the set built from the contact rooms just selected.
        filteredChats.removeAll(contacts.toSet())
        if(filteredChats.isNotEmpty()){
            val announcement = filteredChats.filter {
                it.id == 1
            }
            // Without a room with id 1 the rest is simply sorted by last message id, newest first.
            if(announcement.isEmpty()){
                if (filteredChats.size > 1) {
                    // sortByDescending treats a null key as smallest, so rooms without a last
                    // message go to the end of the sorted part.
                    filteredChats.sortByDescending { it.last_message?.id }
                }
            } else {
                // Only the first room with id 1 is moved to the top; the room is taken out before
                // sorting so the sort cannot move it, then put back at index 0.
                filteredChats.remove(announcement[0])
                if (filteredChats.size > 1) {
                    filteredChats.sortByDescending { it.last_message?.id }
                }
                filteredChats.add(0, announcement[0])
            }
        }
        filteredChats.addAll(contacts)
        // If the fragment has no context the adapter becomes null and the list view below is
        // cleared.
        adapter = context?.let {
            ChatRoomsAdapter(filteredChats, object : OnChatRoomSelectedListener {
                override fun onChatRoomSelectedListener(chatRoom: ChatRoomVO, position: Int?) {
                    // Groups open GroupChat and channels open ChatFragment; all other rooms are
                    // direct chats, and a pending contact request is handled before a chat can
                    // open.
                    if (chatRoom.owner_entity_type == "Group") {
                        (activity as? MainActivity)?.addFragment(GroupChat.newInstance(chatRoom,listener))
                    } else if (chatRoom.owner_entity_type == "Channel") {
                        (activity as? MainActivity)?.addFragment(ChatFragment.newInstance(chatRoom, listener))
                    } else {
                        if(chatRoom.contact_pending){
                            // The ids are compared as strings; the user who did not start the
                            // request gets accept, decline and ignore choices, and the initiator
                            // only gets a notice that the request is pending.
                            if(AppPreferences(requireContext()).userId != chatRoom.initiator_id.toString()){
                                AlertDialog.Builder(requireContext())
                                    .setMessage(getString(R.string.dialog_accept_contact))
                                    .setPositiveButton(getString(R.string.contact_request_accepted)){ dialog, _ ->
                                        dialog?.dismiss()
                                        // With a null initiator_id nothing is sent and the dialog
                                        // simply closes.
                                        chatRoom.initiator_id?.let { id->
                                            requireView().findViewById<View>(R.id.my_loading_layout_home).visibility = View.VISIBLE
                                            // The loader covers the list while the request runs;
                                            // on success it is hidden again when getChatsRooms
                                            // gets its fresh rooms through the chatRoomData
                                            // observer.
                                            viewModel.acceptContactrequest(id, object : HomeViewModel.ContactRequestListener{
                                                override fun onOk() {
                                                    this@Home.responseDialog(R.string.contact_accepted_ok)
                                                    // Reloading the rooms is how the accepted room
                                                    // leaves the pending state on screen; the
                                                    // loadChatRoomsToView call inside it replaces
                                                    // adapter.
                                                    this@Home.getChatsRooms()
                                                    this@Home.adapter?.notifyDataSetChanged()
                                                }

                                                override fun onFailure() {
                                                    // On failure nothing else hides the loader, so it is
                                                    // hidden here before the error dialog.
                                                    requireView().findViewById<View>(R.id.my_loading_layout_home).visibility = View.GONE
                                                    this@Home.responseDialog(R.string.error_unknown)
                                                }

                                            })
                                        }

                                    }
                                    .setNegativeButton(getString(R.string.contact_request_decline)){ dialog, _ ->
                                        chatRoom.initiator_id?.let { id->
                                            viewModel.declineContactrequest(id, object : HomeViewModel.ContactRequestListener{
                                                // Decline shows no loader, so success only needs the
                                                // message and the reload.
                                                override fun onOk() {
                                                    this@Home.responseDialog(R.string.contact_declined_ok)
                                                    this@Home.getChatsRooms()
                                                    this@Home.adapter?.notifyDataSetChanged()
                                                }

                                                override fun onFailure() {
                                                    this@Home.responseDialog(R.string.error_unknown)
                                                }

                                            })
                                        }
                                        // The dialog is dismissed right after the request is
                                        // started, without waiting for its result.
                                        dialog?.dismiss()
                                    }
                                    .setNeutralButton(getString(R.string.contact_request_ignore)){ dialog, _ ->
                                        dialog?.dismiss()
                                    }
                                    .setCancelable(true).show()
                            }else{
                                // The initiator cannot act on their own request, so a plain notice
                                // with one dismiss button is shown.
                                AlertDialog.Builder(requireContext())
                                    .setMessage(getString(R.string.contact_pending))
                                    .setPositiveButton(R.string.member_ok){ dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .setCancelable(true).show()
                            }
                        }else{
                            (activity as? MainActivity)?.addFragment(ChatFragment.newInstance(chatRoom, listener))
                        }
                    }
                }

                // Photo taps open a profile card for a group or a peer; rooms that count as
                // contacts, with a contacted_id other than 0, do nothing.
                override fun onPhotoSelectedListener(chatRoom: ChatRoomVO) {
                    if (chatRoom.contacted_id == 0) {
                        // Cleared first so that a failed or empty lookup does not leave the
                        // previous profile in userToShow.
                        userToShow = null
                        val view = LayoutInflater.from(context).inflate(R.layout.popup_card_layout, null)
                        val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
                        val companyTextView = view.findViewById<TextView>(R.id.companyTextView)
                        val jobTitleTextView = view.findViewById<TextView>(R.id.jobTitleTextView)
                        val profKnowledgeTextView = view.findViewById<TextView>(R.id.profKnowledgeTextView)
                        val countryTextView = view.findViewById<TextView>(R.id.countryTextView)
                        val cityTextView = view.findViewById<TextView>(R.id.cityTextView)
                        val descriptionTextView = view.findViewById<TextView>(R.id.descriptionTextView)
                        val imageView = view.findViewById<ImageView>(R.id.imageView)
                        val listInterests = view.findViewById<RecyclerView>(R.id.list_interests)
                        val loading = view.findViewById<ProgressBar>(R.id.loading)
                        val sectorTextView = view.findViewById<TextView>(R.id.sectorTextView)
                        // The card is shown with its spinner at once and filled in later by the
                        // callbacks below, which write into the views of the dialog that is
                        // already on screen.
                        loading.visibility = View.VISIBLE

                        // Groups are looked up by owner_entity_id; every other room is looked up
                        // by its peer_id.
                        if (chatRoom.owner_entity_type == "Group") {
                            UserCase(requireContext()).group(chatRoom.owner_entity_id.toString())
                                .enqueue(object : Callback<SingleGroupDataVO> {
                                override fun onResponse(
                                    call: Call<SingleGroupDataVO>,
                                    response: Response<SingleGroupDataVO>
                                ) {
                                    // A group has only a name and a description, so all person
                                    // fields are hidden; if the body or its data is null, nothing
                                    // changes and the spinner keeps turning.
                                    response.body()?.data?.let {
                                        titleTextView.text = it.group.name
                                        companyTextView.visibility = View.GONE
                                        jobTitleTextView.visibility = View.GONE
                                        cityTextView.visibility = View.GONE
                                        countryTextView.visibility = View.GONE
                                        sectorTextView.visibility = View.GONE
                                        profKnowledgeTextView.visibility = View.GONE
                                        descriptionTextView.text = it.group.description
                                        loading.visibility = View.GONE
                                    }
                                }

                                // On a network failure the card falls back to the room title and
                                // hides everything else.
                                override fun onFailure(call: Call<SingleGroupDataVO>, t: Throwable) {
                                    titleTextView.text = chatRoom.title ?: ""
                                    companyTextView.visibility = View.GONE
                                    jobTitleTextView.visibility = View.GONE
                                    cityTextView.visibility = View.GONE
                                    countryTextView.visibility = View.GONE
                                    sectorTextView.visibility = View.GONE
                                    profKnowledgeTextView.visibility = View.GONE
                                    descriptionTextView.text = " "
                                    loading.visibility = View.GONE
                                }
                            })
                        } else {
                            UserCase(requireContext()).usersappById(chatRoom.peer_id).enqueue(object : Callback<ContactsDataVO> {
                                override fun onFailure(call: Call<ContactsDataVO>, t: Throwable) {
                                    titleTextView.text = chatRoom.title ?: ""
                                    companyTextView.visibility = View.GONE
                                    jobTitleTextView.visibility = View.GONE
                                    cityTextView.visibility = View.GONE
                                    countryTextView.visibility = View.GONE
                                    sectorTextView.visibility = View.GONE
                                    profKnowledgeTextView.visibility = View.GONE
                                    descriptionTextView.text = ""
                                    loading.visibility = View.GONE
                                }

                                override fun onResponse(call: Call<ContactsDataVO>, response: Response<ContactsDataVO>) {
                                    val body = response.body()
                                    val user = body?.data?.users
                                    // Only the first returned user is shown; an empty or missing
                                    // list leaves the card with its spinner showing.
                                    if(!user.isNullOrEmpty()){
                                        userToShow = user[0]
                                        titleTextView.text = "${userToShow?.name} ${userToShow?.surnames}"
                                        companyTextView.text = userToShow?.company
                                        jobTitleTextView.text = userToShow?.job_title
                                        profKnowledgeTextView.text = userToShow?.professional_knowledge
                                        cityTextView.text = userToShow?.city
                                        countryTextView.text = userToShow?.country
                                        descriptionTextView.text = userToShow?.public_status
                                        sectorTextView.text = userToShow?.sector
                                        // Each person field is hidden when its value is null or
                                        // empty, so the card only lists what the profile has.
                                        companyTextView.visibility = if (userToShow?.company.isNullOrEmpty()) View.GONE else View.VISIBLE
                                        jobTitleTextView.visibility = if (userToShow?.job_title.isNullOrEmpty()) View.GONE else View.VISIBLE
                                        profKnowledgeTextView.visibility = if (userToShow?.professional_knowledge.isNullOrEmpty()) View.GONE else View.VISIBLE
                                        cityTextView.visibility = if (userToShow?.city.isNullOrEmpty()) View.GONE else View.VISIBLE
                                        countryTextView.visibility = if (userToShow?.country.isNullOrEmpty()) View.GONE else View.VISIBLE
                                        sectorTextView.visibility = if (userToShow?.sector.isNullOrEmpty()) View.GONE else View.VISIBLE
                                        descriptionTextView.visibility = if (userToShow?.public_status.isNullOrEmpty()) View.GONE else View.VISIBLE
                                        // The user's interests are ids; each is looked up in the
                                        // full interest list from Utils.getInterest, and ids with
                                        // no match are dropped.
                                        val interests = Utils.getInterest(requireContext())
                                        val myInterests = arrayListOf<InterestVO>()
                                        userToShow?.interests?.forEach { my->
                                            interests.data.interests.firstOrNull {inter->
                                                inter.id == my
                                            }?.let{i->
                                                myInterests.add(i)
                                            }
                                        }
                                        if(AppPreferences(requireContext()).lang == "ES"){
                                            listInterests.adapter = InterestsCardAdapter(myInterests)
                                        }else{
                                            listInterests.adapter = InterestsCardAdapter(myInterests)
                                        }
                                        loading.visibility = View.GONE
                                    }
                                }

                            })

                        }
                        // The image comes from the room avatar URL, not from the looked-up
                        // profile, so it shows even when the lookup fails.
                        context?.let {
                            Utils.getImageFromUrlNonProfile(it, chatRoom.chat_room_avatar_url, imageView)
                        }
                        // Builder, dialog and show all depend on a context; without one the
                        // requests still run but no card appears.
                        val builder = context?.let { AlertDialog.Builder(it).setView(view) }
                        val alertDialog = builder?.create()
                        // The dialog_style background is applied to the window decor view before
                        // the dialog is shown.
                        alertDialog?.window?.decorView?.setBackgroundResource(R.drawable.dialog_style)
                        alertDialog?.show()
                    }
                }
            }, it, AppPreferences(requireContext()).userId)
        }
        // Each rebuild replaces the adapter on the list view, which also drops its scroll
        // position.
        requireView().findViewById<RecyclerView>(R.id.home_chat_rooms_recyclerview).adapter = adapter
    }

    /**
     * Profile of the peer shown in the most recent card; it is set to null when a card opens and
     * filled from the first user of a successful lookup.
     */
    var userToShow:AppUserVO? = null

    /**
     * The result comes back through the channels observer, which stores it in allChannels and
     * updates the badge.
     */
    fun getAllChannels(){
        viewModel.channels()
    }
}
