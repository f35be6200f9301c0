/*
 * Edits the signed-in user's profile. The fragment receives an AppUserVO through its arguments and
 * copies its fields into the form. The avatar can be replaced from the camera or the gallery. Both
 * sources are decoded by Glide into a Bitmap that is kept until save. The save button writes the
 * form back into the same profile object, encodes the avatar as a JPEG data URI and hands the
 * result to EditProfileViewModel. The appUser observer then either shows an error or swaps back to
 * ProfileFragment. Interest chips edit profile.interests in place through onClick.
 */
package com.renrovio.evterel.view.feature.profile.editprofile

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.models.AppUserVO
import com.renrovio.evterel.models.InterestVO
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.view.feature.profile.ProfileFragment
import com.renrovio.evterel.view.feature.register.InterestClickListener
import com.renrovio.evterel.view.feature.register.adapter.InterestsHeaderAdapter
import de.hdodenhof.circleimageview.CircleImageView
import java.io.ByteArrayOutputStream
import java.io.File

class EditProfileFragment : BasicFragment(),  InterestClickListener{

    /**
     * Starts as an empty AppUserVO and is replaced in onAttach when the arguments carry one. The
     * save handler and onClick mutate this same instance rather than a copy.
     */
    var profile: AppUserVO = AppUserVO()
    private lateinit var viewModel: EditProfileViewModel
    /**
     * Holds the last picked or captured image; it stays null until one arrives, and getAvatar then
     * yields an empty string.
     */
    var bitMapAvatar: Bitmap? = null
    /**
     * TakePicture only reports a boolean, so the output URI is remembered here between launch and
     * callback.
     */
    private var latestTmpUri: Uri? = null
    var interests: List<InterestVO>? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.profile_edit_fragment, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // get profile
        val argument = arguments
        // The key must match the one written in newInstance. A value under that key that is not an
        // AppUserVO makes the safe cast yield null, and the !! then throws.
        argument?.let {
            val currentProfile = it.getSerializable("profileUser")
            currentProfile?.let {
                profile = (it as? AppUserVO)!!
            }
        }
        // get interests
        interests = Utils.getInterest(requireContext()).data.interests
    }

    /**
     * Fields are filled before listeners are attached, and interests are marked active from the
     * profile that onAttach already loaded.
     */
    override fun init() {
        setInitValues()
        setEvents()
        getInterests()
    }

    private fun setInitValues() {
        requireView().findViewById<EditText>(R.id.profile_name_edit).setText(
            profile.name,
            TextView.BufferType.EDITABLE
        )
        requireView().findViewById<EditText>(R.id.profile_surname_edit).setText(
            profile.surnames,
            TextView.BufferType.EDITABLE
        )
        requireView().findViewById<EditText>(R.id.profile_description_edit).setText(
            profile.public_status,
            TextView.BufferType.EDITABLE
        )
        requireView().findViewById<TextInputEditText>(R.id.profile_country_edit).setText(
            profile.country,
            TextView.BufferType.EDITABLE
        )
        requireView().findViewById<TextInputEditText>(R.id.profile_city_edit).setText(
            profile.city,
            TextView.BufferType.EDITABLE
        )
        requireView().findViewById<TextInputEditText>(R.id.profile_sector_edit).setText(
            profile.sector,
            TextView.BufferType.EDITABLE
        )
        requireView().findViewById<TextInputEditText>(R.id.profile_company_edit).setText(
            profile.company,
            TextView.BufferType.EDITABLE
        )
        requireView().findViewById<TextInputEditText>(R.id.profile_prof_qualification_edit).setText(
            profile.job_title,
            TextView.BufferType.EDITABLE
        )
        requireView().findViewById<TextInputEditText>(R.id.profile_professional_knowledge_edit)
            .setText(
                profile.professional_knowledge,
                TextView.BufferType.EDITABLE
            )
        Utils.getImageFromUrl(
            this@EditProfileFragment,
            profile.avatar_url,
            requireView().findViewById<CircleImageView>(R.id.profile_avatar_edit)
        )

    }

    private fun setEvents() {
        requireView().findViewById<CircleImageView>(R.id.profile_avatar_edit).setOnClickListener {
            // Dialog findViewById can return null, hence the safe calls. Each option starts its
            // picker first and then dismisses the sheet.
            val dialog = BottomSheetDialog(requireContext(), R.style.SheetDialog)
            dialog.setContentView(R.layout.camera_gallery_selector)
            val camera = dialog.findViewById<ConstraintLayout>(R.id.layout_camera)
            val gallery = dialog.findViewById<ConstraintLayout>(R.id.layout_gallery)
            dialog.show()
            camera?.setOnClickListener {
                takeImage()
                dialog.dismiss()
            }
            gallery?.setOnClickListener {
                pickImageGallery()
                dialog.dismiss()
            }
        }
        // Copies every form field into profile and shows the loading overlay, which the appUser
        // observer hides again when the view model answers.
        requireView().findViewById<TextView>(R.id.profile_btn_edit_save).setOnClickListener {
            // set all values
            profile.name =
                requireView().findViewById<EditText>(R.id.profile_name_edit).text.toString()
            profile.surnames =
                requireView().findViewById<EditText>(R.id.profile_surname_edit).text.toString()
            profile.public_status =
                requireView().findViewById<EditText>(R.id.profile_description_edit).text.toString()
            profile.country =
                requireView().findViewById<TextInputEditText>(R.id.profile_country_edit).text.toString()
            profile.sector =
                requireView().findViewById<TextInputEditText>(R.id.profile_sector_edit).text.toString()
            profile.city =
                requireView().findViewById<TextInputEditText>(R.id.profile_city_edit).text.toString()
            profile.company =
                requireView().findViewById<TextInputEditText>(R.id.profile_company_edit).text.toString()
            profile.job_title =
                requireView().findViewById<TextInputEditText>(R.id.profile_prof_qualification_edit).text.toString()
            profile.professional_knowledge =
                requireView().findViewById<TextInputEditText>(R.id.profile_professional_knowledge_edit).text.toString()
            // loading
            requireView().findViewById<View>(R.id.my_loading_layout_profile_edit).visibility =
                View.VISIBLE
            // The field is overwritten on every save. If no new image was chosen in this session,
            // the value sent is "" rather than the previous URL.
            profile.avatar_url = getAvatar()
            viewModel.edit_profile(profile)
        }

    }

    private fun takeImage() {
        // launchWhenStarted suspends the block until the fragment is at least STARTED, so the
        // camera is never launched from a stopped fragment.
        lifecycleScope.launchWhenStarted {
            getTmpFileUri().let { uri ->
                latestTmpUri = uri
                takeImageResult.launch(uri)
            }
        }
    }

    private fun getTmpFileUri(): Uri {
        // createTempFile already creates the file, so createNewFile here returns false without
        // effect. deleteOnExit marks the file for removal when the VM exits.
        val tmpFile =
            File.createTempFile("tmp_image_file", ".png", requireContext().cacheDir).apply {
                createNewFile()
                deleteOnExit()
            }

        // The authority string must equal the one declared for the FileProvider in the manifest,
        // or getUriForFile throws.
        return FileProvider.getUriForFile(
            requireActivity().applicationContext,
            "com.renrovio.evterel.provider",
            tmpFile
        )
    }

    /**
     * Registered in a property initializer so that registration happens during construction,
     * before the fragment reaches CREATED as the Activity Result API requires. On success, Glide
     * decodes the photo at latestTmpUri into a Bitmap.
     */
    private val takeImageResult: ActivityResultLauncher<Uri> =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
            if (isSuccess) {
                latestTmpUri?.let { uri ->
                    Glide.with(this).asBitmap().load(uri).into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            requireView().findViewById<CircleImageView>(R.id.profile_avatar_edit)
                                .setImageBitmap(resource)
                            bitMapAvatar = resource
                        }

                        // Nothing is released here; the decoded bitmap stays referenced by
                        // bitMapAvatar.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
                }
            }
        }

    private fun pickImageGallery() {
        selectImageFromGalleryResult.launch("image/*")
    }

    private val selectImageFromGalleryResult: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->

            uri?.let {
                Glide.with(this).asBitmap().load(it).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        requireView().findViewById<CircleImageView>(R.id.profile_avatar_edit)
                            .setImageBitmap(resource)
                        bitMapAvatar = resource
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
            }
        }

    /**
     * Compresses at JPEG quality 100 and prefixes the data URI header, for example
     * "data:image/jpeg;base64,/9j/...". Base64.DEFAULT inserts line breaks into long outputs.
     */
    private fun getAvatar() : String {
        val avatar = bitMapAvatar
        avatar?.let {
            val baos = ByteArrayOutputStream()
            it.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
            val contentType= "data:image/jpeg;base64,"
            return "$contentType$encodedImage"
        }
        return ""
    }

    /**
     * Distinct interest_type values in first-seen order. For example, types [A, B, A] produce [A,
     * B], one header per type for the adapter.
     */
    var interestTypeUniqueHeader : ArrayList<String> = arrayListOf()

    /**
     * The header list is rebuilt from scratch, so repeated calls do not accumulate duplicates.
     */
    private fun getInterests() {

        // set headers
        interestTypeUniqueHeader = arrayListOf()
        interests?.forEach {
            if(!interestTypeUniqueHeader.contains(it.interest_type))
                interestTypeUniqueHeader.add(it.interest_type)
        }

        // set active interests
        profile.interests.forEach {interest ->
            interests?.find {
                // Each profile interest id is matched against InterestVO.id. Ids with no matching
                // entry are skipped silently.
                it.id == interest.toInt()
            }?.apply {
                this.isActive = true
            }
        }
        // set data
        printInterests()
    }

    private fun printInterests(){
        // When interests is null, no adapter is built and the RecyclerView is given null. The
        // language falls back to "en" when the stored preference is empty.
        val adapter = interests?.let { interests ->
            InterestsHeaderAdapter(interestTypeUniqueHeader, interests, requireContext(), this, AppPreferences(requireContext()).lang.ifEmpty { "en" })
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewInterestEditProfile).adapter = adapter
    }

    /**
     * Toggles membership of the clicked interest id. With interests [3, 5], a click on 5 leaves
     * [3], and a click on 7 then gives [3, 7]. Only the list is changed; isActive flags are left
     * as they are.
     */
    override fun onClick(data: Int, position: Int) {
        if(profile.interests.contains(data)){
            // remove
            profile.interests.remove(data)
        }else {
            // add
            profile.interests.add(data)
        }
    }

    override fun observeViewModel() {
        context?.let {
            // The view model is only created when a context is attached. Its no-internet callback
            // casts the host activity to BasicActivity.
            viewModel = EditProfileViewModel(object : EvterelApplication.OnNoInternetListener {
                override fun showDialog() {
                    (activity as BasicActivity).noConnectionDialog()
                }

            }, it)
        }
        // An id of 0 on the returned user is treated as failure. Any other id pops this screen and
        // then adds a fresh ProfileFragment.
        viewModel.appUser.observe(viewLifecycleOwner, Observer {
            // hide loading
            requireView().findViewById<View>(R.id.my_loading_layout_profile_edit).visibility = View.GONE
            // valida respuesta
            if (it.id==0){
                (activity as? MainActivity)?.showError(getString(R.string.some_error))
                // show error
            } else {
                // close edit profile screen
                (activity as? MainActivity)?.goBackFragment()
                // show profile information
                (activity as? MainActivity)?.addFragment(ProfileFragment(), false)
            }
        })
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment EditProfileFragment.
         */
        fun newInstance(profileUser: AppUserVO) =
            EditProfileFragment().apply {
                // Stores the profile as Serializable under the key that onAttach reads back.
                arguments = Bundle().apply {
                    putSerializable("profileUser", profileUser)
                }
            }
    }
}
