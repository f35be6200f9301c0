/*
 * Lets the user add a channel to a group. newInstance stores the GroupVO in the arguments, and
 * onAttach reads it back. The add button shows a loading layout and passes the group id, typed
 * title and description to AddChannelViewModel. The fragment then observes the view model's
 * integer result, hides the loading layout, and shows an error, goes back, or shows a dialog. The
 * view model is only assigned in observeViewModel, so that must run before the add button is
 * tapped.
 */
package com.renrovio.evterel.view.feature.channels.addchannel

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import com.renrovio.evterel.MainActivity
import com.renrovio.evterel.R
import com.renrovio.evterel.EvterelApplication
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.common.view.BasicFragment
import com.renrovio.evterel.models.GroupVO

class AddChannelFragment : BasicFragment() {
    companion object {
        fun newInstance(groupVO: GroupVO): AddChannelFragment {
            val addChannelFragment = AddChannelFragment()
            val arguments = Bundle()
            // The key "groupVO" must match the one read in onAttach.
            arguments.putSerializable("groupVO", groupVO)
            addChannelFragment.arguments = arguments
            return addChannelFragment
        }
    }

    private lateinit var viewModel: AddChannelViewModel
    var groupVO: GroupVO? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            it.getSerializable("groupVO")?.apply {
                // The as? cast leaves groupVO null if the stored value is some other Serializable
                // type.
                this@AddChannelFragment.groupVO = this as? GroupVO
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.add_channel_fragment, container, false)
    }

    override fun init() {
        setEvents()
        setView()
    }

    private fun setEvents() {
        requireView().findViewById<ImageView>(R.id.add_channel_fragment_btn_back).setOnClickListener {
            (activity as? MainActivity)?.goBackFragment()
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_add_channel).setOnClickListener{
            requireView().findViewById<View>(R.id.my_loading_layout_add_channel).visibility = View.VISIBLE
            // If groupVO is null, the string template sends the text "null" as the group id. The
            // loading layout stays visible until the observer in observeViewModel receives a
            // result.
            viewModel.add_channels("${groupVO?.id}", requireView().findViewById<EditText>(R.id.add_channel_title).text.toString(), requireView().findViewById<EditText>(R.id.add_channel_description).text.toString())
        }
    }

    override fun observeViewModel() {
        context?.let {
            // The listener lets the view model open the activity's no-connection dialog when it
            // finds no network before sending.
            viewModel = AddChannelViewModel(object :
                EvterelApplication.OnNoInternetListener {
                override fun showDialog() {
                    (activity as BasicActivity).noConnectionDialog()
                }
            }, it)
        }
        // 1: no permission, 0: added, anything else: connection error
        viewModel.isAdd().observe(viewLifecycleOwner) { state: Int? ->
            requireView().findViewById<View>(R.id.my_loading_layout_add_channel).visibility = View.GONE
            // A null value fails both checks, so it also ends in the no-connection dialog.
            if (state != null && state == 1) (activity as? MainActivity)?.showError(resources.getString(
                R.string.channels_noPermissionChannel)) else {
                if (state != null && state == 0) (activity as? MainActivity)?.goBackFragment() else (activity as? MainActivity)?.noConnectionDialog()
            }
        }
    }

    private fun setView() {

    }
}
