/*
 * Open-order records: orders, their lines and the quotas (parts of a split bill), in the
 * constructor order PosDao_Impl builds them with. Orders and lines are device-local (no sync
 * columns). A line with categoryId SUBTOTAL_CATEGORY is a subtotal marker, not a sale.
 */
package it.cytelin.pos.data

data class Order(
    val id: String = newId(),
    /** COUNTER (banco), TABLE, TAKEAWAY... */
    val type: String = "COUNTER",
    val tableId: String? = null,
    val label: String = "",
    val customerName: String = "",
    val customerAddress: String = "",
    val customerPhone: String = "",
    val pickupTime: String = "",
    val status: String = "OPEN",
    val openedAt: Long = now(),
    val calledCourse: Int = 0,
    val courseCount: Int = 1,
    val covers: Int = 0,
    /** Testo grezzo dei coperti per tipo. */
    val coverCounts: String = "",
    val receiptNote: String = ""
)

data class OrderLine(
    val id: String = newId(),
    val orderId: String,
    val productId: String? = null,
    val categoryId: String = "",
    val fiscalDeptId: String = "",
    val description: String = "",
    val qty: Double = 1.0,
    val unitCents: Long = 0,
    val discountCents: Long = 0,
    val vatRate: Double = 0.0,
    val note: String = "",
    val isReturn: Boolean = false,
    val sentToKitchen: Boolean = false,
    val createdAt: Long = now(),
    val course: Int = 0
)

/** Quota di un conto diviso: pagata (con il suo scontrino) o ancora da pagare. */
data class OrderQuota(
    val id: String = newId(),
    val orderId: String,
    val name: String = "",
    val position: Int = 0,
    val amountCents: Long = 0,
    val paid: Boolean = false,
    val locked: Boolean = false,
    val receiptId: String? = null
)
