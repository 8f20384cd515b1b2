/*
 * Converts a Gregorian date string of year, month and day, optionally followed by a time, into an
 * unpadded Jalali "year/month/day" string. Input it cannot parse is returned unchanged. The
 * private overload counts days from a Gregorian base year of 1600, then splits that count into
 * Jalali cycles, years, months and days.
 */
package com.example.hamdeltv

object JalaliHelper {

    fun gregorianToJalali(dateString: String): String {
        return try {
            // Only the text before the first space is kept, and "/" is treated like "-". A part
            // count other than three, or a non-numeric part caught as an exception, returns the
            // input.
            val cleanDate = dateString.split(" ")[0].replace("/", "-")
            val parts = cleanDate.split("-")
            if (parts.size != 3) return dateString

            val gy = parts[0].toInt()
            val gm = parts[1].toInt()
            val gd = parts[2].toInt()

            val jalaliDate = gregorianToJalali(gy, gm, gd)
            "${jalaliDate[0]}/${jalaliDate[1]}/${jalaliDate[2]}"
        } catch (e: Exception) {
            dateString
        }
    }

    private fun gregorianToJalali(gy: Int, gm: Int, gd: Int): IntArray {
        val gDaysInMonth = intArrayOf(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        val jDaysInMonth = intArrayOf(31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29)
        var gy_ = gy - 1600
        val gm_ = gm - 1
        val gd_ = gd - 1

        var gDayNo = 365 * gy_ + ((gy_ + 3) / 4) - ((gy_ + 99) / 100) + ((gy_ + 399) / 400)
        for (i in 0 until gm_) gDayNo += gDaysInMonth[i]
        if (gm_ > 1 && ((gy_ % 4 == 0 && gy_ % 100 != 0) || (gy_ % 400 == 0))) gDayNo++
        gDayNo += gd_

        var jDayNo = gDayNo - 79
        // Per the arithmetic below, 12053 days make one 33-year cycle and 1461 days a 4-year span.
        val jNp = jDayNo / 12053
        jDayNo %= 12053

        var jy = 979 + 33 * jNp + 4 * (jDayNo / 1461)
        jDayNo %= 1461

        if (jDayNo >= 366) {
            jy += ((jDayNo - 1) / 365)
            jDayNo = (jDayNo - 1) % 365
        }

        var i = 0
        // The loop stops at i = 11, so any remaining days stay in the twelfth month. Month and day
        // are then made one-based.
        while (i < 11 && jDayNo >= jDaysInMonth[i]) {
            jDayNo -= jDaysInMonth[i]
            i++
        }

        return intArrayOf(jy, i + 1, jDayNo + 1)
    }
}
