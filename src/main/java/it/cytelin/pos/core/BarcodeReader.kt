/*
 * Tells a keyboard-wedge scanner's burst from a person's typing. A scanner sends its characters a
 * few milliseconds apart and ends them with Enter or Tab; a person types far slower. Characters that
 * arrive within GAP_MS of the previous one grow the buffer, a slower one starts it again from that
 * character, and onEnter gives the buffer only when it holds a burst of at least MIN_LENGTH
 * characters whose last one came just before the Enter.
 */
package it.cytelin.pos.core

class BarcodeReader {
    private val buf = StringBuilder()
    private var last = 0L

    /** Un carattere stampabile con il tempo dell'evento (ms). */
    fun onChar(c: Char, time: Long) {
        // A slow key (or the first one) starts a new burst from itself.
        if (buf.isNotEmpty() && time - last > GAP_MS) buf.setLength(0)
        buf.append(c)
        last = time
    }

    /** Fine lettura: il codice se il buffer è una raffica dello scanner, altrimenti null. Svuota sempre. */
    fun onEnter(time: Long): String? {
        val code = buf.toString().takeIf { it.length >= MIN_LENGTH && time - last <= GAP_MS }
        buf.setLength(0)
        return code
    }

    private companion object {
        /** Distanza massima tra due caratteri della stessa raffica. */
        const val GAP_MS = 50L
        const val MIN_LENGTH = 3
    }
}
