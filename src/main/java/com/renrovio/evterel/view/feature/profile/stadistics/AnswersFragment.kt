/*
 * Lists the replied messages from the analytics kept in AppPreferences, with a back button that
 * returns through MainActivity. onViewCreated relies on the binding that onCreateView sets.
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
import com.renrovio.evterel.databinding.AnswersFragmentBinding
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.view.commons.adapters.AnswerAdapter

class AnswersFragment :
    BasicFragment() {

    private lateinit var binding: AnswersFragmentBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.answers_fragment, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Back navigation only happens when the host is MainActivity; anywhere else the tap does
        // nothing.
        binding.back.setOnClickListener {
            if (activity is MainActivity) {
                (activity as MainActivity).goBackFragment()
            }
        }

        // If analytics, its inner analytics or replied_messages is null, no adapter is set and the
        // list stays empty; otherwise AnswerAdapter receives the context and the replied messages.
        AppPreferences(requireContext()).analytics?.analytics?.replied_messages?.let { repliedMessages ->
            binding.listMessages.adapter = AnswerAdapter(
                requireContext(),
                repliedMessages.messages
            )
        }

    }


}
