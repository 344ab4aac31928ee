/*
 * Fiscal documents and report rows: receipts with their lines and payments, invoices with their
 * lines, and the plain result rows of the report and numbering queries (Summary, NameTotal,
 * InvoiceSeq), in the constructor order PosDao_Impl builds them with. Receipts and invoices carry
 * updatedAt/deleted/dirty for the document push, but no version.
 */
package it.cytelin.pos.data

data class Receipt(
    val id: String = newId(),
    val number: Int,
    val dateTime: Long = now(),
    val totalCents: Long = 0,
    val discountCents: Long = 0,
    val changeCents: Long = 0,
    val orderType: String = "COUNTER",
    val label: String = "",
    val orderId: String? = null,
    /** "" = scontrino normale. */
    val docType: String = "",
    val voided: Boolean = false,
    val voidedAt: Long? = null,
    val fiscalNumber: String = "",
    val zNumber: String = "",
    val updatedAt: Long = now(),
    val deleted: Boolean = false,
    val dirty: Boolean = true,
    val covers: Int = 0,
    val note: String = ""
)

data class ReceiptLine(
    val id: String = newId(),
    val receiptId: String,
    val position: Int = 0,
    val productId: String? = null,
    val categoryId: String = "",
    val categoryName: String = "",
    val fiscalDeptNumber: Int = 0,
    val fiscalDeptName: String = "",
    val description: String = "",
    val qty: Double = 1.0,
    val unitCents: Long = 0,
    val discountCents: Long = 0,
    val totalCents: Long = 0,
    val vatRate: Double = 0.0,
    val note: String = "",
    val isReturn: Boolean = false
)

data class Payment(
    val id: String = newId(),
    val receiptId: String,
    /** CASH, CARD, ... */
    val method: String = "CASH",
    val amountCents: Long = 0,
    val ref: String = ""
)

data class Invoice(
    val id: String = newId(),
    val type: String = "",
    val year: Int = 0,
    val series: String = "",
    val seq: Int = 0,
    val number: String = "",
    val date: Long = now(),
    val customerId: String? = null,
    val customerName: String = "",
    val customerVat: String = "",
    val customerFiscalCode: String = "",
    val customerAddress: String = "",
    val customerSdi: String = "",
    val customerPec: String = "",
    val customerPhone: String = "",
    val customerEmail: String = "",
    val netCents: Long = 0,
    val vatCents: Long = 0,
    val totalCents: Long = 0,
    val causale: String = "",
    val receiptId: String? = null,
    val relatedId: String? = null,
    val relatedNumber: String = "",
    val relatedDate: Long? = null,
    val sendSeq: Int = 0,
    val fileName: String = "",
    val xml: String = "",
    val sentAt: Long? = null,
    val updatedAt: Long = now(),
    val deleted: Boolean = false,
    val dirty: Boolean = true,
    val note: String = ""
)

data class InvoiceLine(
    val id: String = newId(),
    val invoiceId: String,
    val position: Int = 0,
    val description: String = "",
    val qty: Double = 1.0,
    val grossCents: Long = 0,
    val netCents: Long = 0,
    val vatRate: Double = 0.0,
    val nature: String = ""
)

/** Totali di un periodo: numero scontrini, incasso, sconti. */
data class Summary(val count: Int = 0, val total: Long = 0, val discount: Long = 0)

/** Riga di report: nome, quantità, totale in centesimi. */
data class NameTotal(val name: String, val qty: Double = 0.0, val total: Long = 0)

/** Ultimo progressivo di una serie di fatture in un anno. */
data class InvoiceSeq(val year: Int, val series: String, val seq: Int)
