/*
 * The data access interface of the POS database: every call PosDao_Impl implements, grouped by
 * area. Flows re-emit when their tables change; suspend calls run once. No Room annotation
 * processor runs over it: PosDao_Impl is the hand-kept implementation, built by PosDb_Impl.
 */
package it.cytelin.pos.data

import kotlinx.coroutines.flow.Flow

/**
 * Functions returning a Flow are not suspend, so they can be called anywhere and collected later.
 * Every other call is suspend and must run inside a coroutine. PosDb.dao() returns the single
 * instance that PosDb_Impl creates on first use.
 */
interface PosDao {
    // Catalogue: VAT rates, departments, centers, printers, categories, products, variants
    fun vatRates(): Flow<List<VatRate>>
    /**
     * The result is a plain Int, so an empty table is reported as a number and never as null.
     */
    suspend fun vatCount(): Int
    fun fiscalDepts(): Flow<List<FiscalDept>>
    fun centers(): Flow<List<Center>>
    fun printers(): Flow<List<NetPrinter>>
    fun categories(): Flow<List<Category>>
    suspend fun categoryCount(): Int
    suspend fun upsertCategories(list: List<Category>)
    fun products(): Flow<List<Product>>
    suspend fun upsertProduct(p: Product)
    suspend fun upsertProducts(p: List<Product>)
    suspend fun deleteProductsOf(categoryId: String, ts: Long)
    suspend fun detachPrinter(printerId: String, ts: Long)
    fun variants(): Flow<List<Variant>>
    suspend fun upsertVariant(v: Variant)

    // Rooms and tables
    fun rooms(): Flow<List<DiningRoom>>
    suspend fun roomList(): List<DiningRoom>
    /**
     * The nullable result lets the caller handle an id that has no row.
     */
    suspend fun roomById(id: String): DiningRoom?
    suspend fun upsertRoom(r: DiningRoom)
    fun tables(): Flow<List<DiningTable>>
    suspend fun allTables(): List<DiningTable>
    suspend fun upsertTable(t: DiningTable)

    // Orders, their lines, courses and quotas
    fun orders(): Flow<List<Order>>
    /**
     * Because the Flow's element type is Order?, collectors must handle null, for an order that is
     * absent or has gone.
     */
    fun order(id: String): Flow<Order?>
    /**
     * Takes no argument and returns at most one Order.
     */
    suspend fun counterOrder(): Order?
    suspend fun orderOfTable(tableId: String): Order?
    suspend fun upsertOrder(o: Order)
    fun allLines(): Flow<List<OrderLine>>
    fun lines(orderId: String): Flow<List<OrderLine>>
    /**
     * The one-shot form of lines(orderId): it takes the same argument but reads a List once
     * instead of a Flow.
     */
    suspend fun linesOf(orderId: String): List<OrderLine>
    suspend fun insertLine(l: OrderLine)
    suspend fun updateLine(l: OrderLine)
    suspend fun deleteLine(id: String)
    suspend fun markSent(orderId: String)
    suspend fun deleteLinesOf(orderId: String)
    suspend fun moveLines(fromOrderId: String, toOrderId: String)
    suspend fun setCalledCourse(orderId: String, course: Int)
    suspend fun setCourseCount(orderId: String, count: Int)
    fun quotas(orderId: String): Flow<List<OrderQuota>>
    suspend fun insertQuota(q: OrderQuota)
    suspend fun deleteQuotasOf(orderId: String)
    /**
     * This call and paidLinesOfOrder take an order id but return ReceiptLine rows, not OrderLine
     * rows.
     */
    suspend fun quotaReceiptLines(orderId: String): List<ReceiptLine>
    fun paidLinesOfOrder(orderId: String): Flow<List<ReceiptLine>>

    // Receipts and payments
    suspend fun upsertReceipt(r: Receipt)
    suspend fun insertReceiptLines(l: List<ReceiptLine>)
    suspend fun insertPayment(p: Payment)
    suspend fun receiptLines(receiptId: String): List<ReceiptLine>
    suspend fun payments(receiptId: String): List<Payment>
    /**
     * Returns a non-null Int, whereas maxReceiptNumberFor returns Int?, so only the latter can
     * signal "none" with null.
     */
    suspend fun lastReceiptNumber(docType: String): Int
    /**
     * The Long? result separates a missing receipt (null) from a stored timestamp.
     * invoiceUpdatedAt follows the same rule.
     */
    suspend fun receiptUpdatedAt(id: String): Long?
    suspend fun receiptByNumber(number: Int): Receipt?
    suspend fun receiptCountByNumber(number: Int): Int
    fun receiptsBetween(t0: Long, t1: Long): Flow<List<Receipt>>
    suspend fun receiptIdsContaining(like: String, t0: Long, t1: Long): List<String>
    suspend fun validReceipts(t0: Long, t1: Long): List<Receipt>
    suspend fun anyReceiptFor(orderId: String): Boolean
    suspend fun maxReceiptNumberFor(orderId: String): Int?
    suspend fun relinkReceipts(from: String, to: String?)
    suspend fun setPaymentRef(receiptId: String, method: String, ref: String)
    suspend fun setReceiptNote(receiptId: String, note: String, ts: Long)
    suspend fun voidReceipt(receiptId: String, ts: Long)
    suspend fun deleteReceiptLines(receiptId: String)
    suspend fun deletePayments(receiptId: String)
    suspend fun clearPayments()
    suspend fun clearReceiptLines()
    suspend fun clearReceipts()
    /**
     * The limit argument lets the caller fetch the rows in bounded batches.
     */
    suspend fun dirtyReceipts(limit: Int): List<Receipt>
    /**
     * Takes an updatedAt value together with the id, so the caller supplies the timestamp rather
     * than the DAO choosing one.
     */
    suspend fun receiptSent(id: String, updatedAt: Long)
    suspend fun dirtyDocCount(): Int

    // Period reports
    suspend fun summary(t0: Long, t1: Long): Summary
    suspend fun byCategory(t0: Long, t1: Long): List<NameTotal>
    suspend fun byFiscalDept(t0: Long, t1: Long): List<NameTotal>
    suspend fun byProduct(t0: Long, t1: Long): List<NameTotal>
    suspend fun byPayment(t0: Long, t1: Long): List<NameTotal>
    suspend fun periodLines(t0: Long, t1: Long): List<ReceiptLine>

    // Invoices
    suspend fun upsertInvoice(i: Invoice)
    suspend fun invoice(id: String): Invoice?
    suspend fun invoiceOfReceipt(receiptId: String): Invoice?
    suspend fun creditNotesOf(invoiceId: String): List<Invoice>
    suspend fun invoiceLines(invoiceId: String): List<InvoiceLine>
    fun invoicesBetween(t0: Long, t1: Long): Flow<List<Invoice>>
    suspend fun invoiceUpdatedAt(id: String): Long?
    suspend fun invoiceSeqs(): List<InvoiceSeq>
    suspend fun lastInvoiceSeq(year: Int, series: String): Int
    suspend fun lastSendSeq(): Int
    suspend fun setInvoiceNote(invoiceId: String, note: String, ts: Long)
    suspend fun deleteInvoiceLines(invoiceId: String)
    suspend fun dirtyInvoices(limit: Int): List<Invoice>
    suspend fun invoiceSent(id: String, updatedAt: Long)
    /**
     * Uses one ts for the whole list of ids, unlike invoiceSent, which takes a separate updatedAt
     * for a single id.
     */
    suspend fun markInvoicesSent(ids: List<String>, ts: Long)

    // Customers and settings
    fun customers(): Flow<List<Customer>>
    suspend fun upsertCustomer(c: Customer)
    fun settings(): Flow<List<Setting>>
    suspend fun settingRows(): List<Setting>
    suspend fun upsertSetting(s: Setting)

    // Stock: levels from the portal, local sales not yet in them, outgoing moves
    fun stockLevels(): Flow<List<StockLevel>>
    suspend fun upsertStockLevels(l: List<StockLevel>)
    suspend fun deleteStockLevels(ids: List<String>)
    suspend fun clearStockLevels()
    /**
     * Filters by a time and by a list of ids at once. An empty list is a legal argument.
     */
    fun unsentStockLines(since: Long, ids: List<String>): Flow<List<StockMoveRow>>
    fun openStockLines(): Flow<List<StockMoveRow>>
    fun quotaStockLines(): Flow<List<StockMoveRow>>
    suspend fun insertStockMove(m: StockMoveOut)
    suspend fun pendingStockMoves(limit: Int): List<StockMoveOut>
    fun stockMovesOut(): Flow<List<StockMoveOut>>
    /**
     * Like markInvoicesSent, it stamps a whole batch of ids with one time.
     */
    suspend fun stockMovesSent(ids: List<String>, at: Long)
    suspend fun stockMoveRejected(id: String, error: String)
    suspend fun deleteSentStockMoves(before: Long)
    suspend fun deleteStockMove(id: String)
}
