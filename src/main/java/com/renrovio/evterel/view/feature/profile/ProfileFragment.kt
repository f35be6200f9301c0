/*
 * Shows the signed-in user's profile screen: avatar, name, status, optional detail fields, the
 * interests list, app and OS version lines, and a font-size slider saved in AppPreferences.
 * observeViewModel builds the ProfileViewModel and subscribes to its appUser, interests and
 * userDeleted streams, and init then asks it for the profile, so the view model must exist before
 * init runs. When appUser emits, the profile is stored and bound to the views. When interests
 * emit, the profile's interest ids are matched against the catalogue and shown in a card list. The
 * buttons open sub-screens through MainActivity, or ask for confirmation before logout or account
 * deletion.
 */
package com.renrovio.evterel.view.feature.profile

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.pm.PackageInfoCompat
import androidx.databinding.DataBindingUtil
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.databinding.ProfileFragmentBinding
import com.renrovio.evterel.models.AppUserVO
import com.renrovio.evterel.models.InterestVO
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.view.feature.messages.InterestsCardAdapter
import com.renrovio.evterel.view.feature.profile.editprofile.EditProfileFragment
import com.renrovio.evterel.view.feature.profile.language.LanguageActivity
import com.renrovio.evterel.view.feature.profile.notificationssounds.NotificationsSoundsFragment
import com.renrovio.evterel.view.feature.profile.privacy.PrivacyFragment
import com.renrovio.evterel.view.feature.profile.stadistics.StadisticsFragment
import com.renrovio.evterel.view.feature.profile.termsconditions.TermsAndConditionsFragment

class ProfileFragment : BasicFragment() {

    private lateinit var binding: ProfileFragmentBinding
    private lateinit var viewModel: ProfileViewModel
    /**
     * Null until appUser first emits, so the edit button does nothing before the profile has
     * loaded.
     */
    var profile: AppUserVO? = null
    /**
     * Collects the catalogue entries that match the user's interest ids, and the card adapter
     * reads from it; init clears it on each screen setup.
     */
    private val interestsToPrint = ArrayList<InterestVO>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.profile_fragment, container, false)
        return binding.root
    }

    override fun init() {
        // Clearing first stops a second init on the same instance from showing entries twice.
        interestsToPrint.clear()
        getProfile()
        setEvents()
        setInfoDevice()
        setSlider()
    }

    // Función para obtener la información del paquete de la aplicación
    fun getPackageInfo(context: Context): PackageInfo {
        // API 33 and above take a PackageInfoFlags object, while older releases only have the
        // deprecated int overload; flag 0 asks for no extra data in both cases.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0)
        }
    }


    private fun setInfoDevice() {
        val context = requireContext()

        val info = getPackageInfo(context)
        binding.run {
            versionApp.text = getString(R.string.text_version, info.versionName)
            // getLongVersionCode returns one long that works on every API level, instead of the
            // deprecated int versionCode.
            buildVersionApp.text =
                getString(R.string.build, PackageInfoCompat.getLongVersionCode(info).toString())
            androidSO.text = getString(R.string.version_android, Build.VERSION.RELEASE)
        }
    }

    fun setSlider() {
        // Starts the slider at the saved font size, so the stored value has to fall inside the
        // slider's range in the layout.
        requireView().findViewById<Slider>(R.id.slider).value =
            AppPreferences(requireContext()).fontSize.toFloat()
        requireView().findViewById<TextView>(R.id.font_title).text =
            getString(
                R.string.profile_fontsize,
                requireView().findViewById<Slider>(R.id.slider).value.toInt()
            )

        requireView().findViewById<Slider>(R.id.slider).addOnChangeListener { slider, value, fromUser ->

            if (fromUser) {
                AppPreferences(requireContext()).fontSize = value.toInt()

                requireView().findViewById<TextView>(R.id.font_title).text =
                    getString(
                        R.string.profile_fontsize,
                        slider.value.toInt()
                    )
            }

        }
    }

    fun setEvents() {
        binding.profileBtnEdit.setOnClickListener {
            // EditProfileFragment is given the loaded profile; the cast is safe-checked, so
            // nothing opens in a host other than MainActivity.
            profile?.let { (activity as? MainActivity)?.addFragment(EditProfileFragment.newInstance (it)) }
        }

        binding.btnLanguage.setOnClickListener {
            context?.let { ctx ->
                LanguageActivity.open(ctx)
            }
        }

        binding.btnProfilePrivaticy.setOnClickListener{
            (activity as? MainActivity)?.addFragment(PrivacyFragment())
        }

        binding.btnTerms.setOnClickListener{
            (activity as? MainActivity)?.addFragment(TermsAndConditionsFragment())
        }

        binding.btnAnalytics.setOnClickListener{
            (activity as? MainActivity)?.addFragment(StadisticsFragment())
        }

        binding.btnProfileNotifications.setOnClickListener{
            (activity as? MainActivity)?.addFragment(NotificationsSoundsFragment())
        }

        binding.btnProfileLogout.setOnClickListener {
            // Logout happens only after the user confirms; cancel just closes the dialog.
            AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.profile_logout_areYouSure))
                .setPositiveButton(getString(R.string.member_ok)) { b, _ ->
                    logout()

                }.setNegativeButton(R.string.common_cancel) { dialog, _ ->
                    dialog.dismiss()
                }.show()

        }

        binding.btnProfileDeleteuser.setOnClickListener {
            // The positive button only sends the request; the userDeleted observer then logs out
            // on success or shows an error.
            AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.profile_delete_areYouSure))
                .setPositiveButton(getString(R.string.member_ok)) { b, _ ->
                    deleteUser()

                }.setNegativeButton(R.string.common_cancel) { dialog, _ ->
                    dialog.dismiss()
                }.show()

        }
    }

    fun getProfile() {
        // Uses the lateinit viewModel, which throws if observeViewModel has not assigned it yet.
        viewModel.get_profile()
    }

    fun deleteUser(){
        viewModel.deleteUser()
    }

    private fun printMyInterests(){

        AppPreferences(requireContext()).lang

         binding.apply {

        // A new adapter is built on each call, so the list always shows the current contents of
        // interestsToPrint.
        val adapter = InterestsCardAdapter(interestsToPrint)

        binding.recyclerViewProfileInterests.adapter = adapter
     }
   }



    override fun observeViewModel() {
        // The view model needs a Context and is only created while the fragment is attached;
        // otherwise the lateinit stays unset and the observe calls below throw.
        context?.let {
            viewModel = ProfileViewModel(
                object : EvterelApplication.OnNoInternetListener {
                    // When the view model reports no connection, the host activity, cast to
                    // BasicActivity, shows its no-connection dialog.
                    override fun showDialog() {
                        (activity as BasicActivity).noConnectionDialog()
                    }

                }, it
            )
        }


        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed while
        // the fragment may live on.
        viewModel.appUser.observe(viewLifecycleOwner) {
            profile = it
            setView()
        }

        viewModel.interests.observe(viewLifecycleOwner) {

            // Each profile interest id is turned into an Int and matched to the catalogue entry
            // with the same id; for example ids "3" and "7" add entries 3 and 7 in profile order,
            // and ids with no match are skipped.
            profile?.interests?.forEach { id ->
                viewModel.interests.value?.data?.interests?.find { s -> s.id == id.toInt() }?.let {
                    interestsToPrint.add(it)
                }
            }

            printMyInterests()
        }

        viewModel.userDeleted.observe(viewLifecycleOwner){
            if (it){
                logout()
            }else{
                (activity as? MainActivity)?.showError(
                    resources.getString(R.string.some_error)
                )
            }
        }


    }

    private fun setView() {
        Utils.getImageFromUrl(this, profile?.avatar_url, binding.profileAvatar)

        // With name "Ana" and surnames "Ruiz" the label reads "Ana Ruiz"; if surnames are null or
        // empty it shows the name alone.
        if (profile?.surnames.isNullOrEmpty()) {
            binding.profileName.text = profile?.name
        } else {
            binding.profileName.text =
                String.format("%s %s", profile?.name, profile?.surnames)
        }

        // An empty status leaves whatever text the description view already holds.
        if (!profile?.public_status.isNullOrEmpty()) {
            binding.profileDescription.text = profile?.public_status
        }

        // The six optional fields are looked up by view id and each is shown or hidden on its own
        // through fillEditText.
        profile?.let {

            fillEditText(
                it.country, requireView().findViewById(R.id.profile_country_edit),
                requireView().findViewById(R.id.profile_country_layout)
            )

            fillEditText(
                it.city, requireView().findViewById(R.id.profile_city_edit),
                requireView().findViewById(R.id.profile_city_layout)
            )

            fillEditText(
                it.sector, requireView().findViewById(R.id.profile_sector_edit),
                requireView().findViewById(R.id.profile_sector_layout)
            )

            fillEditText(
                it.company, requireView().findViewById(R.id.profile_company_edit),
                requireView().findViewById(R.id.profile_company_layout)
            )

            fillEditText(
                it.job_title, requireView().findViewById(R.id.profile_prof_qualification_edit),
                requireView().findViewById(R.id.profile_prof_qualification_layout)
            )

            fillEditText(
                it.professional_knowledge, requireView().findViewById(R.id.profile_professional_knowledge_edit),
                requireView().findViewById(R.id.profile_professional_knowledge_layout)
            )


        }

    }

    private fun fillEditText(value: String?, editText: TextInputEditText, editLayout: TextInputLayout) {
        // A null or empty value hides the field.
        if (!value.isNullOrEmpty()) {
            editLayout.visibility = View.VISIBLE
            editText.setText(value, TextView.BufferType.EDITABLE)
        } else {
            editLayout.visibility = View.GONE
        }
    }

}
