/*
 * Sync with the portal (its stand-in in stubs/) through the app's own SyncEngine, and the portal's
 * stock calls; then the branches a round rests on.
 */
package it.cytelin.pos.cloud

import androidx.test.core.app.ApplicationProvider
import it.cytelin.pos.PosApp
import it.cytelin.pos.TestEnv
import it.cytelin.pos.data.Product
import it.cytelin.pos.data.StockMoveOut
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncEngineTest {
    /**
     * The repository and the sync engine are getters, so each access reads the instance owned by
     * the app Robolectric built for this test.
     */
    private val app = ApplicationProvider.getApplicationContext<PosApp>()
    private val portal = TestEnv.portal
    private val repo get() = app.repo
    private val sync get() = app.sync

    @Before fun setUp() {
        // The test drives the engine itself: the app's own beat (whose lease call the stand-in
        // refuses, dropping the stored lease) is stopped.
        app.appScope.cancel()
        // The lease is stored after the beat is stopped, so the beat cannot drop it before the
        // test runs; with the lease in place, canSync lets the engine talk to the portal.
        portal.reset(); TestEnv.pointAtStubs(app); TestEnv.storeActiveLease(app)
    }

    /**
     * This is the record body a pull returns. The record's id is given separately, as the second
     * argument of portal.seed.
     */
    private fun category(id: String, name: String) = JSONObject().put("code", 1).put("name", name).put("fiscalDeptId", "")
        .put("color", 0).put("position", 0).put("centerId", JSONObject.NULL).put("shared", false)
    /**
     * Adding the same product twice to the counter order sells a quantity of 2. Paying it must
     * return a receipt, which the !! enforces. This is why a stock of 10 becomes 8 in the first
     * test.
     */
    private suspend fun sell(p: Product) = repo.counterOrder().id.let { o ->
        repo.addProduct(o, p, 1); repo.addProduct(o, p, 1); repo.pay(o)!!
    }
    /**
     * Reads the first emission of the local stock levels as productId to quantity.
     */
    private suspend fun levels() = repo.dao.stockLevels().first().associate { it.productId to it.quantity }

    @Test fun roundPushesAndPullsCatalogueDocumentsAndStock() = runBlocking {
        portal.stockEnabled = true
        val p = Product(code = 1, name = "Caffe", categoryId = "c1", price1Cents = 120)
        repo.dao.upsertProduct(p)
        // A LOAD move of 10 before any sync. Once pushed, the portal turns it into a level of 10,
        // and the round reads that level back.
        repo.dao.insertStockMove(StockMoveOut(productId = p.id, reason = "LOAD", qty = 10.0))
        // Empty portal: the first sync uploads everything, the movement loads stock, stock is read.
        assertNull(sync.sync())
        assertEquals("Caffe", portal.record("products", p.id)!!.getJSONObject("data").getString("name"))
        assertEquals(mapOf(p.id to 10.0), levels())
        // Nothing is left to upload after the first round.
        assertEquals(0, sync.view.value.pending)
        // Another device adds a category; a sale of 2 goes out and comes back in the stock level.
        portal.seed("categories", "c1", category("c1", "Bar"))
        val r = sell(p)
        assertNull(sync.sync(manual = true))
        // The portal's category comes down in the same round that pushes the sale.
        assertEquals(listOf("Bar"), repo.dao.categories().first().map { it.name })
        assertNotNull(portal.document("receipts", r.id))
        assertEquals(0, repo.dirtyDocCount())
        // 10 loaded minus the 2 sold gives 8, on the portal and in the local levels alike.
        assertEquals(8.0, portal.quantity(p.id)!!, 0.0)
        assertEquals(mapOf(p.id to 8.0), levels())
        assertTrue(sync.view.value.lastSync > 0)
    }

    @Test fun stockCalls() = runBlocking {
        portal.seed("products", "p1", JSONObject().put("code", 1).put("name", "Acqua").put("categoryId", "c1"))
        // The portal starts with stock off here, so the overview reports it disabled.
        assertFalse(sync.stockOverview().first!!.enabled)
        assertTrue(sync.stockSettings("settings", JSONObject().put("enabled", true)).first!!.enabled)
        // While p1 has a minimum of 3 and no stock, the last figure is 1. It falls to 0 at 411
        // once 12 are counted.
        assertEquals(StockOverview(true, 1, 1), sync.stockSettings("min/p1", JSONObject().put("minLevel", 3.0)).first)
        // A count both answers "counted" and writes the level locally, as the next line checks.
        assertEquals("counted" to null, sync.stockInventory("p1", 12.0, "conta"))
        assertEquals(12.0, levels()["p1"]!!, 0.0)
        assertEquals(StockOverview(true, 1, 0) to null, sync.stockOverview())
        // The count leaves exactly one log entry, an ADJUST with sub-reason inventario and the
        // note given.
        val log = sync.stockLog("p1").first!!.single()
        assertEquals(listOf("ADJUST", "inventario", "conta"), listOf(log.reason, log.subReason, log.note))
        assertEquals(12.0, log.qty, 0.0)
        // Refusals come back as the portal's text, a missing channel as the update notice.
        assertEquals(null to "Prodotto sconosciuto", sync.stockInventory("nope", 1.0, ""))
        portal.missing += "/device/stock"
        assertEquals("Il portale non ha ancora la gestione del magazzino dalla cassa: va aggiornato", sync.stockOverview().second)
    }

    @Test fun notFoundPausesChannelAndTooLargeShrinksBatch() = runBlocking {
        portal.missing += "/device/sync/"
        assertNull(sync.sync())
        // A not-found answer makes sync return null, not an error, and marks the channel
        // unavailable. The next round then makes no sync request at all.
        assertFalse(sync.view.value.available)
        portal.requests.clear()
        assertNull(sync.sync())
        assertTrue(portal.requests.none { "/device/sync/" in it })
        // 6 records against a limit of 5: 200, 50 and 12 are refused, then 5 and 1 go through.
        portal.missing.clear(); portal.maxBatch = 5
        val ps = (1..6).map { Product(code = it, name = "P$it", categoryId = "c") }
        ps.forEach { repo.dao.upsertProduct(it) }
        assertNull(sync.sync(manual = true))
        // The count includes the refused pushes as well as the accepted ones.
        assertEquals(5, portal.requests.count { it.startsWith("POST /device/sync/push") })
        assertTrue(ps.all { portal.record("products", it.id) != null })
        // With a limit of 0 even a single record is refused, so the round ends with the size
        // message instead of null.
        portal.maxBatch = 0
        repo.dao.upsertProduct(Product(code = 7, name = "P7", categoryId = "c"))
        assertEquals("Un record e' troppo grande per il portale", sync.sync(manual = true))
    }

    @Test fun rejectedRecordIsSkippedUntilItChanges() = runBlocking {
        val p = Product(code = 1, name = "", categoryId = "c")
        repo.dao.upsertProduct(p)
        assertNull(sync.sync(manual = true))
        // A rejection is shown as the kind, the record id and the portal's reason.
        assertEquals(listOf("Prodotto · ${p.id}: Nome obbligatorio"), sync.view.value.rejected)
        portal.requests.clear()
        assertNull(sync.sync(manual = true))
        // The unchanged rejected record is not pushed again.
        assertTrue(portal.requests.none { it.startsWith("POST /device/sync/push") })
        // Saving through the repository with a new name changes the record, so the next round
        // pushes it and the portal accepts it.
        repo.saveProduct(p.copy(name = "Caffe"))
        assertNull(sync.sync(manual = true))
        assertEquals("Caffe", portal.record("products", p.id)!!.getJSONObject("data").getString("name"))
    }

    @Test fun cursorNeverGoesBack() = runBlocking {
        fun vat(d: String) = JSONObject().put("rate", 22.0).put("description", d).put("nature", "")
        (1..3).forEach { portal.seed("vat_rates", "v$it", vat("IVA $it")) }
        assertNull(sync.sync(manual = true))
        // Three records pulled leave the local cursor at version 3.
        assertEquals(3, repo.dao.vatRates().first().size)
        // The portal starts over (serverVersion 1): the register keeps asking after version 3.
        portal.reset(); portal.seed("vat_rates", "v9", vat("IVA 9"))
        assertNull(sync.sync(manual = true))
        assertTrue(portal.requests.contains("GET /device/sync/pull?since=3&limit=500"))
        // The new rate is at server version 1, not after 3, so it is not pulled and the local
        // count stays 3.
        assertEquals(3, repo.dao.vatRates().first().size)
    }

    @Test fun stockTurnedOffOnPortalClearsLocalLevels() = runBlocking {
        portal.seed("products", "p1", JSONObject().put("code", 1).put("name", "Acqua").put("categoryId", "c1"))
        portal.stockEnabled = true
        // The count only succeeds while stock is on, which also turns the local stock flag on.
        assertEquals("counted" to null, sync.stockInventory("p1", 5.0, ""))
        assertEquals(mapOf("p1" to 5.0), levels())
        assertTrue(sync.stockEnabled.value)
        portal.stockEnabled = false
        assertNull(sync.sync(manual = true))
        // A round that finds stock off on the portal empties the local levels and clears the flag.
        assertTrue(levels().isEmpty())
        assertFalse(sync.stockEnabled.value)
    }

    @Test fun firstSyncChoiceWaitsForTheUser() = runBlocking {
        portal.seed("categories", "c1", category("c1", "Bar"))
        val p = Product(code = 1, name = "Caffe", categoryId = "c1")
        // The sale adds a local document next to the product.
        repo.dao.upsertProduct(p); sell(p)
        // Records on both sides and local documents: nothing is merged until the user chooses.
        assertNull(sync.sync())
        assertTrue(sync.view.value.waitingChoice)
        assertNull(portal.record("products", p.id))
        assertTrue(repo.dao.categories().first().isEmpty())
        // Choosing the local side releases the round. The local product reaches the portal, and
        // the portal's category c1 comes down as well.
        assertNull(sync.chooseFirstSync(portal = false))
        assertFalse(sync.view.value.waitingChoice)
        assertNotNull(portal.record("products", p.id))
        assertEquals(listOf("c1"), repo.dao.categories().first().map { it.id })
    }
}
