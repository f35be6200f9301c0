/*
 * Shows each message with its reaction counts, one row per item of a fixed list. Each bind looks
 * up the row's views by id, renders the message body as HTML, and writes the creation time as
 * day/month/year followed by hours:minutes. It then fills six counters from the reaction totals,
 * hiding zeros, or blanks them when the message has no reactions.
 */
package com.renrovio.evterel.view.commons.adapters

import android.content.Context
import android.icu.text.SimpleDateFormat
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.R
import com.renrovio.evterel.databinding.ItemReactionBinding
import com.renrovio.evterel.models.MessagesWithReactionsVO
import java.util.Locale

class ReactionsAdapter(
    private val context: Context,
    private val items: List<MessagesWithReactionsVO>,
) : RecyclerView.Adapter<ReactionsAdapter.ReactionsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReactionsViewHolder {
        val binding = ItemReactionBinding.inflate(LayoutInflater.from(context), parent, false)
        return ReactionsViewHolder(binding.root)
    }

    override fun onBindViewHolder(holder: ReactionsViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Views are found by id on every bind rather than kept in fields.
     */
    class ReactionsViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: MessagesWithReactionsVO) {

            val bodyReaction: TextView = itemView.findViewById(R.id.body_reaction)
            val dateReaction: TextView = itemView.findViewById(R.id.date_reaction)
            val countOk: TextView = itemView.findViewById(R.id.count_ok)
            val countClap: TextView = itemView.findViewById(R.id.count_clap)
            val countHappy: TextView = itemView.findViewById(R.id.count_happy)
            val countDislike: TextView = itemView.findViewById(R.id.count_dislike)
            val countLove: TextView = itemView.findViewById(R.id.count_love)
            val countThinking: TextView = itemView.findViewById(R.id.count_thinking)

            // Used only to loop over the six counters, so its order has no effect.
            val countArray = listOf(countOk, countDislike, countClap, countHappy, countLove, countThinking)

            bodyReaction.text = Html.fromHtml(item.message.body)

            // The parser and the two output formats are built again on every bind. The second
            // format begins with a space, and it is placed before the time.
            val serverFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS...Z", Locale.getDefault())
            val format = SimpleDateFormat("HH:mm", Locale.getDefault())
            val format2 = SimpleDateFormat(" dd/MM/yyyy", Locale.getDefault())
            val clientDate = serverFormat.parse(item.message.created_at) //Data in client
            val hTime: String = clientDate?.let{ format.format(it)}.toString()
            val clientDateString: String = clientDate?.let { format2.format(it) }.toString()
            dateReaction.text = "$clientDateString $hTime"

            // Counts are written only when the message has reactions. Otherwise the views are
            // emptied, as in the layout, so a reused row shows no earlier message's counts.
            if (item.message.reactions_count != 0) {
                // Some views and fields have different names: the happy view shows funny, thinking
                // shows curious, ok shows like, and clap shows celebrate.
                countLove.text = (item.reactions.love).toString()
                countHappy.text = (item.reactions.funny).toString()
                countDislike.text = (item.reactions.dislike).toString()
                countThinking.text = (item.reactions.curious).toString()
                countOk.text = (item.reactions.like).toString()
                countClap.text = (item.reactions.celebrate).toString()

                // Compares the text just set, so love = 0 gives "0" and that view goes INVISIBLE,
                // keeping its space in the row; any other count is shown again.
                countArray.forEach {
                    it.visibility = if (it.text == "0") View.INVISIBLE else View.VISIBLE
                }
            } else countArray.forEach { it.text = "" }
        }

    }
}
