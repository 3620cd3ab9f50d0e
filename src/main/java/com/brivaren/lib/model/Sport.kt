/*
 * Holds one sports broadcast listing as plain values: title, date, competition, sport, channel and
 * their logo URLs.
 */
package com.brivaren.lib.model

import java.util.Date

data class Sport(
        val title: String,
        val date: Date,
        val competition: String,
        val sport: String,
        val urlLogoSport: String,
        val channelName: String,
        val urlLogoChannel: String,
        val type: String
)
