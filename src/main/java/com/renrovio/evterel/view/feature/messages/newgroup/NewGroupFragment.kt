/*
 * Builds a new chat group from a member list handed in through the fragment arguments. The lists
 * are read in onAttach and shown in a RecyclerView. The user may pick an avatar from the camera or
 * the gallery, which is kept as a Bitmap. Pressing the next button sends the name, the
 * description, the avatar as a Base64 data URI and the members' emails to NewGroupViewModel.
 * isAddMember then reports the result, and when the fragment detaches without a create press,
 * MessagesFragment is put back with the same members.
 */
package com.renrovio.evterel.view.feature.messages.newgroup

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.models.AppUserVO
import com.renrovio.evterel.models.MemberVO
import com.renrovio.evterel.view.commons.OnMemberSelectedListener
import com.renrovio.evterel.view.commons.adapters.MembersAdapter
import com.renrovio.evterel.view.feature.messages.MessagesFragment
import de.hdodenhof.circleimageview.CircleImageView
import java.io.ByteArrayOutputStream
import java.io.File

class NewGroupFragment : BasicFragment() {
    private lateinit var viewModel: NewGroupViewModel
    /**
     * Both lists are replaced in onAttach from the arguments; members feeds the adapter and the
     * emails sent on create.
     */
    var appsMember: ArrayList<AppUserVO> = ArrayList()
    var members: ArrayList<MemberVO> = ArrayList()
    /**
     * Decides in onDetach whether MessagesFragment is shown again; it turns true on the button
     * press, whatever the server answers.
     */
    var isCreated = false
    var adapter: MembersAdapter? = null

    companion object {
        /**
         * The two lists go in as Serializable under the keys that onAttach reads back.
         */
        fun newInstance(appsMember: ArrayList<AppUserVO>, members: ArrayList<MemberVO>): NewGroupFragment {
            val fragment = NewGroupFragment()
            val args = Bundle()
            args.putSerializable("appsMember", appsMember)
            args.putSerializable("members", members)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the stored value is not an ArrayList, the cast yields null and the !! throws.
        arguments?.getSerializable("appsMember")?.let {
            appsMember = (it as? ArrayList<AppUserVO>)!!
        }
        arguments?.getSerializable("members")?.let {
            members = (it as? ArrayList<MemberVO>)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.new_group_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun init() {
        printMembers()
        setEvents()

    }

    private fun setEvents() {
        // Tapping the avatar opens a bottom sheet, and each of its two choices dismisses it after
        // starting its picker.
        requireView().findViewById<CircleImageView>(R.id.item_chat_room_img_chat).setOnClickListener {
            val dialog = BottomSheetDialog(requireContext(), R.style.SheetDialog)
            dialog.setContentView(R.layout.camera_gallery_selector)

            val layout_camera = dialog.findViewById<ConstraintLayout>(R.id.layout_camera)
            val layout_gallery = dialog.findViewById<ConstraintLayout>(R.id.layout_gallery)
            dialog.show()

            layout_camera?.setOnClickListener {
                takeImage()
                dialog.dismiss()
            }
            layout_gallery?.setOnClickListener {
                pickImageGallery()
                dialog.dismiss()
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.new_group_nextbtn).setOnClickListener {
            val membersEmail = ArrayList<String>()
            // Only emails are sent, so three members give a list of three address strings in the
            // same order.
            members.forEach{ membersEmail.add(it.email) }

            // The observer in observeViewModel hides this again on either result.
            requireView().findViewById<View>(R.id.my_loading_layout_new_group).isVisible = true
            // viewModel is assigned in observeViewModel, which must have run before this press.
            viewModel.new_group(
                requireView().findViewById<EditText>(R.id.new_group_txt_name).text.toString(),
                requireView().findViewById<EditText>(R.id.new_group_txt_description).text.toString(),
                getAvatar(),
                membersEmail
            )
            isCreated = true
        }
    }

    /**
     * TakePicture reports only success or failure, so the target uri is kept here for the result
     * callback.
     */
    private var latestTmpUri: Uri? = null

    private fun takeImage() {
        // Runs the launch only once the lifecycle is at least STARTED.
        lifecycleScope.launchWhenStarted {
            getTmpFileUri().let { uri ->
                latestTmpUri = uri
                takeImageResult.launch(uri)
            }
        }
    }

    /**
     * Registered as a property initializer, so it happens at construction, as AndroidX requires
     * registration before the fragment is created.
     */
    private val takeImageResult: ActivityResultLauncher<Uri> =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
            if (isSuccess) {
                latestTmpUri?.let { uri ->
                    requireView().findViewById<CircleImageView>(R.id.item_chat_room_img_chat).setImageURI(uri)
                    // Reads back the file the camera wrote to, rather than the image view.
                    bitMapAvatar = activity?.contentResolver?.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                }
            }
        }

    private fun getTmpFileUri(): Uri {
        // createTempFile puts the file in the cache dir, with a random part between the prefix and
        // the .png suffix.
        val tmpFile = File.createTempFile("tmp_image_file", ".png", requireContext().cacheDir).apply {
            createNewFile()
            deleteOnExit()
        }

        // The authority string has to match a FileProvider declared in the manifest, or
        // getUriForFile throws.
        return FileProvider.getUriForFile(requireActivity().getApplicationContext(),"com.renrovio.evterel.provider", tmpFile)
    }

    /**
     * GetContent gives a null uri when the user backs out, and then nothing changes.
     */
    private val selectImageFromGalleryResult: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            uri?.let {
                requireView().findViewById<CircleImageView>(R.id.item_chat_room_img_chat).setImageURI(uri)
                val stream = activity?.contentResolver?.openInputStream(
                    uri
                )
                bitMapAvatar =  stream?.use { BitmapFactory.decodeStream(it) }
            }
        }

    private fun pickImageGallery() {
        selectImageFromGalleryResult.launch("image/*")
    }

    /**
     * Set by either picker, and the last pick wins; it is read only by getAvatar when the button
     * is pressed.
     */
    var bitMapAvatar: Bitmap? = null

    private fun getAvatar(): String {
        bitMapAvatar?.let {
            val baos = ByteArrayOutputStream()
            // Encodes as JPEG at quality 100; Base64.DEFAULT also breaks the output into lines,
            // and every 3 bytes become 4 characters.
            it.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val imageBytes: ByteArray = baos.toByteArray()
            val base64String = Base64.encodeToString(imageBytes, Base64.DEFAULT)
            // Complete the Base64Image String
            return "data:image/jpeg;base64,$base64String"
        } ?: kotlin.run {
            // With no picture chosen, an empty string is sent as the avatar.
            return ""
        }
    }

    private fun printMembers() {
        // adapter stays null when the fragment has no context; the listener callbacks do nothing
        // here.
        adapter = context?.let {
            MembersAdapter(
                members,
                object : OnMemberSelectedListener {
                    override fun onAddContactListener(member: MemberVO) {
                    }

                    override fun onMemberSelectedListener(member: MemberVO) {
                    }

                    override fun onPhotoSelectedListener(member: MemberVO) {}

                    override fun onShareSelectedListener(name: String) {
                    }
                },
                it,
                arrayListOf(),
                false,
                false
            )
        }
        // Runs even when adapter is null, which leaves the list empty.
        requireView().findViewById<RecyclerView>(R.id.members_contacts_recyclerview).adapter = adapter
    }

    override fun observeViewModel() {
        context?.let {
            // Built only when a context is present; the no-internet callback casts the activity to
            // BasicActivity.
            viewModel = NewGroupViewModel(object : EvterelApplication.OnNoInternetListener {
                override fun showDialog() {
                    (activity as BasicActivity).noConnectionDialog()
                }
            }, it)
        }
        // Any result hides the loading layout; true sets the home tab and false shows the
        // no-connection dialog.
        viewModel.isAddMember.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<View>(R.id.my_loading_layout_new_group).isVisible = false
            if(it){
                (activity as? MainActivity)?.mTabSelected = MainActivity.TABBAR.HOME
            }else{
                (activity as? MainActivity)?.noConnectionDialog()
            }
        })
    }

    override fun onDetach() {
        super.onDetach()
        // Closing without pressing create opens MessagesFragment again with the current members.
        if(!isCreated){
            (activity as? MainActivity)?.addFragment(MessagesFragment.newInstance(members), false)
        }
    }

}
