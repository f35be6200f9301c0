/*
 * Shows stored message statistics as three counts and opens the answers or reactions list on
 * request. onViewCreated reads the analytics from AppPreferences once to fill the labels, while
 * each button reads them again at tap time to choose between a dialog and navigation. Opening
 * AnswersFragment or ReactionsFragment and going back all go through MainActivity, so outside it
 * those taps do nothing.
 */
package com.renrovio.evterel.view.feature.profile.stadistics

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.databinding.StadisticsFragmentBinding
import com.renrovio.evterel.utils.AppPreferences

class StadisticsFragment : BasicFragment() {

    private lateinit var binding: StadisticsFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.stadistics_fragment, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        val stadistics = AppPreferences(requireContext()).analytics?.analytics
        // With no analytics stored, all three labels keep whatever text the layout gives them.
        if (stadistics != null) {
            binding.messages.text = stadistics.messages_count.toString()
            // Reactions and answers are filled separately, so a missing part leaves only its own
            // label unchanged; for example, messages_count 12 with no replied_messages shows 12
            // for messages and the layout's default answers text.
            stadistics.messages_reactions?.let {
                binding.reactions.text = it.reactions_count.toString()
            }
            stadistics.replied_messages?.let {
                binding.answers.text = it.count.toString()
            }
        }

        binding.seeAnswers.setOnClickListener {
            // Values are read again here instead of reusing those above, so the choice follows
            // what is stored at tap time; a count of 0 or no analytics at all shows the dialog
            // instead of opening an empty list.
            if (AppPreferences(requireContext()).analytics?.analytics?.replied_messages?.count == 0 ||
                    AppPreferences(requireContext()).analytics?.analytics == null
            ) {
                AlertDialog.Builder(requireContext())
                    .setMessage(getString(R.string.no_answers_message))
                    .setPositiveButton(
                        getString(R.string.member_ok)
                    ) { dialog, which -> dialog.dismiss() }
                    .setCancelable(true)
                    .show()
            } else {
                if (activity is MainActivity) {
                    (activity as MainActivity).addFragment(AnswersFragment())
                }
            }
        }

        binding.seeReactions.setOnClickListener {
            // The choice rests on reactions_count: 0 reactions shows the no-reactions dialog,
            // while 3 opens ReactionsFragment, which builds its list from
            // messages_reactions.messages.
            if (AppPreferences(requireContext()).analytics?.analytics?.messages_reactions?.reactions_count == 0 ||
                    AppPreferences(requireContext()).analytics?.analytics == null
            ) {
                AlertDialog.Builder(requireContext())
                    .setMessage(getString(R.string.no_reactions_message))
                    .setPositiveButton(
                        getString(R.string.member_ok)
                    ) { dialog, which -> dialog.dismiss() }
                    .setCancelable(true)
                    .show()
            } else {
                if (activity is MainActivity) {
                    (activity as MainActivity).addFragment(ReactionsFragment())
                }
            }
        }

        // As in the child fragments, going back is left to MainActivity and does nothing under any
        // other host.
        binding.back.setOnClickListener {
            if (activity is MainActivity) {
                (activity as MainActivity).goBackFragment()
            }
        }

    }

}
