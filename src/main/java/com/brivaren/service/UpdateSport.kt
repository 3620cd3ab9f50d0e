package com.brivaren.service

import com.brivaren.lib.model.Sport
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Element

/**
 * Caches tonight's televised sports feed for three minutes; callers get the shared list.
 */
object UpdateSport {
    private var listSports: ArrayList<Sport> = ArrayList()

    private var lastUpdate = 0L
    /**
     * 1000 * 60 * 3 = 180000 ms, three minutes.
     */
    private val timeToUpdate = 1000 * 60 * 3L

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
     */
    private val sdfDateparse = SimpleDateFormat("yyyy\'-\'MM\'-\'dd\' \'HH\':\'mm\':\'ss", Locale.FRANCE)

    fun getSport():ArrayList<Sport>{
        // An empty list always refetches, so an empty or failing feed is requested on every call.
        if (listSports.isEmpty() || System.currentTimeMillis() > (lastUpdate + timeToUpdate)){
            loadSportOnline()
        }
        return listSports
    }

    private fun loadSportOnline(){
        try {
            // The old list is dropped before fetching, so on failure callers get an empty or
            // partly filled list.
            listSports = ArrayList()
            val url = URL("http://www.news-feed.example/rss_sports_cesoir.php")
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 7000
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
                val inputStream = conn.inputStream
                val xmlDocument = builder.parse(inputStream)
                val rootElement = xmlDocument.documentElement
                val itemsElements = rootElement.getElementsByTagName("item")
                if (itemsElements.length > 0){
                    for (i in 0 until itemsElements.length){
                        val itemElement = itemsElements.item(i) as Element
                        val title = ((itemElement.getElementsByTagName("title")).item(0) as? Element)?.firstChild?.nodeValue ?: ""
                        val dateMatch = ((itemElement.getElementsByTagName("date_match")).item(0) as? Element)?.firstChild?.nodeValue ?: ""
                        // SimpleDateFormat.parse throws on text that doesn't match, including the
                        // "" of a missing tag. That ends the whole load: earlier items stay, later
                        // ones are skipped, and the timestamp is not moved. The Date() fallback
                        // only covers a null result.
                        val dateTime = sdfDateparse.parse(dateMatch) ?: Date()
                        val competition = ((itemElement.getElementsByTagName("competition").item(0)) as? Element)?.firstChild?.nodeValue ?: ""
                        val sport = ((itemElement.getElementsByTagName("sport").item(0)) as? Element)?.firstChild?.nodeValue ?: ""
                        val logoSport = ((itemElement.getElementsByTagName("logo_sport").item(0)) as? Element)?.firstChild?.nodeValue ?: ""
                        val type = ((itemElement.getElementsByTagName("type").item(0)) as? Element)?.firstChild?.nodeValue ?: ""
                        val chaine = ((itemElement.getElementsByTagName("chaine").item(0)) as? Element)?.firstChild?.nodeValue ?: ""
                        val logoChaine = ((itemElement.getElementsByTagName("logo_chaine").item(0)) as? Element)?.firstChild?.nodeValue ?: ""
                        // The argument order differs from the read order: type goes last.
                        listSports.add(Sport(title, dateTime, competition, sport, logoSport, chaine, logoChaine, type))
                    }
                }
                lastUpdate = System.currentTimeMillis()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
