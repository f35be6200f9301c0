/*
 * Shows a privacy policy in a web view, picking one of two pages by the saved language, or asks
 * the host activity to show its no-connection dialog when the device is offline. The binding is
 * created in onCreateView and used in onViewCreated, which fixes their order.
 */
package com.renrovio.evterel.view.feature.profile.privacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.databinding.PrivacyTextFragmentBinding
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils

class PrivacyFragment : BasicFragment() {


    lateinit var binding: PrivacyTextFragmentBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.privacy_text_fragment,
            container, false
        )
        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (Utils.isNetworkConnected(requireContext())) {
            // Only the first entry of R.array.langs picks the first page; any other saved
            // language, including one not in the array, loads the second.
            if (AppPreferences(requireContext()).lang == resources.getStringArray(R.array.langs)[0]) {
            binding.webview.loadUrl("https://www.iubenda.com/privacy-policy/YOUR_PRIMARY_POLICY_ID/full-legal")
            } else {
                binding.webview.loadUrl("https://www.iubenda.com/privacy-policy/YOUR_SECONDARY_POLICY_ID/full-legal")
            }
        } else {
            // Outside MainActivity nothing is shown and the web view stays empty.
            if (activity is MainActivity) {
                (activity as MainActivity).noConnectionDialog(false)
            }
        }

    }

}
