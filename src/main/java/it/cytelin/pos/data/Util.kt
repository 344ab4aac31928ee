/*
 * Small helpers shared by the data layer: new row ids, the current time in epoch ms, and the
 * subtotal marker (an order line whose categoryId is SUBTOTAL_CATEGORY, as the report SQL expects).
 */
package it.cytelin.pos.data

import java.util.UUID
import kotlin.math.roundToLong

/** Categoria fittizia delle righe di subtotale. */
const val SUBTOTAL_CATEGORY = "__SUBTOTAL__"

fun newId(): String = UUID.randomUUID().toString()

fun now(): Long = System.currentTimeMillis()

/** Vero se la riga è un subtotale (non una vendita). */
fun isSubtotal(line: OrderLine): Boolean = line.categoryId == SUBTOTAL_CATEGORY

/** Totale di riga in centesimi: negativo per un reso, 0 per un subtotale. */
fun lineTotal(line: OrderLine): Long =
    if (isSubtotal(line)) 0
    else ((line.qty * line.unitCents).roundToLong() - line.discountCents).let { if (line.isReturn) -it else it }
