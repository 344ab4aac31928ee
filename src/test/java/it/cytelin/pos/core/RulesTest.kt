/*
 * The rules the sale screen rests on: the scanner's burst (BarcodeReader), the running subtotal of a
 * subtotal line, the price list fallback and the Italian formats.
 */
package it.cytelin.pos.core

import it.cytelin.pos.data.OrderLine
import it.cytelin.pos.data.Product
import it.cytelin.pos.data.SUBTOTAL_CATEGORY
import it.cytelin.pos.ui.subtotalAt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RulesTest {
    private fun BarcodeReader.type(text: String, start: Long, gap: Long): Long {
        var t = start
        text.forEach { onChar(it, t); t += gap }
        return t - gap
    }

    @Test fun barcodeBurstSlowKeysAndEmptyEnter() {
        val r = BarcodeReader()
        assertNull(r.onEnter(0))                                   // nothing buffered
        assertEquals("8001234", r.onEnter(r.type("8001234", 1000, 8) + 10))
        assertNull(r.onEnter(5000))                                // Enter cleared the buffer
        assertNull(r.onEnter(r.type("abc", 6000, 200) + 10))       // typed by a person
        // A slow key resets the burst to that key: "x" then a fast "1234".
        r.onChar('x', 9000)
        assertEquals("1234", r.onEnter(r.type("1234", 9300, 5) + 5))
        assertNull(r.onEnter(r.type("12", 10000, 5) + 5))          // too short for a code
        assertNull(r.onEnter(r.type("4321", 11000, 5) + 500))      // Enter long after the burst
    }

    @Test fun subtotalIsTheRunningSumOfTheSalesAbove() {
        val lines = listOf(
            OrderLine(orderId = "o", qty = 2.0, unitCents = 250),
            OrderLine(orderId = "o", qty = 1.0, unitCents = 120, discountCents = 20),
            OrderLine(orderId = "o", categoryId = SUBTOTAL_CATEGORY, qty = 0.0),
            OrderLine(orderId = "o", qty = 0.5, unitCents = 301),
            OrderLine(orderId = "o", qty = 1.0, unitCents = 100, isReturn = true),
            OrderLine(orderId = "o", categoryId = SUBTOTAL_CATEGORY, qty = 0.0))
        assertEquals(0L, subtotalAt(lines, 0))
        assertEquals(600L, subtotalAt(lines, 2))
        assertEquals(651L, subtotalAt(lines, 5))                   // a return counts negative; earlier subtotals add nothing
    }

    @Test fun priceListFallsBackToListOne() {
        val p = Product(code = 1, name = "Cola", categoryId = "c", price1Cents = 250, price2Cents = 300, price3Cents = 0)
        assertEquals(listOf(250L, 300L, 250L, 250L), listOf(1, 2, 3, 7).map { p.price(it) })
    }

    @Test fun italianFormats() {
        assertEquals(listOf("1,50 €", "0,05 €", "1.234.567,00 €", "-2,30 €"), listOf(150L, 5L, 123456700L, -230L).map { it.toEuro() })
        assertEquals(listOf("2", "1,5", "0,333"), listOf(2.0, 1.5, 1.0 / 3).map { it.formatQty() })
        assertEquals(listOf("22%", "5,5%"), listOf(22.0, 5.5).map { formatRate(it) })
    }
}
