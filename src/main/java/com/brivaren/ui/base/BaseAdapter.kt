/*
 * Base RecyclerView adapter that keeps an untyped item list, which subclasses read back through a
 * typed getItem and inflate through a lazily created inflater.
 */
package com.brivaren.ui.base

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    private val items: ArrayList<Any> = ArrayList()

    /**
     * With clearAdapter false the list is appended, while a null list with clearAdapter true just
     * empties the adapter.
     */
    fun setList(list: List<Any>?, clearAdapter: Boolean = false) {
        if (clearAdapter) items.clear()
        if (list != null) items.addAll(list)

        notifyDataSetChanged()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getItem(index: Int): T {
        return items[index] as T
    }

    override fun getItemCount() = items.size

    interface OnItemClickListener<T> {
        fun onItemClick(data: T)
    }
}
