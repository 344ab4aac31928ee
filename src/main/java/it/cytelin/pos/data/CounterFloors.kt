/*
 * Numbering floors kept on the device (SharedPreferences "floors"): receipt numbers never go
 * below `receipt`, even after the local receipts are cleared.
 */
package it.cytelin.pos.data

import android.content.Context

class CounterFloors(context: Context) {
    private val prefs = context.getSharedPreferences("floors", Context.MODE_PRIVATE)

    /** Numero minimo del prossimo scontrino. */
    var receipt: Int
        get() = prefs.getInt("receipt", 1)
        set(v) { prefs.edit().putInt("receipt", v).apply() }
}
