package com.brivaren

import com.brivaren.lib.model.Club

/**
 * Holds fixed strings and the club catalogue. Because this is an object, the lazy channel array
 * below exists once per process.
 */
object Constants {

    /** App constants  */
    const val SHOW_RATE_DIALOG_NUMBER = 100
    /**
     * Anything that compares or stores these strings depends on the exact text. The constant names
     * can be renamed freely, but the values cannot.
     */
    const val TYPE_REDIF = "rediffusion"
    const val TYPE_DIRECT = "direct"

    /**
     * What gets stored is the string value, not the constant name: PREFS_KEY_LAST_SYNC writes
     * under "lastUpdate". Changing a value leaves data saved under the old one unreachable.
     */
    const val PREFS_NAME_ALERTS = "brivarenAlert"
    const val PREFS_KEY_LAST_SYNC = "lastUpdate"
    const val PREFS_KEY_LAST_SYNC_MATCH = "lastSyncMatch"

    /**
     * The id query parameter equals this app's package name, com.brivaren.
     */
    const val LINK_PLAY_STORE = "https://play.google.com/store/apps/details?id=com.brivaren"

    /** Icon assets folder URI */
    const val WS_LOGO_CLUB_TM = "http://cdj.topmercato.com/images/clubs/60x60/"
    /**
     * Each logo folder ends with a slash, so a club id plus ".png" can be appended directly. For
     * example, 1353 gives .../120x120/1353.png.
     */
    const val WS_LOGO_ID_XMLSCORE_120 = "http://cdj.topmercato.com/images/clubs/120x120/"
    const val WS_LOGO_ID_XMLSCORE_40 = "http://cdj.topmercato.com/images/clubs/40x40/"

    const val APP_NAME_WS = "brivaren"

    /**
     * Logging constants
     */
    const val LOG_TAG = "matchs.tv.log"

    /**
     * Web service URLs
     */
    const val WS_NEWS = "http://www.tv-listings.example/actu/cat/football/feed/"
    const val WS_SPORT = "http://www.tv-listings.example/rss_sports_cesoir.php"
    const val WS_PROGRAM = "http://www.tv-listings.example/rss_complet.php"
    const val WS_COMMUNITY_GET_NOTIFICATION = "https://community-api.example/secure/notification"
    /**
     * This URL and the two below end with an open query parameter (date=, ref=, matchRef=). The
     * caller's value is appended as is, so it has to be URL-safe already.
     */
    const val WS_MATCH = "https://scores-api.example/secure/rencontres?language=fra&date="
    const val WS_MATCH_REF = "https://scores-api.example/secure/rencontres?language=fra&ref="
    const val WS_INCIDENTS = "https://scores-api.example/secure/incidents?matchRef="
    /**
     * Built on first access and then shared. Kotlin's default lazy is synchronized, so concurrent
     * first reads still create one array. Arrays are mutable, so writing an element changes it for
     * every caller.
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
     * Builds a new list on every call, with entries grouped. An id-0 entry names a group, and each
     * club after it belongs to that group until the next id-0 entry. selectedIds may be null and
     * is passed unchanged to every club entry.
     */
    fun getTeamsList(selectedIds: Array<String>?): ArrayList<Club> {
        val teamsList = ArrayList<Club>()
        // Group labels use id 0, no logo and a null selection. Id 0 therefore repeats and never
        // identifies a club, so lookups by id have to skip these entries.
        teamsList.add(Club(0, "Ligue 1", null, null))
        // Logo URLs follow WS_LOGO_CLUB_TM + id + ".png". For example, id 1353 gives
        // .../60x60/1353.png.
        teamsList.add(Club(1353, "Angers", "http://cdj.topmercato.com/images/clubs/60x60/1353.png", selectedIds))
        teamsList.add(Club(309, "Bordeaux", "http://cdj.topmercato.com/images/clubs/60x60/309.png", selectedIds))
        teamsList.add(Club(2049, "Brest", "http://cdj.topmercato.com/images/clubs/60x60/2049.png", selectedIds))
        teamsList.add(Club(4434, "Dijon", "http://cdj.topmercato.com/images/clubs/60x60/4434.png", selectedIds))
        teamsList.add(Club(613, "Lens", "http://cdj.topmercato.com/images/clubs/60x60/613.png", selectedIds))
        teamsList.add(Club(625, "Lille", "http://cdj.topmercato.com/images/clubs/60x60/625.png", selectedIds))
        teamsList.add(Club(640, "Lorient", "http://cdj.topmercato.com/images/clubs/60x60/640.png", selectedIds))
        teamsList.add(Club(651, "Lyon", "http://cdj.topmercato.com/images/clubs/60x60/651.png", selectedIds))
        teamsList.add(Club(200, "Marseille", "http://cdj.topmercato.com/images/clubs/60x60/200.png", selectedIds))
        teamsList.add(Club(671, "Metz", "http://cdj.topmercato.com/images/clubs/60x60/671.png", selectedIds))
        teamsList.add(Club(678, "Monaco", "http://cdj.topmercato.com/images/clubs/60x60/678.png", selectedIds))
        teamsList.add(Club(682, "Montpellier", "http://cdj.topmercato.com/images/clubs/60x60/682.png", selectedIds))
        teamsList.add(Club(701, "Nantes", "http://cdj.topmercato.com/images/clubs/60x60/701.png", selectedIds))
        teamsList.add(Club(709, "Nice", "http://cdj.topmercato.com/images/clubs/60x60/709.png", selectedIds))
        teamsList.add(Club(710, "Nîmes", "http://cdj.topmercato.com/images/clubs/60x60/710.png", selectedIds))
        teamsList.add(Club(788, "PSG", "http://cdj.topmercato.com/images/clubs/60x60/788.png", selectedIds))
        teamsList.add(Club(2029, "Reims", "http://cdj.topmercato.com/images/clubs/60x60/2029.png", selectedIds))
        teamsList.add(Club(807, "Rennes", "http://cdj.topmercato.com/images/clubs/60x60/807.png", selectedIds))
        teamsList.add(Club(894, "Saint-Etienne", "http://cdj.topmercato.com/images/clubs/60x60/894.png", selectedIds))
        teamsList.add(Club(914, "Strasbourg", "http://cdj.topmercato.com/images/clubs/60x60/914.png", selectedIds))
        teamsList.add(Club(0, "Ligue 2", null, null))
        teamsList.add(Club(219, "AC Ajaccio", "http://cdj.topmercato.com/images/clubs/60x60/219.png", selectedIds))
        teamsList.add(Club(237, "Amiens", "http://cdj.topmercato.com/images/clubs/60x60/237.png", selectedIds))
        teamsList.add(Club(264, "Auxerre", "http://cdj.topmercato.com/images/clubs/60x60/264.png", selectedIds))
        teamsList.add(Club(339, "Caen", "http://cdj.topmercato.com/images/clubs/60x60/339.png", selectedIds))
        // Ids this large still fit an Int literal: 1310001269 is below 2147483647.
        teamsList.add(Club(1310001269, "Chambly", "http://cdj.topmercato.com/images/clubs/60x60/1310001269.png", selectedIds))
        teamsList.add(Club(361, "Châteauroux", "http://cdj.topmercato.com/images/clubs/60x60/361.png", selectedIds))
        teamsList.add(Club(2020, "Clermont Foot", "http://cdj.topmercato.com/images/clubs/60x60/2020.png", selectedIds))
        teamsList.add(Club(27221, "Dunkerque", "http://cdj.topmercato.com/images/clubs/60x60/27221.png", selectedIds))
        teamsList.add(Club(2032, "Grenoble", "http://cdj.topmercato.com/images/clubs/60x60/2032.png", selectedIds))
        teamsList.add(Club(507, "Guingamp", "http://cdj.topmercato.com/images/clubs/60x60/507.png", selectedIds))
        teamsList.add(Club(600, "Le Havre", "http://cdj.topmercato.com/images/clubs/60x60/600.png", selectedIds))
        teamsList.add(Club(700, "Nancy", "http://cdj.topmercato.com/images/clubs/60x60/700.png", selectedIds))
        teamsList.add(Club(711, "Niort", "http://cdj.topmercato.com/images/clubs/60x60/711.png", selectedIds))
        teamsList.add(Club(26005, "Paris FC", "http://cdj.topmercato.com/images/clubs/60x60/26005.png", selectedIds))
        teamsList.add(Club(1310007382, "Pau FC", "http://cdj.topmercato.com/images/clubs/60x60/1310007382.png", selectedIds))
        teamsList.add(Club(26002, "Rodez", "http://cdj.topmercato.com/images/clubs/60x60/26002.png", selectedIds))
        teamsList.add(Club(878, "Sochaux", "http://cdj.topmercato.com/images/clubs/60x60/878.png", selectedIds))
        teamsList.add(Club(958, "Troyes", "http://cdj.topmercato.com/images/clubs/60x60/958.png", selectedIds))
        teamsList.add(Club(2844, "Valenciennes", "http://cdj.topmercato.com/images/clubs/60x60/2844.png", selectedIds))
        teamsList.add(Club(948, "Toulouse", "http://cdj.topmercato.com/images/clubs/60x60/948.png", selectedIds))
        teamsList.add(Club(0, "Angleterre", null, null))
        teamsList.add(Club(251, "Arsenal", "http://cdj.topmercato.com/images/clubs/60x60/251.png", selectedIds))
        teamsList.add(Club(363, "Chelsea", "http://cdj.topmercato.com/images/clubs/60x60/363.png", selectedIds))
        teamsList.add(Club(629, "Liverpool", "http://cdj.topmercato.com/images/clubs/60x60/629.png", selectedIds))
        teamsList.add(Club(661, "Manchester City", "http://cdj.topmercato.com/images/clubs/60x60/661.png", selectedIds))
        teamsList.add(Club(660, "Manchester United", "http://cdj.topmercato.com/images/clubs/60x60/660.png", selectedIds))
        teamsList.add(Club(947, "Tottenham", "http://cdj.topmercato.com/images/clubs/60x60/947.png", selectedIds))
        teamsList.add(Club(0, "Espagne", null, null))
        teamsList.add(Club(258, "Atlético Madrid", "http://cdj.topmercato.com/images/clubs/60x60/258.png", selectedIds))
        teamsList.add(Club(270, "FC Barcelone", "http://cdj.topmercato.com/images/clubs/60x60/270.png", selectedIds))
        teamsList.add(Club(859, "FC Seville", "http://cdj.topmercato.com/images/clubs/60x60/859.png", selectedIds))
        teamsList.add(Club(978, "FC Valence", "http://cdj.topmercato.com/images/clubs/60x60/978.png", selectedIds))
        teamsList.add(Club(803, "Real Madrid", "http://cdj.topmercato.com/images/clubs/60x60/803.png", selectedIds))
        teamsList.add(Club(0, "Italie", null, null))
        teamsList.add(Club(820, "As Rome", "http://cdj.topmercato.com/images/clubs/60x60/820.png", selectedIds))
        teamsList.add(Club(65, "Inter Milan", "http://cdj.topmercato.com/images/clubs/60x60/65.png", selectedIds))
        teamsList.add(Club(562, "Juventus", "http://cdj.topmercato.com/images/clubs/60x60/562.png", selectedIds))
        teamsList.add(Club(599, "Lazio Rome", "http://cdj.topmercato.com/images/clubs/60x60/599.png", selectedIds))
        teamsList.add(Club(673, "Milan AC", "http://cdj.topmercato.com/images/clubs/60x60/673.png", selectedIds))
        teamsList.add(Club(702, "Naples", "http://cdj.topmercato.com/images/clubs/60x60/702.png", selectedIds))
        teamsList.add(Club(0, "Allemagne", null, null))
        teamsList.add(Club(618, "Bayer Leverkusen", "http://cdj.topmercato.com/images/clubs/60x60/618.png", selectedIds))
        teamsList.add(Club(281, "Bayern Munich", "http://cdj.topmercato.com/images/clubs/60x60/281.png", selectedIds))
        teamsList.add(Club(417, "Borussia Dortmund", "http://cdj.topmercato.com/images/clubs/60x60/417.png", selectedIds))
        teamsList.add(Club(1001399, "RB Leipzig", "http://cdj.topmercato.com/images/clubs/60x60/1001399.png", selectedIds))
        teamsList.add(Club(0, "Autres", null, null))
        teamsList.add(Club(220, "Ajax Amsterdam", "http://cdj.topmercato.com/images/clubs/60x60/220.png", selectedIds))
        teamsList.add(Club(289, "Benfica", "http://cdj.topmercato.com/images/clubs/60x60/289.png", selectedIds))
        teamsList.add(Club(355, "Celtic Glasgow", "http://cdj.topmercato.com/images/clubs/60x60/355.png", selectedIds))
        teamsList.add(Club(459, "Fernerbahce", "http://cdj.topmercato.com/images/clubs/60x60/459.png", selectedIds))
        teamsList.add(Club(480, "Galatasaray", "http://cdj.topmercato.com/images/clubs/60x60/480.png", selectedIds))
        teamsList.add(Club(799, "Glasgow Rangers", "http://cdj.topmercato.com/images/clubs/60x60/799.png", selectedIds))
        teamsList.add(Club(2205, "Los Angeles Galaxy", "http://cdj.topmercato.com/images/clubs/60x60/2205.png", selectedIds))
        teamsList.add(Club(2432, "New York Red Bulls", "http://cdj.topmercato.com/images/clubs/60x60/2432.png", selectedIds))
        teamsList.add(Club(1201005583, "New York City FC", "http://cdj.topmercato.com/images/clubs/60x60/1201005583.png", selectedIds))
        teamsList.add(Club(780, "FC Porto", "http://cdj.topmercato.com/images/clubs/60x60/780.png", selectedIds))
        teamsList.add(Club(789, "PSV Eindhoven", "http://cdj.topmercato.com/images/clubs/60x60/789.png", selectedIds))
        teamsList.add(Club(0, "International", null, null))
        teamsList.add(Club(1223, "Algérie", "http://cdj.topmercato.com/images/clubs/60x60/1223.png", selectedIds))
        // Country names such as Allemagne also appear as group labels above, so names are not
        // unique. Only the non-zero id tells a national team from a label.
        teamsList.add(Club(1097, "Allemagne", "http://cdj.topmercato.com/images/clubs/60x60/1097.png", selectedIds))
        teamsList.add(Club(1050, "Angleterre", "http://cdj.topmercato.com/images/clubs/60x60/1050.png", selectedIds))
        teamsList.add(Club(1085, "Argentine", "http://cdj.topmercato.com/images/clubs/60x60/1085.png", selectedIds))
        teamsList.add(Club(1062, "Belgique", "http://cdj.topmercato.com/images/clubs/60x60/1062.png", selectedIds))
        teamsList.add(Club(1088, "Brésil", "http://cdj.topmercato.com/images/clubs/60x60/1088.png", selectedIds))
        teamsList.add(Club(1216, "Cameroun", "http://cdj.topmercato.com/images/clubs/60x60/1216.png", selectedIds))
        teamsList.add(Club(1089, "Colombie", "http://cdj.topmercato.com/images/clubs/60x60/1089.png", selectedIds))
        teamsList.add(Club(1229, "Côte d'Ivoire", "http://cdj.topmercato.com/images/clubs/60x60/1229.png", selectedIds))
        teamsList.add(Club(392, "Croatie", "http://cdj.topmercato.com/images/clubs/60x60/392.png", selectedIds))
        teamsList.add(Club(1226, "Egypte", "http://cdj.topmercato.com/images/clubs/60x60/1226.png", selectedIds))
        teamsList.add(Club(1098, "Espagne", "http://cdj.topmercato.com/images/clubs/60x60/1098.png", selectedIds))
        teamsList.add(Club(1073, "France", "http://cdj.topmercato.com/images/clubs/60x60/1073.png", selectedIds))
        teamsList.add(Club(1054, "Italie", "http://cdj.topmercato.com/images/clubs/60x60/1054.png", selectedIds))
        teamsList.add(Club(1074, "Japon", "http://cdj.topmercato.com/images/clubs/60x60/1074.png", selectedIds))
        teamsList.add(Club(1075, "Maroc", "http://cdj.topmercato.com/images/clubs/60x60/1075.png", selectedIds))
        teamsList.add(Club(1071, "Pays-Bas", "http://cdj.topmercato.com/images/clubs/60x60/1071.png", selectedIds))
        teamsList.add(Club(1056, "Portugal", "http://cdj.topmercato.com/images/clubs/60x60/1056.png", selectedIds))
        teamsList.add(Club(1070, "Russie", "http://cdj.topmercato.com/images/clubs/60x60/1070.png", selectedIds))
        teamsList.add(Club(1224, "Sénégal", "http://cdj.topmercato.com/images/clubs/60x60/1224.png", selectedIds))
        teamsList.add(Club(1446, "Suisse", "http://cdj.topmercato.com/images/clubs/60x60/1446.png", selectedIds))
        teamsList.add(Club(1230, "Tunisie", "http://cdj.topmercato.com/images/clubs/60x60/1230.png", selectedIds))
        teamsList.add(Club(1164, "Turquie", "http://cdj.topmercato.com/images/clubs/60x60/1164.png", selectedIds))
        teamsList.add(Club(1081, "Uruguay", "http://cdj.topmercato.com/images/clubs/60x60/1081.png", selectedIds))
        // The caller owns the returned list; changing it does not affect later calls.
        return teamsList
    }
}
