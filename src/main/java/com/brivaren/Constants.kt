/*
 * Gathers the app's fixed values in one object: a preferences file name and keys, two type
 * strings, logo folder and web service URL prefixes, a list of channel names and a built-in
 * catalogue of clubs. The URL constants that end in "/" or "=" are prefixes, so callers append a
 * file name or a query value to them. getTeamsList builds a new flat list on every call. In that
 * list, group entries with id 0 and no logo are mixed in among the clubs that follow them, and the
 * caller's selectedIds array is passed to each club entry. channelsList is created once, on first
 * access, and is then shared by every reader.
 */
package com.brivaren

import com.brivaren.lib.model.Club

/**
 * Being a Kotlin object, it has a single instance, and its members are read as Constants.NAME with
 * nothing to construct first.
 */
object Constants {

    /** App constants  */
    const val SHOW_RATE_DIALOG_NUMBER = 100
    /**
     * The two type values are the exact strings "rediffusion" and "direct", so any comparison
     * against a type string must use these spellings.
     */
    const val TYPE_REDIF = "rediffusion"
    const val TYPE_DIRECT = "direct"

    /**
     * Name of the preferences store that the two keys below belong to. Renaming the store or
     * either key leaves values saved under the old name unreachable through these constants.
     */
    const val PREFS_NAME_ALERTS = "brivarenAlert"
    /**
     * Key for the time of the last general sync, kept apart from the match sync key below so the
     * two can be tracked separately.
     */
    const val PREFS_KEY_LAST_SYNC = "lastUpdate"
    /**
     * Key for the last match sync, stored in the same preferences store as PREFS_KEY_LAST_SYNC.
     */
    const val PREFS_KEY_LAST_SYNC_MATCH = "lastSyncMatch"

    /**
     * The id query parameter equals this app's package name, com.brivaren.
     */
    const val LINK_PLAY_STORE = "https://play.google.com/store/apps/details?id=com.brivaren"

    /** Icon assets folder URI */
    const val WS_LOGO_CLUB_TM = "http://cdj.topmercato.com/images/clubs/60x60/"
    /**
     * Same host as WS_LOGO_CLUB_TM but for other image sizes. Each ends with "/", so a file name
     * such as "1353.png" can be appended directly.
     */
    const val WS_LOGO_ID_XMLSCORE_120 = "http://cdj.topmercato.com/images/clubs/120x120/"
    const val WS_LOGO_ID_XMLSCORE_40 = "http://cdj.topmercato.com/images/clubs/40x40/"

    /**
     * Application name as a plain string, separate from the package name used in LINK_PLAY_STORE.
     */
    const val APP_NAME_WS = "brivaren"

    /**
     * Logging constants
     */
    const val LOG_TAG = "matchs.tv.log"

    /**
     * Web service URLs
     */
    const val WS_NEWS = "http://www.tv-listings.example/actu/cat/football/feed/"
    /**
     * These feed URLs are complete as written and take no appended parameter.
     */
    const val WS_SPORT = "http://www.tv-listings.example/rss_sports_cesoir.php"
    const val WS_PROGRAM = "http://www.tv-listings.example/rss_complet.php"
    /**
     * Complete HTTPS endpoint with no trailing query parameter, unlike the match URLs below.
     */
    const val WS_COMMUNITY_GET_NOTIFICATION = "https://community-api.example/secure/notification"
    /**
     * Ends with an empty "date=" parameter, so a request URL is formed by appending a date string;
     * the language parameter is fixed to "fra".
     */
    const val WS_MATCH = "https://scores-api.example/secure/rencontres?language=fra&date="
    /**
     * Same service and fixed language as WS_MATCH, but it ends with "ref=" so that a single match
     * reference is appended instead of a date.
     */
    const val WS_MATCH_REF = "https://scores-api.example/secure/rencontres?language=fra&ref="
    /**
     * Ends with "matchRef=", so the match reference is appended directly to form the request.
     */
    const val WS_INCIDENTS = "https://scores-api.example/secure/incidents?matchRef="
    /**
     * Built on first access, after which every read returns the same array of 25 channel names.
     * Because Array is mutable, a change made through one reader is seen by all later readers.
     */
    val channelsList: Array<String> by lazy {
        arrayOf(
                "Telefoot",
                "BeIn 1",
                "BeIn 2",
                "BeIn 3",
                "BeIn Max",
                "Canal +",
                "Canal + Sport",
                "RMC Sport 1",
                "RMC Sport 2",
                "RMC Sport 3",
                "RMC Story",
                "L'Equipe",
                "C8",
                "C Star",
                "Eurosport",
                "Eurosport2",
                "Foot +",
                "M6",
                "TMC",
                "TF1",
                "TFX",
                "France 2",
                "France 3",
                "France 4",
                "W9"
        )
    }

    /**
     * Returns a new list on each call, in a fixed order. Eight entries, with id 0, a group name
     * and null logo and selection, each start a group, and the clubs after each one up to the next
     * id-0 entry belong to that group. A club's logo URL is WS_LOGO_CLUB_TM + id + ".png", so id
     * 1353 gives the 60x60 folder followed by "1353.png". The same selectedIds array, which may be
     * null, is passed to every club entry, while group entries always get null.
     */
    fun getTeamsList(selectedIds: Array<String>?): ArrayList<Club> {
        val teamsList = ArrayList<Club>()
        // All group entries share id 0, so the id alone cannot tell them apart; only their names
        // differ.
        teamsList.add(Club(0, "Ligue 1", null, null))
        teamsList.add(Club(1353, "Angers", WS_LOGO_CLUB_TM + "1353.png", selectedIds))
        teamsList.add(Club(309, "Bordeaux", WS_LOGO_CLUB_TM + "309.png", selectedIds))
        teamsList.add(Club(2049, "Brest", WS_LOGO_CLUB_TM + "2049.png", selectedIds))
        teamsList.add(Club(4434, "Dijon", WS_LOGO_CLUB_TM + "4434.png", selectedIds))
        teamsList.add(Club(613, "Lens", WS_LOGO_CLUB_TM + "613.png", selectedIds))
        teamsList.add(Club(625, "Lille", WS_LOGO_CLUB_TM + "625.png", selectedIds))
        teamsList.add(Club(640, "Lorient", WS_LOGO_CLUB_TM + "640.png", selectedIds))
        teamsList.add(Club(651, "Lyon", WS_LOGO_CLUB_TM + "651.png", selectedIds))
        teamsList.add(Club(200, "Marseille", WS_LOGO_CLUB_TM + "200.png", selectedIds))
        teamsList.add(Club(671, "Metz", WS_LOGO_CLUB_TM + "671.png", selectedIds))
        teamsList.add(Club(678, "Monaco", WS_LOGO_CLUB_TM + "678.png", selectedIds))
        teamsList.add(Club(682, "Montpellier", WS_LOGO_CLUB_TM + "682.png", selectedIds))
        teamsList.add(Club(701, "Nantes", WS_LOGO_CLUB_TM + "701.png", selectedIds))
        teamsList.add(Club(709, "Nice", WS_LOGO_CLUB_TM + "709.png", selectedIds))
        teamsList.add(Club(710, "Nîmes", WS_LOGO_CLUB_TM + "710.png", selectedIds))
        teamsList.add(Club(788, "PSG", WS_LOGO_CLUB_TM + "788.png", selectedIds))
        teamsList.add(Club(2029, "Reims", WS_LOGO_CLUB_TM + "2029.png", selectedIds))
        teamsList.add(Club(807, "Rennes", WS_LOGO_CLUB_TM + "807.png", selectedIds))
        teamsList.add(Club(894, "Saint-Etienne", WS_LOGO_CLUB_TM + "894.png", selectedIds))
        teamsList.add(Club(914, "Strasbourg", WS_LOGO_CLUB_TM + "914.png", selectedIds))
        // A group's clubs run until the next id-0 entry, so a new club must be inserted between
        // the right pair of group entries to land in its group.
        teamsList.add(Club(0, "Ligue 2", null, null))
        teamsList.add(Club(219, "AC Ajaccio", WS_LOGO_CLUB_TM + "219.png", selectedIds))
        teamsList.add(Club(237, "Amiens", WS_LOGO_CLUB_TM + "237.png", selectedIds))
        teamsList.add(Club(264, "Auxerre", WS_LOGO_CLUB_TM + "264.png", selectedIds))
        teamsList.add(Club(339, "Caen", WS_LOGO_CLUB_TM + "339.png", selectedIds))
        // Ids are used unchanged both as the club id and in the logo file name, so large values
        // like this one give a file name of "1310001269.png".
        teamsList.add(Club(1310001269, "Chambly", WS_LOGO_CLUB_TM + "1310001269.png", selectedIds))
        teamsList.add(Club(361, "Châteauroux", WS_LOGO_CLUB_TM + "361.png", selectedIds))
        teamsList.add(Club(2020, "Clermont Foot", WS_LOGO_CLUB_TM + "2020.png", selectedIds))
        teamsList.add(Club(27221, "Dunkerque", WS_LOGO_CLUB_TM + "27221.png", selectedIds))
        teamsList.add(Club(2032, "Grenoble", WS_LOGO_CLUB_TM + "2032.png", selectedIds))
        teamsList.add(Club(507, "Guingamp", WS_LOGO_CLUB_TM + "507.png", selectedIds))
        teamsList.add(Club(600, "Le Havre", WS_LOGO_CLUB_TM + "600.png", selectedIds))
        teamsList.add(Club(700, "Nancy", WS_LOGO_CLUB_TM + "700.png", selectedIds))
        teamsList.add(Club(711, "Niort", WS_LOGO_CLUB_TM + "711.png", selectedIds))
        teamsList.add(Club(26005, "Paris FC", WS_LOGO_CLUB_TM + "26005.png", selectedIds))
        teamsList.add(Club(1310007382, "Pau FC", WS_LOGO_CLUB_TM + "1310007382.png", selectedIds))
        teamsList.add(Club(26002, "Rodez", WS_LOGO_CLUB_TM + "26002.png", selectedIds))
        teamsList.add(Club(878, "Sochaux", WS_LOGO_CLUB_TM + "878.png", selectedIds))
        teamsList.add(Club(958, "Troyes", WS_LOGO_CLUB_TM + "958.png", selectedIds))
        teamsList.add(Club(2844, "Valenciennes", WS_LOGO_CLUB_TM + "2844.png", selectedIds))
        teamsList.add(Club(948, "Toulouse", WS_LOGO_CLUB_TM + "948.png", selectedIds))
        // "Angleterre", "Allemagne", "Espagne" and "Italie" appear both as group entries and as
        // national teams under "International", so a lookup by name can match two entries; only
        // the id-0 entry is the group.
        teamsList.add(Club(0, "Angleterre", null, null))
        teamsList.add(Club(251, "Arsenal", WS_LOGO_CLUB_TM + "251.png", selectedIds))
        teamsList.add(Club(363, "Chelsea", WS_LOGO_CLUB_TM + "363.png", selectedIds))
        teamsList.add(Club(629, "Liverpool", WS_LOGO_CLUB_TM + "629.png", selectedIds))
        teamsList.add(Club(661, "Manchester City", WS_LOGO_CLUB_TM + "661.png", selectedIds))
        teamsList.add(Club(660, "Manchester United", WS_LOGO_CLUB_TM + "660.png", selectedIds))
        teamsList.add(Club(947, "Tottenham", WS_LOGO_CLUB_TM + "947.png", selectedIds))
        teamsList.add(Club(0, "Espagne", null, null))
        teamsList.add(Club(258, "Atlético Madrid", WS_LOGO_CLUB_TM + "258.png", selectedIds))
        teamsList.add(Club(270, "FC Barcelone", WS_LOGO_CLUB_TM + "270.png", selectedIds))
        teamsList.add(Club(859, "FC Seville", WS_LOGO_CLUB_TM + "859.png", selectedIds))
        teamsList.add(Club(978, "FC Valence", WS_LOGO_CLUB_TM + "978.png", selectedIds))
        teamsList.add(Club(803, "Real Madrid", WS_LOGO_CLUB_TM + "803.png", selectedIds))
        teamsList.add(Club(0, "Italie", null, null))
        teamsList.add(Club(820, "As Rome", WS_LOGO_CLUB_TM + "820.png", selectedIds))
        teamsList.add(Club(65, "Inter Milan", WS_LOGO_CLUB_TM + "65.png", selectedIds))
        teamsList.add(Club(562, "Juventus", WS_LOGO_CLUB_TM + "562.png", selectedIds))
        teamsList.add(Club(599, "Lazio Rome", WS_LOGO_CLUB_TM + "599.png", selectedIds))
        teamsList.add(Club(673, "Milan AC", WS_LOGO_CLUB_TM + "673.png", selectedIds))
        teamsList.add(Club(702, "Naples", WS_LOGO_CLUB_TM + "702.png", selectedIds))
        teamsList.add(Club(0, "Allemagne", null, null))
        teamsList.add(Club(618, "Bayer Leverkusen", WS_LOGO_CLUB_TM + "618.png", selectedIds))
        teamsList.add(Club(281, "Bayern Munich", WS_LOGO_CLUB_TM + "281.png", selectedIds))
        teamsList.add(Club(417, "Borussia Dortmund", WS_LOGO_CLUB_TM + "417.png", selectedIds))
        teamsList.add(Club(1001399, "RB Leipzig", WS_LOGO_CLUB_TM + "1001399.png", selectedIds))
        teamsList.add(Club(0, "Autres", null, null))
        teamsList.add(Club(220, "Ajax Amsterdam", WS_LOGO_CLUB_TM + "220.png", selectedIds))
        teamsList.add(Club(289, "Benfica", WS_LOGO_CLUB_TM + "289.png", selectedIds))
        teamsList.add(Club(355, "Celtic Glasgow", WS_LOGO_CLUB_TM + "355.png", selectedIds))
        teamsList.add(Club(459, "Fernerbahce", WS_LOGO_CLUB_TM + "459.png", selectedIds))
        teamsList.add(Club(480, "Galatasaray", WS_LOGO_CLUB_TM + "480.png", selectedIds))
        teamsList.add(Club(799, "Glasgow Rangers", WS_LOGO_CLUB_TM + "799.png", selectedIds))
        teamsList.add(Club(2205, "Los Angeles Galaxy", WS_LOGO_CLUB_TM + "2205.png", selectedIds))
        teamsList.add(Club(2432, "New York Red Bulls", WS_LOGO_CLUB_TM + "2432.png", selectedIds))
        teamsList.add(Club(1201005583, "New York City FC", WS_LOGO_CLUB_TM + "1201005583.png", selectedIds))
        teamsList.add(Club(780, "FC Porto", WS_LOGO_CLUB_TM + "780.png", selectedIds))
        teamsList.add(Club(789, "PSV Eindhoven", WS_LOGO_CLUB_TM + "789.png", selectedIds))
        // This is the last group, so its entries run to the end of the list.
        teamsList.add(Club(0, "International", null, null))
        teamsList.add(Club(1223, "Algérie", WS_LOGO_CLUB_TM + "1223.png", selectedIds))
        teamsList.add(Club(1097, "Allemagne", WS_LOGO_CLUB_TM + "1097.png", selectedIds))
        teamsList.add(Club(1050, "Angleterre", WS_LOGO_CLUB_TM + "1050.png", selectedIds))
        teamsList.add(Club(1085, "Argentine", WS_LOGO_CLUB_TM + "1085.png", selectedIds))
        teamsList.add(Club(1062, "Belgique", WS_LOGO_CLUB_TM + "1062.png", selectedIds))
        teamsList.add(Club(1088, "Brésil", WS_LOGO_CLUB_TM + "1088.png", selectedIds))
        teamsList.add(Club(1216, "Cameroun", WS_LOGO_CLUB_TM + "1216.png", selectedIds))
        teamsList.add(Club(1089, "Colombie", WS_LOGO_CLUB_TM + "1089.png", selectedIds))
        teamsList.add(Club(1229, "Côte d'Ivoire", WS_LOGO_CLUB_TM + "1229.png", selectedIds))
        teamsList.add(Club(392, "Croatie", WS_LOGO_CLUB_TM + "392.png", selectedIds))
        teamsList.add(Club(1226, "Egypte", WS_LOGO_CLUB_TM + "1226.png", selectedIds))
        teamsList.add(Club(1098, "Espagne", WS_LOGO_CLUB_TM + "1098.png", selectedIds))
        teamsList.add(Club(1073, "France", WS_LOGO_CLUB_TM + "1073.png", selectedIds))
        teamsList.add(Club(1054, "Italie", WS_LOGO_CLUB_TM + "1054.png", selectedIds))
        teamsList.add(Club(1074, "Japon", WS_LOGO_CLUB_TM + "1074.png", selectedIds))
        teamsList.add(Club(1075, "Maroc", WS_LOGO_CLUB_TM + "1075.png", selectedIds))
        teamsList.add(Club(1071, "Pays-Bas", WS_LOGO_CLUB_TM + "1071.png", selectedIds))
        teamsList.add(Club(1056, "Portugal", WS_LOGO_CLUB_TM + "1056.png", selectedIds))
        teamsList.add(Club(1070, "Russie", WS_LOGO_CLUB_TM + "1070.png", selectedIds))
        teamsList.add(Club(1224, "Sénégal", WS_LOGO_CLUB_TM + "1224.png", selectedIds))
        teamsList.add(Club(1446, "Suisse", WS_LOGO_CLUB_TM + "1446.png", selectedIds))
        teamsList.add(Club(1230, "Tunisie", WS_LOGO_CLUB_TM + "1230.png", selectedIds))
        teamsList.add(Club(1164, "Turquie", WS_LOGO_CLUB_TM + "1164.png", selectedIds))
        teamsList.add(Club(1081, "Uruguay", WS_LOGO_CLUB_TM + "1081.png", selectedIds))
        // The caller gets its own list, so changing it does not affect the result of later calls.
        return teamsList
    }
}
