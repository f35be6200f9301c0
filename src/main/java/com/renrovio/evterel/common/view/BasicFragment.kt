/*
 * Base fragment that inflates a default layout and, once the view exists, calls the
 * observeViewModel and init hooks in that order. It shares a loading toggle, a simple message
 * dialog and a logout flow. Logout clears the user session, the stored preferences and the
 * Firebase messaging token, resets the language, then restarts at WelcomeActivity and finishes the
 * host activity.
 */
package com.renrovio.evterel.common.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.firebase.messaging.FirebaseMessaging
import com.renrovio.evterel.R
import com.renrovio.evterel.common.domain.UserCase
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.view.feature.welcome.WelcomeActivity
import java.util.Locale

open class BasicFragment : Fragment() {

    /**
     * Holds a literal "$1", not a Kotlin template, because a template name cannot start with a
     * digit.
     */
    var openChatURL = "chat_plugin/chat_rooms/$1/open"


    companion object {
        fun newInstance() = BasicFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.basic_fragment, container, false)
    }


    /**
     * observeViewModel runs before init, so subclasses can register observers before init starts
     * any work.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        init()
    }

    open fun init(){}
    open fun observeViewModel() {}

    open fun setLoading(visibility: Int) {
        // view!! throws if this is called before onCreateView or after the view is destroyed.
        view!!.findViewById<View>(R.id.my_loading_layout).visibility = visibility
    }

    /**
     * Needs a BasicActivity host, because the cast to it on the language line throws otherwise.
     */
    fun logout() {
        // The Firebase token is read here, before AppPreferences.logout is called on the next
        // line.
        UserCase(requireContext()).logout(AppPreferences(requireContext()).tokenFirebase)
        AppPreferences(requireContext()).logout()
        FirebaseMessaging.getInstance().deleteToken()
        // Example: if langs were ["es","en"] and the device used "fr", the language would be set
        // to "es"; with "en" it would stay "en".
        var code = resources.getStringArray(R.array.langs)
        // Fall back to the first supported language if the device language isn't supported
        (requireActivity() as BasicActivity).updateLang(if(!code.contains(Locale.getDefault().language)) code[0] else Locale.getDefault().language)
        val intent = Intent(context, WelcomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        // Finishing the host activity stops it from staying in the back stack under
        // WelcomeActivity.
        requireActivity().finish()
    }

    fun responseDialog(stringRes : Int){
        AlertDialog.Builder(requireContext())
            .setMessage(getString(stringRes))
            .setPositiveButton(R.string.member_ok) { di, i ->
                di.dismiss()
            }.setCancelable(true).show()
    }

}
