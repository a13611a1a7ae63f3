/*
 * Converts between epoch-millisecond timestamps, Date objects and display strings, and answers
 * relative-time questions against the current clock. Each formatter builds a new SimpleDateFormat
 * per call, so no formatter state is shared between calls. The birth-date, time-only and Mixpanel
 * formatters pin the zone to UTC, while getFormattedDate and getFormattedDateWithHour use the
 * device's default zone. Relative checks take a fresh Date() at call time and truncate both sides
 * to whole minutes or seconds before subtracting.
 */
package com.cyvotor.android.helper

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.ocpsoft.prettytime.PrettyTime

class DateHelper {

    companion object {

        /**
         * Emits no zone suffix or milliseconds, e.g. epoch 0 gives "1970-01-01T00:00:00";
         * Locale.US keeps the digits ASCII on any device locale.
         */
        fun getMixpanelFormattedTime(date:Date): String {

            val dateFormat =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

            // Because the output carries no offset, fixing UTC makes the same instant format
            // identically on every device.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"))
            return dateFormat.format(date)
        }


        // Property form of getTimeZone(), for the callers that read it as a property
        val timeZone: String
            @JvmName("timeZoneValue") get() = getTimeZone()

        fun getTimeZone(): String {

            val myTimeZone = TimeZone.getDefault()
            return myTimeZone.id
        }

        /**
         * Multiplies by 60000, e.g. 5 gives 300000; the Int overload widens first so the product
         * is computed as Long.
         */
        fun convertMinutesToMillseconds(mins: Long): Long {
            return mins.times(1000 * 60)
        }

        fun convertMinutesToMillseconds(mins: Int): Long {
            return convertMinutesToMillseconds(mins.toLong())
        }

        fun getFormattedDate(utc: Long): String {
            return getFormattedDate(convertUTCToDate(utc))
        }

        /**
         * Uses the device's default zone and a two-digit year.
         */
        fun getFormattedDate(date: Date): String {
            val dateFormat = SimpleDateFormat("MM/dd/yy")
            return dateFormat.format(date)
        }

        /**
         * UTC keeps the displayed calendar day independent of the device's zone.
         */
        fun getFormattedBirthDate(utc: Long): String {
            val dateFormat = SimpleDateFormat("MM/dd/yyyy")
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return dateFormat.format(convertUTCToDate(utc))
        }

        fun getFormattedDateWithHour(utc: Long): String {
            // hh is the 12-hour clock paired with the AM/PM marker; the default zone applies here.
            val dateFormat = SimpleDateFormat("MM/dd/yyyy hh:mm a")
            return dateFormat.format(convertUTCToDate(utc))
        }

        fun getFormattedBirthDateWithoutDay(utc: Long): String {
            val dateFormat = SimpleDateFormat("MM/yyyy")
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return dateFormat.format(convertUTCToDate(utc))
        }

        fun getFormattedBirthDateWithoutMonth(utc: Long): String {
            val dateFormat = SimpleDateFormat("dd/yyyy")
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return dateFormat.format(convertUTCToDate(utc))
        }


        fun getFormattedBirthDateWithoutMonthAndDay(utc: Long): String {
            val dateFormat = SimpleDateFormat("yyyy")
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return dateFormat.format(convertUTCToDate(utc))
        }

        /**
         * In UTC, a value of 5400000 ms reads "01:30 AM".
         */
        fun getFormattedTime(utc: Long): String {
            val dateFormat = SimpleDateFormat("hh:mm a")
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return dateFormat.format(convertUTCToDate(utc))
        }

        /**
         * Only a year is read, so the result is January 1, 00:00 UTC of that year.
         */
        @Throws(ParseException::class)
        fun getBirthDateWithoutMonthAndDay(formattedDate: String): Date {
            val dateFormat = SimpleDateFormat("yyyy")
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return dateFormat.parse(formattedDate)
        }

        fun convertUTCToDate(utc: Long): Date {
            return Date(utc)
        }


        fun getPrettyTime(date: Date): String {
            val p = PrettyTime()
            return p.format(date)
        }

        /**
         * Truncation counts minute boundaries crossed, not elapsed time; with minutes = 5, diff
         * 0..4 passes and 5 fails, and a future date gives a negative diff and false.
         */
        fun isDateWithinPastMinutes(date: Date, minutes: Int): Boolean {
            val cal = Date()
            val diff = (cal.time / 60000 - date.time / 60000)
            return (diff >= 0) && ((minutes - 1) >= diff)
        }

        /**
         * Unlike the minute check, the bound is inclusive: seconds = 5 accepts diff 0..5.
         */
        fun isDateWithinPastSeconds(date: Date, seconds: Int): Boolean {
            val cal = Date()
            val diff = (cal.time / 1000 - date.time / 1000)
            return (diff >= 0) && (seconds >= diff)
        }

        fun isDateInFutrue(date: Date): Boolean {
            val today = Date()
            return date.time > today.time
        }

        /**
         * Now subtracted from the date, so past dates give a negative diff and false; minutes = 5
         * accepts diff 0..5.
         */
        fun isDateWithinNextMinutes(date: Date, minutes: Int): Boolean {
            val cal = Date()
            val diff = (date.time / 60000 - cal.time / 60000)
            Logger.i("VIDEO", "Delta: $diff")
            return (diff >= 0) && (minutes >= diff)
        }


        /**
         * Integer division truncates: a delta of 45500 gives "45 Second(s)", 150000 gives "2
         * Minute(s)".
         */
        fun getTimeLeft(date: Date): String {
            val now = Date().time
            val picked = date.time
            val delta = picked - now
            return if (delta < 1000 * 60) String.format("%s Second(s)", delta / 1000)
            else String.format("%s Minute(s)", delta / (1000 * 60))

        }


        /**
         * Hours are not wrapped at 24; e.g. 3725000 ms splits into 1 h, 2 min, 5 s and reads
         * "01:02:05".
         */
        fun getElapsedTimeInMinutesAndSeconds(endDate: Date): String {
            val startDate = Date()

            var millse = endDate.time - startDate.time

            println("startDate : $startDate")
            println("endDate : $endDate")
            println("different : $millse")


            val secondsInMilli: Long = 1000
            val minutesInMilli = secondsInMilli * 60
            val hoursInMilli = minutesInMilli * 60
            val daysInMilli = hoursInMilli * 24

            val elapsedHours = millse / hoursInMilli
            millse = millse % hoursInMilli

            val elapsedMinutes = millse / minutesInMilli
            millse = millse % minutesInMilli

            val elapsedSeconds = millse / secondsInMilli
            DecimalFormat("##.##")
            return String.format("%02d:%02d:%02d", elapsedHours,elapsedMinutes,elapsedSeconds)
        }

        /**
         * Every occurrence of the PrettyTime phrase is replaced; other phrases pass through
         * unchanged.
         */
        fun getFormattedDifferenceInTime(startDate: Date): String {
            val p = PrettyTime()
            val prettyString = p.format(startDate)
            return prettyString.replace("moments from now", "Just posted!")
        }


        /**
         * Only the count and the first and last elements matter, e.g. [100, 130, 400] gives (400 -
         * 100) / 2 = 150. An empty list makes last() throw NoSuchElementException; one element
         * gives 0f / 0 = NaN.
         */
        fun calculateAverageGapBetweenTimeStamps(timeStamps: List<Long>): Float {
            val timeStampSize = timeStamps.size
            val lastTimeStamp = timeStamps.last()
            val firstTimeStamp = timeStamps.first()
            val differenceInTimeStamps = lastTimeStamp - firstTimeStamp
            return differenceInTimeStamps.toFloat() / (timeStampSize - 1)
        }

        /**
         * Both calendars use the default zone; e.g. born 10 March 2000 and today 9 March 2024
         * gives 24, then the day check lowers it to 23.
         */
        fun getAgeFromDate(birthDate: Date): Int {

            val now = Calendar.getInstance()
            val dob = Calendar.getInstance()

            dob.time = birthDate

            // Future birth dates throw IllegalArgumentException before any arithmetic.
            if (dob.after(now)) {
                throw IllegalArgumentException("Can't be born in the future")
            }

            var year1 = now.get(Calendar.YEAR)
            val year2 = dob.get(Calendar.YEAR)
            var age = year1 - year2

            val month1 = now.get(Calendar.MONTH)
            val month2 = dob.get(Calendar.MONTH)

            if (month2 > month1) {
                age--
            } else if (month1 == month2) {
                val day1 = now.get(Calendar.DAY_OF_MONTH)
                val day2 = dob.get(Calendar.DAY_OF_MONTH)
                if (day2 > day1) {
                    age--
                }
            }

            return age
        }





    }

}
