package com.jalnora.jaramana.utils

import java.util.Calendar
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DateUtilsTest {

    private val deviceZone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(deviceZone)

    private fun hours(today: String): String {
        val keys = listOf("sat", "sun", "mon", "tue", "wed", "thu", "fri")
        return keys.joinToString(",", "{", "}") { k ->
            "\"$k\":\"${if (k == DateUtils.getCurrentDay()) today else "closed"}\""
        }
    }

    @Test
    fun aStoreIsOpenOrClosedByItsHoursInDamascusTime() {
        // The device is 11 hours ahead of Damascus; the hours still count in Damascus.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"))
        val damascus = Calendar.getInstance(TimeZone.getTimeZone("Asia/Damascus"))
        val now = damascus.get(Calendar.HOUR_OF_DAY) * 100 + damascus.get(Calendar.MINUTE)
        fun hhmm(t: Int) = "%02d:%02d".format(t / 100, t % 100)
        val around = "${hhmm(maxOf(0, now - 1))}-${hhmm(minOf(2359, now + 1))}"

        assertTrue(DateUtils.isStoreOpenNow(hours(around)))
        assertFalse(DateUtils.isStoreOpenNow(hours("closed")))
        val elsewhere = if (now < 1200) "13:00-23:59" else "00:00-11:00"
        assertFalse(DateUtils.isStoreOpenNow(hours(elsewhere)))
        // Hours that close after midnight cover now: from the evening before, or until the night after.
        val overnight = if (now < 1200) "23:00-${hhmm(now + 1)}" else "${hhmm(now)}-02:00"
        assertTrue(DateUtils.isStoreOpenNow(hours(overnight)))
        // No hours at all count as open.
        assertTrue(DateUtils.isStoreOpenNow(null))
    }
}
