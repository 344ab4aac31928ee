/*
 * Stock records: the levels the portal sends (stock_levels), the device's outgoing moves waiting to
 * be sent (stock_moves_out; error '' = ok) and the plain StockMoveRow read by the stock queries
 * (sold or returned quantities since a date), in the constructor order PosDao_Impl builds them with.
 */
package it.cytelin.pos.data

data class StockLevel(
    val productId: String,
    val quantity: Double = 0.0,
    val minLevel: Double? = null,
    /** Istante da cui contano le vendite locali non ancora nel livello. */
    val stockSince: Long = 0,
    val version: Long = 0
)

data class StockMoveOut(
    val externalId: String = newId(),
    val productId: String,
    val reason: String,
    val qty: Double,
    val subReason: String = "",
    val note: String = "",
    val dateTime: Long = now(),
    val sentAt: Long? = null,
    val error: String = ""
)

data class StockMoveRow(val productId: String, val qty: Double, val isReturn: Boolean, val dateTime: Long)
