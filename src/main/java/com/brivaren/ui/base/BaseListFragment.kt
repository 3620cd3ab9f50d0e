/*
 * Base fragment for a list screen that loads its data off the main thread and switches between
 * progress, list and empty views. Once the activity exists, it starts a main-thread coroutine that
 * first binds any data it already holds and then runs loadAsync on the IO dispatcher. It stores
 * the result in datas, binds it again and picks the empty or content state through isDatasEmpty.
 * Subclasses supply loadAsync and bindDatas, and the job is cancelled when the view is destroyed.
 */
package com.brivaren.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivaren.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseListFragment<T> : Fragment() {

    /**
     * Lives on the fragment, not the view, so after the view is recreated the coroutine binds the
     * previous result before reloading.
     */
    protected var datas: T? = null
    lateinit var progress: ContentLoadingProgressBar
    lateinit var empty: TextView
    var isLoading = false
    lateinit var recycler: RecyclerView
    /** The load of the current view, cancelled with it. */
    private var loading: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_list_base, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.let {
            progress = it.findViewById(R.id.progress)
            empty = it.findViewById(R.id.text)

            recycler = it.findViewById(R.id.recycler_view)
            recycler.layoutManager = getRecyclerLayoutManager()
            recycler.addItemDecoration(getItemDecoration())
        }
        empty.text = getEmptyText()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loading = CoroutineScope(Dispatchers.Main).launch {
            bindDatas(datas)
            // Only a missing result hides the list, so cached data stays visible under the
            // progress bar while it refreshes.
            showProgress(datas == null)

            withContext(Dispatchers.IO) {
                // If loadAsync throws, isLoading is not reset and the steps below do not run.
                isLoading = true
                datas = loadAsync()
                isLoading = false
            }

            if (isAdded) {
                bindDatas(datas)
            }

            if (isDatasEmpty()) {
                showEmpty()
            } else {
                showContent()
            }
        }
    }

    override fun onDestroyView() {
        // Cancelling before the view goes away makes the coroutine stop when withContext returns,
        // instead of going on to bind onto destroyed views.
        loading?.cancel()
        super.onDestroyView()
    }

    abstract suspend fun loadAsync(): T?

    open fun getEmptyText(): String? {
        return ""
    }

    open fun getRecyclerLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
    }

    open fun getItemDecoration(): RecyclerView.ItemDecoration {
        return DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
    }

    abstract suspend fun bindDatas(result: T? = null)

    open fun isDatasEmpty(): Boolean {
        // An empty collection counts as content here, so list subclasses must override this to
        // reach showEmpty.
        return datas == null
    }

    protected fun showProgress(hideContent: Boolean = true) {
        if (hideContent) {
            recycler.visibility = View.GONE
        }
        progress.show()
        empty.visibility = View.GONE
    }

    protected fun showContent() {
        recycler.visibility = View.VISIBLE
        progress.hide()
        empty.visibility = View.GONE
    }

    protected fun showEmpty() {
        recycler.visibility = View.GONE
        progress.hide()
        empty.visibility = View.VISIBLE
    }
}
