/*
 * SyncStore's helpers on the app's real database: a merged or discarded push leaves the row for
 * the pull (unless it was edited meanwhile), and a first sync that replaces the local catalogue
 * backs it up to a file and empties it.
 */
package it.cytelin.pos.data

import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * dao, store, repo, app and the pull and dept helpers come from DbTest.
 */
class SyncWorkTest : DbTest() {

    @Test
    fun mergedAndDiscardedRowsWaitForThePull() = runBlocking {
        val merged = Category(name = "Pizze", version = 4)
        val discarded = Category(name = "Vini", version = 5)
        val edited = Category(name = "Birre", version = 2)
        dao.upsertCategories(listOf(merged, discarded, edited))
        dao.upsertSetting(Setting("company_name", "Bar Roma", version = 3))
        // dirty(10) hands back up to ten pending rows keyed by id: categories by their generated
        // id, the setting by its key, company_name.
        val sent = store.dirty(10).associateBy { it.id }
        assertEquals("Pizze", sent.getValue(merged.id).toJson().getJSONObject("data").getString("name"))

        // This edit lands after the rows were taken for sending. Raising updatedAt by one makes
        // the stored row differ from the copy that was sent.
        dao.upsertCategories(listOf(edited.copy(name = "Birre artigianali", updatedAt = edited.updatedAt + 1)))
        store.markMerged(sent.getValue(merged.id))
        store.discard(sent.getValue(discarded.id))
        // Because of that edit, this merge must leave Birre dirty so the newer local name is still
        // pushed.
        store.markMerged(sent.getValue(edited.id))
        store.discard(sent.getValue("company_name"))
        val cats = dao.categories().first().associateBy { it.id }
        // A merged row stops being dirty and keeps its version, 4. A discarded row goes back to
        // version 0, so any portal copy outranks it.
        assertEquals(false to 4L, cats.getValue(merged.id).let { it.dirty to it.version })
        assertEquals(false to 0L, cats.getValue(discarded.id).let { it.dirty to it.version })
        assertTrue(cats.getValue(edited.id).dirty)
        // The discarded setting ends the same way as the discarded category: clean, version 0.
        dao.settingRows().single().let { assertFalse(it.dirty); assertEquals(0L, it.version) }

        // The portal's copy now wins, even with a lower version than the discarded row had.
        pull("categories", discarded.id, JSONObject().put("name", "Vini del portale"), version = 3)
        // Pizze was merged at version 4, so a pull at version 5 replaces its name.
        pull("categories", merged.id, JSONObject().put("name", "Pizze unite"), version = 5)
        assertEquals(listOf("Vini del portale", "Pizze unite"), listOf(discarded.id, merged.id).map { id -> dao.categories().first().first { it.id == id }.name })
    }

    @Test
    fun replaceLocalCatalogBacksUpAndEmpties() = runBlocking {
        dept(1, "Cucina", 22.0)
        val c = Category(name = "Pizze", fiscalDeptId = "d1").also { dao.upsertCategories(listOf(it)) }
        dao.upsertProduct(Product(code = 1, name = "Margherita", categoryId = c.id, price1Cents = 600))
        dao.upsertRoom(DiningRoom(name = "Sala"))
        dao.upsertSetting(Setting("company_name", "Bar Roma"))
        dao.upsertSetting(Setting("printer_main", "p1"))
        // The test never creates the copie folder, so the read below passes only if
        // replaceLocalCatalog writes the file there itself.
        val backup = File(app.filesDir, "copie/catalogo.json")

        store.replaceLocalCatalog(backup, "1.7.1")
        val json = JSONObject(backup.readText())
        assertEquals("1.7.1", json.getString("appVersion"))
        assertTrue(json.getLong("savedAt") > 0)
        val tables = json.getJSONObject("tables")
        assertEquals("Margherita", tables.getJSONArray("products").getJSONObject(0).getString("name"))
        // One row each comes from the department with its 22% rate, the category, the product and
        // the room. Customers are saved as an empty array rather than left out.
        assertEquals(listOf(1, 1, 1, 1, 1, 0), listOf("vat_rates", "fiscal_depts", "categories", "products", "rooms", "customers").map { tables.getJSONArray(it).length() })
        // Only company_name goes into the backup's settings. printer_main is left out.
        assertEquals("company_name", tables.getJSONArray("settings").let { assertEquals(1, it.length()); it.getJSONObject(0).getString("key") })

        // The catalogue tables are emptied, but both settings stay in the database, printer_main
        // included.
        assertEquals(0, dao.categoryCount() + dao.vatCount())
        assertTrue(dao.products().first().isEmpty() && dao.rooms().first().isEmpty() && dao.fiscalDepts().first().isEmpty())
        assertEquals(mapOf("company_name" to "Bar Roma", "printer_main" to "p1"), repo.settingsMap())
        // After the wipe, nothing is left pending to push.
        assertEquals(0, store.dirtyCount())
    }
}
