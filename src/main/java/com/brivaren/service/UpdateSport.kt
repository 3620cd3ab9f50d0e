/*
 * Fetches a TV sports listing feed over HTTP, parses each item into a Sport with a parsed match
 * time, and caches the list in memory for three minutes. getSport reloads when the cache is empty
 * or stale and returns the current list. A failed or non-200 load keeps the previous list and
 * timestamp, so the next call retries. Parsing follows the same steps as the news loader, except
 * that one field becomes a Date.
 */
package com.brivaren.service

import com.brivaren.lib.model.Sport
import java.net.HttpURLConnection
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Element

object UpdateSport {
    private var listSports: ArrayList<Sport> = ArrayList()

    private var lastUpdate = 0L
    private val timeToUpdate = 1000 * 60 * 3L

    /**
     * Dates are parsed in the device's default time zone. SimpleDateFormat is lenient by default,
     * so out-of-range fields roll over instead of failing, and text after a matching prefix is
     * ignored.
     */
    private val sdfDateparse = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE)

    fun getSport():ArrayList<Sport>{
        // As with news, an empty result makes every call fetch again, blocking the calling thread.
        if (listSports.isEmpty() || System.currentTimeMillis() > (lastUpdate + timeToUpdate)){
            loadSportOnline()
        }
        return listSports
    }

    private fun loadSportOnline(){
        try {
            // The new list replaces the old one only once the whole feed is read, so on failure
            // callers keep the previous list.
            val fresh = ArrayList<Sport>()
            val url = URL("http://www.news-feed.example/rss_sports_cesoir.php")
            val conn = url.openConnection() as HttpURLConnection
            // Both timeouts are 7000 ms, bounding the connect and each wait on the reply stream.
            conn.connectTimeout = 7000
            conn.readTimeout = 7000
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
                val itemsElements = rootElement.getElementsByTagName("item")
                if (itemsElements.length > 0){
                    for (i in 0 until itemsElements.length){
                        val itemElement = itemsElements.item(i) as Element
                        // Each tag yields the text of the first child of its first match, or an
                        // empty string if the tag is absent or empty.
                        val title = ((itemElement.getElementsByTagName("title")).item(0) as? Element)?.firstChild?.nodeValue ?: ""
                        val dateMatch = ((itemElement.getElementsByTagName("date_match")).item(0) as? Element)?.firstChild?.nodeValue ?: ""
                        // A missing date, or one in another format, becomes now.
                        val dateTime = try { sdfDateparse.parse(dateMatch) } catch (e: ParseException) { null } ?: Date()
                        val competition = ((itemElement.getElementsByTagName("competition").item(0)) as? Element)?.firstChild?.nodeValue ?: ""
                        val sport = ((itemElement.getElementsByTagName("sport").item(0)) as? Element)?.firstChild?.nodeValue ?: ""
                        val logoSport = ((itemElement.getElementsByTagName("logo_sport").item(0)) as? Element)?.firstChild?.nodeValue ?: ""
                        val type = ((itemElement.getElementsByTagName("type").item(0)) as? Element)?.firstChild?.nodeValue ?: ""
                        val chaine = ((itemElement.getElementsByTagName("chaine").item(0)) as? Element)?.firstChild?.nodeValue ?: ""
                        val logoChaine = ((itemElement.getElementsByTagName("logo_chaine").item(0)) as? Element)?.firstChild?.nodeValue ?: ""
                        // Arguments follow the constructor's order, so type goes last, after
                        // logoChaine, unlike the order in which the tags are read.
                        fresh.add(Sport(title, dateTime, competition, sport, logoSport, chaine, logoChaine, type))
                    }
                }
                listSports = fresh
                lastUpdate = System.currentTimeMillis()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
