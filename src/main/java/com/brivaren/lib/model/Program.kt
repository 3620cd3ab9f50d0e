/*
 * Models one TV listing and sets how listings sort and compare. Sorting puts TYPE_DIRECT first,
 * then other types by string order, and within one type the earlier date comes first. Equality and
 * hash ignore case on home, away and type, and also require the same date.
 */
package com.brivaren.lib.model

import com.brivaren.Constants
import java.util.Date
import java.util.Locale

class Program(
        var tv: String,
        var image: String,
        var date: Date,
        var home: String,
        var away: String,
        var homeId: Int,
        var awayId: Int,
        var type: String,
        var description: String,
        var competition: String,
        var idMatch: String
) : Comparable<Program> {

    fun isRediff() = type == Constants.TYPE_REDIF

    /**
     * For example, two listings of the same type at 10:00 and 12:00 give -1 for the 10:00 one. A
     * TYPE_DIRECT listing against any other type gives -1.
     */
    override fun compareTo(other: Program): Int {
        when (type == other.type) {
            true -> {
                return if (date == other.date)
                    0
                else if (date.after(other.date)) 1 else -1
            }
            else -> {
                if (type == Constants.TYPE_DIRECT) return -1
                if (other.type == Constants.TYPE_DIRECT) return 1
                return type.compareTo(other.type)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        return (other is Program &&
                home.equals(other.home, true) && type.equals(other.type, true) &&
                away.equals(other.away, true) && date == other.date)
    }

    override fun hashCode(): Int {
        var result = 17
        // The fields that equals compares; names and type are lowercased, as equals ignores case.
        result += home.lowercase(Locale.getDefault()).hashCode()
        result = 31 * result + away.lowercase(Locale.getDefault()).hashCode()
        result = 13 * result + type.lowercase(Locale.getDefault()).hashCode() + date.hashCode()
        return result
    }

}
