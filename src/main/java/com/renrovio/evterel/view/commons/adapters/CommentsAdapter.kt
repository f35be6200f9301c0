/*
 * Lists top comments, each with its body rendered as HTML and a 'see comment' link. A tap on the
 * link sends that comment to CommentsListener. The binding is inflated with the context given to
 * the constructor, and the holder looks up its two views by id on each bind.
 */
package com.renrovio.evterel.view.commons.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrovio.evterel.R
import com.renrovio.evterel.databinding.ItemFavouriteCommentsBinding
import com.renrovio.evterel.models.TopComment

class CommentsAdapter(
    private val context: Context,
    private val items: List<TopComment>,
    private val listener: CommentsListener
) : RecyclerView.Adapter<CommentsAdapter.CommentsViewHolder>() {


    class CommentsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The click listener is replaced on every bind, so a reused holder reports the comment it
         * now shows, not an earlier one.
         */
        fun bind(comments: TopComment, listener: CommentsListener) = with(itemView) {

            val body: TextView = findViewById(R.id.comment)
            val seeComment: TextView = findViewById(R.id.see_comment)

            body.text = Html.fromHtml(comments.body)
            seeComment.setOnClickListener {
                listener.onClick(comments)
            }
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CommentsViewHolder {
        val binding = ItemFavouriteCommentsBinding.inflate(
            LayoutInflater.from(context),
            parent,
            false
        )
        return CommentsViewHolder(binding.root)
    }

    override fun onBindViewHolder(
        holder: CommentsViewHolder,
        position: Int
    ) {
        val favourite = items[position]
        holder.bind(favourite, listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }


}
