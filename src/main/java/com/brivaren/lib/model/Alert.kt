package com.brivaren.lib.model

import java.util.Date

/**
 * A message sent to this app version. date and link are optional in the alerts feed.
 */
data class Alert(val id: String, val date: Date?, val message: String, val link: String?)
