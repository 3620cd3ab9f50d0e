/*
 * Shows news items as rows built from the li_news layout. Each row shows the title, the
 * description as plain text, an optional image loaded with Picasso, and passes taps to the one
 * listener given to the adapter. onCreateViewHolder makes a NewsVH that shares that listener,
 * onBindViewHolder fills it with the News at the position, and onViewRecycled stops its image load
 * and click handling before the row is reused.
 */
package com.brivaren.ui.news

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivaren.R
import com.brivaren.lib.model.News
import com.brivaren.ui.base.BaseAdapter
import com.squareup.picasso.Picasso

class NewsAdapter(context: Context, private val onItemClickListener: BaseAdapter.OnItemClickListener<News>) :
    BaseAdapter(context) {

    class NewsVH(view: View, private val onItemClickListener: OnItemClickListener<News>) :
        RecyclerView.ViewHolder(view) {

        val image = view.findViewById<ImageView>(R.id.image)
        val title = view.findViewById<TextView>(R.id.title)
        val desc = view.findViewById<TextView>(R.id.desc)

        fun bind(news: News) {
            title.text = news.title

            // Tags are stripped first, so Html.fromHtml only decodes entities, and toString drops
            // any spans. For example, "<b>A &amp; B</b>" becomes "A & B".
            val nonHtmlText = news.desc.replace("<[^>]*>".toRegex(), "")

            // Html.fromHtml without flags is deprecated from API 24 (N), so newer devices use the
            // flagged form; legacy mode keeps the old parsing.
            desc.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(nonHtmlText, Html.FROM_HTML_MODE_LEGACY).toString()
            } else {
                Html.fromHtml(nonHtmlText).toString()
            }

            val url = news.imageUrl
            // No image request is made for a null or blank URL, and the row's earlier image goes.
            if (!url.isNullOrBlank())
                Picasso.get().load(url).into(image)
            else
                image.setImageDrawable(null)

            // A new listener is set on each bind and holds this news, so a reused row reports the
            // item it now shows.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onItemClickListener.onItemClick(news)
                }
            })
        }

        fun onRecycle() {
            // Cancels the pending load so an image for the old item does not land in this row.
            Picasso.get().cancelRequest(image)
            itemView.setOnClickListener(null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.li_news, parent, false)
        return NewsVH(view, onItemClickListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of other types are left as they are, and the cast assumes every item at a NewsVH
        // position is a News.
        if (holder is NewsVH)
            holder.bind(getItem(position) as News)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? NewsVH)?.onRecycle()
        super.onViewRecycled(holder)
    }
}
