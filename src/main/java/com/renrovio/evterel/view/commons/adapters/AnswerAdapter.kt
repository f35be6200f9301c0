/*
 * Shows replies as a RecyclerView list, with each row rendering the message body as HTML and
 * showing when the message was created as day/month/year followed by hour:minute. The adapter
 * inflates the item layout through view binding but passes only the root view to the holder. The
 * holder looks up its views by id on every bind. search and clearSearch replace the backing list
 * and redraw every row.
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
import com.renrovio.evterel.databinding.ItemAnswerBinding
import com.renrovio.evterel.models.MessagesVO
import java.util.Locale

class AnswerAdapter(
    private val context: Context,
    private var items: MutableList<MessagesVO>

) : RecyclerView.Adapter<AnswerAdapter.AnswerViewHolder>() {


    class AnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(answer: MessagesVO) = with(itemView) {

            val body: TextView = findViewById(R.id.body)
            val date: TextView = findViewById(R.id.date)
            // The server pattern is applied to created_at twice, once for each output format, so
            // both parts come from the same parsed instant.
            val serverFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS...Z", Locale.getDefault())
            val time = SimpleDateFormat("HH:mm", Locale.getDefault())
            // Because this pattern begins with a space, the shown text starts with a space, then
            // the date, another space and the hour.
            val date2 = SimpleDateFormat(" dd/MM/yyyy", Locale.getDefault())

            val datetime: String = date2.format(serverFormat.parse(answer.created_at)) + " " + time.format(serverFormat.parse(answer.created_at))
            date.text = datetime
            body.text = Html.fromHtml(answer.body)

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerViewHolder {
        val binding = ItemAnswerBinding.inflate(LayoutInflater.from(context), parent, false)
        return AnswerViewHolder(binding.root)
    }

    override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
        val answer = items[position]
        holder.bind(answer)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Shows an empty list; the list the caller passed in is left as it was.
     */
    fun clearSearch() {
        items = mutableListOf()
        // notifyDataSetChanged redraws every row, because a whole-list swap has no per-item change
        // to report.
        notifyDataSetChanged()
    }

    /**
     * Shows list instead of the current one, which is left as it was.
     */
    fun search(list: MutableList<MessagesVO>) {
        items = list
        notifyDataSetChanged()
    }








}
