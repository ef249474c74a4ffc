/*
 * Reads the current weekday and clock in the Asia/Damascus zone and checks them against a
 * working-hours JSON object. Its keys are three-letter day codes, and each value is either
 * "HH:MM-HH:MM" or "closed". timeToHHMM turns "HH:MM" into a number such as 930, so times compare
 * as integers. No reader throws. isStoreOpenNow falls back to open, and the others fall back to
 * null or an empty list.
 */
package com.jalnora.jaramana.utils

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object DateUtils {

    fun getSyriaTimeNow(): Date {
        val timeZone = TimeZone.getTimeZone("Asia/Damascus")
        val calendar = Calendar.getInstance(timeZone)
        return calendar.time
    }

    fun getCurrentDay(): String {
        val timeZone = TimeZone.getTimeZone("Asia/Damascus")
        val calendar = Calendar.getInstance(timeZone)
        return when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> "mon"
            Calendar.TUESDAY -> "tue"
            Calendar.WEDNESDAY -> "wed"
            Calendar.THURSDAY -> "thu"
            Calendar.FRIDAY -> "fri"
            Calendar.SATURDAY -> "sat"
            else -> "sun"
        }
    }

    /**
     * Encodes the clock as hour × 100 + minute, so 14:05 becomes 1405 and midnight becomes 0.
     */
    fun getCurrentTime(): Int {
        val timeZone = TimeZone.getTimeZone("Asia/Damascus")
        val calendar = Calendar.getInstance(timeZone)
        return (calendar.get(Calendar.HOUR_OF_DAY) * 100) + calendar.get(Calendar.MINUTE)
    }

    /**
     * Anything without exactly one colon gives 0, and a part that is not a number counts as 0:
     * "9:5" gives 905 and "abc" gives 0.
     */
    fun timeToHHMM(time: String): Int {
        val parts = time.split(":")
        return if (parts.size == 2) {
            (parts[0].toIntOrNull() ?: 0) * 100 + (parts[1].toIntOrNull() ?: 0)
        } else {
            0
        }
    }

    /**
     * Missing JSON, a missing day entry, an entry without two dash-separated parts, and unparsable
     * JSON all count as open. Only "closed", ignoring case and surrounding spaces, counts as shut.
     * For "09:00-17:30" at 17:30, now is 1730, which lies inside 900..1730.
     */
    fun isStoreOpenNow(workingHoursJson: String?): Boolean {
        if (workingHoursJson.isNullOrEmpty()) return true

        try {
            val json = org.json.JSONObject(workingHoursJson)
            val day = getCurrentDay()
            val todayHours = json.optString(day, "")

            if (todayHours.isEmpty()) return true
            if (todayHours.trim().lowercase() == "closed") return false

            val parts = todayHours.split("-")
            if (parts.size == 2) {
                val openTime = timeToHHMM(parts[0].trim())
                val closeTime = timeToHHMM(parts[1].trim())
                val now = getCurrentTime()
                // The range is inclusive at both ends, so the closing minute itself still counts
                // as open. Hours that close after midnight (18:00-02:00) wrap around it.
                return if (openTime <= closeTime) now in openTime..closeTime
                else now >= openTime || now <= closeTime
            }

            return true
        } catch (e: Exception) {
            return true
        }
    }

    fun getOpenCloseTimeToday(workingHoursJson: String?): Pair<String, String>? {
        if (workingHoursJson.isNullOrEmpty()) return null

        return try {
            val json = org.json.JSONObject(workingHoursJson)
            val day = getCurrentDay()
            val todayHours = json.optString(day, "")

            // Unlike in isStoreOpenNow, "closed" must match exactly here. The times come back as
            // trimmed strings, not numbers.
            if (todayHours.isBlank() || todayHours == "closed") return null

            val parts = todayHours.split("-")
            if (parts.size == 2) {
                Pair(parts[0].trim(), parts[1].trim())
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns a day label and that day's opening-time string for the first later day that has
     * usable hours, or null if there is none.
     */
    fun getNextOpenTime(workingHoursJson: String?): Pair<String, String>? {
        if (workingHoursJson.isNullOrEmpty()) return null

        return try {
            val json = org.json.JSONObject(workingHoursJson)
            val dayOrder = listOf("sun", "mon", "tue", "wed", "thu", "fri", "sat")
            val dayNames = mapOf(
                "sun" to "الأحد", "mon" to "الاثنين", "tue" to "الثلاثاء",
                "wed" to "الأربعاء", "thu" to "الخميس", "fri" to "الجمعة", "sat" to "السبت"
            )
            val today = getCurrentDay()
            val todayIndex = dayOrder.indexOf(today)

            // فحص الأيام القادمة (بدءاً من اليوم التالي)
            for (i in 1..7) {
                // Steps from one to seven days ahead, so i = 7 lands on today's weekday one week
                // later. From Friday (index 5), i = 2 gives 7 % 7 = 0, which is Sunday.
                val nextDayIndex = (todayIndex + i) % 7
                val nextDay = dayOrder[nextDayIndex]
                val hours = json.optString(nextDay, "")
                if (hours.isNotBlank() && hours != "closed") {
                    val parts = hours.split("-")
                    if (parts.size == 2) {
                        // The following day gets its own fixed label. Later days use the name map,
                        // falling back to the raw code.
                        val dayName = if (i == 1) "غداً" else dayNames[nextDay] ?: nextDay
                        return Pair(dayName, parts[0].trim())
                    }
                }
            }

            null
        } catch (e: Exception) {
            null
        }
    }

    fun getWeeklySchedule(workingHoursJson: String?): List<Triple<String, String, Boolean>> {
        if (workingHoursJson.isNullOrEmpty()) return emptyList()

        return try {
            val json = org.json.JSONObject(workingHoursJson)
            // Gives one row per day from Saturday to Friday, whatever the JSON holds. A missing,
            // blank or exactly "closed" entry shows a fixed placeholder, and other entries appear
            // as stored, untrimmed.
            val dayOrder = listOf("sat", "sun", "mon", "tue", "wed", "thu", "fri")
            val dayNames = mapOf(
                "sun" to "الأحد", "mon" to "الاثنين", "tue" to "الثلاثاء",
                "wed" to "الأربعاء", "thu" to "الخميس", "fri" to "الجمعة", "sat" to "السبت"
            )
            val today = getCurrentDay()

            dayOrder.map { day ->
                val hours = json.optString(day, "")
                // Marks the row that matches getCurrentDay so the caller can single out today.
                val isToday = day == today
                Triple(
                    dayNames[day] ?: day,
                    if (hours.isNotBlank() && hours != "closed") hours else "مغلق",
                    isToday
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
