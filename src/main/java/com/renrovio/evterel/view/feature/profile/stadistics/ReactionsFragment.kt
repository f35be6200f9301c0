/*
 * Lists the messages that received reactions, read from the stored analytics, with a back button
 * handled by MainActivity. onCreateView must run first, since onViewCreated uses the binding it
 * sets.
 */
package com.renrovio.evterel.view.feature.profile.stadistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.databinding.ReactionsFragmentBinding
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.view.commons.adapters.ReactionsAdapter

class ReactionsFragment:
    BasicFragment() {

    private lateinit var binding: ReactionsFragmentBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.reactions_fragment, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // The tap is ignored unless the host is MainActivity, which performs the actual back
        // navigation.
        binding.back.setOnClickListener {
            if (activity is MainActivity) {
                (activity as MainActivity).goBackFragment()
            }
        }

        // Any null step in this chain leaves listReactedMessages without an adapter, so nothing is
        // drawn; only a present messages_reactions hands its messages to ReactionsAdapter.
        AppPreferences(requireContext()).analytics?.analytics?.messages_reactions?.let { messagesReactions ->
            binding.listReactedMessages.adapter = ReactionsAdapter(
                requireContext(),
                messagesReactions.messages
            )
        }

    }

}
