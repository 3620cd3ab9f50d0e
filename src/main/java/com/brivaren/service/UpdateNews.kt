/*
 * Fetches a football RSS feed over HTTP, parses each item into a News, and caches the resulting
 * list in memory for three minutes. getNews is the only entry point: it reloads when the cache is
 * empty or stale, then returns whatever list is current. A failed reload therefore quietly serves
 * older or empty data. The list and its timestamp are shared by every caller in the process.
 */
package com.brivaren.service

import com.brivaren.lib.model.News
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Element

object UpdateNews {
    private var listNews: ArrayList<News> = ArrayList()

    private var lastUpdate = 0L
    /**
     * This is 180000 ms. With lastUpdate at t, a call at t + 180000 still gets the cache, and one
     * at t + 180001 reloads.
     */
    private val timeToUpdate = 1000 * 60 * 3L

    private val sdfDateDay = SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE)

    fun getNews():ArrayList<News>{
        // An empty list always forces a reload, so a feed that has no items or has never loaded is
        // fetched again on every call. The request runs on the calling thread, which blocks until
        // it ends.
        if (listNews.isEmpty() || System.currentTimeMillis() > (lastUpdate + timeToUpdate)){
            loadNewsOnline()
        }
        return listNews
    }

    private fun loadNewsOnline(){
        try {
            // The new list replaces the old one only once the whole feed is read, so on failure
            // callers keep the previous list.
            val fresh = ArrayList<News>()
            val url = URL("http://www.news-feed.example/actu/cat/football/feed/")
            val conn = url.openConnection() as HttpURLConnection
            // 7000 ms bounds connecting, and each wait for the reply.
            conn.connectTimeout = 7000
            conn.readTimeout = 7000
            // Any other status leaves both the list and the timestamp unchanged, so the next call
            // tries again.
            if (conn.responseCode == 200){
                val factory = DocumentBuilderFactory.newInstance()
                // Keep external entities of the remote feed from being resolved
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                } catch (e: ParserConfigurationException) {
                    // feature not supported by this parser
                }
                val builder = factory.newDocumentBuilder()
                val xmlDocument = conn.inputStream.use { builder.parse(it) }
                val rootElement = xmlDocument.documentElement
                // The factory is not namespace-aware by default, so tags such as content:encoded
                // match by their literal prefixed name anywhere under the root.
                val itemsElements = rootElement.getElementsByTagName("item")
                if (itemsElements.length > 0){
                    for (i in 0 until itemsElements.length){
                        val itemElement = itemsElements.item(i) as Element
                        // Each field takes the first child's text of the first matching tag; a
                        // missing or empty tag gives an empty string.
                        val title = (itemElement.getElementsByTagName("title").item(0) as? Element)?.firstChild?.nodeValue ?: ""
                        val link = (itemElement.getElementsByTagName("link").item(0) as? Element)?.firstChild?.nodeValue ?: ""
                        val description = (itemElement.getElementsByTagName("description").item(0) as? Element)?.firstChild?.nodeValue ?: ""
                        val contentEncoded = (itemElement.getElementsByTagName("content:encoded").item(0) as? Element)?.firstChild?.nodeValue ?: ""
                        fresh.add(News(title, link, description, contentEncoded))
                    }
                }
                listNews = fresh
                lastUpdate = System.currentTimeMillis()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
