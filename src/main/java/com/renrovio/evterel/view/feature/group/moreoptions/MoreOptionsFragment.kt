/*
 * Shows a group's settings screen: its name, description, avatar and a sorted member list, with
 * admin-only actions to edit or delete the group, add or remove members and change admin roles.
 * The chat room and group arrive as serialized arguments, which onAttach reads back.
 * observeViewModel builds the view model and subscribes to its LiveData, and each onResume
 * requests the memberships again. Every memberships emission replaces members, recomputes
 * imAdminOrOwner for the stored user id and calls setView, which wires click handlers, fills the
 * texts and rebuilds the adapter. Server calls show my_loading_layout_more_options first, and the
 * matching observer hides it again.
 */
package com.renrovio.evterel.view.feature.group.moreoptions

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.models.ChatRoomVO
import com.renrovio.evterel.models.GroupVO
import com.renrovio.evterel.models.InterestVO
import com.renrovio.evterel.models.MemberVO
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.view.commons.OnMemberSelectedListener
import com.renrovio.evterel.view.commons.adapters.MembersAdapter
import com.renrovio.evterel.view.feature.chat.ChatFragment
import com.renrovio.evterel.view.feature.group.moreoptions.addmember.AddMemberFragment
import com.renrovio.evterel.view.feature.messages.InterestsCardAdapter

import kotlinx.android.synthetic.main.dialog_more_options.view.*
import kotlinx.android.synthetic.main.more_options_fragment.*
import kotlinx.android.synthetic.main.more_options_fragment.view.*

import java.io.ByteArrayOutputStream
import java.io.File

class MoreOptionsFragment : BasicFragment() {

    /**
     * Assigned only inside observeViewModel, and only when a context is available. init and every
     * click handler use it, so reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel : MoreOptionsViewModel

    /**
     * Rebuilt by each loadMembers call. It stays null when the fragment has no context at that
     * moment.
     */
    var adapter : MembersAdapter? = null

    var chatRoom : ChatRoomVO? = null
    var groupVO : GroupVO? = null

    /**
     * Replaced wholesale by each memberships emission. Its size feeds the member count labels, and
     * the same list is handed to AddMemberFragment.
     */
    var members = ArrayList<MemberVO>()

    /**
     * Remembers where the camera was told to write, because the TakePicture result only reports
     * success or failure, not the location.
     */
    private var latestTmpUri: Uri? = null

    /**
     * New avatar chosen on this screen. Null means no new image, in which case getAvatar yields an
     * empty string for the edit request.
     */
    var bitMapAvatar : Bitmap? = null

    /**
     * True only when the signed-in user appears in the memberships with role admin or owner. It
     * gates editing, deleting, adding members and the member-management buttons.
     */
    var imAdminOrOwner = false

    companion object {

        /**
         * Packs both objects as Serializable under the keys chatRoom and groupVO, the same keys
         * onAttach reads back.
         */
        fun newInstance(chatRoom : ChatRoomVO, groupVO : GroupVO): MoreOptionsFragment {
            val fragment = MoreOptionsFragment()
            val bundle = Bundle()
            bundle.putSerializable("chatRoom",chatRoom)
            bundle.putSerializable("groupVO",groupVO)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // as? turns a value of an unexpected type into null instead of throwing, so a bad argument
        // leaves the field null.
        arguments?.getSerializable("chatRoom")?.let {
            chatRoom = it as? ChatRoomVO
        }
        arguments?.getSerializable("groupVO")?.let {
            groupVO = it as? GroupVO
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.more_options_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Fetching on every resume refreshes the list after returning from another screen such as
        // AddMemberFragment or a chat.
        init()
    }

    override fun init() {
        getChatRoomsUser()
    }

    private fun getChatRoomsUser() {
        // The loader stays up until the memberships observer hides it. If chatRoom is null,
        // chatRoom?.id.toString() sends the text null as the id.
        requireView().my_loading_layout_more_options.visibility = View.VISIBLE
        viewModel.memberships(chatRoom?.id.toString())
    }

    private fun setEvents(){
        more_options_fragment_btn_back.setOnClickListener {
            (activity as? MainActivity)?.goBackFragment()
        }

        // Only turns the add-member controls on. Hiding them for non-admins happens in the
        // memberships observer before setView calls this.
        if (imAdminOrOwner){
            addMemberButton.visibility = View.VISIBLE
            addMemberText.visibility = View.VISIBLE
        }


        // The icon and its label open the same add-member screen. Both are only reachable while
        // visible, that is, for admins or owners.
        addMemberButton.setOnClickListener {
            addMember()
        }

        addMemberText.setOnClickListener {
            addMember()
        }

        // Sends the current name and description, which the text watchers below keep copied into
        // groupVO, plus the encoded avatar or an empty string. The request is made only when both
        // name and description are non-null. The editGroup observer hides the loader afterwards.
        group_btn_edit.setOnClickListener {
            if ( imAdminOrOwner ) {
                requireView().my_loading_layout_more_options.visibility = View.VISIBLE
                groupVO?.description?.let { it1 ->
                    groupVO?.name?.let { it2 ->
                        viewModel.groups_edit(
                            "" + groupVO?.id, it2,
                            it1, getAvatar()
                        )
                    }
                }
            }
        }

        // For admins, opens a bottom sheet offering camera or gallery. The sheet closes after
        // either choice launches its picker.
        more_options_chat_group_img.setOnClickListener {
            if ( imAdminOrOwner ) {
                val dialog = BottomSheetDialog(requireContext(), R.style.SheetDialog)
                dialog.setContentView(R.layout.camera_gallery_selector)
                val btnCamera = dialog.findViewById<ConstraintLayout>(R.id.layout_camera)
                val btnGallery = dialog.findViewById<ConstraintLayout>(R.id.layout_gallery)

                dialog.show()

                btnCamera?.setOnClickListener {
                    takeImage()
                    dialog.dismiss()
                }

                btnGallery?.setOnClickListener {
                    pickImageGallery()
                    dialog.dismiss()
                }
            }
        }

        // Titles become editable and the delete button appears only for admins or owners. The
        // memberships observer does the reverse for everyone else.
        if ( imAdminOrOwner ) {
            more_options_title.isEnabled = true
            more_options_subtitle.isEnabled = true
            button_delete_group.visibility = View.VISIBLE
            button_delete_group.setOnClickListener {

                // The loader is shown before confirmation, so the cancel button must hide it
                // again. On yes, the isDeleted observer hides it once the view model answers.
                requireView().my_loading_layout_more_options.visibility = View.VISIBLE

                val dialog = AlertDialog.Builder(requireContext()).create()
                dialog.setMessage(resources.getString(R.string.groups_delete_message))
                dialog.setCancelable(false)
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.common_yes), DialogInterface.OnClickListener { _dialog, _ ->
                    viewModel.groups_delete("" + groupVO?.id)
                    _dialog.dismiss()
                })
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.common_cancel), DialogInterface.OnClickListener { _dialog, _ ->
                    requireView().my_loading_layout_more_options.visibility = View.INVISIBLE
                    _dialog.dismiss()
                })
                dialog.show()
            }
        }

        // Writes every keystroke straight into groupVO.name, so the edit button sends what the
        // field shows. The description watcher below does the same.
        more_options_title.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                groupVO?.name = s.toString()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        more_options_subtitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                groupVO?.description = s.toString()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    /**
     * Creates an empty .png file in the app cache and returns a content URI for it, so the camera
     * app can write the photo there. The authority string must match a FileProvider declared for
     * the app, or getUriForFile throws IllegalArgumentException.
     */
    private fun getTmpFileUri(): Uri {
        val tmpFile = File.createTempFile("tmp_image_file", ".png", requireContext().cacheDir).apply {
            createNewFile()
            deleteOnExit()
        }

        return FileProvider.getUriForFile(requireActivity().applicationContext, "com.renrovio.evterel.provider", tmpFile)
    }

    /**
     * Opens AddMemberFragment with the chat room, group and current member list. When chatRoom or
     * groupVO is null, f stays null and that null is still passed to addFragment.
     */
    private fun addMember() {
        (activity as? MainActivity)?.let {
            var f : AddMemberFragment? = null
            chatRoom?.let {
                groupVO?.let { groupVO ->
                    f = AddMemberFragment.newInstance(it,groupVO, members)
                }
            }
            it.addFragment(f)
        }
    }

    // Select image from camera
    private fun takeImage() {
        // launchWhenStarted waits until the fragment is at least STARTED before creating the file
        // and launching the camera. The URI is stored first so the result callback can read the
        // photo back.
        lifecycleScope.launchWhenStarted {
            getTmpFileUri().let { uri ->
                latestTmpUri = uri
                takeImageResult.launch(uri)
            }
        }
    }

    /**
     * Activity result launchers have to be registered while the fragment is being created, and a
     * property initializer ensures that. On success the photo is shown from the URI and also
     * decoded in full into bitMapAvatar. On cancel nothing changes.
     */
    private val takeImageResult = registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
        if (isSuccess) {
            latestTmpUri?.let { uri ->
                more_options_chat_group_img.setImageURI(uri)
                val inputStream = activity?.contentResolver?.openInputStream(uri)
                val bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream?.close()
                bitMapAvatar = bitmap
            }
        }
    }
    // Select image from gallery
    private fun pickImageGallery() {
        selectImageFromGalleryResult.launch("image/*")
    }
    /**
     * A null URI means the picker was dismissed, and nothing happens. Glide decodes the image and
     * delivers the bitmap here, where it becomes both the preview and the pending avatar.
     */
    private val selectImageFromGalleryResult = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let {
            Glide.with(this).asBitmap().load(uri).into(object: CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    requireView().more_options_chat_group_img.setImageBitmap(resource)
                    bitMapAvatar = resource
                }
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        }
    }


    /**
     * Encodes the pending avatar as a JPEG data URI at quality 100. Base64.DEFAULT wraps its
     * output with line breaks, so the payload contains newlines. With no new image picked it
     * returns an empty string, so an edit that only changes the name sends "" as the avatar.
     */
    private fun getAvatar() : String {
        bitMapAvatar?.let {
            val baos = ByteArrayOutputStream()
            it.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val imageBytes: ByteArray = baos.toByteArray()
            val encodedImage: String = Base64.encodeToString(imageBytes, Base64.DEFAULT)
            return "data:image/jpeg;base64,$encodedImage"
        }
        return ""
    }

    /**
     * Runs after each memberships emission. setEvents comes first so the admin rules are applied
     * before the texts and list are filled.
     */
    private fun setView() {
        setEvents()

        requireView().groupdetail_chat_title_group.setText(chatRoom?.title)

        requireView().more_options_title.setText(groupVO?.name)
        requireView().more_options_subtitle.setText(groupVO?.description)
        // Example: with 12 members, both labels read 12 followed by the localized members word.
        requireView().more_options_chat_num_members_group.setText("${members.size} " + resources.getString(R.string.chat_members) )
        requireView().more_options_members_text.setText("${members.size} " + resources.getString(R.string.chat_members) )

        // The current avatar is fetched only when the chat room has a non-empty URL. Otherwise the
        // layout's default image stays.
        if (!chatRoom?.chat_room_avatar_url.isNullOrEmpty())
            Utils.getImageFromUrl(this, chatRoom?.chat_room_avatar_url, requireView().more_options_chat_group_img)

        loadMembers( members )
    }


    /**
     * Sorts a copy of the members by lowercase name, so ordering ignores case. It then installs a
     * new adapter whose listener handles taps on a member, on their add-contact action and on
     * their photo.
     */
    fun loadMembers(members: ArrayList<MemberVO>){
        adapter = context?.let {
            MembersAdapter(
                members.sortedBy { member: MemberVO ->
                    member.name.toLowerCase()
                },
                object: OnMemberSelectedListener {

                    override fun onMemberSelectedListener(member: MemberVO) {

                        val view : View = layoutInflater.inflate(R.layout.dialog_more_options, null)

                        // Tapping your own entry does nothing, because the dialog is built only
                        // when the stored user id differs from the member's id as text.
                        if ( AppPreferences(
                                requireContext()
                            ).userId != member.id.toString() ) {

                            val dialog = context?.let { AlertDialog.Builder(it).create() }
                            dialog?.setTitle(member.name)
                            dialog?.setButton(
                                DialogInterface.BUTTON_POSITIVE,
                                resources.getString(R.string.member_ok),
                                DialogInterface.OnClickListener { _dialog, _ ->
                                _dialog.dismiss()
                            })

                            dialog?.setView(view)
                            dialog?.show()

                            // Asks for a direct chat with the member. The chatRoomLiveData
                            // observer then either opens ChatFragment or, for an id of 0, shows
                            // the no-permission error.
                            view.sendMessageDialogButton.setOnClickListener {
                                requireView().my_loading_layout_more_options.visibility =
                                    View.VISIBLE
                                viewModel.new_chat_rooms("" + member.id)
                                dialog?.dismiss()

                            }

                            // Admins and owners get remove and role buttons for the tapped member.
                            if ( imAdminOrOwner ) {

                                view.deleteMemberDialogButton.setOnClickListener {
                                    viewModel.delete_member(
                                        "" + groupVO?.id,
                                        ""+member.id
                                    )
                                    dialog?.dismiss()

                                }

                                view.doAdminDialogButton.setOnClickListener {
                                    groupVO?.id?.let { id ->
                                        viewModel.add_admin(
                                            id,
                                            member.id
                                        )
                                    }
                                    dialog?.dismiss()

                                }

                                // An admin shows remove-admin instead of make-admin. Any other
                                // role, owner included, shows make-admin and hides remove-admin.
                                if (member.role == "admin") {
                                    view.doAdminDialogButton.visibility = View.GONE
                                    view.deleteAdminDialogButton.setOnClickListener {
                                        groupVO?.id?.let { id ->
                                            viewModel.delete_admin(
                                                id,
                                                member.id
                                            )
                                        }
                                        dialog?.dismiss()
                                    }
                                } else {
                                    view.deleteAdminDialogButton.visibility = View.GONE
                                }
                            } else {
                                // Plain members only see the send-message button.
                                view.deleteMemberDialogButton.visibility = View.GONE
                                view.doAdminDialogButton.visibility = View.GONE
                                view.deleteAdminDialogButton.visibility = View.GONE
                            }
                        }
                    }

                    override fun onAddContactListener(member: MemberVO) {
                        // Asks for confirmation first. The request's outcome is then reported in a
                        // second dialog, either success or an unknown error.
                        AlertDialog.Builder(requireContext())
                            .setMessage(
                                String.format(
                                    getString(R.string.dialog_not_your_contact),
                                    member.name
                                )
                            )
                            .setPositiveButton(
                                getString(R.string.contact_request_accepted)
                            ) { _dialog, _ ->
                                _dialog.dismiss()
                                viewModel.contact_request(member.id, object :MoreOptionsViewModel.ContactRequestListener{
                                    override fun onOk() {
                                        responseDialog(R.string.contacty_request_successful)
                                    }

                                    override fun onFailure() {
                                        responseDialog(R.string.error_unknown)
                                    }
                                })
                            }
                            .setNegativeButton(
                                getString(R.string.common_cancel)
                            ) { _dialog, _ ->
                                _dialog.dismiss()
                            }
                            .setCancelable(false)
                            .show()
                    }

                    // Builds a profile card popup for the member. Each optional text is hidden
                    // when it is null or empty, so the card only shows filled fields.
                    override fun onPhotoSelectedListener(member: MemberVO) {
                        val inflater = LayoutInflater.from(context)
                        val view = inflater.inflate(R.layout.popup_card_layout, null)
                        val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
                        val companyTextView = view.findViewById<TextView>(R.id.companyTextView)
                        val jobTitleTextView = view.findViewById<TextView>(R.id.jobTitleTextView)
                        val profKnowledgeTextView = view.findViewById<TextView>(R.id.profKnowledgeTextView)
                        val countryTextView = view.findViewById<TextView>(R.id.countryTextView)
                        val cityTextView = view.findViewById<TextView>(R.id.cityTextView)
                        val descriptionTextView = view.findViewById<TextView>(R.id.descriptionTextView)
                        val imageView = view.findViewById<ImageView>(R.id.imageView)
                        val recyclerView = view.findViewById<RecyclerView>(R.id.list_interests)
                        val sectorTextView = view.findViewById<TextView>(R.id.sectorTextView)

                        titleTextView.text = "${member.name}" + " " + "${member.surnames}"
                        companyTextView.text = member.company ?: ""
                        jobTitleTextView.text = member.job_title ?: ""
                        profKnowledgeTextView.text = member.professional_knowledge ?: ""
                        cityTextView.text = member.city ?: ""
                        countryTextView.text = member.country
                        descriptionTextView.text = member.public_status ?: ""
                        sectorTextView.text = member.sector ?: ""

                        companyTextView.visibility =
                            if (member.company.equals("") || member.company == null) View.GONE else View.VISIBLE
                        jobTitleTextView.visibility =
                            if (member.job_title.equals("") || member.job_title == null) View.GONE else View.VISIBLE
                        profKnowledgeTextView.visibility =
                            if (member.professional_knowledge.equals("") || member.professional_knowledge == null) View.GONE else View.VISIBLE
                        cityTextView.visibility =
                            if (member.city.equals("") || member.city == null) View.GONE else View.VISIBLE
                        countryTextView.visibility =
                            if (member.country.equals("") || member.country == null) View.GONE else View.VISIBLE
                        sectorTextView.visibility =
                            if (member.sector.equals("") || member.sector == null) View.GONE else View.VISIBLE
                        descriptionTextView.visibility =
                            if (member.public_status.equals("") || member.public_status == null) View.GONE else View.VISIBLE

                        // Looks up each of the member's interest ids in the catalog from
                        // Utils.getInterest. Ids with no match are skipped instead of failing.
                        val interest = Utils.getInterest(requireContext())
                        val myInterest = ArrayList<InterestVO>()
                        member.interests.forEach {
                            val i = interest.data.interests.firstOrNull { i -> i.id == it.toInt() }
                            i?.let { it1 -> myInterest.add( it1) }
                        }
                        recyclerView.adapter = InterestsCardAdapter(myInterest)

                        context?.let {
                            Utils.getImageFromUrlNonProfile(it, member.avatar_url, imageView)
                        }

                        val dialog = context?.let { AlertDialog.Builder(it).setView(view) }?.create()
                        // Setting the background on the dialog window's decor view gives the card
                        // the custom dialog shape.
                        dialog?.window?.decorView?.setBackgroundResource(R.drawable.dialog_style)
                        dialog?.show()
                    }

                    override fun onShareSelectedListener(name: String) {
                    }

                },it, arrayListOf(), isFromContacts = false, inGroup = true)
        }

        // If adapter is null because context was missing, this removes the list's adapter.
        requireView().more_options_members_recyclerview.adapter = adapter
    }

    /**
     * Must run before init uses viewModel. Each observer is bound to viewLifecycleOwner, so it
     * stops receiving updates once the view is destroyed.
     */
    override fun observeViewModel() {
        context?.let {
            // The view model gets a callback that shows the activity's no-connection dialog.
            viewModel = MoreOptionsViewModel(object : EvterelApplication.OnNoInternetListener {
                override fun showDialog() {
                    (activity as BasicActivity).noConnectionDialog()
                }
            }, it)
        }

        requireView().groupdetail_chat_title_group.setText(chatRoom?.title)

        requireView().more_options_chat_num_members_group.setText("${members.size} " + resources.getString(R.string.chat_members) )

        // True sets the main tab to HOME. False shows the no-connection dialog.
        viewModel.isDeleted.observe(viewLifecycleOwner, { isDeleted ->
            requireView().my_loading_layout_more_options.visibility = View.GONE
            if (isDeleted) {
                if (view != null && activity is MainActivity) (activity as MainActivity).mTabSelected =
                    MainActivity.TABBAR.HOME
            } else (activity as? MainActivity)?.noConnectionDialog()
        })

        viewModel.chatRoomLiveData.observe(viewLifecycleOwner, { chatRoom ->
            requireView().my_loading_layout_more_options.visibility = View.GONE
            if (chatRoom.id == 0) (activity as? MainActivity)?.showError(resources.getString(R.string.channels_noPermissionChannel))
            else (activity as? MainActivity)?.addFragment(ChatFragment.newInstance(chatRoom, null))
        })

        // An id of 0 signals a failed edit. Otherwise the returned group replaces groupVO, and its
        // name becomes the header title.
        viewModel.editGroup.observe(viewLifecycleOwner, { data ->
            requireView().my_loading_layout_more_options.visibility = View.GONE
            if (data.id == 0) (activity as? MainActivity)?.showError(resources.getString(R.string.some_error))
            else {
                groupVO = data
                requireView().groupdetail_chat_title_group.setText(groupVO?.name)
            }
        })

        // A successful modification reloads the memberships, which runs the memberships observer
        // and setView again.
        viewModel.isUserModified.observe(viewLifecycleOwner, { userModified ->
            if (userModified) viewModel.memberships(chatRoom?.id.toString()) else (activity as? MainActivity)?.noConnectionDialog()
        })

        // Resetting imAdminOrOwner before the scan lets a refresh take rights away. Example: if
        // the user is listed with role member, the flag stays false, and the title, subtitle,
        // delete and add-member controls are disabled or hidden before setView runs.
        viewModel.memberships.observe(viewLifecycleOwner, { memberships ->
            requireView().my_loading_layout_more_options.visibility = View.GONE

            members = memberships
            imAdminOrOwner = false
            memberships.forEach {
                if ( (it.role == "admin" || it.role == "owner") && (it.id.toString() == AppPreferences(requireContext()).userId))
                    imAdminOrOwner = true
            }

            if (!imAdminOrOwner){
                more_options_title.isEnabled = false
                more_options_subtitle.isEnabled = false
                button_delete_group.visibility = View.GONE
                addMemberButton.visibility = View.GONE
                addMemberText.visibility = View.GONE
            }
            setView()
        })
    }
}
