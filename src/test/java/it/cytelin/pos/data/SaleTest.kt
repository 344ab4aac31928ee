/*
 * Orders and their lines, paying (whole and in parts), receipts and payments, and the period
 * reports, on the app's real database through its Repo.
 */
package it.cytelin.pos.data

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Sales go through Repo on DbTest's database. Each test calls catalogue first to fill in the
 * fields below.
 */
class SaleTest : DbTest() {
    private lateinit var bar: FiscalDept
    private lateinit var drinks: Category
    private lateinit var cola: Product

    /**
     * Fills bar, drinks and cola. It must run before anything that reads them, or the lateinit
     * fields throw.
     */
    private suspend fun catalogue() {
        bar = dept(2, "Bar", 10.0)
        drinks = Category(name = "Bevande", fiscalDeptId = bar.id).also { dao.upsertCategories(listOf(it)) }
        // Price list 1 is 250 and list 2 is 300. Both lists are used below.
        cola = Product(code = 1, name = "Cola", categoryId = drinks.id, price1Cents = 250, price2Cents = 300)
            .also { dao.upsertProduct(it) }
    }

    @Test
    fun ordersLinesCoursesAndQuotas() = runBlocking {
        catalogue()
        val counter = repo.counterOrder()
        // A second call returns the same open counter order instead of opening a new one.
        assertEquals(counter, repo.counterOrder())
        assertEquals(counter, dao.order(counter.id).first())
        // The table order opens one unit after the counter order.
        val table = Order(type = "TABLE", tableId = "t1", label = "Tavolo 1", openedAt = counter.openedAt + 1)
        dao.upsertOrder(table)
        assertEquals(table, dao.orderOfTable("t1"))
        // The orders are listed counter first, then table, matching the order they were opened.
        assertEquals(listOf(counter.id, table.id), dao.orders().first().map { it.id })

        // Same product and price adds to the line; another price list or a sent line makes a new one.
        repo.addProduct(counter.id, cola, 1); repo.addProduct(counter.id, cola, 1); repo.addProduct(counter.id, cola, 2)
        // A department sale of 120 and a subtotal line, after the three cola adds.
        repo.addDeptSale(counter.id, bar, 120); repo.addSubtotal(counter.id)
        var lines = dao.lines(counter.id).first()
        // The two list-1 adds merge into qty 2 at 250. The list-2 add starts its own line at 300.
        assertEquals(listOf(2.0 to 250L, 1.0 to 300L, 1.0 to 120L, 0.0 to 0L), lines.map { it.qty to it.unitCents })
        assertEquals(listOf("Cola", "Cola", "Bar", "Subtotale"), lines.map { it.description })
        // The cola lines take the department of their category, drinks, which is bar, as does the
        // department sale.
        assertEquals(listOf(bar.id, bar.id, bar.id), lines.take(3).map { it.fiscalDeptId })
        assertEquals(10.0, lines[0].vatRate, 0.0)
        assertEquals(listOf(false, false, false, true), lines.map { isSubtotal(it) })
        // lineTotal is qty × unit price: 2 × 250 = 500. The subtotal line counts 0.
        assertEquals(listOf(500L, 300L, 120L, 0L), lines.map { lineTotal(it) })

        // markSent flags every current line as sent to the kitchen.
        dao.markSent(counter.id)
        // This cola cannot merge into the sent cola line, so it makes a fifth line.
        repo.addProduct(counter.id, cola, 1)
        lines = dao.linesOf(counter.id)
        assertEquals(5, lines.size); assertEquals(4, lines.count { it.sentToKitchen })
        repo.updateLine(lines.first().copy(note = "ghiaccio", discountCents = 50))
        // The line removed is the new unsent one, leaving the 4 sent lines.
        repo.deleteLine(lines.first { !it.sentToKitchen })
        assertEquals("ghiaccio", dao.lines(counter.id).first().first().note)
        assertEquals(4, dao.allLines().first().size)

        dao.setCalledCourse(table.id, 2); dao.setCourseCount(table.id, 3)
        dao.order(table.id).first()!!.let { assertEquals(2 to 3, it.calledCourse to it.courseCount) }
        // All lines move from the counter order to the table order.
        dao.moveLines(counter.id, table.id)
        assertEquals(0, dao.linesOf(counter.id).size); assertEquals(4, dao.lines(table.id).first().size)
        dao.deleteLinesOf(table.id)
        assertTrue(dao.allLines().first().isEmpty())

        dao.insertQuota(OrderQuota(orderId = table.id, name = "B", position = 1))
        dao.insertQuota(OrderQuota(orderId = table.id, name = "A", position = 0))
        // The quotas are listed by position, so A comes before B although it was inserted second.
        assertEquals(listOf("A", "B"), dao.quotas(table.id).first().map { it.name })
        dao.deleteQuotasOf(table.id)
        assertTrue(dao.quotas(table.id).first().isEmpty())
    }

    @Test
    fun payNumbersFromLastReceiptAndFloor() = runBlocking {
        catalogue()
        // CounterFloors holds a minimum receipt number that pay reads and then moves forward.
        val floors = CounterFloors(app)
        val o = repo.counterOrder()
        // Paying an empty order gives null and makes no receipt.
        assertNull(repo.pay(o.id))
        repo.addSubtotal(o.id)
        // An order holding only a subtotal line still has nothing to pay.
        assertNull(repo.pay(o.id))

        repo.addProduct(o.id, cola, 1); repo.addProduct(o.id, cola, 1); repo.addSubtotal(o.id)
        // 2 × 250 = 500 against 1000 given leaves 500 in change.
        val r1 = repo.pay(o.id, givenCents = 1000)!!
        assertEquals(Triple(1, 500L, 500L), Triple(r1.number, r1.totalCents, r1.changeCents))
        assertTrue(r1.dirty)
        // After receipt 1 the floor is set to 2, the next number.
        assertEquals(2, floors.receipt)
        assertTrue(dao.linesOf(o.id).isEmpty())
        val rl = dao.receiptLines(r1.id)
        // The subtotal left from the failed pay is still first, with 0 above it. The closing
        // subtotal sums the 500 above it.
        assertEquals(listOf("Subtotale" to 0L, "Cola" to 500L, "Subtotale" to 500L), rl.map { it.description to it.totalCents })
        // Each receipt line stores the category, department number and name, and the VAT rate it
        // was sold with.
        assertEquals(listOf("Bevande", "2", "Bar", "10.0"), rl[1].let { listOf(it.categoryName, "${it.fiscalDeptNumber}", it.fiscalDeptName, "${it.vatRate}") })
        // With no split given, the whole 500 is paid in cash.
        assertEquals(listOf("CASH" to 500L), dao.payments(r1.id).map { it.method to it.amountCents })

        // The floor of 50 is above 1 + 1 = 2, so the next receipt is number 50.
        floors.receipt = 50 // the floor wins over the last number + 1
        repo.addDeptSale(o.id, bar, 300)
        // Only 200 is given for 300, and the change is 0, not negative.
        assertEquals(50, repo.pay(o.id, givenCents = 200)!!.let { assertEquals(0L, it.changeCents); it.number })
        // A receipt numbered 80 written directly, above the floor of 50.
        dao.upsertReceipt(Receipt(number = 80, totalCents = 10)) // the last number + 1 wins over the floor
        repo.addDeptSale(o.id, bar, 300)
        // 80 + 1 = 81 beats the floor of 50.
        assertEquals(81, repo.pay(o.id)!!.number)
        // The floor now follows the last number: 82.
        assertEquals(82, floors.receipt)
    }

    @Test
    fun splitLeavesTheRestOpen() = runBlocking {
        catalogue()
        val o = repo.counterOrder()
        // The three adds merge into one line of qty 3.
        repo.addProduct(o.id, cola, 1); repo.addProduct(o.id, cola, 1); repo.addProduct(o.id, cola, 1)
        repo.addDeptSale(o.id, bar, 500)
        // c is the cola line and d is the department line, in the order they were added.
        val (c, d) = dao.linesOf(o.id)
        // A 150 discount on 3 colas, which is 50 per unit.
        repo.updateLine(c.copy(discountCents = 150))
        assertNull(repo.payPart(o.id, emptyMap()))
        // An empty selection, or a quantity of 0, pays nothing and returns null.
        assertNull(repo.payPart(o.id, mapOf(c.id to 0.0)))

        // 2 of 3 colas (discount shared 100/50) and the whole department line.
        val part = repo.payPart(o.id, mapOf(c.id to 2.0, d.id to 1.0))!!
        // 2 colas: 500 − 100 of the discount = 400, plus the whole 500 department line.
        assertEquals(400L + 500L, part.totalCents)
        assertEquals(o.id, part.orderId)
        val open = dao.linesOf(o.id).single()
        // The open part keeps qty 1 and the remaining 50 of the discount: 250 − 50 = 200.
        assertEquals(Triple(1.0, 50L, 200L), Triple(open.qty, open.discountCents, lineTotal(open)))
        // The part paid is recorded as a quota that is paid and locked, pointing at its receipt,
        // for 900.
        dao.quotas(o.id).first().single().let { assertTrue(it.paid && it.locked); assertEquals(part.id to 900L, it.receiptId to it.amountCents) }
        assertEquals(listOf(2.0, 1.0), dao.paidLinesOfOrder(o.id).first().map { it.qty })
        // The two receipt lines behind that quota.
        assertEquals(2, dao.quotaReceiptLines(o.id).size)
        // The paid colas are kept as a quota stock line, qty 2.
        assertEquals(listOf(cola.id to 2.0), dao.quotaStockLines().first().map { it.productId to it.qty })
        assertTrue(dao.anyReceiptFor(o.id)); assertEquals(part.number, dao.maxReceiptNumberFor(o.id))

        val rest = repo.pay(o.id)!!
        // The rest is 200, and its receipt takes the next number after the part.
        assertEquals(200L, rest.totalCents); assertEquals(part.number + 1, rest.number)
        assertTrue(dao.quotas(o.id).first().isEmpty() && dao.paidLinesOfOrder(o.id).first().isEmpty())
        // Once the order is fully paid, anyReceiptFor is false.
        assertFalse(dao.anyReceiptFor(o.id))

        // Paying the last open part closes the order as pay() does.
        repo.addDeptSale(o.id, bar, 100)
        // Paying the only remaining line as a part returns a receipt.
        assertNotNull(repo.payPart(o.id, mapOf(dao.linesOf(o.id).single().id to 1.0)))
        assertTrue(dao.linesOf(o.id).isEmpty() && dao.quotas(o.id).first().isEmpty() && dao.paidLinesOfOrder(o.id).first().isEmpty())
    }

    @Test
    fun receiptsPaymentsAndReports() = runBlocking {
        catalogue()
        val t0 = now()
        val o = repo.counterOrder()
        repo.addProduct(o.id, cola, 1); repo.addProduct(o.id, cola, 1)
        // a is 2 colas, total 500.
        val a = repo.pay(o.id)!!
        // A department sale of 300 with its own description, used in the searches and product
        // report below.
        repo.addDeptSale(o.id, bar, 300, "Caffè corretto")
        dao.insertLine(OrderLine(orderId = o.id, productId = cola.id, categoryId = drinks.id, fiscalDeptId = bar.id,
            description = "Cola", unitCents = 250, isReturn = true))
        val b = repo.pay(o.id)!!
        repo.addDeptSale(o.id, bar, 999)
        // A 999 receipt that is voided next. Only the listings that include voided receipts keep
        // it.
        val voided = repo.pay(o.id)!!
        dao.voidReceipt(voided.id, now())
        val t1 = now() + 1

        // Counted by number: only the normal receipts that are not deleted, as receiptByNumber picks.
        val reso = Receipt(number = a.number, docType = "RESO", dateTime = 0).also { dao.upsertReceipt(it) }
        val gone = Receipt(number = a.number, deleted = true, dateTime = 0).also { dao.upsertReceipt(it) }
        // Only a counts. The RESO and the deleted row share its number but are skipped.
        assertEquals(1, dao.receiptCountByNumber(a.number))
        assertEquals(a.id, dao.receiptByNumber(a.number)!!.id)
        // 3 is the highest number among a, b and the voided receipt.
        assertEquals(3, dao.lastReceiptNumber(""))
        assertEquals(setOf(a.id, b.id), dao.validReceipts(t0, t1).map { it.id }.toSet())
        // receiptsBetween also includes the voided receipt. RESO and gone are dated 0, outside the
        // range.
        assertEquals(setOf(a.id, b.id, voided.id), dao.receiptsBetween(t0, t1).first().map { it.id }.toSet())
        // The pattern matches b's "Caffè corretto" line without regard to case. No other receipt
        // has it.
        assertEquals(listOf(b.id), dao.receiptIdsContaining("%caff%", t0, t1))
        // "%CASH%" matches the payment method, so all three receipts paid in cash are found.
        assertEquals(setOf(a.id, b.id, voided.id), dao.receiptIdsContaining("%CASH%", t0, t1).toSet())

        dao.setPaymentRef(b.id, "CASH", "cassa 1")
        assertEquals("cassa 1", dao.payments(b.id).single().ref)
        dao.setReceiptNote(a.id, "omaggio", 7)
        dao.receiptByNumber(a.number)!!.let { assertEquals("omaggio" to 7L, it.note to it.updatedAt) }
        // The note set updatedAt to 7, so sending a with 6 leaves it dirty.
        dao.receiptSent(a.id, 6) // edited after it was sent: stays dirty
        dao.receiptSent(b.id, b.updatedAt)
        // Apart from b, every receipt is still dirty, including RESO and the deleted one.
        assertEquals(setOf(a.id, voided.id, reso.id, gone.id), dao.dirtyReceipts(10).map { it.id }.toSet())

        // Reports leave out voided and deleted receipts; returns count negative.
        assertEquals(Summary(2, 500L + 50L, 0), dao.summary(t0, t1))
        // The department sale has no category and counts 300. Bevande is 2 − 1 = 1 unit and 500 −
        // 250 = 250.
        assertEquals(listOf(NameTotal("", 1.0, 300), NameTotal("Bevande", 1.0, 250)), dao.byCategory(t0, t1))
        // "2 - Bar" is 2 + 1 − 1 = 2 units and 500 + 300 − 250 = 550.
        assertEquals(listOf(NameTotal("2 - Bar", 2.0, 550)), dao.byFiscalDept(t0, t1))
        // Each product sums its sales minus its returns: Cola is 500 − 250 = 250 for 1 unit.
        assertEquals(listOf(NameTotal("Caffè corretto", 1.0, 300), NameTotal("Cola", 1.0, 250)), dao.byProduct(t0, t1))
        // CASH counts 2 receipts for 500 + 50. The voided 999 is left out.
        assertEquals(listOf(NameTotal("CASH", 2.0, 550)), dao.byPayment(t0, t1))
        // The 3 lines are a's cola and b's two lines. The voided receipt's line is left out.
        assertEquals(3, dao.periodLines(t0, t1).size)

        dao.clearPayments(); dao.clearReceiptLines(); dao.clearReceipts()
        // Once payments, receipt lines and receipts are cleared, even an unbounded range finds
        // nothing.
        assertTrue(dao.receiptsBetween(0, Long.MAX_VALUE).first().isEmpty() && dao.payments(a.id).isEmpty() && dao.receiptLines(a.id).isEmpty())
    }
}
