/*
 * Invoices, the documents Repo hands to the sync, and stock (levels from the portal, the stock
 * shown on the tiles, outgoing moves), on the app's real database.
 */
package it.cytelin.pos.data

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * These checks use DbTest's database. Invoice lines are written raw with insertRow because no DAO
 * call writes them.
 */
class DocsStockTest : DbTest() {

    @Test
    fun invoicesAndTheirNumbering() = runBlocking {
        // An invoice tied to receipt r1, with seq 7 in year 2025 and sendSeq 3. lastSendSeq is
        // checked against that 3 below.
        val inv = Invoice(type = "TD01", year = 2025, seq = 7, number = "7/2025", date = 1000, receiptId = "r1",
            customerName = "Rossi Srl", totalCents = 1220, sendSeq = 3)
        // A credit note in series NC that points back to inv through relatedId, with the related
        // number and date copied.
        val nc = Invoice(type = "TD04", year = 2025, series = "NC", seq = 2, number = "2/NC/2025", date = 2000,
            relatedId = inv.id, relatedNumber = inv.number, relatedDate = inv.date)
        // The deleted 2024 invoice is kept out of the listings, but it still counts in
        // invoiceSeqs.
        dao.upsertInvoice(inv); dao.upsertInvoice(nc); dao.upsertInvoice(Invoice(year = 2024, seq = 9, date = 1500, deleted = true))
        // Position 1 is inserted before position 0, so the read-back order shows the sort by
        // position.
        insertRow("invoice_lines", "id" to "l2", "invoiceId" to inv.id, "position" to 1, "description" to "Cena", "qty" to 2.0,
            "grossCents" to 1000L, "netCents" to 820L, "vatRate" to 22.0, "nature" to "")
        insertRow("invoice_lines", "id" to "l1", "invoiceId" to inv.id, "position" to 0, "description" to "Vino", "qty" to 1.0,
            "grossCents" to 220L, "netCents" to 180L, "vatRate" to 22.0, "nature" to "")

        // A full round trip: the stored invoice reads back equal to the one written.
        assertEquals(inv, dao.invoice(inv.id))
        assertEquals(inv.id, dao.invoiceOfReceipt("r1")!!.id)
        // creditNotesOf finds the note through its relatedId.
        assertEquals(listOf(nc.id), dao.creditNotesOf(inv.id).map { it.id })
        assertEquals(listOf("Vino", "Cena"), dao.invoiceLines(inv.id).map { it.description })
        // nc (date 2000) is listed before inv (date 1000), so the newest comes first. The deleted
        // invoice dated 1500 is left out.
        assertEquals(listOf(nc.id, inv.id), dao.invoicesBetween(0, 5000).first().map { it.id })
        // invoiceSeqs gives year, series and seq for every invoice, including the deleted 2024
        // one.
        assertEquals(setOf(InvoiceSeq(2025, "", 7), InvoiceSeq(2025, "NC", 2), InvoiceSeq(2024, "", 9)), dao.invoiceSeqs().toSet())
        // A year with no invoices gives 0, so the next seq there starts at 1.
        assertEquals(7 to 0, dao.lastInvoiceSeq(2025, "") to dao.lastInvoiceSeq(2026, ""))
        assertEquals(3, dao.lastSendSeq())

        // The 9 becomes the invoice's updatedAt, and invoiceSent is compared against it next.
        dao.setInvoiceNote(inv.id, "pagata", 9)
        assertEquals("pagata", dao.invoice(inv.id)!!.note)
        // inv is marked sent with the same stamp 9, so it is cleared. nc is marked with a stale 1,
        // so it stays dirty.
        dao.invoiceSent(inv.id, 9); dao.invoiceSent(nc.id, 1) // nc was not sent at that updatedAt
        // 2 dirty rows are expected: nc and the deleted 2024 invoice. The 10 is a row limit.
        assertEquals(2, dao.dirtyInvoices(10).size)
        dao.markInvoicesSent(listOf(inv.id), 11)
        // markInvoicesSent records sentAt 11 but leaves the row dirty, so the change still goes
        // out with the next sync.
        dao.invoice(inv.id)!!.let { assertEquals(11L, it.sentAt); assertTrue(it.dirty) }
        dao.deleteInvoiceLines(inv.id)
        assertTrue(dao.invoiceLines(inv.id).isEmpty())
    }

    @Test
    fun dirtyDocsAreSentAsJson() = runBlocking {
        val bar = dept(2, "Bar", 10.0)
        // The counter order is the one Repo opens for direct sales.
        val o = repo.counterOrder()
        repo.addDeptSale(o.id, bar, 300)
        // A return of one Cola at 250, written straight into the order: 300 − 250 leaves 50 to
        // pay.
        dao.insertLine(OrderLine(orderId = o.id, productId = "p1", fiscalDeptId = bar.id, description = "Cola", unitCents = 250, isReturn = true))
        val r = repo.pay(o.id)!!
        // Voiding moves updatedAt 5 past the paid receipt. The JSON must carry that later stamp.
        dao.voidReceipt(r.id, r.updatedAt + 5)
        dao.upsertInvoice(Invoice(number = "1/2025", receiptId = r.id))
        // The dirty docs are the voided receipt and the invoice linked to it.
        assertEquals(2, repo.dirtyDocCount())

        val docs = repo.dirtyDocs(10)
        // Receipts are listed before invoices. The argument is a limit, so with 1 only the receipt
        // is returned.
        assertEquals(listOf("receipts", "invoices"), docs.map { it.entity })
        assertEquals(listOf("receipts"), repo.dirtyDocs(1).map { it.entity })
        val json = docs[0].json
        assertEquals(listOf("receipts", r.id, r.updatedAt + 5), listOf(json.getString("entity"), json.getString("id"), json.getLong("updatedAt")))
        val data = json.getJSONObject("data")
        assertEquals("${r.number}", data.optString("number"))
        // The payload carries voided and deleted as booleans but not the device-only dirty flag.
        assertTrue(data.getBoolean("voided")); assertFalse(data.getBoolean("deleted")); assertFalse(data.has("dirty"))
        val ret = data.getJSONArray("lines").getJSONObject(1)
        // The second receipt line is the return: qty 1, flagged, and its total is negative (−250).
        assertEquals(listOf<Any>("p1", 1.0, true, -250L), listOf(ret.get("productId"), ret.getDouble("qty"), ret.get("isReturn"), ret.getLong("totalCents")))
        // The single payment is the net amount, 300 − 250 = 50.
        assertEquals(50L, data.getJSONArray("payments").getJSONObject(0).getLong("amountCents"))
        assertEquals("1/2025", docs[1].json.getJSONObject("data").getString("number"))

        // docSent clears each doc that was handed out, so nothing is left dirty.
        docs.forEach { repo.docSent(it) }
        assertEquals(0, repo.dirtyDocCount())
    }

    /**
     * A stock item as the portal sends it. A missing minimum is written as JSON null so the key is
     * still present.
     */
    private fun item(productId: String, qty: Double, min: Double? = null, since: Long = 0, version: Long = 1) =
        JSONObject().put("productId", productId).put("quantity", qty).put("minLevel", min ?: JSONObject.NULL)
            .put("stockSince", since).put("version", version)

    @Test
    fun stockLevelsAndWhatTheTilesShow() = runBlocking {
        // A full apply stores the levels of a and b.
        repo.applyStock(listOf(item("a", 10.0, 2.0), item("b", 5.0)), full = true)
        // A partial apply updates a to version 2 and removes b through its deleted flag. Items not
        // listed are untouched.
        repo.applyStock(listOf(item("a", 8.0, 2.0, version = 2), JSONObject().put("productId", "b").put("deleted", true)), full = false)
        // StockLevel holds product, quantity, minimum, since and version: a is now 8 with minimum
        // 2 at version 2.
        assertEquals(listOf(StockLevel("a", 8.0, 2.0, 0, 2)), dao.stockLevels().first())
        // A full apply replaces all levels, so a is gone and only c remains.
        repo.applyStock(listOf(item("c", 1.0)), full = true)
        assertEquals(listOf("c"), dao.stockLevels().first().map { it.productId })
        repo.clearStock()
        assertTrue(dao.stockLevels().first().isEmpty())

        // Level 10 since t0; minus unsent sales after t0 (a return adds back), minus open order lines.
        val bar = dept(2, "Bar", 10.0)
        val p = Product(code = 1, name = "Cola", categoryId = "", fiscalDeptId = bar.id, price1Cents = 250).also { dao.upsertProduct(it) }
        val o = repo.counterOrder()
        // Three single adds of the same product at the same price merge into one line of qty 3.
        repo.addProduct(o.id, p, 1); repo.addProduct(o.id, p, 1); repo.addProduct(o.id, p, 1)
        // This receipt is paid before t0, so it must not reduce the level counted from t0.
        val before = repo.pay(o.id)!!
        // t0 lies just after now(), and the 2 ms sleep puts every later receipt after it.
        val t0 = now() + 1
        Thread.sleep(2)
        // Level 10 counted from t0, with minimum 6.
        repo.applyStock(listOf(item(p.id, 10.0, 6.0, since = t0)), full = true)
        repeat(3) { repo.addProduct(o.id, p, 1) }
        val sold = repo.pay(o.id)!!
        // A one-unit return, paid next as its own receipt.
        dao.insertLine(OrderLine(orderId = o.id, productId = p.id, unitCents = 250, isReturn = true))
        val returned = repo.pay(o.id)!!
        // An open line of qty 1 that has not been paid.
        repo.addProduct(o.id, p, 1)
        assertTrue(before.dateTime < t0)
        // 10 − 3 sold + 1 returned − 1 open = 7. The receipt paid before t0 is not subtracted.
        assertEquals(mapOf(p.id to 10.0 - 3 + 1 - 1), repo.stock().first().mapValues { it.value.quantity })
        // 7 is above the minimum of 6, so the level is not low.
        assertFalse(repo.stock().first()[p.id]!!.low)

        // Sent receipts stop counting, unless the stock read has not seen them yet (StockPending).
        dao.receiptSent(sold.id, sold.updatedAt); dao.receiptSent(returned.id, returned.updatedAt)
        // Once both receipts are sent they stop counting: 10 − 1 open = 9.
        assertEquals(9.0, repo.stock().first()[p.id]!!.quantity, 0.0)
        StockPending.add(sold.id)
        // sold counts again while it is pending: 10 − 3 − 1 = 6. The level is low at 6, equal to
        // the minimum.
        repo.stock().first()[p.id]!!.let { assertEquals(6.0, it.quantity, 0.0); assertTrue(it.low) }
        StockPending.clear(setOf(sold.id))
        assertEquals(9.0, repo.stock().first()[p.id]!!.quantity, 0.0)
        // The only open stock line is the unpaid qty 1.
        assertEquals(listOf(p.id to 1.0), dao.openStockLines().first().map { it.productId to it.qty })
        // sold is sent but listed as pending, so its 3 still shows. returned is sent and not
        // listed, so it does not show.
        assertEquals(listOf(3.0), dao.unsentStockLines(t0, listOf(sold.id)).first().map { it.qty })
    }

    @Test
    fun outgoingStockMoves() = runBlocking {
        val m1 = StockMoveOut(productId = "a", reason = "CARICO", qty = 5.0, dateTime = 1)
        val m2 = StockMoveOut(productId = "b", reason = "SCARICO", qty = 2.0, subReason = "rotture", dateTime = 2)
        val m3 = StockMoveOut(productId = "c", reason = "CARICO", qty = 1.0, dateTime = 3)
        listOf(m1, m2, m3).forEach { dao.insertStockMove(it) }
        // All three moves are pending, in the order they were inserted. The 10 is a row limit.
        assertEquals(listOf(m1, m2, m3), dao.pendingStockMoves(10))
        // A rejected move leaves the pending list and keeps its error text.
        dao.stockMoveRejected(m1.externalId, "Prodotto sconosciuto")
        dao.stockMovesSent(listOf(m2.externalId), 100)
        // Only m3 is still pending: m1 was rejected and m2 was sent.
        assertEquals(listOf(m3), dao.pendingStockMoves(10))
        // stockMovesOut still lists all three moves. Moves without an error show "".
        assertEquals(listOf("Prodotto sconosciuto", "", ""), dao.stockMovesOut().first().map { it.error })
        dao.deleteStockMove(m2.externalId) // already sent: kept
        dao.deleteStockMove(m3.externalId)
        // m2 was sent at 100, so a cutoff of 99 keeps it.
        dao.deleteSentStockMoves(99)
        assertEquals(listOf(m1.externalId, m2.externalId), dao.stockMovesOut().first().map { it.externalId })
        // A cutoff of 100 removes m2, which was sent at exactly 100.
        dao.deleteSentStockMoves(100)
        assertEquals(listOf(m1.externalId), dao.stockMovesOut().first().map { it.externalId })
        // The rejected m1 stays, and it was never sent.
        assertNull(dao.stockMovesOut().first().single().sentAt)
    }
}
