/*
 * The app's repository over PosDb's DAO and the device's counter floors. It holds what SyncEngine
 * calls (documents to push, tables regenerated after a pull, stock levels read from the portal)
 * and what the sale screens call (the counter order and its lines, paying it whole or in parts,
 * reordering and editing the catalogue, the stock shown on the tiles).
 *
 * A document (Doc.json), as pushed in POST /device/docs/push {"documents":[...]}:
 *   {"entity": "receipts" | "invoices", "id", "updatedAt",
 *    "data": {every column of the receipt or invoice except dirty (flags as true/false),
 *             "lines": [receipt_lines / invoice_lines rows as objects, in position order],
 *             "payments": [payments rows] (receipts only)}}
 * Receipt lines carry productId, qty, isReturn, description, unitCents, totalCents (negative for a
 * return), vatRate, categoryName, fiscalDeptNumber/Name; data.voided and data.deleted are booleans.
 */
package it.cytelin.pos.data

import androidx.room.withTransaction
import it.cytelin.pos.core.StockInfo
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Documento fiscale da inviare al portale. */
data class Doc(val entity: String, val id: String, val updatedAt: Long, val json: JSONObject)

class Repo(db: PosDb, private val floors: CounterFloors) {
    val database: PosDb = db
    val dao: PosDao = db.dao()

    // ---------- Sync ----------

    suspend fun dirtyDocCount(): Int = dao.dirtyDocCount()

    /** Scontrini e poi fatture da inviare, al massimo [limit]. */
    suspend fun dirtyDocs(limit: Int): List<Doc> = withContext(Dispatchers.IO) {
        val receipts = dao.dirtyReceipts(limit)
        val invoices = if (receipts.size < limit) dao.dirtyInvoices(limit - receipts.size) else emptyList()
        receipts.map { r ->
            val data = docData("receipts", r.id)
                .put("lines", rowsJson("SELECT * FROM receipt_lines WHERE receiptId = ? ORDER BY position", r.id))
                .put("payments", rowsJson("SELECT * FROM payments WHERE receiptId = ?", r.id))
            doc("receipts", r.id, r.updatedAt, data)
        } + invoices.map { i ->
            val data = docData("invoices", i.id)
                .put("lines", rowsJson("SELECT * FROM invoice_lines WHERE invoiceId = ? ORDER BY position", i.id))
            doc("invoices", i.id, i.updatedAt, data)
        }
    }

    /** Il portale ha salvato il documento: non più dirty, se non modificato dopo l'invio. */
    suspend fun docSent(doc: Doc) {
        if (doc.entity == "receipts") dao.receiptSent(doc.id, doc.updatedAt)
        else dao.invoiceSent(doc.id, doc.updatedAt)
    }

    private fun doc(entity: String, id: String, updatedAt: Long, data: JSONObject) = Doc(entity, id, updatedAt,
        JSONObject().put("entity", entity).put("id", id).put("updatedAt", updatedAt).put("data", data))

    private fun docData(table: String, id: String): JSONObject =
        rowsJson("SELECT * FROM `$table` WHERE id = ?", id).optJSONObject(0)?.apply { remove("dirty") } ?: JSONObject()

    private fun rowsJson(sql: String, arg: String): JSONArray =
        database.openHelper.readableDatabase.query(sql, arrayOf<Any?>(arg)).use { c -> rows(c, FLAGS) }

    /** Tavoli di una sala da firstNumber per tableCount: tiene quelli nel range, crea i mancanti,
     *  cancella (dirty) quelli fuori range. Una sala cancellata perde tutti i tavoli. */
    suspend fun regenerateTables(roomId: String) {
        val room = dao.roomById(roomId) ?: return
        val range = if (room.deleted) IntRange.EMPTY else room.firstNumber until room.firstNumber + room.tableCount
        val mine = dao.allTables().filter { it.roomId == roomId }
        val ts = now()
        database.withTransaction {
            for (t in mine) {
                val keep = t.number in range
                if (keep == t.deleted) dao.upsertTable(t.copy(deleted = !keep, dirty = true, updatedAt = ts))
            }
            val have = mine.map { it.number }.toSet()
            for (n in range) if (n !in have) dao.upsertTable(DiningTable(number = n, roomId = roomId, updatedAt = ts))
        }
    }

    suspend fun clearStock() = dao.clearStockLevels()

    /** Giacenze dal portale: [full] sostituisce tutte le giacenze, altrimenti aggiorna; una voce
     *  con "deleted": true si toglie. stockSince in epoch ms. */
    suspend fun applyStock(rows: List<JSONObject>, full: Boolean) {
        val (gone, live) = rows.filter { it.optString("productId").isNotBlank() }
            .partition { it.optBoolean("deleted", false) }
        database.withTransaction {
            if (full) dao.clearStockLevels()
            if (gone.isNotEmpty()) dao.deleteStockLevels(gone.map { it.getString("productId") })
            if (live.isNotEmpty()) dao.upsertStockLevels(live.map {
                StockLevel(
                    productId = it.getString("productId"),
                    quantity = it.optDouble("quantity", 0.0),
                    minLevel = if (it.isNull("minLevel")) null else it.optDouble("minLevel"),
                    stockSince = it.optLong("stockSince", 0L),
                    version = it.optLong("version", 0L)
                )
            })
        }
    }

    // ---------- Vendita ----------

    /** L'ordine al banco, creato se manca. */
    suspend fun counterOrder(): Order =
        dao.counterOrder() ?: Order(type = "COUNTER").also { dao.upsertOrder(it) }

    suspend fun addProduct(orderId: String, p: Product, priceList: Int) {
        val unit = p.price(priceList)
        val same = dao.linesOf(orderId).firstOrNull {
            it.productId == p.id && it.unitCents == unit && !isSubtotal(it) && !it.sentToKitchen && !it.isReturn
        }
        if (same != null) {
            dao.updateLine(same.copy(qty = same.qty + 1))
            return
        }
        val deptId = p.fiscalDeptId ?: dao.categories().first().firstOrNull { it.id == p.categoryId }?.fiscalDeptId ?: ""
        dao.insertLine(OrderLine(orderId = orderId, productId = p.id, categoryId = p.categoryId, fiscalDeptId = deptId,
            description = p.name, unitCents = unit, vatRate = vatOfDept(deptId)))
    }

    suspend fun addDeptSale(orderId: String, dept: FiscalDept, cents: Long, description: String = "") {
        dao.insertLine(OrderLine(orderId = orderId, fiscalDeptId = dept.id, description = description.ifBlank { dept.name },
            unitCents = cents, vatRate = vatOfDept(dept.id)))
    }

    suspend fun addSubtotal(orderId: String) {
        dao.insertLine(OrderLine(orderId = orderId, categoryId = SUBTOTAL_CATEGORY, description = "Subtotale", qty = 0.0))
    }

    suspend fun updateLine(l: OrderLine) = dao.updateLine(l)

    suspend fun deleteLine(l: OrderLine) = dao.deleteLine(l.id)

    private suspend fun vatOfDept(deptId: String): Double {
        val dept = dao.fiscalDepts().first().firstOrNull { it.id == deptId } ?: return 0.0
        return dao.vatRates().first().firstOrNull { it.id == dept.vatId }?.rate ?: 0.0
    }

    /** Chiude l'ordine in uno scontrino (contanti); null se non c'è nulla da pagare. */
    suspend fun pay(orderId: String, givenCents: Long? = null): Receipt? {
        val order = dao.order(orderId).first() ?: return null
        val lines = dao.linesOf(orderId).sortedBy { it.createdAt }
        if (lines.none { !isSubtotal(it) }) return null
        val names = Names.load(dao)
        return receipt(order, null, givenCents, lines = { receiptId ->
            var running = 0L
            lines.mapIndexed { i, l ->
                val rl = receiptLine(receiptId, i, l, l.qty, l.discountCents, names)
                if (isSubtotal(l)) rl.copy(totalCents = running) else rl.also { running += it.totalCents }
            }
        }) { close(orderId) }
    }

    /** Ordine saldato: righe e quote via, i suoi scontrini non sono più legati all'ordine. */
    private suspend fun close(orderId: String) {
        dao.deleteLinesOf(orderId)
        dao.deleteQuotasOf(orderId)
        dao.relinkReceipts(orderId, null)
    }

    /** Paga una parte del conto: [sel] = id riga → quantità. Null se non è scelto nulla. */
    suspend fun payPart(orderId: String, sel: Map<String, Double>): Receipt? {
        val order = dao.order(orderId).first() ?: return null
        val picked = dao.linesOf(orderId).sortedBy { it.createdAt }.mapNotNull { l ->
            val q = minOf(sel[l.id] ?: 0.0, l.qty)
            if (q > 0 && !isSubtotal(l)) l to q else null
        }
        if (picked.isEmpty()) return null
        val names = Names.load(dao)
        val position = dao.quotas(orderId).first().size
        val shares = picked.map { (l, q) -> (l.discountCents * q / l.qty).roundToLong() }
        return receipt(order, orderId, null, lines = { receiptId ->
            picked.mapIndexed { i, (l, q) -> receiptLine(receiptId, i, l, q, shares[i], names) }
        }) { r ->
            dao.insertQuota(OrderQuota(orderId = orderId, name = "Parte ${position + 1}", position = position,
                amountCents = r.totalCents, paid = true, locked = true, receiptId = r.id))
            picked.forEachIndexed { i, (l, q) ->
                val rest = l.qty - q
                if (rest <= 1e-9) dao.deleteLine(l.id)
                else dao.updateLine(l.copy(qty = rest, discountCents = l.discountCents - shares[i]))
            }
            // Paid in full through its parts: the order closes as pay() closes it.
            if (dao.linesOf(orderId).none { !isSubtotal(it) }) close(orderId)
        }
    }

    /** Scrive scontrino, righe e pagamento in contanti (numero = max(ultimo + 1, soglia)) e, nella
     *  stessa transazione, quanto [after] toglie dall'ordine: l'ordine non resta mai pagato a metà. */
    private suspend fun receipt(order: Order, orderId: String?, givenCents: Long?, lines: (String) -> List<ReceiptLine>,
                                after: suspend (Receipt) -> Unit): Receipt {
        val receiptId = newId()
        val rl = lines(receiptId)
        val total = rl.filter { it.categoryId != SUBTOTAL_CATEGORY }.sumOf { it.totalCents }
        val saved = database.withTransaction {
            val number = maxOf(dao.lastReceiptNumber("") + 1, floors.receipt)
            val r = Receipt(id = receiptId, number = number, totalCents = total, discountCents = rl.sumOf { it.discountCents },
                changeCents = if (givenCents != null && givenCents >= total) givenCents - total else 0,
                orderType = order.type, label = order.label, orderId = orderId, covers = order.covers, note = order.receiptNote)
            dao.upsertReceipt(r)
            dao.insertReceiptLines(rl)
            dao.insertPayment(Payment(receiptId = receiptId, method = "CASH", amountCents = total))
            after(r)
            r
        }
        floors.receipt = saved.number + 1
        return saved
    }

    private fun receiptLine(receiptId: String, position: Int, l: OrderLine, qty: Double, discount: Long, n: Names): ReceiptLine {
        val total = lineTotal(l.copy(qty = qty, discountCents = discount))
        val dept = n.depts[l.fiscalDeptId]
        return ReceiptLine(receiptId = receiptId, position = position, productId = l.productId, categoryId = l.categoryId,
            categoryName = n.categories[l.categoryId]?.name ?: "", fiscalDeptNumber = dept?.number ?: 0,
            fiscalDeptName = dept?.name ?: "", description = l.description, qty = qty, unitCents = l.unitCents,
            discountCents = discount, totalCents = total, vatRate = l.vatRate, note = l.note,
            isReturn = l.isReturn)
    }

    private class Names(val categories: Map<String, Category>, val depts: Map<String, FiscalDept>) {
        companion object {
            suspend fun load(dao: PosDao) =
                Names(dao.categories().first().associateBy { it.id }, dao.fiscalDepts().first().associateBy { it.id })
        }
    }

    // ---------- Modifica catalogo ----------

    /** Nuove posizioni (= indice) delle categorie spostate, da inviare. */
    suspend fun reorderCategories(ordered: List<Category>) {
        val ts = now()
        val moved = ordered.mapIndexedNotNull { i, c -> if (c.position == i) null else c.copy(position = i, dirty = true, updatedAt = ts) }
        if (moved.isNotEmpty()) dao.upsertCategories(moved)
    }

    suspend fun reorderProducts(ordered: List<Product>) {
        val ts = now()
        val moved = ordered.mapIndexedNotNull { i, p -> if (p.position == i) null else p.copy(position = i, dirty = true, updatedAt = ts) }
        if (moved.isNotEmpty()) dao.upsertProducts(moved)
    }

    suspend fun saveProduct(p: Product) = dao.upsertProduct(p.copy(dirty = true, updatedAt = now()))

    suspend fun settingsMap(): Map<String, String> = dao.settingRows().associate { it.key to it.value }

    // ---------- Magazzino ----------

    /** productId → giacenza: livello del portale − righe di scontrini non ancora contate dal
     *  portale (dopo stockSince) − righe degli ordini aperti; i resi contano in negativo. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun stock(): Flow<Map<String, StockInfo>> =
        combine(dao.stockLevels(), StockPending.ids) { levels, ids -> levels to ids }.flatMapLatest { (levels, ids) ->
            if (levels.isEmpty()) return@flatMapLatest flowOf(emptyMap())
            val byId = levels.associateBy { it.productId }
            combine(dao.unsentStockLines(levels.minOf { it.stockSince }, ids.toList()), dao.openStockLines()) { unsent, open ->
                val used = HashMap<String, Double>()
                (unsent.filter { m -> byId[m.productId]?.let { m.dateTime >= it.stockSince } == true } + open).forEach { m ->
                    used[m.productId] = (used[m.productId] ?: 0.0) + if (m.isReturn) -m.qty else m.qty
                }
                levels.associate { it.productId to StockInfo(it.quantity - (used[it.productId] ?: 0.0), it.minLevel) }
            }
        }

    private companion object {
        /** Colonne 0/1 dei documenti, inviate come true/false. */
        val FLAGS = setOf("voided", "deleted", "isReturn")
    }
}
