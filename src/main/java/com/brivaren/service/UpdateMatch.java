/*
 * Loads match data and match incidents from a fixtures web service over HttpsURLConnection and
 * turns each XML reply into Match or Incident objects. loadMatch stores every match for a date in
 * the static listMatch and records the sync time in default SharedPreferences. loadMatchRef stores
 * the first match for a ref in the static currentMatch. loadIncidents returns one match's
 * incidents instead of storing them. All three block the caller, use seven-second timeouts and
 * treat any status other than 200 as failure with the same localized message.
 */
package com.brivaren.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.brivaren.Constants;
import com.brivaren.R;
import com.brivaren.lib.model.Incident;
import com.brivaren.lib.model.Match;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateMatch {
    /**
     * Builds the day string passed to each Match as a two-digit day, a two-digit month and a
     * four-digit year separated by slashes. One static instance is shared by every call in this
     * class.
     */
    private static SimpleDateFormat sdfDateDay = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

    public static int timeToUpdate = 120000;
    /**
     * Reset to an empty list when loadMatch starts and filled only after every match has parsed.
     * Readers therefore see either the full sorted result or an empty list after a failed load.
     */
    public static List<Match> listMatch;
    /**
     * Set only by a loadMatchRef call that finds a match. A lookup that fails or finds nothing
     * leaves the previous value in place.
     */
    public static Match currentMatch;

    /**
     * Any failure is logged and rethrown as a plain Exception carrying the localized synchronize
     * error text. This covers HTTP errors, XML errors and missing required fields, and the
     * original cause appears only in the stack trace.
     */
    public static void loadMatch(Context context, String date) throws Exception {
        Log.i(Constants.LOG_TAG, "Synchronization of the Calendar");
        // date is appended exactly as given, with no encoding, so the date "X" yields
        // "?language=fra&date=X".
        String urlParameters = "?language=fra&date=" + date;

        try {
            // Clearing first means a failed load leaves listMatch empty instead of holding the
            // matches from an earlier call.
            listMatch = new ArrayList<>();

//            Pass url of RestFull service to a URL object
            URL service;
            // Parsed matches collect here and reach listMatch only after the whole reply has been
            // read.
            List<Match> listNewMatches = new ArrayList<>();
            service = new URL("https://fixtures.example/secure/rencontres" + urlParameters);

            // openConnection only prepares the connection. The request is sent by getResponseCode,
            // so the timeouts must be set before that call to apply to it.
            HttpsURLConnection urlConn = (HttpsURLConnection) service.openConnection();

            // 7000 ms is a seven-second limit on connecting, and on each wait for the reply.
            urlConn.setConnectTimeout(7000);
            urlConn.setReadTimeout(7000);

//            Checking if we can connect
            if (urlConn.getResponseCode() != 200) {
                // Any code other than 200 counts as failure, including other 2xx codes. This throw
                // is caught by the method's own catch, which logs again and throws a new exception
                // with the same text.
                Log.e(Constants.LOG_TAG, "Failed to Synchronize the Calendar");
                throw new Exception(context.getResources().getString(R.string.error_synchronize_calendar));
            }

            InputStream content = urlConn.getInputStream();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Closing the stream releases the connection, also when parsing fails.
            Document doc;
            try (content) {
                doc = db.parse(content);
            }
            Match match;
            // getElementsByTagName searches all descendants in document order, so match elements
            // at any depth are read.
            NodeList nList = doc.getDocumentElement().getElementsByTagName("match");

            if (nList.getLength() > 0) {
                for (int i = 0; i < nList.getLength(); i++) {
                    Element nNode = (Element) nList.item(i);
                    // Each field takes the first element of that name inside the match. item(0)
                    // gives null when there is none, and the checks below rely on that.
                    Element refElement = (Element) nNode.getElementsByTagName("ref").item(0);
                    Element journeeElement = (Element) nNode.getElementsByTagName("journee").item(0);
                    Element dateElement = (Element) nNode.getElementsByTagName("date").item(0);
                    Element clubDomicileElement = (Element) nNode.getElementsByTagName("clubDomicile").item(0);
                    Element clubExterieurElement = (Element) nNode.getElementsByTagName("clubExterieur").item(0);
                    Element homeTeamIDElement = (Element) nNode.getElementsByTagName("homeTeamID").item(0);
                    Element awayTeamIDElement = (Element) nNode.getElementsByTagName("awayTeamID").item(0);
                    Element nbButClubDomicileElement = (Element) nNode.getElementsByTagName("nbButClubDomicile").item(0);
                    Element nbButClubExterieurElement = (Element) nNode.getElementsByTagName("nbButClubExterieur").item(0);
                    Element dateMatchReporteElement = (Element) nNode.getElementsByTagName("dateMatchReporte").item(0);
                    Element tvElement = (Element) nNode.getElementsByTagName("tv").item(0);
                    Element competitionElement = (Element) nNode.getElementsByTagName("competition").item(0);
                    Element statusElement = (Element) nNode.getElementsByTagName("status").item(0);
                    Element minutesElement = (Element) nNode.getElementsByTagName("minutes").item(0);

                    Integer ref = null;
                    String journee = null;
                    Date date_match = null;
                    String clubDomicile = null;
                    String clubExterieur = null;
                    Integer homeTeamID = null;
                    Integer awayTeamID = null;
                    Integer nbButClubDomicile = null;
                    Integer nbButClubExterieur = null;
                    Date dateMatchReporte = null;
                    String tv = null;
                    String competition = null;
                    String status = null;
                    String minutes = null;

                    // The numeric fields are checked only for absence. Text such as "null" makes
                    // Integer.valueOf throw NumberFormatException, and the whole load then fails.
                    if (refElement != null && refElement.getFirstChild() != null)
                        ref = Integer.valueOf(refElement.getFirstChild().getNodeValue());
                    // For the text fields, a literal "null" text is treated like an absent element
                    // and leaves the value null.
                    if (journeeElement != null && journeeElement.getFirstChild() != null && !journeeElement.getFirstChild().getNodeValue().equals("null"))
                        journee = journeeElement.getFirstChild().getNodeValue();
                    // date, clubDomicile and clubExterieur are required. A missing or empty
                    // element throws NullPointerException and fails the load, and the date text
                    // goes through the Date(String) constructor.
                    date_match = new Date(dateElement.getFirstChild().getNodeValue());
                    clubDomicile = clubDomicileElement.getFirstChild().getNodeValue();
                    clubExterieur = clubExterieurElement.getFirstChild().getNodeValue();
                    if (homeTeamIDElement != null && homeTeamIDElement.getFirstChild() != null)
                        homeTeamID = Integer.valueOf(homeTeamIDElement.getFirstChild().getNodeValue());
                    if (awayTeamIDElement != null && awayTeamIDElement.getFirstChild() != null)
                        awayTeamID = Integer.valueOf(awayTeamIDElement.getFirstChild().getNodeValue());
                    // The away score is read only when the home score has text, and in that case
                    // it must exist too or the load fails. A match without a home score keeps both
                    // scores null.
                    if (nbButClubDomicileElement != null && nbButClubDomicileElement.getFirstChild() != null) {
                        nbButClubDomicile = Integer.valueOf(nbButClubDomicileElement.getFirstChild().getNodeValue());
                        nbButClubExterieur = Integer.valueOf(nbButClubExterieurElement.getFirstChild().getNodeValue());
                    }
                    // This field has no "null" text check, so that text would make the
                    // Date(String) constructor throw and fail the load.
                    if (dateMatchReporteElement != null && dateMatchReporteElement.getFirstChild() != null)
                        dateMatchReporte = new Date(dateMatchReporteElement.getFirstChild().getNodeValue());
                    if (tvElement != null && tvElement.getFirstChild() != null && !tvElement.getFirstChild().getNodeValue().equals("null"))
                        tv = tvElement.getFirstChild().getNodeValue();
                    if (competitionElement != null && competitionElement.getFirstChild() != null && !competitionElement.getFirstChild().getNodeValue().equals("null"))
                        competition = competitionElement.getFirstChild().getNodeValue();
                    if (minutesElement != null && minutesElement.getFirstChild() != null && !minutesElement.getFirstChild().getNodeValue().equals("null"))
                        minutes = minutesElement.getFirstChild().getNodeValue();
                    if (statusElement != null && statusElement.getFirstChild() != null && !statusElement.getFirstChild().getNodeValue().equals("null"))
                        status = statusElement.getFirstChild().getNodeValue();
                    // The day string is derived from the same parsed date through sdfDateDay, so
                    // the Date and its text form always agree.
                    match = new Match(ref, journee, date_match, sdfDateDay.format(date_match), clubDomicile, clubExterieur, homeTeamID, awayTeamID, nbButClubDomicile, nbButClubExterieur, dateMatchReporte, tv, competition, status, minutes);
                    listNewMatches.add(match);
                }
            }
            // The sync time is stored only after every match has parsed. It is kept as epoch
            // milliseconds, and apply() writes it asynchronously.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(Constants.PREFS_KEY_LAST_SYNC_MATCH, (new Date()).getTime());
            editor.apply();
            // A fresh list is built and sorted by Match's natural ordering, which Collections.sort
            // requires Match to define through Comparable.
            listMatch = new ArrayList<>();
            listMatch.addAll(listNewMatches);
            Collections.sort(listMatch);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(Constants.LOG_TAG, "Failed to Synchronize the Calendar");
            throw new Exception(context.getResources().getString(R.string.error_synchronize_calendar));
        }
    }

    /**
     * Returns true and sets currentMatch when the reply holds at least one match element. Returns
     * false and leaves currentMatch unchanged when there is none. Any failure throws the same
     * localized error as in loadMatch.
     */
    public static boolean loadMatchRef(Context context, Integer ref) throws Exception {
        Log.i(Constants.LOG_TAG, "Synchronization of the Calendar");
        // ref is joined into the query by string concatenation, so a null ref yields "ref=null".
        String urlParameters = "?language=fra&ref=" + ref;

        try {

//            Pass url of RestFull service to a URL object
            URL service;
            List<Match> listNewMatches = new ArrayList<>();
            service = new URL("https://fixtures.example/secure/rencontres" + urlParameters);

            HttpsURLConnection urlConn = (HttpsURLConnection) service.openConnection();

            urlConn.setConnectTimeout(7000);
            urlConn.setReadTimeout(7000);

//            Checking if we can connect
            if (urlConn.getResponseCode() != 200) {
                Log.e(Constants.LOG_TAG, "Failed to Synchronize the Calendar");
                // As in loadMatch, this throw is caught by the method's catch and thrown again
                // with the same text.
                throw new Exception(context.getResources().getString(R.string.error_synchronize_calendar));
            }

            InputStream content = urlConn.getInputStream();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Closing the stream releases the connection, also when parsing fails.
            Document doc;
            try (content) {
                doc = db.parse(content);
            }
            Match match = null;
            NodeList nList = doc.getDocumentElement().getElementsByTagName("match");

            if (nList.getLength() > 0) {
                // Only item(0) is read, and any further match elements are ignored.
                Element nNode = (Element) nList.item(0);
                Element refElement = (Element) nNode.getElementsByTagName("ref").item(0);
                Element journeeElement = (Element) nNode.getElementsByTagName("journee").item(0);
                Element dateElement = (Element) nNode.getElementsByTagName("date").item(0);
                Element clubDomicileElement = (Element) nNode.getElementsByTagName("clubDomicile").item(0);
                Element clubExterieurElement = (Element) nNode.getElementsByTagName("clubExterieur").item(0);
                Element homeTeamIDElement = (Element) nNode.getElementsByTagName("homeTeamID").item(0);
                Element awayTeamIDElement = (Element) nNode.getElementsByTagName("awayTeamID").item(0);
                Element nbButClubDomicileElement = (Element) nNode.getElementsByTagName("nbButClubDomicile").item(0);
                Element nbButClubExterieurElement = (Element) nNode.getElementsByTagName("nbButClubExterieur").item(0);
                Element dateMatchReporteElement = (Element) nNode.getElementsByTagName("dateMatchReporte").item(0);
                Element tvElement = (Element) nNode.getElementsByTagName("tv").item(0);
                Element competitionElement = (Element) nNode.getElementsByTagName("competition").item(0);
                Element statusElement = (Element) nNode.getElementsByTagName("status").item(0);
                Element minutesElement = (Element) nNode.getElementsByTagName("minutes").item(0);

                Integer refInt = null;
                String journee = null;
                Date date_match = null;
                String clubDomicile = null;
                String clubExterieur = null;
                Integer homeTeamID = null;
                Integer awayTeamID = null;
                Integer nbButClubDomicile = null;
                Integer nbButClubExterieur = null;
                Date dateMatchReporte = null;
                String tv = null;
                String competition = null;
                String status = null;
                String minutes = null;

                // Fields follow the loadMatch rules: numbers are checked only for absence, "null"
                // text is dropped for text fields, and the date and both club names are required.
                if (refElement != null && refElement.getFirstChild() != null)
                    refInt = Integer.valueOf(refElement.getFirstChild().getNodeValue());
                if (journeeElement != null && journeeElement.getFirstChild() != null && !journeeElement.getFirstChild().getNodeValue().equals("null"))
                    journee = journeeElement.getFirstChild().getNodeValue();
                date_match = new Date(dateElement.getFirstChild().getNodeValue());
                clubDomicile = clubDomicileElement.getFirstChild().getNodeValue();
                clubExterieur = clubExterieurElement.getFirstChild().getNodeValue();
                if (homeTeamIDElement != null && homeTeamIDElement.getFirstChild() != null)
                    homeTeamID = Integer.valueOf(homeTeamIDElement.getFirstChild().getNodeValue());
                if (awayTeamIDElement != null && awayTeamIDElement.getFirstChild() != null)
                    awayTeamID = Integer.valueOf(awayTeamIDElement.getFirstChild().getNodeValue());
                if (nbButClubDomicileElement != null && nbButClubDomicileElement.getFirstChild() != null) {
                    nbButClubDomicile = Integer.valueOf(nbButClubDomicileElement.getFirstChild().getNodeValue());
                    nbButClubExterieur = Integer.valueOf(nbButClubExterieurElement.getFirstChild().getNodeValue());
                }
                if (dateMatchReporteElement != null && dateMatchReporteElement.getFirstChild() != null)
                    dateMatchReporte = new Date(dateMatchReporteElement.getFirstChild().getNodeValue());
                if (tvElement != null && tvElement.getFirstChild() != null && !tvElement.getFirstChild().getNodeValue().equals("null"))
                    tv = tvElement.getFirstChild().getNodeValue();
                if (competitionElement != null && competitionElement.getFirstChild() != null && !competitionElement.getFirstChild().getNodeValue().equals("null"))
                    competition = competitionElement.getFirstChild().getNodeValue();
                if (minutesElement != null && minutesElement.getFirstChild() != null && !minutesElement.getFirstChild().getNodeValue().equals("null"))
                    minutes = minutesElement.getFirstChild().getNodeValue();
                if (statusElement != null && statusElement.getFirstChild() != null && !statusElement.getFirstChild().getNodeValue().equals("null"))
                    status = statusElement.getFirstChild().getNodeValue();
                match = new Match(refInt, journee, date_match, sdfDateDay.format(date_match), clubDomicile, clubExterieur, homeTeamID, awayTeamID, nbButClubDomicile, nbButClubExterieur, dateMatchReporte, tv, competition, status, minutes);
            }
            // match is non-null exactly when a match element existed, since any parse error throws
            // before this point.
            if (match != null){
                currentMatch = match;
                return true;

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(Constants.LOG_TAG, "Failed to Synchronize the Calendar");
            throw new Exception(context.getResources().getString(R.string.error_synchronize_calendar));
        }
        // Reached only when the reply contained no match element.
        return false;
    }



    /**
     * Only a status other than 200 becomes the localized error here. Network, XML and number
     * errors reach the caller as their own exception types, and a null ref becomes "matchRef=null"
     * in the query.
     */
    public static List<Incident> loadIncidents(Context context, Integer ref) throws Exception {
        HttpsURLConnection urlConn = null;
        URL service;
        service = new URL("https://fixtures.example/secure/incidents?matchRef="+ref);
        urlConn = (HttpsURLConnection) service.openConnection();
        urlConn.setConnectTimeout(7000);
        urlConn.setReadTimeout(7000);
        List<Incident> incidents = new ArrayList<>();

        // No outer catch wraps this method, so this exception goes straight to the caller.
        if (urlConn.getResponseCode() != 200) {
            Log.e(Constants.LOG_TAG, "Failed to Synchronize the Calendar");
            throw new Exception(context.getResources().getString(R.string.error_synchronize_calendar));
        }

        InputStream content = urlConn.getInputStream();

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        // Closing the stream releases the connection, also when parsing fails.
        Document doc;
        try (content) {
            doc = db.parse(content);
        }
        // A reply with no incident elements gives an empty list.
        NodeList nList = doc.getDocumentElement().getElementsByTagName("incident");

        if (nList.getLength() > 0) {
            for (int i = 0; i < nList.getLength(); i++) {
                Element nNode = (Element) nList.item(i);
                Element typeElement = (Element) nNode.getElementsByTagName("type").item(0);
                Element infoElement = (Element) nNode.getElementsByTagName("info").item(0);
                Element playerElement = (Element) nNode.getElementsByTagName("player").item(0);
                Element playerOutElement = (Element) nNode.getElementsByTagName("playerOut").item(0);
                Element minuteElement = (Element) nNode.getElementsByTagName("minute").item(0);
                Element teamElement = (Element) nNode.getElementsByTagName("team").item(0);


                String type = null;
                String info = null;
                String player= null;
                String playerOut = null;
                Integer minute = null;
                Integer team = null;

                // Every incident field is optional, and absent, empty or literal "null" text
                // leaves it null. Any other non-numeric text in minute or team throws
                // NumberFormatException to the caller.
                if (typeElement != null && typeElement.getFirstChild() != null && !typeElement.getFirstChild().getNodeValue().equals("null"))
                    type = typeElement.getFirstChild().getNodeValue();
                if (infoElement != null && infoElement.getFirstChild() != null && !infoElement.getFirstChild().getNodeValue().equals("null"))
                    info = infoElement.getFirstChild().getNodeValue();
                if (playerElement != null && playerElement.getFirstChild() != null && !playerElement.getFirstChild().getNodeValue().equals("null"))
                    player = playerElement.getFirstChild().getNodeValue();
                if (playerOutElement != null && playerOutElement.getFirstChild() != null && !playerOutElement.getFirstChild().getNodeValue().equals("null"))
                    playerOut = playerOutElement.getFirstChild().getNodeValue();
                if (minuteElement != null && minuteElement.getFirstChild() != null && !minuteElement.getFirstChild().getNodeValue().equals("null"))
                    minute = Integer.valueOf(minuteElement.getFirstChild().getNodeValue());
                if (teamElement != null && teamElement.getFirstChild() != null && !teamElement.getFirstChild().getNodeValue().equals("null"))
                    team = Integer.valueOf(teamElement.getFirstChild().getNodeValue());


                Incident incident;
                // The match ref comes from the argument, not from the XML, so every incident
                // carries the ref that was requested.
                incident = new Incident(ref, type, info, player, playerOut, minute, team);
                incidents.add(incident);
            }
            // Sorted by Incident's natural ordering, which Collections.sort requires Incident to
            // define through Comparable.
            Collections.sort(incidents);
        }
        // Each call builds a new list for the caller, and nothing is kept in static state.
        return incidents;
    }


}
