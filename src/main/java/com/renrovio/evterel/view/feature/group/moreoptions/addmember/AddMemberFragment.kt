/*
 * Lets the user choose app users and add them as members of a group, loading candidates page by
 * page through AddMemberViewModel. Each request takes its search and filter values from
 * AppPreferences: the search box writes the name filter after a debounce, and the filter screen
 * writes the rest. Replies arrive through the appUsers observer, which turns contacts who are not
 * yet members into MemberVO rows. Page 1 rebuilds the adapter and scroll listener, while later
 * pages are appended to it. The selected rows' emails go to add_member, and a successful add
 * updates the chat's member list and closes the screen.
 */
package com.renrovio.evterel.view.feature.group.moreoptions.addmember

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.R
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.models.AppUserVO
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.models.GroupVO
import com.renrovio.evterel.models.InterestVO
import com.renrovio.evterel.models.MemberVO
import com.renrovio.evterel.models.RequestFilterParams
import com.renrovio.evterel.models.SearchFilterParams
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.view.commons.OnMemberSelectedListener
import com.renrovio.evterel.view.commons.adapters.MembersPaginationAdapter
import com.renrovio.evterel.view.feature.messages.InterestsCardAdapter
import com.renrovio.evterel.view.feature.messages.filter.FilterMessagesActivity

class AddMemberFragment : BasicFragment() {
    // Read from the arguments, so the system can re-create this fragment after a rotation or a
    // process restore.
    private val actualChatVO by lazy { requireArguments().getSerializable("chatRoom") as ChatRoomVO }
    /**
     * Group whose id is sent to add_member when the next button is pressed.
     */
    private val actualGroupVO by lazy { requireArguments().getSerializable("groupVO") as GroupVO }
    /**
     * Current members of the group; usersFiltered drops any user whose id is already in this list.
     */
    @Suppress("UNCHECKED_CAST")
    private val members by lazy { requireArguments().getSerializable("members") as List<MemberVO> }
    /**
     * Rows shown in the list, in load order; the selection callback toggles these same objects,
     * and pagination appends to this list.
     */
    var usersMemberApp: ArrayList<MemberVO> = arrayListOf()
    /**
     * Selected rows, in the order they were tapped; their emails make up the add request, and on
     * success they are added to the chat's members.
     */
    var contactsSelected: ArrayList<MemberVO> = arrayListOf()
    /**
     * App users that passed every filter in the appUsers observer; resetPagination clears it.
     */
    var usersApp: ArrayList<AppUserVO> = arrayListOf()
    /**
     * Emails of the users kept by usersFiltered, passed to the adapter when it is built.
     */
    private var emailsApp = arrayListOf<String>()
    private var adapter: MembersPaginationAdapter?=null
    /**
     * Every raw user received so far, before filtering; the scroll listener uses its size to
     * decide whether paging is worth trying.
     */
    internal var allUsers: ArrayList<AppUserVO> = arrayListOf()

    /**
     * Latest text from the search box; it is copied into the name filter when the debounce fires
     * and is passed to the filter screen.
     */
    private var textQuery = ""

    /**
     * Pending debounced search, kept so the next keystroke can cancel it.
     */
    private var runnable:Runnable?=null
    /**
     * True only until the first onResume, so the first resume keeps the state set up by init
     * instead of reloading from preferences.
     */
    private var fromMenu = true

    /**
     * Set while a request is in flight, which stops the scroll listener from asking for the same
     * page twice.
     */
    internal var isLoading = false
    internal var isLastPage = false
    /**
     * One-based page number sent with each request; the value 1 also tells the observer to rebuild
     * the adapter.
     */
    internal var page = 1
    internal val pageSize = 25

    private lateinit var viewModel: AddMemberViewModel

    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so the
     * debounced search runs on that thread.
     */
    private val handler = Handler()
    /**
     * Debounce delay in milliseconds. Typing "an" and then "ann" within 750 ms sends a single
     * request, for "ann".
     */
    private val delayMillis = 750

    companion object {
        /**
         * Puts all three values into the arguments Bundle that the lazy fields read. The members
         * are wrapped in an ArrayList so they can be stored as a Serializable.
         */
        fun newInstance(chatVO: ChatRoomVO, groupVO: GroupVO, members: List<MemberVO>): AddMemberFragment {
            return AddMemberFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("chatRoom", chatVO)
                    putSerializable("groupVO", groupVO)
                    putSerializable("members", ArrayList(members))
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.add_member_fragment, container, false)
    }


    /**
     * After the first resume, this reapplies the name filter saved in preferences to the search
     * box and reloads from page 1. This is how results refresh when the user returns from the
     * filter screen. The badge shows whenever any filter is set.
     */
    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        requireView().findViewById<SearchView>(R.id.idSV).clearFocus()

        if(!fromMenu){

            if(AppPreferences(requireContext()).filterUserName.isNotEmpty()){
                textQuery = AppPreferences(requireContext()).filterUserName
                requireView().findViewById<SearchView>(R.id.idSV).setQuery(textQuery,false)
                resetPagination()
            }else{
                // Clears the box when no name filter is saved, so the box matches the empty filter
                // used by the reload.
                requireView().findViewById<SearchView>(R.id.idSV).setQuery("",true)
                resetPagination()
            }
        }
        fromMenu = false
        requireView().findViewById<TextView>(R.id.badgeTextView).visibility = if(filtersSharedPreferences()) View.VISIBLE else View.GONE
    }

    /**
     * Drops all loaded and selected rows and starts again from page 1. Because page is 1, the
     * reply goes through printContacts, which rebuilds the adapter from scratch. Selections are
     * lost by design of this reset.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun resetPagination() {
        usersMemberApp.clear()
        usersApp.clear()
        contactsSelected.clear()
        page = 1
        isLoading = false
        isLastPage = false
        fetchData()
    }


    /**
     * Shows the loading footer while isLoading is true.
     */
    private fun setVisibilityLoadingAdapter(){
        requireView().findViewById<LinearLayout>(R.id.my_loading_layout).visibility = if (isLoading) View.VISIBLE else View.GONE
    }


    /**
     * True when any of the eight stored filters, including the name filter, is non-empty; it
     * drives the badge on the filter icon.
     */
    private fun filtersSharedPreferences(): Boolean {
        val userName = AppPreferences(requireContext()).filterUserName
        val filterProfessionalTitle = AppPreferences(requireContext()).filterProfessionalTitle
        val filterCompany = AppPreferences(requireContext()).filterCompany
        val filterSector = AppPreferences(requireContext()).filterSector
        val filterCountry = AppPreferences(requireContext()).filterCountry
        val filterCity = AppPreferences(requireContext()).filterCity
        val filterProfessionalKnowledge = AppPreferences(requireContext()).filterProfessionalKnowledge
        val filterInterests = AppPreferences(requireContext()).filterInterests

        return if (filterProfessionalTitle.isNotEmpty() || filterCompany.isNotEmpty()
            || filterSector.isNotEmpty() || filterCountry.isNotEmpty()
            || filterCity.isNotEmpty() || filterProfessionalKnowledge.isNotEmpty() || filterInterests.isNotEmpty() || userName.isNotEmpty())
            true
        else
            false
    }
    override fun init() {
        // Clears filters left over from an earlier screen, so the first page is unfiltered. This
        // must run before getUsersApp, because fetchData reads the filters.
        AppPreferences(requireContext()).cleanFilters()
        setEvents()
        getUsersApp()
    }

    fun setEvents(){
        requireView().findViewById<AppCompatButton>(R.id.cancelNextbtn).setOnClickListener {
            activity?.onBackPressed()
        }
        // The icon and the badge both open the filter screen with the current text. The updated
        // filters take effect on return through onResume.
        requireView().findViewById<ImageView>(R.id.filterIcon).setOnClickListener {
            FilterMessagesActivity.open(requireContext(), textQuery)
        }
        requireView().findViewById<TextView>(R.id.badgeTextView).setOnClickListener {
            FilterMessagesActivity.open(requireContext(), textQuery)
        }

        // Sends the emails of the selected rows, in tap order, with the group id as a string. The
        // reply arrives through the isAddMember observer.
        requireView().findViewById<AppCompatButton>(R.id.addMemberNextbtn).setOnClickListener {
            val emailList = arrayListOf<String>()
            contactsSelected.forEach {
                emailList.add(it.email)
            }
            viewModel.add_member(actualGroupVO.id.toString(), emailList)

        }
        requireView().findViewById<SearchView>(R.id.idSV).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {

            // Returning false leaves the submit action to SearchView's default handling; searching
            // is driven only by text changes.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                textQuery = newText
                // Debounce: only query once typing has paused
                runnable?.let {handler.removeCallbacks(it) }
                runnable = Runnable {
                    performWebServiceCall()
                }
                // Not null here, because the runnable was assigned just above.
                handler.postDelayed(runnable!!, delayMillis.toLong())
                return false
            }
        })
    }
    /**
     * Runs when the debounce fires. The context check matters because the posted runnable can
     * still fire after the fragment has left its activity. The text is saved as the name filter
     * before the reset, because fetchData reads the filter from preferences and not from
     * textQuery.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun performWebServiceCall() {
        if (context != null) {
            AppPreferences(requireContext()).filterUserName = textQuery
            resetPagination()

            // The badge stays visible while there is search text, even if no other filter is set.
            requireView().findViewById<TextView>(R.id.badgeTextView).visibility = if(textQuery.isEmpty() && !filtersSharedPreferences()) View.GONE else View.VISIBLE

        }
    }
    private fun getUsersApp() {
        fetchData()
    }
    /**
     * Starts a request for the current page using the stored filters, with the page number sent as
     * a string. The loading footer is only toggled once an adapter exists, that is, once the list
     * is on screen. isLoading is cleared later by the appUsers observer.
     */
    @SuppressLint("NotifyDataSetChanged")
    internal fun fetchData() {
        isLoading = true
        if(adapter != null)
        {
            setVisibilityLoadingAdapter()
        }


        val requestParams = RequestFilterParams(
            SearchFilterParams(
                AppPreferences(requireContext()).filterUserName,
                AppPreferences(requireContext()).filterCountry,
                AppPreferences(requireContext()).filterCity,
                AppPreferences(requireContext()).filterProfessionalTitle,
                AppPreferences(requireContext()).filterSector,
                AppPreferences(requireContext()).filterProfessionalKnowledge,
                AppPreferences(requireContext()).filterCompany,
                    ),
            AppPreferences(requireContext()).filterInterests,
            page.toString()

        )
        viewModel.getUsersFiltered(requestParams)
    }
    /**
     * Clears the shared filters so the next screen that reads them starts unfiltered.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppPreferences(requireContext()).cleanFilters()
    }

    /**
     * Builds a fresh adapter from a copy of usersMemberApp. The copy holds the same MemberVO
     * objects, so toggling isSelected on usersMemberApp is seen by the adapter. The adapter and a
     * new scroll listener are then attached to the list.
     */
    private fun printContacts() {
        adapter = context?.let {
            MembersPaginationAdapter(
                usersMemberApp.toMutableList(),
                object : OnMemberSelectedListener {
                    // Finds the row by email, keeping the last match, and flips its isSelected
                    // flag. The row is added to or removed from contactsSelected to match, and the
                    // list is redrawn.
                    override fun onMemberSelectedListener(member: MemberVO) {
                        var iter = 0
                        for ((i, user) in usersMemberApp.withIndex()) {
                            if (user.email == member.email) {
                                iter = i
                            }
                        }
                        usersMemberApp[iter].isSelected = !usersMemberApp[iter].isSelected
                        if (usersMemberApp[iter].isSelected) {
                            contactsSelected.add(usersMemberApp[iter])
                        } else
                            contactsSelected.remove(usersMemberApp[iter])

                        adapter?.notifyDataSetChanged()

                    }

                    // Opens the system share chooser with a plain-text link built by
                    // Utils.getUrlToShare for the given name.
                    override fun onShareSelectedListener(name: String) {
                        val sharingIntent = Intent(Intent.ACTION_SEND)
                        sharingIntent.type = "text/plain"
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Evterel")
                        sharingIntent.putExtra(
                            Intent.EXTRA_TEXT, Utils.getUrlToShare(
                                requireContext(),
                                name
                            )
                        )
                        startActivity(
                            Intent.createChooser(
                                sharingIntent,
                                getString(R.string.title_share_evterel)
                            )
                        )
                    }

                    // Asks for confirmation in a dialog that cannot be dismissed by tapping
                    // outside. On confirm, a contact request is sent for the member, and its
                    // result is shown through responseDialog.
                    override fun onAddContactListener(member: MemberVO) {
                        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
                        builder.setMessage(String.format(
                            getString(R.string.dialog_not_your_contact), member.name))
                            .setPositiveButton(getString(R.string.contact_request_accepted)) { dial, _ ->
                                dial?.dismiss()
                                viewModel.contact_request(
                                    member.id,
                                    object : AddMemberViewModel.ContactRequestListener {
                                        override fun onOk() {
                                            responseDialog(R.string.contacty_request_successful)


                                        }

                                        override fun onFailure() {
                                            responseDialog(R.string.error_unknown)
                                        }

                                    }
                                )


                            }
                            .setNegativeButton(getString(R.string.common_cancel)) { dial, _ ->
                                dial?.dismiss()
                            }
                            .setCancelable(false)
                            .show()
                    }

                    // Shows a profile card for the member. Each optional field falls back to an
                    // empty string and is hidden when it is null or empty.
                    override fun onPhotoSelectedListener(member: MemberVO) {
                        val inflater = LayoutInflater.from(context)

                        val dialogView = inflater.inflate(R.layout.popup_card_layout, null)

                        val titleTextView = dialogView.findViewById<TextView>(R.id.titleTextView)
                        val companyTextView =
                            dialogView.findViewById<TextView>(R.id.companyTextView)
                        val jobTitleTextView =
                            dialogView.findViewById<TextView>(R.id.jobTitleTextView)
                        val countryTextView =
                            dialogView.findViewById<TextView>(R.id.countryTextView)
                        val profKnowledgeTextView =
                            dialogView.findViewById<TextView>(R.id.profKnowledgeTextView)
                        val cityTextView = dialogView.findViewById<TextView>(R.id.cityTextView)
                        val descriptionTextView =
                            dialogView.findViewById<TextView>(R.id.descriptionTextView)
                        val imageView = dialogView.findViewById<ImageView>(R.id.imageView)
                        val interestsList = dialogView.findViewById<RecyclerView>(R.id.list_interests)
                        val sectorTextView = dialogView.findViewById<TextView>(R.id.sectorTextView)


                        titleTextView.text = member.name + " " + member.surnames
                        companyTextView.text = member.company ?: ""
                        jobTitleTextView.text = member.job_title ?: ""
                        profKnowledgeTextView.text = member.professional_knowledge ?: ""
                        cityTextView.text =  member.city ?: ""
                        countryTextView.text = member.country
                        descriptionTextView.text = member.public_status ?: ""
                        sectorTextView.text = member.sector ?: ""

                        companyTextView.visibility = if (member.company != null && member.company != "" ) View.VISIBLE else View.GONE
                        jobTitleTextView.visibility = if (member.job_title != null && member.job_title != "" ) View.VISIBLE else View.GONE
                        cityTextView.visibility = if (member.city != null && member.city != "" ) View.VISIBLE else View.GONE
                        profKnowledgeTextView.visibility = if (member.professional_knowledge != null &&  member.professional_knowledge != "") View.VISIBLE else View.GONE
                        countryTextView.visibility = if (member.country != null && member.country != "") View.VISIBLE else View.GONE
                        sectorTextView.visibility = if (member.sector != null && member.sector != "") View.VISIBLE else View.GONE
                        descriptionTextView.visibility = if (member.public_status != null && member.public_status != "") View.VISIBLE else View.GONE




                        // The member's interests are id strings, which are matched against the
                        // full interest catalog. Ids with no match are dropped, so ["3","7"] with
                        // only 3 in the catalog shows one card.
                        val allInterests = Utils.getInterest(requireContext())
                        val userInterests: ArrayList<InterestVO> = arrayListOf()
                        member.interests.forEach {iter ->
                            val found = allInterests.data.interests.find { it.id == iter.toInt() }
                            found?.let {
                                userInterests.add(it)
                            }
                        }

                        interestsList.adapter = InterestsCardAdapter(userInterests)


                        context?.let { Utils.getImageFromUrlNonProfile(it, member.avatar_url, imageView) }



                        val builder = context?.let {
                            AlertDialog.Builder(it)
                                .setView(dialogView)
                        }

                        // The dialog is only built and shown while the fragment still has a
                        // context.
                        val dialog = builder?.create()
                        dialog?.window?.decorView?.setBackgroundResource(R.drawable.dialog_style)
                        dialog?.show()
                    }
                },
                requireContext(),
                emailsApp,
                true,
                false



            )
        }


        val linearLayoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.add_members_recyclerview).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.add_members_recyclerview).adapter = adapter
        // Each page 1 lands here again, so the previous scroll listener goes first.
        requireView().findViewById<RecyclerView>(R.id.add_members_recyclerview).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.add_members_recyclerview).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Loads the next page when the last item comes into view. For example, 10 visible
            // items starting at position 15 out of 25 gives 25 >= 25, so it triggers. The check
            // firstVisibleItemPosition >= 0 excludes the no-position value of an empty list. The
            // allUsers check skips paging until at least one full page of raw users has arrived.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val visibleItemCount = linearLayoutManager.childCount
                val totalItemCount = linearLayoutManager.itemCount
                val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()

                if (!isLoading && !isLastPage) {

                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                        && firstVisibleItemPosition >= 0
                        && allUsers.size >= pageSize
                    ) {
                        page++
                        fetchData()
                    }
                }
            }
        })
    }
    /**
     * Creates the view model, whose no-internet callback shows the hosting BasicActivity's
     * connection dialog. It then observes both results. fetchData uses viewModel, so this must run
     * before init's first fetch.
     */
    override fun observeViewModel() {
        context?.let { context1 ->
            viewModel = AddMemberViewModel(object : EvterelApplication.OnNoInternetListener{
                override fun showDialog() {
                    (activity as BasicActivity).noConnectionDialog()
                }
            }, context1)
        }

        // An empty reply marks the last page. Otherwise, each user that passes usersFiltered is
        // kept unless it is the logged-in user or its id is already shown. For example, a page of
        // 25 with 5 non-contacts and 2 existing members yields 18 rows.
        viewModel.appUsers.observe(viewLifecycleOwner) {user ->
            if (user.isEmpty())
                isLastPage = true
            else {
                allUsers.addAll(user)
                val listToAdapter = mutableListOf<MemberVO>()
                usersFiltered(user).forEach(){

                    emailsApp.add(it.email)
                    // A missing surname becomes an empty string, and a missing avatar becomes an
                    // empty URL.
                    val surnames: String = it.surnames ?: ""

                    if (AppPreferences(requireContext()).userId != it.id.toString())
                        if (usersMemberApp.find { user -> user.id == it.id } == null) {
                            usersApp.add(it)
                            listToAdapter.add(
                                MemberVO(
                                    id = it.id,
                                    name = it.name,
                                    surnames = surnames,
                                    email = it.email,
                                    avatar_url = it.avatar_url.orEmpty(),
                                    is_contact = it.is_contact,
                                    country =  it.country ,
                                    job_title =  it.job_title,
                                    sector =  it.sector,
                                    city = it.city,
                                    professional_knowledge = it.professional_knowledge,
                                    company =  it.company,
                                    interests = it.interests,
                                    public_status =  it.public_status
                                )
                            )
                        }
                }
                // On later pages, the new rows go into both the list and the adapter. On page 1
                // they only go into the list, because printContacts below builds the adapter from
                // it. A page with no displayable rows also ends pagination.
                if (listToAdapter.isNotEmpty()) {
                    isLastPage = false
                    if (adapter != null && page != 1) {
                        usersMemberApp.addAll(listToAdapter)
                        adapter?.addData(listToAdapter)
                    }
                    else
                        usersMemberApp.addAll(listToAdapter)

                }
                else
                    isLastPage = true
            }

            // Ends the loading state whatever the outcome. On page 1 this rebuilds the adapter
            // even when the reply was empty, so the list is cleared after a reset.
            isLoading = false
            setVisibilityLoadingAdapter()
            if(page == 1)
                printContacts()
        }

        // Only an add the server accepted extends the local chat's member list and closes this
        // screen; otherwise the screen stays with an error.
        viewModel.isAddMember.observe(viewLifecycleOwner) { added ->
            if (added) {
                actualChatVO.members.addAll(contactsSelected)
                activity?.onBackPressed()
            } else responseDialog(R.string.error_unknown)
        }
    }
    /**
     * Keeps only users whose is_contact is true (null counts as false) and whose id is not in
     * members. For example, ids 1, 2 and 3 with 2 a non-contact and 3 a member gives [1].
     */
    private fun usersFiltered(allUsersApp:ArrayList<AppUserVO>):ArrayList<AppUserVO>{
        val users = arrayListOf<AppUserVO>()
        allUsersApp.filter{it.is_contact == true}.forEach {
            if(members.find { membr -> membr.id ==it.id } == null)
                users.add(it)

        }
        return users
    }
}
