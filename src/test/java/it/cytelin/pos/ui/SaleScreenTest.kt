/*
 * The sale screen's jobs as a user runs them on the real app (MainActivity under Robolectric, the
 * whole landscape screen composed): sell from the category row and product grid, scan a barcode,
 * sell on a department, search, work on the order's lines, pay with the print preview, split the
 * bill, edit mode (reorder and the product editor) and the Altro sheet.
 */
package it.cytelin.pos.ui

import android.view.KeyEvent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import it.cytelin.pos.MainActivity
import it.cytelin.pos.PosApp
import it.cytelin.pos.TestEnv
import it.cytelin.pos.data.Category
import it.cytelin.pos.data.Product
import it.cytelin.pos.data.Setting
import it.cytelin.pos.data.SyncStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The qualifiers fix a 1280 by 800 dp landscape screen. The tile and text lookups below rely on
 * that layout showing all its parts at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class SaleScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = ApplicationProvider.getApplicationContext<PosApp>()
    private val dao get() = app.repo.dao
    /**
     * The view model is fetched from the activity on each access, so it is the same instance the
     * screen is bound to.
     */
    private val vm get() = ViewModelProvider(rule.activity)[PosViewModel::class.java]

    /**
     * row builds a record shaped as a pull would deliver it, with version and updatedAt fixed at
     * 1.
     */
    private fun row(entity: String, id: String, data: JSONObject) =
        JSONObject().put("entity", entity).put("id", id).put("version", 1).put("updatedAt", 1).put("data", data)

    @Before fun seed() = runBlocking {
        TestEnv.pointAtStubs(app)
        // The VAT rate and the department go in through SyncStore.apply, as pulled rows, and not
        // through the dao. The department finds its rate by vatId "v22".
        SyncStore(app.repo.database).apply(listOf(row("vat_rates", "v22", JSONObject().put("rate", 22.0)),
            row("fiscal_depts", "d1", JSONObject().put("number", 1).put("name", "Bar").put("vatId", "v22"))))
        // Positions 0, 1, 2 give the category order Bevande, Dolci, Panini, which the reorder test
        // starts from.
        dao.upsertCategories(listOf(Category(id = "c1", name = "Bevande", fiscalDeptId = "d1", color = 0xFF1E88E5, position = 0),
            Category(id = "c2", name = "Dolci", fiscalDeptId = "d1", position = 1),
            Category(id = "c3", name = "Panini", fiscalDeptId = "d1", position = 2)))
        // The products start clean (dirty = false), so the edit-mode test can check that a reorder
        // or an edit marks them dirty again. Cola's price2 of 300 and barcode 8001234 serve the
        // Listino 2 and scan tests.
        dao.upsertProducts(listOf(
            Product(id = "p1", code = 1, name = "Cola", categoryId = "c1", price1Cents = 250, price2Cents = 300, barcode = "8001234", dirty = false),
            Product(id = "p2", code = 2, name = "Acqua", categoryId = "c1", price1Cents = 100, position = 1, dirty = false),
            Product(id = "p3", code = 3, name = "Crostata", categoryId = "c2", price1Cents = 400, dirty = false)))
        dao.upsertSetting(Setting("company_name", "Bar Centrale"))
        dao.upsertSetting(Setting("company_address", "Via Roma 1"))
        // Waits until the view model holds three products, one department, one rate and an open
        // order, so no test clicks on a grid that is still empty.
        until { vm.products.value.size == 3 && vm.depts.value.size == 1 && vm.vatRates.value.size == 1 && vm.order.value != null }
    }

    /**
     * Polls cond for up to 10 seconds. On timeout waitUntil throws and the test fails.
     */
    private fun until(cond: () -> Boolean) = rule.waitUntil(10_000, cond)
    /**
     * Unlike onNodeWithText, this does not fail when nothing matches, so it can be polled inside
     * until.
     */
    private fun shown(text: String, substring: Boolean = false) =
        rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Text on a node with the Button role, so an order line with the same description does not
     * match.
     */
    private fun tile(name: String) = rule.onNode(hasText(name) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
    /**
     * Order lines are the nodes that carry a long-click action.
     */
    private fun line(text: String) = rule.onNode(hasText(text) and SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick))
    /**
     * Importo exists both on the screen and in the department dialog. The dialog test on the
     * ancestors keeps the match to a single node.
     */
    private fun field(label: String, inDialog: Boolean = false): SemanticsNodeInteraction =
        rule.onNode(hasText(label) and hasSetTextAction() and if (inDialog) hasAnyAncestor(isDialog()) else !hasAnyAncestor(isDialog()))
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun lines() = vm.lines.value.map { it.description to it.qty }
    /**
     * After each click, waits for the total quantity to reach the count so far. With i from 0, the
     * third click waits for 3.0.
     */
    private fun sell(vararg names: String) = names.forEachIndexed { i, n ->
        tile(n).performClick(); until { vm.lines.value.sumOf { it.qty } == i + 1.0 }
    }

    @Test fun sellFromCategoryAndProductGrid() {
        click("Dolci")
        tile("Crostata").assertExists(); tile("Cola").assertDoesNotExist()
        click("Bevande")
        tile("Cola").performClick(); until { lines() == listOf("Cola" to 1.0) }
        // A second click on the same tile raises the quantity instead of adding a line.
        tile("Cola").performClick(); until { lines() == listOf("Cola" to 2.0) }
        // 2 × 2,50 € gives 5,00 €, in the comma-decimal format the screen uses.
        until { shown("5,00 €") }
        click("Listino 2")
        // Under Listino 2, exactly one button shows 3,00 €: Cola's tile at its price2 of 300.
        until { rule.onAllNodes(hasText("3,00 €") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).fetchSemanticsNodes().size == 1 }
        // The first line keeps 250. The new click adds a second line at 300, so switching price
        // list does not reprice lines already sold.
        tile("Cola").performClick(); until { vm.lines.value.map { it.unitCents } == listOf(250L, 300L) }
    }

    @Test fun scanBarcodeBurst() {
        // Sends each digit as a key-down 5 ms apart, then Enter, on the UI thread. Returns whether
        // the activity consumed the Enter.
        fun burst(code: String): Boolean {
            var consumed = false
            rule.runOnUiThread {
                val a = rule.activity
                var t = android.os.SystemClock.uptimeMillis()
                // The digit key codes are consecutive, so KEYCODE_0 + ('8' - '0') gives KEYCODE_8.
                // Only digit characters map correctly.
                code.forEach { a.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (it - '0'), 0)); t += 5 }
                consumed = a.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0))
            }
            return consumed
        }
        // 8001234 is Cola's barcode.
        assertTrue(burst("8001234"))
        until { lines() == listOf("Cola" to 1.0) }
        assertFalse(vm.scanBarcode("999999"))            // unknown: the view model refuses it
        // Lets any pending recomposition finish, so the check below would see a line wrongly
        // added.
        rule.waitForIdle()
        assertEquals(listOf("Cola" to 1.0), lines())
    }

    @Test fun sellOnDepartment() {
        // The department's button shows its rate, 22% from v22.
        rule.onNodeWithText("22%", substring = true).assertExists()
        click("1 Bar")                                   // no amount typed: nothing
        // "2,50" is read with a decimal comma as 250 cents.
        field("Importo").performTextReplacement("2,50")
        click("1 Bar")
        until { vm.lines.value.map { it.description to it.unitCents } == listOf("Bar" to 250L) }
        // The amount field is cleared once the sale is made, so the next department click sells
        // nothing until a new amount is typed.
        assertEquals("", vm.amountText)
        // The line takes its rate through d1's vatId.
        assertEquals(22.0, vm.lines.value[0].vatRate, 0.0)
        // A long press opens a dialog for a description and an amount. The line is then named
        // "Torta" instead of "Bar".
        rule.onNodeWithText("1 Bar").performTouchInput { longClick() }
        rule.onNodeWithText("Vendita con descrizione").assertExists()
        field("Descrizione", inDialog = true).performTextReplacement("Torta")
        field("Importo", inDialog = true).performTextReplacement("4")
        click("Vendi")
        until { vm.lines.value.map { it.description to it.unitCents } == listOf("Bar" to 250L, "Torta" to 400L) }
        val sync = SyncStore(app.repo.database)          // a department, then its rate, reach the register
        // d2 refers to v10, which does not exist yet. Its button shows up anyway, and 10% appears
        // only once the rate arrives.
        runBlocking { sync.apply(listOf(row("fiscal_depts", "d2", JSONObject().put("number", 2).put("name", "Cucina").put("vatId", "v10")))) }
        until { shown("2 Cucina") }
        runBlocking { sync.apply(listOf(row("vat_rates", "v10", JSONObject().put("rate", 10.0)))) }
        until { shown("10%") }
    }

    @Test fun searchAndPick() {
        click("Cerca")
        // "001" occurs in Cola's barcode 8001234 and in nothing of Acqua's.
        field("Nome, codice o codice a barre", inDialog = true).performTextReplacement("001")
        rule.onNode(hasText("Cola") and hasAnyAncestor(isDialog())).assertExists()
        rule.onNode(hasText("Acqua") and hasAnyAncestor(isDialog())).assertDoesNotExist()
        // "ros" is found inside "Crostata", so names match on a substring.
        field("Nome, codice o codice a barre", inDialog = true).performTextReplacement("ros")
        rule.onNode(hasText("Crostata") and hasAnyAncestor(isDialog())).performClick()
        until { lines() == listOf("Crostata" to 1.0) }
        // Picking a result sells it and closes the search dialog, titled "Cerca prodotto".
        rule.onNodeWithText("Cerca prodotto").assertDoesNotExist()
    }

    @Test fun orderLinesSelectEditSubtotalSwipe() {
        sell("Cola", "Acqua")
        click("Subtotale")
        // Subtotale adds a third line, seen later with quantity 0.
        until { vm.lines.value.size == 3 }
        line("Cola").performClick()
        // A click on a line makes it the selected line.
        assertEquals(vm.lines.value[0].id, vm.selectedLineId)
        rule.onAllNodesWithContentDescription("Modifica riga")[0].performClick()
        field("Quantità", inDialog = true).performTextReplacement("3")
        field("Prezzo", inDialog = true).performTextReplacement("2")
        field("Sconto", inDialog = true).performTextReplacement("0,50")
        click("Salva")
        // 3 at 200 cents is 600, less the 50 discount, giving 550. The discount applies to the
        // line once, not per unit.
        until { vm.lines.value[0].let { it.qty == 3.0 && it.unitCents == 200L && it.discountCents == 50L } }
        // Subtotal line: 5,50 + 1,00; the order total is the same.
        until { rule.onAllNodes(hasText("6,50 €")).fetchSemanticsNodes().size == 2 }
        // Swiping a line left removes it.
        line("Acqua").performTouchInput { swipeLeft() }
        until { lines() == listOf("Cola" to 3.0, "Subtotale" to 0.0) }
        // Cola's line, the subtotal line and the order total all show 5,50 €.
        until { rule.onAllNodes(hasText("5,50 €")).fetchSemanticsNodes().size == 3 }
    }

    @Test fun payWithPrintPreview() {
        click("Paga")                                    // empty order: nothing
        sell("Cola", "Cola")
        // The 20 typed here is the cash handed over. Against a 5,00 total it gives 15,00 change,
        // that is 1500 cents.
        field("Importo").performTextReplacement("20")
        click("Paga")
        until { vm.preview != null }
        listOf("Anteprima di stampa", "Bar Centrale", "Via Roma 1", "Contanti", "Resto").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("Scontrino n. 1 del", substring = true).assertExists()
        // The line, the total and the cash payment; then the change.
        assertEquals(3, rule.onAllNodes(hasText("5,00 €") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().size)
        rule.onNode(hasText("Cola") and hasAnyAncestor(isDialog())).assertExists()
        rule.onNode(hasText("15,00 €") and hasAnyAncestor(isDialog())).assertExists()
        // The receipt is saved as number 1, with total and change, and stays dirty until it is
        // pushed.
        val r = runBlocking { dao.receiptByNumber(1)!! }
        assertEquals(500L to 1500L, r.totalCents to r.changeCents)
        assertTrue(r.dirty)
        // The order is emptied once paid, while the preview is still open.
        until { vm.lines.value.isEmpty() }
        click("Chiudi")
        until { vm.preview == null }
        rule.onNodeWithText("Anteprima di stampa").assertDoesNotExist()
    }

    @Test fun splitPaysAPartAndGreysIt() {
        sell("Cola", "Cola", "Acqua")
        click("Dividi")
        click("Paga parte")                              // nothing picked: nothing
        assertNull(vm.preview)
        // 0 of the 2 Colas are picked. The first "+" belongs to Cola, the first line.
        rule.onNodeWithText("0 / 2").assertExists()
        rule.onAllNodes(hasText("+")).onFirst().performClick()
        rule.onAllNodes(hasText("+")).onFirst().performClick()
        rule.onAllNodes(hasText("+")).onFirst().performClick() // bounded by the line's quantity
        rule.onNodeWithText("2 / 2").assertExists()
        // One "-" brings the pick back to 1 of 2.
        rule.onAllNodes(hasText("-")).onFirst().performClick()
        click("Paga parte")
        until { vm.preview != null }
        click("Chiudi")
        // Paying one Cola moves it to paidLines and leaves one Cola and the Acqua open.
        until { vm.paidLines.value.size == 1 && lines() == listOf("Cola" to 1.0, "Acqua" to 1.0) }
        assertEquals("Cola" to 1.0, vm.paidLines.value[0].let { it.description to it.qty })
        // The order has a single quota, marked paid.
        assertTrue(runBlocking { dao.quotas(vm.order.value!!.id).first() }.single().paid)
        click("Annulla")
        line("Cola").assertExists()                      // the open rest, with the paid row and the tile
        assertEquals(3, rule.onAllNodes(hasText("Cola")).fetchSemanticsNodes().size)
    }

    @Test fun editModeReordersAndEditsProducts() {
        click("Modifica")
        assertTrue(vm.editMode)
        fun drag(row: SemanticsNodeInteraction, onto: SemanticsNodeInteraction) {
            val to = onto.fetchSemanticsNode().boundsInRoot.center - row.fetchSemanticsNode().boundsInRoot.center
            // Holding 1000 ms after the down starts the drag. The move then covers the
            // centre-to-centre distance in ten steps before release.
            row.performTouchInput { down(center); advanceEventTime(1000); repeat(10) { moveBy(to / 10f) }; up() }
        }
        // isSelectable keeps the match to the category chips. Dropping Panini on Bevande moves it
        // to the front, and the new order is saved.
        drag(rule.onNode(hasText("Panini") and isSelectable()), rule.onNode(hasText("Bevande") and isSelectable()))
        until { runBlocking { dao.categories().first() }.map { it.name } == listOf("Panini", "Bevande", "Dolci") }
        click("Bevande")
        fun c1() = vm.products.value.filter { it.categoryId == "c1" }.map { it.name }   // as the grid gets it
        drag(tile("Acqua"), tile("Cola"))
        until { c1() == listOf("Acqua", "Cola") }
        // Acqua was seeded clean. The reorder marks it dirty so the new position is pushed.
        assertTrue(runBlocking { dao.products().first() }.first { it.id == "p2" }.dirty)
        drag(tile("Cola"), tile("Acqua"))                // the second drop works on the grid's new order
        until { c1() == listOf("Cola", "Acqua") }
        tile("Cola").performClick()                      // edit mode: opens the editor, sells nothing
        field("Nome", inDialog = true).performTextReplacement("Cola Zero")
        // "3,20" becomes 320 cents.
        field("Prezzo 2", inDialog = true).performTextReplacement("3,20")
        field("Codice a barre", inDialog = true).performTextReplacement("800999")
        click("Salva")
        until { runBlocking { dao.products().first() }.first { it.id == "p1" }.let { it.name == "Cola Zero" && it.price2Cents == 320L && it.barcode == "800999" && it.dirty } }
        // Clicking a tile in edit mode added no line.
        assertTrue(vm.lines.value.isEmpty())
    }

    @Test fun altroSheetShowsSyncStateAndVersion() {
        rule.onNodeWithContentDescription("Menu").performClick()
        click("Altro (sincronizza, versione)")
        // The sheet shows the lease state before any sync has run.
        rule.onNodeWithText("Cassa non attiva sul portale").assertExists()
        rule.onNodeWithText("Versione 1.7.1").assertExists()
        rule.onNodeWithText("Da inviare", substring = true).assertExists()
        click("Sincronizza ora")
        until { vm.syncResult == "Cassa non attiva sul portale" }
        // After the sync the same message shows twice, as the sheet's state and as the sync
        // result.
        until { rule.onAllNodes(hasText("Cassa non attiva sul portale")).fetchSemanticsNodes().size == 2 }
    }
}
