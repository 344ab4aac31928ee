/*
 * Licence helpers used when reading the portal's lease: parseIso turns the lease's ISO-8601 times
 * (an instant such as 2025-03-01T10:00:00Z, a time with an offset, a time without zone read as UTC,
 * or a plain date read as its start in UTC) into epoch ms; "" or anything unparsable gives 0.
 * Written over SimpleDateFormat, so it runs on every supported API level (java.time needs 26).
 */
package it.cytelin.pos.core

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object License {
    private val ISO = Regex("""(\d{4}-\d{2}-\d{2})(?:[T ](\d{2}:\d{2})(:\d{2})?(?:[.,](\d+))?)?(Z|[+-]\d{2}:?\d{2})?""")

    /** Istante ISO-8601 in millisecondi; 0 se vuoto o non leggibile (non lancia mai). */
    fun parseIso(s: String): Long = runCatching {
        val m = ISO.matchEntire(s.trim()) ?: return 0L
        val (date, hm, sec, frac, zone) = m.destructured
        // Normalised to one shape: seconds and milliseconds filled in, the zone as +hhmm.
        val text = date + "T" + hm.ifEmpty { "00:00" } + sec.ifEmpty { ":00" } + "." + frac.padEnd(3, '0').take(3) +
            (if (zone.isEmpty() || zone == "Z") "+0000" else zone.replace(":", ""))
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).apply {
            isLenient = false; timeZone = TimeZone.getTimeZone("UTC")
        }.parse(text)?.time ?: 0L
    }.getOrDefault(0L)
}
