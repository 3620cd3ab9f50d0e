/*
 * Lists tonight's sports broadcasts in a RecyclerView, with live events and reruns in separate
 * sections. loadAsync gets the list from UpdateSport and flattens it into one mixed list, in which
 * a String header comes before its group of Sport items. bindDatas hands that list to
 * SportAdapter. The adapter picks a holder type from each item's class. Row holders start Picasso
 * loads on bind and cancel them when recycled, so a reused row does not receive an image requested
 * for an earlier item.
 */
package com.brivaren.ui.tonight

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.brivaren.Constants
import com.brivaren.R
import com.brivaren.lib.model.Sport
import com.brivaren.service.UpdateSport
import com.brivaren.ui.base.BaseAdapter
import com.brivaren.ui.base.BaseListFragment
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class SportFragment : BaseListFragment<ArrayList<Any>>() {

    override suspend fun bindDatas(result: ArrayList<Any>?) {
        // A new adapter is created on every bind rather than refilling the existing one.
        recycler.adapter = SportAdapter(requireContext()).apply { setList(result, true) }
    }

    override suspend fun loadAsync(): ArrayList<Any> {
        val result = UpdateSport.getSport()
        // Items whose type matches neither constant are dropped. filter keeps the original order,
        // so [direct A, rerun B, direct C] becomes ["Directs", A, C, "Rediffusions", B].
        val directs = result.filter { it.type == Constants.TYPE_DIRECT }
        val redifs = result.filter { it.type == Constants.TYPE_REDIF }
        return ArrayList<Any>().apply {
            // A group with no items gets no header, so an empty section never shows.
            if (directs.isNotEmpty()) {
                this.add("Directs")
                this.addAll(directs)
            }
            if (redifs.isNotEmpty()) {
                this.add("Rediffusions")
                this.addAll(redifs)
            }
        }
    }

    /**
     * Both null and a list with no items count as empty.
     */
    override fun isDatasEmpty() = datas.isNullOrEmpty()

    override fun getEmptyText() = "Aucun match de sport ce soir."

    companion object {

        /**
         * Shared by all holders and used only in bind. HH gives 24-hour text such as 21:05.
         */
        private val sdf = SimpleDateFormat("HH:mm", Locale.FRANCE)

        fun newInstance() = SportFragment()
    }

    class SportAdapter(context: Context) : BaseAdapter(context) {

        companion object {
            const val HEADER = 0
            const val ROW = 1
        }

        override fun getItemViewType(position: Int): Int {
            // Anything that is not a String is treated as a row, and onBindViewHolder casts it to
            // Sport. The list must therefore hold only Strings and Sport items.
            return when (getItem<Any>(position)) {
                is String -> HEADER
                else -> ROW
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                ROW -> SportVH(inflater.inflate(R.layout.li_sport, parent, false))
                else -> HeaderVH(inflater.inflate(R.layout.li_header_sport, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Only these two holder classes exist in this adapter, because onCreateViewHolder
            // creates nothing else.
            when (holder) {
                is SportVH -> holder.bind(getItem(position) as Sport)
                is HeaderVH -> holder.bind(getItem(position) as String)
            }
        }

        /**
         * Header holders load no images, so they need no cleanup.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            (holder as? SportVH)?.onRecycle()
        }
    }

    class SportVH(view: View) : RecyclerView.ViewHolder(view) {

        val title: TextView = view.findViewById(R.id.title)
        val imageChannel: ImageView = view.findViewById(R.id.logo_tv)
        val imageSport: ImageView = view.findViewById(R.id.image_sport)
        val desc: TextView = view.findViewById(R.id.desc)

        fun bind(sport: Sport) {
            title.text = sport.title

            Picasso.get().apply {
                load(sport.urlLogoChannel).into(imageChannel)
                load(sport.urlLogoSport).into(imageSport)
            }
            // The time is shown in bold, followed by the sport and the type with its first letter
            // upper-cased. The competition goes on a second line, for example "21:05 - sport -
            // Type" over the competition name.
            desc.text = HtmlCompat.fromHtml(
                "<strong>${sdf.format(sport.date)}</strong> - ${sport.sport} - ${sport.type.capitalize()}<br />${sport.competition}",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        }

        /**
         * Cancelling both requests stops an image that is still loading from landing in this row
         * after the holder has been reused.
         */
        fun onRecycle() {
            Picasso.get().apply {
                cancelRequest(imageChannel)
                cancelRequest(imageSport)
            }
        }
    }

    class HeaderVH(view: View) : RecyclerView.ViewHolder(view) {

        val title: TextView = view.findViewById(R.id.title)
        // The layout's spacing, given back when this holder shows a later header
        private val topMargin = (title.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

        fun bind(t: String) {
            // The first header sits at the top of the list without extra spacing
            (title.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = if (adapterPosition == 0) 0 else topMargin
            title.text = t
        }
    }
}
