/*
 * Shows the terms-and-conditions page in a WebView once the view exists, choosing the page from
 * the stored language preference. When offline it asks the host activity to show its no-connection
 * dialog instead.
 */
package com.renrovio.evterel.view.feature.profile.termsconditions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.databinding.TermsAndConditionsFragmentBinding
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils

class TermsAndConditionsFragment : BasicFragment() {

    lateinit var binding: TermsAndConditionsFragmentBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated with attachToRoot false because the fragment manager adds the returned root to
        // the container itself.
        binding = DataBindingUtil.inflate(
            inflater, R.layout.terms_and_conditions_fragment,
            container, false
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(Utils.isNetworkConnected(requireContext())) {
            val preferences= AppPreferences(requireContext())
            // Only the first entry of the langs array selects the first page. Any other stored
            // language, including one not in the array, gets the other page.
            if(preferences.lang == resources.getStringArray(R.array.langs)[0]){
                binding.webview.loadUrl("https://www.iubenda.com/terms-and-conditions/46441094")
            }
            else{
                binding.webview.loadUrl("https://www.iubenda.com/condiciones-de-uso/20187250")
            }

        }else{
            if(activity is MainActivity) (activity as MainActivity).noConnectionDialog(false)
        }
    }
}
