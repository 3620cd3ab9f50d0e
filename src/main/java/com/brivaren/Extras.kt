/*
 * Holds string key names for a match reference, match type and favorite type.
 */
package com.brivaren

object Extras {
    const val MATCH_ID = "match_ref"
    const val MATCH_TYPE = "type"
    const val FAVORITE_TYPE = "favorite_type"
}
