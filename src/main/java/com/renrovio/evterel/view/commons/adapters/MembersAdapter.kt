/*
 * Shows a filtered copy of a member list in a RecyclerView and sends row and avatar taps to the
 * listener. filter() rebuilds listFiltered from the full items list, using the search text and the
 * filters saved in preferences, then tells the adapter to redraw. getItemCount and
 * onBindViewHolder both read listFiltered, so the rows always match the last filter call. Each
 * bind sets the labels, buttons and click listeners from two flags. With isFromContacts, finding
 * the member's email in mails_app decides whether they are on the app. With inGroup, the role is
 * shown and that block's listeners, which run later, take precedence.
 */
package com.renrovio.evterel.view.commons.adapters

import android.annotation.SuppressLint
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
import java.io.IOException
import java.util.Locale

class MembersAdapter(
    private val items: List<MemberVO>,
    private val onMemberSelectedListener: OnMemberSelectedListener,
    private val context: Context,
    private val mails_app: ArrayList<String>,
    private val isFromContacts: Boolean,
    private val inGroup: Boolean
) : RecyclerView.Adapter<MembersAdapter.ItemHolder>() {

    private var textToSearch: String = ""
    /**
     * Starts as a copy of every item, so all members show until filter() is first called.
     * Filtering replaces this list and never changes items.
     */
    private var listFiltered: MutableList<MemberVO> = items.toMutableList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val binding = ItemMembersBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemHolder(binding)
    }

    /**
     * Counts the filtered list, not items, so hidden members produce no rows.
     */
    override fun getItemCount() = listFiltered.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(listFiltered[position])
    }

    @SuppressLint("SetTextI18n")
    inner class ItemHolder(val binding: ItemMembersBinding) : RecyclerView.ViewHolder(binding.root) {

        private val res: Resources = binding.root.context.resources

        fun bind(item: MemberVO) {
            binding.member = item
            // With no surnames, only the name is shown, which avoids a trailing space.
            if (item.surnames.isNullOrEmpty())
                binding.line1.text = item.name
            else
                binding.line1.text = item.name + " " + item.surnames
            if (inGroup)
                binding.line2.text = item.role
            Utils.getImageFromUrlNonProfile(context, item.avatar_url, binding.itemChatRoomImgChat)
            if (isFromContacts) {
                // Only an exact, case-sensitive match of the member's email against an entry in
                // mails_app counts as on the app. The loop checks every entry and does not stop at
                // the first match.
                var onApp = false
                for (i in mails_app) {
                    if (i == item.email) {
                        onApp = true
                    }
                }
                if (onApp) binding.btnSelect.visibility = View.VISIBLE else binding.btnSelect.visibility = View.INVISIBLE
                // is_contact is nullable and compared against true and false explicitly, so a null
                // value takes neither of the first two branches. Any other row, as its tap below,
                // is offered an invitation.
                if (item.is_contact == false && onApp) {
                    binding.line2.text = context.getString(R.string.state_no_connected_evterel)
                    binding.btnAddContact.visibility = View.VISIBLE
                    binding.btnSelect.visibility = View.GONE
                    binding.btnShare.visibility = View.GONE
                } else if (item.is_contact == true && onApp) {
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
                // The check image is set even when the branch above has hidden btnSelect, so it is
                // already correct if a later bind shows the button again.
                if (item.isSelected && onApp) {
                    binding.btnSelect.setImageResource(R.drawable.check)
                } else {
                    binding.btnSelect.setImageResource(R.drawable.uncheck)
                }
                // Tap routing follows the same three cases as the labels above. The share path
                // passes only the member's name, not the whole item.
                binding.mainPropLayout.setOnClickListener {
                    if (onApp && item.is_contact == true) {
                        onMemberSelectedListener.onMemberSelectedListener(item)
                    } else if (onApp && item.is_contact == false) {
                        onMemberSelectedListener.onAddContactListener(item)
                    } else {
                        onMemberSelectedListener.onShareSelectedListener(item.name)
                    }
                }
                if (onApp) {
                    binding.itemChatRoomImgChat.setOnClickListener {
                        onMemberSelectedListener.onPhotoSelectedListener(item)
                    }

                } else {
                    // The empty listener replaces any avatar listener left on a recycled holder,
                    // so tapping the avatar of a member not on the app does nothing.
                    binding.itemChatRoomImgChat.setOnClickListener {

                    }
                }
            }
            // Runs after the contacts block, so when both flags are set these listeners replace
            // the ones assigned above. The current user's own row is skipped, and a member with no
            // contact state gets no row action; a reused holder's listeners are cleared first.
            if (inGroup && !isFromContacts) {
                binding.mainPropLayout.setOnClickListener(null)
                binding.itemChatRoomImgChat.setOnClickListener(null)
            }
            // The user id is compared as a string, so a member whose id is 42 is treated as the
            // current user when the stored userId is "42". Preferences are read again on every
            // bind.
            if (inGroup && AppPreferences(context).userId != item.id.toString()) {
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
        }
    }

    /**
     * Always starts again from the full items list, so typing more text narrows the results and
     * deleting text widens them again. Every non-empty saved filter must also pass, so the filters
     * combine as AND. For example, the text "ana" with the company "acme" keeps only members whose
     * full name contains "ana" and whose company contains "acme", ignoring case.
     */
    @Throws(IOException::class)
    fun filter(text: String) {
        val filterProfessionalTitle = AppPreferences(context).filterProfessionalTitle
        // Keeps only letters and spaces, then splits into words that are matched with any(). For
        // example, "Senior, Engineer" becomes ["Senior", "Engineer"], and a job_title containing
        // either word passes. Empty words, from repeated or trailing spaces, are dropped.
        val filterJobTitle: List<String> = filterProfessionalTitle
            .filter { it.isLetter() || it.isWhitespace() }
            .split(" ").filter { it.isNotEmpty() }
        // An empty preference string means that filter is skipped below, not that it matches
        // nothing.
        val filterCompany = AppPreferences(context).filterCompany
        val filterSector = AppPreferences(context).filterSector
        val filterCountry = AppPreferences(context).filterCountry
        val filterCity = AppPreferences(context).filterCity
        val filterProfessionalKnowledge = AppPreferences(context).filterProfessionalKnowledge
        val filterKnowledge: List<String> = filterProfessionalKnowledge
            .filter { it.isLetter() || it.isWhitespace() }
            .split(" ").filter { it.isNotEmpty() }
        val filterInterests = AppPreferences(context).filterInterests
        textToSearch = text
        // The old list is emptied before a new list replaces it. items is left untouched because
        // toMutableList makes a separate list.
        listFiltered.clear()

        // Matches the text against name and surnames joined by a space, ignoring case, so "ana lo"
        // finds "Ana López". Empty text matches every member.
        listFiltered = items.filter { vo -> (vo.name + " " + vo.surnames).lowercase(Locale.ROOT).contains(text.lowercase(Locale.ROOT)) }.toMutableList()

        // The check uses the raw preference, while matching uses the cleaned words. A preference
        // made only of digits or punctuation gives an empty word list, and any() then removes
        // every member.
        if (filterProfessionalTitle.isNotEmpty()) {
            listFiltered = listFiltered.filter { vo -> filterJobTitle.any { vo.job_title?.lowercase(Locale.ROOT)?.contains(it.lowercase(Locale.ROOT)) == true } }.toMutableList()
        }
        // Company, sector, country and city each require a case-insensitive substring match. A
        // member whose field is null is removed whenever that filter is set.
        if (filterCompany.isNotEmpty()) {
            listFiltered = listFiltered.filter { vo -> vo.company?.lowercase(Locale.ROOT)?.contains(filterCompany.lowercase(Locale.ROOT)) == true }.toMutableList()
        }
        if (filterSector.isNotEmpty()) {
            listFiltered = listFiltered.filter { vo -> vo.sector?.lowercase(Locale.ROOT)?.contains(filterSector.lowercase(Locale.ROOT)) == true }.toMutableList()
        }
        if (filterCountry.isNotEmpty()) {
            listFiltered = listFiltered.filter { vo -> vo.country?.lowercase(Locale.ROOT)?.contains(filterCountry.lowercase(Locale.ROOT)) == true }.toMutableList()
        }
        if (filterCity.isNotEmpty()) {
            listFiltered = listFiltered.filter { vo -> vo.city?.lowercase(Locale.ROOT)?.contains(filterCity.lowercase(Locale.ROOT)) == true }.toMutableList()
        }
        // Works like the job-title filter: a member passes if professional_knowledge contains any
        // one of the saved words.
        if (filterProfessionalKnowledge.isNotEmpty()) {
            listFiltered = listFiltered.filter { vo ->
                filterKnowledge.any {
                    vo.professional_knowledge?.lowercase(
                        Locale.ROOT
                    )?.contains(it.lowercase(Locale.ROOT)) == true
                }
            }.toMutableList()
        }
        if (filterInterests.isNotEmpty()) {
            // Unlike the word filters, this one requires the member's interests to include every
            // saved interest, not just one.
            listFiltered = listFiltered.filter { vo -> vo.interests.containsAll(filterInterests) }.toMutableList()
        }
        // A full redraw is used because listFiltered is replaced as a whole, so no item-level
        // change positions are known.
        notifyDataSetChanged()
    }
}
