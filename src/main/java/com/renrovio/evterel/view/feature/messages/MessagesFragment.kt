/*
 * Lists the app's users from the server page by page, filtered by the search box and the filter
 * values kept in AppPreferences, then appends the device's phone contacts once the server runs
 * out, so the user can pick people for a chat or a group. init handles the contacts permission and
 * reads contacts on a worker thread, and only then does fetchData ask the view model for page 1.
 * The appUsers observer merges each answer into usersMemberApp, and on page 1 printContacts builds
 * the adapter and a scroll listener that requests later pages. page, isLoading and isLastPage are
 * shared by the observer, the scroll listener and resetPagination, which every search or filter
 * change goes through. fetchData and the Next button both use viewModel, which observeViewModel
 * creates.
 */
package com.renrovio.evterel.view.feature.messages

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.models.AppUserVO
import com.renrovio.evterel.models.InterestVO
import com.renrovio.evterel.models.MemberVO
import com.renrovio.evterel.models.RequestFilterParams
import com.renrovio.evterel.models.SearchFilterParams
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.view.commons.OnMemberSelectedListener
import com.renrovio.evterel.view.commons.adapters.MembersPaginationAdapter
import com.renrovio.evterel.view.feature.chat.ChatFragment
import com.renrovio.evterel.view.feature.messages.filter.FilterMessagesActivity
import com.renrovio.evterel.view.feature.messages.newgroup.NewGroupFragment
import kotlin.concurrent.thread

/**
 * Selection lives in each MemberVO's isSelected flag and is mirrored in contactsSelected;
 * resetPagination empties both lists, and members are ticked again on every page 1.
 */
class MessagesFragment : BasicFragment() {
    /**
     * Server users converted to MemberVO, in arrival order across pages. The selection listener
     * and the preselection search it by email, and the appUsers observer skips ids already in it.
     */
    var usersMemberApp= arrayListOf<MemberVO>()
    /**
     * Device contacts that have a phone number, filled by getContactList on a worker thread and
     * appended to the adapter only once paging ends.
     */
    var contacts = java.util.ArrayList<MemberVO>()
    /**
     * Null until the first page is answered; printContacts builds it again on every page 1,
     * including after each resetPagination.
     */
    var adapter: MembersPaginationAdapter? = null
    /**
     * Members currently ticked: one entry opens a chat, two or more open NewGroupFragment.
     * resetPagination empties it and the next page 1 refills it from members.
     */
    var contactsSelected = ArrayList<MemberVO>()
    private lateinit var viewModel: MessagesViewModel
    /**
     * The AppUserVO behind each listed MemberVO, kept so the Next button can find a user's id by
     * email.
     */
    var usersApp = ArrayList<AppUserVO>()
    /**
     * Members to show as already selected, taken from the "members" argument in onAttach.
     */
    var members = arrayListOf<MemberVO>()
    /**
     * Email of every user the server returned, including the signed-in user and repeats; it is
     * never cleared and is handed to the adapter.
     */
    private var emailsApp= arrayListOf<String>()

    /**
     * Current search text; set on each keystroke and saved as filterUserName when the debounce
     * fires.
     */
    private var textQuery: String = ""
    /**
     * True until the first onResume ends, and set again before opening a chat or group screen, so
     * onResume reloads only when coming back from elsewhere, such as the filter screen.
     */
    private var fromMenu = true

    companion object {
        /**
         * Stores the list under "members", the key onAttach reads back; an empty list preselects
         * no one.
         */
        fun newInstance(members: ArrayList<MemberVO>): MessagesFragment {
            val fragment = MessagesFragment()
            val arguments = Bundle()
            arguments.putSerializable("members", members)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.messages_fragment, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Read here, before the view exists, so members is ready when printContacts preselects on
        // the first page.
        val fragmentData = arguments?.getSerializable("members")
        if (fragmentData != null) {
            // The cast is to an unchecked ArrayList; any other value stored under the key makes
            // the !! throw.
            members= (fragmentData as? ArrayList<MemberVO>)!!
        }
    }

    override fun onResume() {
        super.onResume()
        // Drops focus so the keyboard does not open over the list on return.
        requireView().findViewById<SearchView>(R.id.idSV).clearFocus()
        // Skipped on the first resume, since init starts the first load. Later resumes adopt the
        // name filter the filter screen may have changed and reload from page 1.
        if(!fromMenu){
            if(AppPreferences(requireContext()).filterUserName.isNotEmpty()){
                textQuery= AppPreferences(requireContext()).filterUserName
                // submit is false, so only the text changes; if it differs from the old text,
                // SearchView also reports it to onQueryTextChange, which schedules its own delayed
                // reload.
                requireView().findViewById<SearchView>(R.id.idSV).setQuery(textQuery, false)
                resetPagination()
            }
            else {
                // Clears the box when no name filter remains; as above, a change of text also
                // triggers the debounced search.
                requireView().findViewById<SearchView>(R.id.idSV).setQuery("", true)
                resetPagination()
            }
        }

        // The badge on the filter icon shows whenever any filter, the name included, is set.
        if(filtersSharedPreferences()){
            requireView().findViewById<TextView>(R.id.badgeTextView).visibility= View.VISIBLE
        }
        else{
            requireView().findViewById<TextView>(R.id.badgeTextView).visibility= View.GONE
        }

        // From here on every resume counts as a return to this screen.
        fromMenu= false
    }

    /**
     * Starts the listing over from page 1 with the current filters. contacts and members are kept,
     * and the old adapter stays on screen until the page 1 answer makes printContacts build a new
     * one.
     */
    private fun resetPagination(){
        usersMemberApp.clear()
        usersApp.clear()
        contactsSelected.clear()
        // Page 1 is what makes the observer call printContacts instead of appending.
        page = 1
        isLoading = false
        isLastPage = false

        fetchData()
    }

    private fun setVisibilityLoadingAdapter(){
        // Shown at the foot of the list while a request is in flight, and hidden when the observer
        // clears isLoading.
        requireView().findViewById<LinearLayout>(R.id.my_loading_layout).visibility=  if(isLoading) View.VISIBLE else View.GONE
    }

    /**
     * True if any of the eight stored filters has a value; each read makes a new AppPreferences.
     */
    private fun filtersSharedPreferences(): Boolean {
        val filterUserName= AppPreferences(requireContext()).filterUserName
        val filterProfessionalTitle= AppPreferences(requireContext()).filterProfessionalTitle
        val filterCompany= AppPreferences(requireContext()).filterCompany
        val filterSector= AppPreferences(requireContext()).filterSector
        val filterCountry= AppPreferences(requireContext()).filterCountry
        val filterCity= AppPreferences(requireContext()).filterCity
        val filterProfessionalKnowledge= AppPreferences(requireContext()).filterProfessionalKnowledge
        val filterInterests: ArrayList<Int> = AppPreferences(requireContext()).filterInterests

        return filterProfessionalTitle.isNotEmpty() || filterCompany.isNotEmpty() || filterSector.isNotEmpty()
                || filterCountry.isNotEmpty() || filterCity.isNotEmpty() || filterProfessionalKnowledge.isNotEmpty() || filterInterests.isNotEmpty() ||
                filterUserName.isNotEmpty()
    }

    /**
     * Contacts are handled first either way; the user list is requested only after getContactList
     * finishes, so contacts is ready whenever paging ends.
     */
    override fun init() {
        setEvents()

        // With the permission already granted the contacts are read at once; otherwise the
        // launcher's callback either reads them or skips reading.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            getContactList(true)
        } else {
            permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
        }
    }

    fun setEvents() {
        // Filters left from an earlier session are wiped before the listeners are set, so a new
        // screen starts unfiltered; onDestroy wipes them too.
        AppPreferences(requireContext()).cleanFilters()
        requireView().findViewById<ImageView>(R.id.filterIcon).setOnClickListener {
            // Passes the current search text so the filter screen can show it.
            FilterMessagesActivity.open(requireContext(), textQuery)
        }

        requireView().findViewById<TextView>(R.id.badgeTextView).setOnClickListener {
            FilterMessagesActivity.open(requireContext(), textQuery)
        }

        requireView().findViewById<AppCompatButton>(R.id.nextbtn).setOnClickListener {
            if(contactsSelected.size > 0 ) {
                when (contactsSelected.size) {
                    1 -> {
                        // Stays a default AppUserVO if no app user has the selected email.
                        var user = AppUserVO()

                        // If several app users share the email, the last one wins.
                        usersApp.forEach {
                            if (it.email == contactsSelected.first().email) {
                                user = it
                            }
                        }

                        // The answer arrives in the chatRoom observer, which opens the chat.
                        viewModel.new_chat_rooms(user.id.toString())
                    }

                    else -> {
                        // Keeps the next onResume from reloading, which would clear the list and
                        // the selection on return from the group screen.
                        fromMenu = true
                        (activity as? MainActivity)?.addFragment(NewGroupFragment.newInstance(usersApp, contactsSelected))
                    }
                }
            }
        }

        requireView().findViewById<SearchView>(R.id.idSV).setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to SearchView's default handling; searches run
                // from text changes only.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                textQuery = newText
                // Debounce: each keystroke cancels the pending search and schedules a new one 750
                // ms later. Typing "ana" quickly therefore makes one search, 750 ms after the last
                // "a".
                runnable?.let {  handler.removeCallbacks(it) }
                runnable = Runnable { performWebServiceCall() }
                handler.postDelayed(runnable!!, delayMillis.toLong())

                return false
            }
        })
    }

    /**
     * Page number sent with the next request; starts at 1, is raised by the scroll listener and
     * reset by resetPagination.
     */
    var page = 1
    val pageSize = 25

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment, normally the main thread, where the view may be touched.
     */
    private val handler = Handler()
    /**
     * Debounce delay, in milliseconds, for search text changes.
     */
    private val delayMillis = 750
    /**
     * The pending search, kept so the next keystroke can cancel it.
     */
    private var runnable: Runnable? = null
    fun performWebServiceCall() {
        // The delayed call can fire after the fragment has detached, or after another screen
        // replaced its view, and then no search is made; a view made again loads afresh.
        view?.let {
            // Saving the text as the name filter lets fetchData, the filter screen and a later
            // onResume all see the same query.
            AppPreferences(requireContext()).filterUserName = textQuery
            resetPagination()
            // filtersSharedPreferences already counts the name filter just saved; the badge shows
            // while any filter is set.
            requireView().findViewById<TextView>(R.id.badgeTextView).visibility = if(textQuery.isNotEmpty() || filtersSharedPreferences()) View.VISIBLE else View.GONE
        }
    }


    /**
     * Registered as a field initializer because such launchers must be registered before the
     * fragment is created. The callback receives the user's answer to the permission request.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->

        if (granted)
            getContactList(true)
        else {
            // Without the permission no contacts are read, but the user list still loads with
            // contacts left empty.
            getContactList(false)
            Toast.makeText(context, "Read contacts permission required", Toast.LENGTH_SHORT).show()
        }
    }

    private fun getContactList(contactsPermission: Boolean) {
        contacts.clear()
        // This spinner stays up until printContacts hides it after the first page.
        requireView().findViewById<View>(R.id.contacts_loading).visibility= View.VISIBLE
        thread(start = true) {
            if (contactsPermission) {
                val contentResolver: ContentResolver = activity?.applicationContext!!.contentResolver
                // Every contact, with all columns and no sort order; a null cursor or zero rows
                // reads nothing.
                val cursor = contentResolver.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
                )
                if (cursor != null && (cursor?.count ?: 0) > 0) {

                    if (cursor != null && cursor.count > 0) {
                        while (cursor.moveToNext()) {
                            val id =
                                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                            val name =
                                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                            // Contacts without a phone number are skipped.
                            if (cursor.getInt(
                                    cursor.getColumnIndex(
                                        ContactsContract.Contacts.HAS_PHONE_NUMBER
                                    )
                                ) > 0
                            ) {
                                // The contact's phone rows, selected by contact id passed as a
                                // bound argument.
                                val phoneCursor = contentResolver.query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    arrayOf(id),
                                    null
                                )
                                // Only the first phone number of each contact is kept.
                                if (phoneCursor != null && phoneCursor.moveToNext()) {
                                    val phoneNumber =
                                        phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                    // Contacts without a display name are skipped, and a null
                                    // number becomes "".
                                    name?.let { contacts.add(MemberVO(1, name, "", phoneNumber ?: "")) }
                                }
                                phoneCursor?.close()
                            }
                        }
                    }
                }
                cursor?.close()
            }
            // Sorted by name from Z to A; for example "Ana" and "Luis" end as "Luis", "Ana".
            if( contacts.size > 1)
                contacts.sortByDescending { it.name }

            // Back on the UI thread; if the fragment was removed in the meantime, no fetch starts.
            activity?.runOnUiThread {
                if (isAdded) loadUsersApp()
            }
        }
    }

    /**
     * Starts the first page; the rest follows from the appUsers observer.
     */
    fun loadUsersApp(){
        fetchData()
    }

    /**
     * The adapter gets a copy of usersMemberApp. Later pages, and the device contacts after the
     * last one, reach it only through addData.
     */
    private fun printContacts() {

        // context is null only when the fragment is detached, and then adapter stays null.
        adapter = context?.let {
            MembersPaginationAdapter(
                usersMemberApp.toMutableList(),
                object : OnMemberSelectedListener {
                    override fun onMemberSelectedListener(member: MemberVO) {
                        // The tapped member is matched by email against usersMemberApp.
                        var index = 0
                        usersMemberApp.forEachIndexed { position, contact ->
                            if(contact.email== member.email)
                                index= position
                        }

                        // toMutableList copies the list but not its elements, so the adapter holds
                        // these same MemberVO objects and sees the flipped flag.
                        usersMemberApp[index].isSelected= !usersMemberApp[index].isSelected

                        // contactsSelected follows the flag; remove drops the entry equal to this
                        // member.
                        if(usersMemberApp[index].isSelected)
                            contactsSelected.add(usersMemberApp[index])
                        else
                            contactsSelected.remove(usersMemberApp[index])

                        // Next is shown only while something is selected.
                        if(contactsSelected.size > 0 )
                            requireView().findViewById<AppCompatButton>(R.id.nextbtn).visibility= View.VISIBLE
                        else
                            requireView().findViewById<AppCompatButton>(R.id.nextbtn).visibility= View.GONE

                        // Redraws every row, since the flag changed inside a shared object and no
                        // single row is reported.
                        adapter?.notifyDataSetChanged()
                    }

                    override fun onShareSelectedListener(name: String) {
                        // Opens the system share sheet with plain text holding the address from
                        // Utils.getUrlToShare for the tapped name.
                        val sharingIntent= Intent(Intent.ACTION_SEND)
                        sharingIntent.type= "text/plain"
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Evterel")
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, Utils.getUrlToShare(this@MessagesFragment.requireContext(), name))
                        startActivity(Intent.createChooser(sharingIntent, getString(R.string.title_share_evterel)))
                    }

                    override fun onAddContactListener(member: MemberVO) {
                        // Mostrar diálogo
                        val builder = AlertDialog.Builder(this@MessagesFragment.requireContext())
                        // The member's name fills the dialog_send_contact format string. The
                        // dialog cannot be dismissed by back or by tapping outside, so only its
                        // two buttons close it.
                        val message= getString(R.string.dialog_send_contact)
                        builder.setMessage(java.lang.String.format(message, member.name))
                            .setPositiveButton(this@MessagesFragment.getString(R.string.send_contact_request), DialogInterface.OnClickListener { dialog, _ ->
                                dialog?.dismiss()
                                requireView().findViewById<View>(R.id.contacts_loading).visibility= View.GONE
                                // Sends a contact request for the member's id; the listener
                                // reports success or failure in a response dialog.
                                viewModel.contact_request(
                                    member.id,
                                    object : MessagesViewModel.ContactRequestListener {
                                        override fun onOk() {
                                            requireView().findViewById<View>(R.id.contacts_loading).visibility= View.GONE
                                            responseDialog(R.string.contacty_request_successful)
                                        }

                                        override fun onFailure() {
                                            requireView().findViewById<View>(R.id.contacts_loading).visibility= View.GONE
                                            responseDialog(R.string.error_unknown)
                                        }
                                    })
                            })
                            .setNegativeButton(this@MessagesFragment.getString(R.string.common_cancel), DialogInterface.OnClickListener { dialog, _ ->
                                dialog?.dismiss()
                            })
                            .setCancelable(false)
                            .show()
                    }

                    override fun onPhotoSelectedListener(member: MemberVO) {
                        // Inflated with no parent because it becomes the content view of a dialog.
                        val view = LayoutInflater.from(this@MessagesFragment.context).inflate(R.layout.popup_card_layout, null)

                        val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
                        val companyTextView= view.findViewById<TextView>(R.id.companyTextView)
                        val jobTitleTextView= view.findViewById<TextView>(R.id.jobTitleTextView)
                        val profKnowledgeTextView= view.findViewById<TextView>(R.id.profKnowledgeTextView)
                        val countryTextView= view.findViewById<TextView>(R.id.countryTextView)
                        val cityTextView= view.findViewById<TextView>(R.id.cityTextView)
                        val descriptionTextView = view.findViewById<TextView>(R.id.descriptionTextView)

                        val imageView = view.findViewById<ImageView>(R.id.imageView)
                        val interestsList= view.findViewById<RecyclerView>(R.id.list_interests)
                        val sectorTextView= view.findViewById<TextView>(R.id.sectorTextView)

                        titleTextView.text = member.name + " " + member.surnames
                        // Null fields show as empty text, and the visibility lines below hide
                        // every field that is null or empty.
                        companyTextView.text= if(member.company != null) member.company else ""
                        jobTitleTextView.text= if(member.job_title != null) member.job_title else ""
                        profKnowledgeTextView.text= if(member.professional_knowledge != null) member.professional_knowledge else ""
                        cityTextView.text= if(member.city != null) member.city else ""
                        countryTextView.text= if(member.country != null) member.country else ""
                        descriptionTextView.text= if(member.public_status != null) member.public_status else ""
                        sectorTextView.text= if(member.sector != null) member.sector else ""

                        companyTextView.visibility= if(member.company != "" && member.company != null) View.VISIBLE else View.GONE
                        jobTitleTextView.visibility= if(member.job_title != "" && member.job_title != null) View.VISIBLE else View.GONE
                        profKnowledgeTextView.visibility= if(member.professional_knowledge != "" && member.professional_knowledge != null) View.VISIBLE else View.GONE
                        cityTextView.visibility= if(member.city != "" && member.city != null) View.VISIBLE else View.GONE
                        countryTextView.visibility= if(member.country != "" && member.country != null) View.VISIBLE else View.GONE
                        sectorTextView.visibility= if(member.sector != "" && member.sector != null) View.VISIBLE else View.GONE
                        descriptionTextView.visibility= if(member.public_status != "" && member.public_status != null) View.VISIBLE else View.GONE

                        // The member's interest ids are looked up in the catalog from
                        // Utils.getInterest, and ids missing from it are dropped. For example, ids
                        // [3, 99] with only 3 in the catalog show one interest.
                        val interestData= Utils.getInterest(this@MessagesFragment.requireContext())
                        val data= arrayListOf<InterestVO>()
                        member.interests.forEach {
                            val interest = interestData.data.interests.find { int -> int.id == it }
                            if(interest != null)
                                data.add(interest)
                        }

                        interestsList.adapter= InterestsCardAdapter(data)

                        // The avatar loads and the dialog opens only while the fragment still has
                        // a context.
                        val context= this@MessagesFragment.context
                        if (context != null) {
                            Utils.getImageFromUrlNonProfile(context, member.avatar_url, imageView)
                        }

                        val builder = context?.let { AlertDialog.Builder(context)
                            .setView(view) }

                        val dialog = builder?.create()
                        // Set after create and before show, giving the dialog the dialog_style
                        // drawable as its background.
                        dialog?.window?.decorView?.setBackgroundResource(R.drawable.dialog_style)
                        dialog?.show()
                    }
                }, it,emailsApp, isFromContacts = true, inGroup = false
            )
        }
        // A first page that was already the last is followed by the device contacts here.
        if (isLastPage) adapter?.addData(contacts)

        // Both spinners stop once the first page is drawn.
        requireView().findViewById<View>(R.id.contacts_loading).visibility= View.GONE
        requireView().findViewById<ProgressBar>(R.id.soft_loading).visibility= View.GONE

        // Runs on each page 1, but only members whose email is among the first page's users are
        // found. It runs before the adapter is attached below, so the first bind already shows
        // these ticks.
        if(members.size != 0){
            members.forEach { member ->
                val listedMember= usersMemberApp.find{ it.email == member.email }
                if(listedMember != null) {
                    listedMember.isSelected= true
                    contactsSelected.add(listedMember)
                }
            }
        }

        // A new layout manager is made each time, and the scroll listener below reads its counts
        // from this one.
        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.members_contacts_recyclerview).layoutManager= layoutManager
        requireView().findViewById<RecyclerView>(R.id.members_contacts_recyclerview).adapter= adapter

        // Each first page builds the list again, so the previous page's scroll listener goes first.
        requireView().findViewById<RecyclerView>(R.id.members_contacts_recyclerview).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.members_contacts_recyclerview).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = layoutManager.getChildCount()
                val totalItemCount = layoutManager.getItemCount()
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                // The next page is requested only when nothing is in flight, the server has not
                // run out and the last item is visible. For example, with 25 items, first visible
                // 20 and 5 visible, 20 + 5 >= 25 loads page 2. A short first page pages too, so
                // the empty page after it ends paging and brings the device contacts.
                if (!isLoading && !isLastPage) {
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                        && firstVisibleItemPosition >= 0) {

                        // Raising page before fetching makes the observer see page != 1 and append
                        // instead of rebuilding.
                        page += 1
                        fetchData()
                    }
                }
            }
        })
    }

    /**
     * Set when a page brings no new users; the scroll listener then stops requesting, and contacts
     * have been appended.
     */
    var isLastPage= false

    /**
     * Ends paging. The device contacts follow the server's users once: a second answer to the
     * same search only ends paging again, and on page 1 printContacts adds them to its new adapter.
     */
    private fun endPaging() {
        if (!isLastPage && page != 1) adapter?.addData(contacts)
        isLastPage = true
    }

    /**
     * True from a request until its answer is handled; the scroll listener requests nothing in
     * between.
     */
    var isLoading = false
    fun fetchData() {
        isLoading = true
        // On the first load no adapter exists yet, so only the contacts spinner shows; on later
        // loads the loading footer does.
        if(adapter != null)
            setVisibilityLoadingAdapter()

        // Every filter is read fresh from AppPreferences, so changes from the filter screen or the
        // search box apply to this request.
        val filterUserName= AppPreferences(requireContext()).filterUserName
        val filterCountry= AppPreferences(requireContext()).filterCountry
        val filterCity= AppPreferences(requireContext()).filterCity
        val filterProfessionalTitle= AppPreferences(requireContext()).filterProfessionalTitle
        val filterCompany= AppPreferences(requireContext()).filterCompany
        val filterSector= AppPreferences(requireContext()).filterSector
        val filterProfessionalKnowledge= AppPreferences(requireContext()).filterProfessionalKnowledge

        // The constructor's argument order differs from the reads above: name, country, city,
        // professional title, sector, professional knowledge, company.
        val searchParams= SearchFilterParams(filterUserName,filterCountry, filterCity, filterProfessionalTitle,
            filterSector,filterProfessionalKnowledge,filterCompany)
        val filterInterests: ArrayList<Int> = AppPreferences(requireContext()).filterInterests
        // The page number travels as text alongside the interest ids.
        val filterParams= RequestFilterParams(searchParams, filterInterests, page.toString())
        // The answer is delivered to the appUsers observer set in observeViewModel.
        viewModel.getUsersFiltered(filterParams)
    }

    // InitViewModel
    override fun observeViewModel() {
        // viewModel is created only when a context exists. Its no-internet callback casts the host
        // to BasicActivity to show that activity's no-connection dialog.
        context?.let {
            viewModel = MessagesViewModel(object : EvterelApplication.OnNoInternetListener {
                override fun showDialog() {
                    (activity as BasicActivity).noConnectionDialog()
                }
            }, it)
        }

        // Observers are tied to the view's lifecycle, so they stop delivering once the view is
        // destroyed.
        viewModel.appUsers.observe(viewLifecycleOwner) { users ->
            if(users.isEmpty()){
                // An empty page ends paging.
                endPaging()
            }
            else {
                val response= arrayListOf<MemberVO>()
                users.forEach { user ->
                    emailsApp.add(user.email)
                    var surnames = if (user.surnames != null) user.surnames else ""
                    // The signed-in user, compared as text with userId, and ids already listed are
                    // left out, so a page that repeats earlier users adds nothing.
                    if (AppPreferences(requireContext()).userId != user.id.toString() && !usersMemberApp.any { it.id == user.id }) {
                        usersApp.add(user)
                        // Null surnames and a null avatar become "".
                        response.add(MemberVO(
                            user.id,
                            user.name,
                            surnames!!,
                            user.email,
                            false,
                                false,
                            if(user.avatar_url != null) user.avatar_url else "",
                            "",
                            user.country,
                            user.city,
                            user.job_title,
                            user.professional_knowledge,
                            user.sector,
                              user.company,
                            user.public_status,
                            user.interests,
                            user.is_contact
                        ))

                    }
                }

                // At least one new user keeps paging open. On page 1 the users are only stored,
                // since printContacts builds the adapter from usersMemberApp.
                if(response.isNotEmpty()){
                    isLastPage= false
                    if(adapter != null && page != 1){
                        usersMemberApp.addAll(response)
                        adapter!!.addData(response)
                    }
                    else{
                        usersMemberApp.addAll(response)
                    }
                }
                else{
                    // A page holding only the signed-in user or repeats also ends paging. For
                    // example, a page 2 of 25 users who are all already listed adds no one and
                    // brings in the device contacts.
                    endPaging()
                }
            }

            // Cleared after every answer, empty or not, so the scroll listener can request again
            // unless paging has ended.
            isLoading = false
            setVisibilityLoadingAdapter()
            // Each page 1 answer, an empty one included, builds a fresh adapter; after an empty
            // page 1 that adapter also gets the contacts.
            if (page == 1) printContacts()
        }

        // A room whose id is 0 shows the no-connection dialog instead of a chat. Otherwise the
        // chat opens, and fromMenu keeps the list and selection for the return.
        viewModel.chatRoom.observe(viewLifecycleOwner) { chatRoom ->
            if(chatRoom.id== 0){
                (activity as? MainActivity)?.noConnectionDialog()
            }
            else {
                (activity as? MainActivity)?.addFragment(
                    if (chatRoom != null) {
                        fromMenu = true
                        ChatFragment.newInstance(chatRoom, null)
                    } else null
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the filters so they do not carry over to the next time this screen opens.
        AppPreferences(requireContext()).cleanFilters()
    }
}
