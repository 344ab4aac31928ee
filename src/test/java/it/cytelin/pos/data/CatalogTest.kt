/*
 * Catalogue, rooms and tables, customers and settings on the app's real database.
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
 * Each test inherits DbTest's setup, so it runs on the app's own database, with repo, dao and
 * store ready before the first line.
 */
class CatalogTest : DbTest() {

    @Test
    fun catalogueFlowsUpsertsAndDeletes() = runBlocking {
        // dept pulls a VAT rate and a fiscal department for each call: rates v10.0 and v22.0,
        // departments d2 and d1. Bar is pulled before Cucina.
        dept(2, "Bar", 10.0); dept(1, "Cucina", 22.0)
        // A rate pulled at version 1 and then deleted at version 2 by a row with no data, so one
        // row exists only as a tombstone.
        pull("vat_rates", "old", JSONObject().put("rate", 4.0))
        store.apply(listOf(JSONObject().put("entity", "vat_rates").put("id", "old").put("version", 2).put("deleted", true)))
        // vatRates leaves out the deleted rate. The expected order, 22 then 10, is the reverse of
        // the order the rates were pulled.
        assertEquals(listOf(22.0, 10.0), dao.vatRates().first().map { it.rate })
        // The count is 3 because vatCount also counts the deleted "old" row, while the flow above
        // shows only 2 rates.
        assertEquals(3, dao.vatCount())
        // Cucina (number 1) comes before Bar (number 2), although Bar was pulled first.
        assertEquals(listOf("Cucina", "Bar"), dao.fiscalDepts().first().map { it.name })

        // A pulled center gets the device defaults; a printer detached from it leaves it dirty.
        pull("centers", "c1", JSONObject().put("name", "Cucina"))
        // printers is a device-only table, so its rows are written raw. Positions 1 and 0 are
        // chosen so the listing order differs from the insert order.
        insertRow("printers", "id" to "p2", "name" to "Bar", "ip" to "10.0.0.2", "port" to 9100, "paperMm" to 58, "position" to 1)
        insertRow("printers", "id" to "p1", "name" to "Sala", "ip" to "10.0.0.1", "port" to 9100, "paperMm" to 80, "position" to 0)
        // No DAO call links a center to a printer, so the link is set with plain SQL.
        repo.database.openHelper.writableDatabase.execSQL("UPDATE centers SET printerId = ? WHERE id = ?", arrayOf<Any?>("p1", "c1"))
        assertEquals(listOf("Sala", "Bar"), dao.printers().first().map { it.name })
        // The pulled center's data had only a name, so port 9100 and 1 copy are the device
        // defaults filled in on apply.
        assertEquals(Triple(9100, 1, "p1"), dao.centers().first().single().let { Triple(it.port, it.copies, it.printerId) })
        // The 5 is the updatedAt stamp written on every center that pointed at p1.
        dao.detachPrinter("p1", 5)
        // Detaching clears the link, marks the center dirty for the next sync and stamps updatedAt
        // with the value passed in.
        dao.centers().first().single().let { assertNull(it.printerId); assertTrue(it.dirty); assertEquals(5L, it.updatedAt) }

        val drinks = Category(name = "Bevande", fiscalDeptId = "d2", position = 1, dirty = false)
        val pizza = Category(name = "Pizze", fiscalDeptId = "d1", position = 0, dirty = false)
        // The deleted category is written too, to show that the listing hides it while the count
        // keeps it.
        dao.upsertCategories(listOf(drinks, pizza, Category(name = "Vecchia", deleted = true)))
        // Pizze (position 0) is listed before Bevande (position 1), and Vecchia is hidden.
        assertEquals(listOf("Pizze", "Bevande"), dao.categories().first().map { it.name })
        // 3 includes the deleted Vecchia row.
        assertEquals(3, dao.categoryCount())

        val cola = Product(code = 1, name = "Cola", categoryId = drinks.id, price1Cents = 250, position = 1, dirty = false)
        val water = Product(code = 2, name = "Acqua", categoryId = drinks.id, price1Cents = 100, position = 0, dirty = false)
        val margherita = Product(code = 3, name = "Margherita", categoryId = pizza.id, price1Cents = 600, dirty = false)
        dao.upsertProducts(listOf(cola, water, margherita))
        // The copy keeps water's id, so upsertProduct replaces the row instead of adding one:
        // Acqua now costs 120.
        dao.upsertProduct(water.copy(price1Cents = 120))
        assertEquals(listOf("Acqua" to 120L, "Margherita" to 600L, "Cola" to 250L), dao.products().first().map { it.name to it.price1Cents })

        // Edit mode (Repo): new positions and edits are saved dirty for the sync.
        repo.reorderCategories(listOf(drinks, pizza))
        // reorderCategories takes the new order from the list, with drinks first, and marks every
        // reordered category dirty.
        assertEquals(listOf("Bevande", "Pizze"), dao.categories().first().map { it.name })
        assertTrue(dao.categories().first().all { it.dirty })
        // Only cola and water are reordered, so margherita is not dirty until it is saved on the
        // next line.
        repo.reorderProducts(listOf(cola, water))
        // saveProduct is given dirty = false, but the saved row is dirty, as the next check shows.
        repo.saveProduct(margherita.copy(name = "Margherita DOP", dirty = false))
        // The three dirty products are the two reordered ones and the one saved through Repo.
        assertEquals(listOf("Cola", "Margherita DOP", "Acqua"), dao.products().first().filter { it.dirty }.map { it.name })

        // The 9 is the stamp for the deletion of every product in the drinks category.
        dao.deleteProductsOf(drinks.id, 9)
        // Cola and Acqua are gone from the listing. Only the pizza is left.
        assertEquals(listOf("Margherita DOP"), dao.products().first().map { it.name })
        // dirtyOf reads the raw row, so the deleted cola still exists and is waiting to be synced.
        assertTrue(dirtyOf("products", cola.id))

        dao.upsertVariant(Variant(code = 2, name = "Doppio", priceCents = 100))
        dao.upsertVariant(Variant(code = 1, name = "Senza", priceCents = 0))
        dao.upsertVariant(Variant(code = 3, name = "Tolta", deleted = true))
        // Senza (code 1) is listed before Doppio (code 2), although it was saved second. The
        // deleted Tolta is hidden.
        assertEquals(listOf("Senza", "Doppio"), dao.variants().first().map { it.name })
    }

    @Test
    fun roomsAndRegeneratedTables() = runBlocking {
        // tableCount 3 from firstNumber 10 means tables 10, 11 and 12.
        val hall = DiningRoom(name = "Sala", position = 1, tableCount = 3, firstNumber = 10)
        val garden = DiningRoom(name = "Giardino", position = 0, tableCount = 0)
        // The deleted room Chiusa is stored, and the listings below must hide it.
        dao.upsertRoom(hall); dao.upsertRoom(garden); dao.upsertRoom(DiningRoom(name = "Chiusa", deleted = true))
        assertEquals(listOf("Giardino", "Sala"), dao.rooms().first().map { it.name })
        // roomList returns the same rows as the first value of the rooms flow.
        assertEquals(dao.rooms().first(), dao.roomList())
        assertEquals(hall, dao.roomById(hall.id))

        // Regenerating creates the tables firstNumber .. firstNumber + tableCount − 1. Each table
        // is named after its number, and each is dirty.
        repo.regenerateTables(hall.id)
        val first = dao.tables().first()
        assertEquals(listOf("10", "11", "12"), first.map { it.name })
        assertTrue(first.all { it.roomId == hall.id && it.dirty })

        // Moved to 11..12: 10 is deleted (dirty), 11 and 12 keep their ids; 13 does not exist yet.
        dao.upsertRoom(hall.copy(firstNumber = 11, tableCount = 3))
        // Moving the room to 11 with 3 tables gives 11..13. Table 10 falls outside that range and
        // 13 is new.
        repo.regenerateTables(hall.id)
        assertEquals(listOf(11, 12, 13), dao.tables().first().map { it.number })
        // Tables 11 and 12 keep their ids, so they are updated in place rather than deleted and
        // created again.
        assertEquals(first.drop(1).map { it.id }, dao.tables().first().take(2).map { it.id })
        // allTables also lists deleted rows. Table 10 is soft-deleted and dirty so the deletion
        // reaches the sync.
        dao.allTables().first { it.number == 10 }.let { assertTrue(it.deleted && it.dirty) }

        // A table added by hand to a room whose tableCount is 0.
        dao.upsertTable(DiningTable(number = 1, name = "Bancone", roomId = garden.id))
        // The garden table Bancone is listed before the hall tables. Garden has position 0 and
        // hall has position 1.
        assertEquals(listOf("Bancone", "11", "12", "13"), dao.tables().first().map { it.name })
        // Regenerating the garden with tableCount 0 deletes Bancone. The deleted tables are now
        // numbers 1 and 10.
        repo.regenerateTables(garden.id)
        assertEquals(listOf(1, 10), dao.allTables().filter { it.deleted }.map { it.number })
    }

    @Test
    fun customersAndSettings() = runBlocking {
        dao.upsertCustomer(Customer(name = "Rossi Srl", vatNumber = "01234567890"))
        val b = Customer(name = "Bianchi", email = "b@example.it")
        dao.upsertCustomer(b); dao.upsertCustomer(Customer(name = "Andato", deleted = true))
        // The copy keeps b's id, so the phone update replaces Bianchi instead of adding a second
        // customer.
        dao.upsertCustomer(b.copy(phone = "0123"))
        // The listing is sorted by name and leaves out the deleted Andato. A customer saved
        // without a phone reads back "".
        assertEquals(listOf("Bianchi" to "0123", "Rossi Srl" to ""), dao.customers().first().map { it.name to it.phone })

        dao.upsertSetting(Setting("company_name", "Bar Roma"))
        dao.upsertSetting(Setting("cover_price", "150"))
        // Settings are keyed by key. This write replaces company_name with a clean row at version
        // 4.
        dao.upsertSetting(Setting("company_name", "Bar Roma 2", dirty = false, version = 4))
        // settingsMap maps each key to its value, so the newer company_name wins.
        assertEquals(mapOf("company_name" to "Bar Roma 2", "cover_price" to "150"), repo.settingsMap())
        // settingRows is a one-off read with the same rows as the flow. They are compared as sets
        // because the order is not checked.
        assertEquals(dao.settingRows().toSet(), dao.settings().first().toSet())
        dao.settingRows().first { it.key == "company_name" }.let { assertFalse(it.dirty); assertEquals(4L, it.version) }
    }
}
