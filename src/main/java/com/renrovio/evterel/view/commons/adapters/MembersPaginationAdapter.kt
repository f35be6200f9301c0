/*
 * Shows a list of members in a RecyclerView, filling each row with name, subtitle, avatar and
 * action buttons from a mutable copy of the given list. Two flags choose the row behaviour. In
 * contacts mode, the member's email is matched against mails_app to set the status text, which
 * buttons show and what a tap does. In group mode, the role is shown and tap listeners are set for
 * every row except the current user's. Taps are passed to the OnMemberSelectedListener methods.
 * clearData and addData change only the copy and then redraw every row.
 */
package com.renrovio.evterel.view.commons.adapters

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.R
import com.renrovio.evterel.databinding.ItemMembersBinding
import com.renrovio.evterel.models.MemberVO
import com.renrovio.evterel.utils.AppPreferences
import com.renrovio.evterel.utils.Utils
import com.renrovio.evterel.view.commons.OnMemberSelectedListener

class MembersPaginationAdapter(
    private val items: List<MemberVO>,
    private val onMemberSelectedListener: OnMemberSelectedListener,
    private val context: Context,
    private val mails_app: ArrayList<String>,
    private val isFromContacts: Boolean,
    private val inGroup: Boolean,
) : RecyclerView.Adapter<MembersPaginationAdapter.ItemHolder>() {

    private var textToSearch: String = ""

    /**
     * Rows are read from this copy, not from the constructor list, so clearData and addData never
     * change the list the caller passed in.
     */
    private var listFiltered: MutableList<MemberVO> = items.toMutableList()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ItemHolder {
        val binding = ItemMembersBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ItemHolder(binding)
    }

    override fun getItemCount(): Int {
        return listFiltered.size
    }

    inner class ItemHolder(val binding: ItemMembersBinding) : RecyclerView.ViewHolder(binding.root) {
        private val res: Resources = binding.root.context.resources

        /**
         * Views are set according to the two flags. When both are false, only the name and the
         * avatar are written.
         */
        fun bind(item: MemberVO) {
            binding.member = item

            // A null or empty surname shows the name alone, so the row never reads the name
            // followed by "null" or a trailing space.
            if (item.surnames.isNullOrEmpty()) {
                binding.line1.text = item.name
            } else {
                binding.line1.text = item.name + " " + item.surnames
            }

            if (inGroup) {
                binding.line2.text = item.role
            }

            Utils.getImageFromUrlNonProfile(
                context,
                item.avatar_url,
                binding.itemChatRoomImgChat
            )

            if (isFromContacts) {
                // True when any entry in mails_app equals the member's email with plain string
                // equality. An empty mails_app leaves it false, which sends the row to the
                // invitation branch.
                var hasApp = false
                for (s in mails_app) {
                    if (s == item.email) {
                        hasApp = true
                    }
                }
                // Default for btnSelect. The branches below override it.
                binding.btnSelect.visibility = if (hasApp) View.VISIBLE else View.INVISIBLE

                // is_contact is nullable. A null value with hasApp matches neither of the first
                // two branches, and any such row, as its tap below, is offered an invitation.
                if (item.is_contact == false && hasApp) {
                    binding.line2.text = context.getString(R.string.state_no_connected_evterel)
                    binding.btnAddContact.visibility = View.VISIBLE
                    binding.btnSelect.visibility = View.GONE
                    binding.btnShare.visibility = View.GONE
                } else if (item.is_contact == true && hasApp) {
                    binding.line2.text = context.getString(R.string.state_connected_evterel)
                    binding.btnAddContact.visibility = View.GONE
                    binding.btnSelect.visibility = View.VISIBLE
                    binding.btnShare.visibility = View.GONE
                } else {
                    binding.line2.text = context.getString(R.string.state_no_evterel)
                    binding.btnAddContact.visibility = View.GONE
                    binding.btnSelect.visibility = View.GONE
                    binding.btnShare.visibility = View.VISIBLE
                }

                // A selected member without the app still gets the unchecked image.
                if (item.isSelected && hasApp)
                    binding.btnSelect.setImageResource(R.drawable.check)
                else
                    binding.btnSelect.setImageResource(R.drawable.uncheck)

                // The tap follows the same three cases as the buttons above: open a contact, add a
                // contact, or share with the member's name.
                binding.mainPropLayout.setOnClickListener {

                    if (hasApp && item.is_contact == true) {
                        onMemberSelectedListener.onMemberSelectedListener(item)
                    } else if (hasApp && item.is_contact == false) {
                        onMemberSelectedListener.onAddContactListener(item)
                    } else {
                        onMemberSelectedListener.onShareSelectedListener(item.name)
                    }
                }

                // The empty listener replaces any photo listener left by a reused holder, so
                // tapping the photo of a member without the app does nothing.
                if (hasApp) {
                    binding.itemChatRoomImgChat.setOnClickListener {
                        onMemberSelectedListener.onPhotoSelectedListener(item)
                    }
                } else {
                    binding.itemChatRoomImgChat.setOnClickListener { }
                }
            }//fin isFromContact

            // Runs after the contacts block, so for group members its listeners replace those set
            // above. Without that block, a reused holder's listeners are cleared first.
            if (inGroup) {
                if (!isFromContacts) {
                    binding.mainPropLayout.setOnClickListener(null)
                    binding.itemChatRoomImgChat.setOnClickListener(null)
                }
                val preferences = AppPreferences(context)
                // userId is compared as a String, so the member id is converted first. The current
                // user's own row gets no listeners here, and a member with no contact state no row
                // action.
                if (preferences.userId != item.id.toString()) {
                    if (item.is_contact == true) {
                        binding.mainPropLayout.setOnClickListener {
                            onMemberSelectedListener.onMemberSelectedListener(item)
                        }
                    } else if (item.is_contact == false) {
                        binding.mainPropLayout.setOnClickListener {
                            onMemberSelectedListener.onAddContactListener(item)
                        }
                    }

                    binding.itemChatRoomImgChat.setOnClickListener {
                        onMemberSelectedListener.onPhotoSelectedListener(item)
                    }
                }
            } //fin inGroup
        }
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // Positions index the working copy, and getItemCount reports its size.
        val item = listFiltered[position]
        holder.bind(item)
    }

    /**
     * Empties the copy and redraws all rows. The constructor list is not read again, so this
     * cannot restore it.
     */
    fun clearData() {
        listFiltered.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends at the end. For example, 20 rows plus 10 new ones give 40 positions after a
     * clear-free call of 20+20, or 30 here. The whole list is redrawn, not just the added range.
     */
    fun addData(newData: List<MemberVO>) {
        listFiltered.addAll(newData)
        notifyDataSetChanged()
    }
}
