/*
 * Loads news in the background with TaskGetNews and shows it in a list, or a status text while
 * loading or when nothing came back. loadContent starts a task only when none is loading.
 * onPreExecute shows the loading text and turns synchronizing on, and onPostExecute clears the
 * task, puts in a new NewsAdapter and turns it off. The task field is the state they share:
 * isLoading reads it, onPostExecute clears it and onDestroyView cancels it. Tapping an item opens
 * its link in a custom tab when the host activity supports it.
 */
package com.brivaren.ui.news

import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.brivaren.R
import com.brivaren.lib.model.News
import com.brivaren.service.UpdateNews
import com.brivaren.ui.base.BaseAdapter
import com.brivaren.ui.base.BaseCustomTabActivity
import com.brivaren.ui.base.BaseFragment

class NewsHomeFragment : BaseFragment() {

    private lateinit var recycler: RecyclerView
    private lateinit var text: TextView

    private var task: TaskGetNews? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.f_list_base, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recycler = view.findViewById(R.id.recycler_view)
        text = view.findViewById(R.id.text)
        recycler.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The views were found in onViewCreated before this point, so the task's view updates can
        // use them.
        loadContent()
    }

    override fun onDestroyView() {
        // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no result
        // reaches the torn-down views.
        task?.run {
            if (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING) cancel(true)
        }
        task = null
        super.onDestroyView()
    }

    private fun updateView(data: ArrayList<News>?) {
        // A null value comes from onPreExecute, while an empty list comes from a finished fetch.
        if (data.isNullOrEmpty()) {
            if (isLoading()) {
                // During a reload, rows already shown stay in place and no loading text covers
                // them.
                if ((recycler.adapter?.itemCount ?: 0) == 0) {
                    text.text = "Chargement en cours"
                    text.visibility = View.VISIBLE
                }

            } else {
                text.text = "Aucune actualité disponible"
                text.visibility = View.VISIBLE
            }

        } else {
            text.visibility = View.GONE

            // A fresh adapter is built for each result instead of updating the current one.
            recycler.adapter = NewsAdapter(requireContext(),
                    object : BaseAdapter.OnItemClickListener<News> {
                        override fun onItemClick(data: News) {
                            (activity as? BaseCustomTabActivity)?.run {
                                val uri = Uri.parse(data.link)
                                startCustomTab(uri)
                            }
                        }
                    }).apply {
                setList(data)
            }
        }
    }

    override fun loadContent() {
        if (!isLoading()) {
            // Assigned before execute, so onPreExecute already counts as loading.
            task = TaskGetNews()
            task?.execute()
        }
    }

    private fun isLoading(): Boolean {
        // Returns false when no task is held.
        return task?.run {
            status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING || !isCancelled
        } ?: false
    }

    inner class TaskGetNews : AsyncTask<Void, Void, ArrayList<News>>() {

        override fun onPreExecute() {
            updateView(null)
            setSynchronizing(true)
        }

        /**
         * Runs off the main thread, so the fetch does not block the UI.
         */
        override fun doInBackground(vararg voids: Void?): ArrayList<News> {
            return UpdateNews.getNews()
        }

        override fun onPostExecute(result: ArrayList<News>) {
            // Returns before touching views or requireContext when the fragment is no longer
            // attached, and the task is then not cleared.
            if (!isAdded) return

            // Clearing the task lets isLoading report false, so an empty result shows as such and
            // a later loadContent can run.
            task = null
            updateView(result)
            setSynchronizing(false)
        }
    }
}
