/*
 * Italian number formats of the screens and the print preview: euro amounts from cents ("1.234,50 €"),
 * quantities (no decimals when whole, else up to three), VAT rates ("22%", "5,5%"), and the reverse
 * for typed euro amounts ("1,50" or "1.50" → 150 cents).
 */
package it.cytelin.pos.core

import java.math.BigDecimal
import java.math.RoundingMode

/** Centesimi → "1.234,50 €". */
fun Long.toEuro(): String {
    val abs = Math.abs(this)
    val euros = (abs / 100).toString().reversed().chunked(3).joinToString(".").reversed()
    return (if (this < 0) "-" else "") + euros + "," + (abs % 100).toString().padStart(2, '0') + " €"
}

/** Quantità: 2 → "2", 1.5 → "1,5", 0.3333 → "0,333". */
fun Double.formatQty(): String =
    BigDecimal.valueOf(this).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString().replace('.', ',')

/** Aliquota IVA: 22.0 → "22%", 5.5 → "5,5%". */
fun formatRate(rate: Double): String = rate.formatQty() + "%"

/** Importo digitato in euro ("1,50", "1.50", "2") → centesimi; null se non è un numero. */
fun parseEuro(text: String): Long? =
    text.trim().replace(',', '.').toBigDecimalOrNull()?.movePointRight(2)?.setScale(0, RoundingMode.HALF_UP)?.toLong()
