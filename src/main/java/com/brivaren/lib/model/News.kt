package com.brivaren.lib.model

import java.util.regex.Pattern

data class News(
    val title: String,
    val link: String,
    val desc: String,
    val content: String
) {
    /**
     * Computed once, on first access.
     */
    val imageUrl: String? by lazy {
        val m = Pattern.compile("(?i)<img[^>]+?src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>").matcher(desc)
        // The first img tag anywhere in desc gives the image.
        if (m.find()) m.group(1) else null
    }
}
