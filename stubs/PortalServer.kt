/*
 * Stands in for the portal (BuildConfig.CLOUD_URL), which can't be had here: a small in-process
 * HTTP server on 127.0.0.1 (free port unless one is given) answering the paths the app calls.
 * It keeps catalogue records by entity:id under one increasing version (push results by record,
 * pull by cursor in pages), keeps pushed documents and takes new receipts' lines off stock, keeps
 * stock levels with their own versions, applies or rejects stock movements and keeps their log.
 * It is also the licence server, and this replacement never grants a lease: GET /device/lease
 * always answers 403. The public members below the constructor are test hooks, not portal paths.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class PortalServer(port: Int = 0) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** Every request as "METHOD /path?query", in arrival order. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /** Path prefixes answered 404, as a portal without that channel would. */
    val missing: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** Pushes (records or documents) with more entries than this are answered 413. */
    @Volatile var maxBatch = Int.MAX_VALUE

    private class Rec(val entity: String, val id: String, val version: Long, val updatedAt: Long,
                      val deleted: Boolean, val data: JSONObject, val shared: Boolean)
    private class Level(var quantity: Double, var minLevel: Double?, var stockSince: Long, var version: Long)
    private class Move(val productId: String, val dateTime: Long, val reason: String, val subReason: String,
                       val qty: Double, val note: String)

    private val records = HashMap<String, Rec>()
    private var version = 0L
    private val docs = HashMap<String, JSONObject>()
    private var stockOn = false
    private val levels = LinkedHashMap<String, Level>()
    private var stockVersion = 0L
    private val moves = ArrayList<Move>()
    private val seenMoves = HashSet<String>()

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    override fun close() = server.stop(0)

    @Synchronized fun reset() {
        requests.clear(); missing.clear(); maxBatch = Int.MAX_VALUE
        records.clear(); version = 0; docs.clear(); stockOn = false
        levels.clear(); stockVersion = 0; moves.clear(); seenMoves.clear()
    }

    /** Adds a record as another device or the back office would; returns its version. */
    @Synchronized fun seed(entity: String, id: String, data: JSONObject, shared: Boolean = false): Long {
        records["$entity:$id"] = Rec(entity, id, ++version, System.currentTimeMillis(), false, data, shared)
        return version
    }

    /** The record as pull would send it, or null. */
    @Synchronized fun record(entity: String, id: String): JSONObject? = records["$entity:$id"]?.json()
    @Synchronized fun document(entity: String, id: String): JSONObject? = docs["$entity:$id"]
    @Synchronized fun quantity(productId: String): Double? = levels[productId]?.quantity
    var stockEnabled: Boolean
        @Synchronized get() = stockOn
        @Synchronized set(v) { stockOn = v }

    private fun handle(ex: HttpExchange) {
        val (code, body) = try {
            requests.add("${ex.requestMethod} ${ex.requestURI}")
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val path = ex.requestURI.path
            if (missing.any { path.startsWith(it) }) 404 to err("Non trovato")
            else synchronized(this) {
                route(ex.requestMethod, path, query(ex.requestURI.rawQuery), if (text.isBlank()) JSONObject() else JSONObject(text))
            }
        } catch (e: Exception) { 400 to err(e.message ?: "Richiesta non valida") }
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(m: String, p: String, q: Map<String, String>, b: JSONObject): Pair<Int, JSONObject> = when {
        p == "/device/lease" -> 403 to err("Cassa non attiva sul portale")
        m == "GET" && p == "/device/sync/status" -> 200 to JSONObject().put("records", records.values.count { !it.deleted })
        m == "POST" && p == "/device/sync/push" -> push(b.optJSONArray("changes") ?: JSONArray())
        m == "GET" && p == "/device/sync/pull" -> 200 to pull(q["since"]?.toLong() ?: 0, q["limit"]?.toInt() ?: 500)
        m == "POST" && p == "/device/docs/push" -> pushDocs(b.optJSONArray("documents") ?: JSONArray())
        m == "GET" && p == "/device/stock" -> 200 to stock(q["since"]?.toLong() ?: 0, q["limit"]?.toInt() ?: 500)
        m == "GET" && p == "/device/stock/overview" -> 200 to overview()
        m == "POST" && p == "/device/stock/movements" -> movements(b.optJSONArray("movements") ?: JSONArray())
        m == "GET" && p == "/device/stock/movements" -> 200 to log(q["productId"].orEmpty(), q["page"]?.toInt() ?: 1)
        m == "PUT" && p == "/device/stock/settings" -> { stockOn = b.optBoolean("enabled", stockOn); 200 to overview() }
        m == "PUT" && p.startsWith("/device/stock/min/") -> setMin(p.removePrefix("/device/stock/min/"), b)
        else -> 404 to err("Percorso sconosciuto")
    }

    private fun push(changes: JSONArray): Pair<Int, JSONObject> {
        if (changes.length() > maxBatch) return 413 to err("Richiesta troppo grande")
        val results = JSONArray()
        for (i in 0 until changes.length()) {
            val c = changes.optJSONObject(i) ?: JSONObject()
            val entity = c.optString("entity"); val id = c.optString("id")
            val data = c.opt("data") as? JSONObject
            val old = records["$entity:$id"]
            val r = JSONObject().put("id", id)
            fun reject(code: String, error: String) = r.put("status", "rejected").put("code", code).put("error", error)
            when {
                entity !in ENTITIES || id.isBlank() || data == null -> reject("INVALID", "Record non valido")
                entity in NAMED && data.has("name") && data.optString("name").isBlank() -> reject("INVALID", "Nome obbligatorio")
                old?.shared == true -> reject("SHARED_READ_ONLY", "Record condiviso: si modifica solo dal portale")
                old != null && old.deleted == c.optBoolean("deleted") && canon(old.data) == canon(data) ->
                    r.put("status", "unchanged").put("version", old.version)
                else -> {
                    // The device had an older copy than the portal's: its edit wins, flagged.
                    if (old != null && c.optLong("version") < old.version) r.put("conflict", true)
                    val rec = Rec(entity, id, ++version, c.optLong("updatedAt"), c.optBoolean("deleted"), data, false)
                    records["$entity:$id"] = rec
                    r.put("status", "applied").put("version", rec.version)
                }
            }
            results.put(r)
        }
        return 200 to JSONObject().put("results", results)
    }

    private fun pull(since: Long, limit: Int): JSONObject {
        val after = records.values.filter { it.version > since }.sortedBy { it.version }
        return JSONObject().put("changes", JSONArray(after.take(limit).map { it.json() }))
            .put("more", after.size > limit).put("serverVersion", version)
    }

    private fun Rec.json() = JSONObject().put("entity", entity).put("id", id).put("version", version)
        .put("updatedAt", updatedAt).put("deleted", deleted).put("data", JSONObject(data.toString()))

    private fun pushDocs(list: JSONArray): Pair<Int, JSONObject> {
        if (list.length() > maxBatch) return 413 to err("Richiesta troppo grande")
        val results = JSONArray()
        for (i in 0 until list.length()) {
            val d = list.optJSONObject(i) ?: JSONObject()
            val entity = d.optString("entity"); val id = d.optString("id")
            val data = d.opt("data") as? JSONObject
            val old = docs["$entity:$id"]
            val status = when {
                entity !in DOCS || id.isBlank() || data == null -> "rejected"
                old != null && old.optLong("updatedAt") == d.optLong("updatedAt") -> "unchanged"
                else -> {
                    docs["$entity:$id"] = d
                    if (old == null && entity == "receipts" && stockOn && !data.optBoolean("voided") && !data.optBoolean("deleted")) sell(data)
                    "saved"
                }
            }
            results.put(JSONObject().put("id", id).put("status", status).apply {
                if (status == "rejected") put("code", "INVALID").put("error", "Documento non valido")
            })
        }
        return 200 to JSONObject().put("results", results)
    }

    /** A new receipt's lines leave stock (returns come back). */
    private fun sell(data: JSONObject) {
        val lines = data.optJSONArray("lines") ?: return
        for (i in 0 until lines.length()) {
            val l = lines.optJSONObject(i) ?: continue
            if (l.isNull("productId") || l.optString("productId").isBlank()) continue
            val qty = l.optDouble("qty", 0.0)
            move(l.optString("productId"), if (l.optBoolean("isReturn")) qty else -qty, data.optLong("dateTime"),
                "SALE", "", "Scontrino n. ${data.optString("number")}")
        }
    }

    private fun move(productId: String, delta: Double, at: Long, reason: String, subReason: String, note: String): Level {
        val lv = levels.getOrPut(productId) { Level(0.0, null, at, 0) }
        lv.quantity += delta; lv.version = ++stockVersion
        moves.add(Move(productId, at, reason, subReason, delta, note))
        return lv
    }

    private fun stock(since: Long, limit: Int): JSONObject {
        if (!stockOn) return JSONObject().put("enabled", false)
        val after = levels.entries.filter { it.value.version > since }.sortedBy { it.value.version }
        val items = after.take(limit).map { (id, l) ->
            JSONObject().put("productId", id).put("quantity", l.quantity).put("minLevel", l.minLevel ?: JSONObject.NULL)
                .put("stockSince", l.stockSince).put("version", l.version)
        }
        return JSONObject().put("enabled", true).put("items", JSONArray(items))
            .put("stockVersion", stockVersion).put("more", after.size > limit)
    }

    private fun overview() = JSONObject().put("enabled", stockOn).put("products", levels.size)
        .put("belowMin", levels.values.count { it.minLevel != null && it.quantity <= it.minLevel!! })

    private fun product(id: String) = records["products:$id"]?.takeIf { !it.deleted }

    private fun movements(list: JSONArray): Pair<Int, JSONObject> {
        if (!stockOn) return 403 to err("Magazzino non attivo sul portale")
        // The whole batch is checked first: one bad movement rejects the batch, naming its index.
        for (i in 0 until list.length()) {
            val m = list.optJSONObject(i) ?: JSONObject()
            val bad = when {
                product(m.optString("productId")) == null -> "UNKNOWN_PRODUCT" to "Prodotto sconosciuto"
                m.optString("reason") !in REASONS -> "BAD_REASON" to "Causale non valida"
                m.optString("externalId").isBlank() -> "INVALID" to "Movimento senza identificativo"
                else -> null
            } ?: continue
            return 400 to err(bad.second).put("index", i).put("code", bad.first)
        }
        val results = JSONArray()
        for (i in 0 until list.length()) {
            val m = list.getJSONObject(i)
            val ext = m.optString("externalId")
            if (!seenMoves.add(ext)) { results.put(JSONObject().put("externalId", ext).put("status", "duplicate")); continue }
            val pid = m.optString("productId"); val reason = m.optString("reason")
            val at = m.optLong("dateTime", System.currentTimeMillis())
            val counted = reason == "ADJUST" && m.has("counted")
            val qty = m.optDouble("qty", 0.0)
            val delta = when {
                counted -> m.optDouble("counted", 0.0) - (levels[pid]?.quantity ?: 0.0)
                reason == "LOAD" -> qty
                reason == "ADJUST" -> qty
                else -> -qty
            }
            val lv = move(pid, delta, at, reason, m.optString("subReason"), m.optString("note"))
            // An inventory count is the new level: local sales from its time on are not in it yet.
            if (counted) lv.stockSince = at
            results.put(JSONObject().put("externalId", ext).put("status", if (counted) "counted" else "applied"))
        }
        return 200 to JSONObject().put("results", results)
    }

    private fun log(productId: String, page: Int): JSONObject {
        val rows = moves.filter { it.productId == productId }.asReversed().sortedByDescending { it.dateTime }
        val slice = rows.drop((page - 1).coerceAtLeast(0) * PAGE).take(PAGE)
        return JSONObject().put("page", page).put("more", rows.size > page * PAGE).put("movements", JSONArray(slice.map {
            JSONObject().put("dateTime", it.dateTime).put("reason", it.reason).put("subReason", it.subReason)
                .put("qty", it.qty).put("note", it.note)
        }))
    }

    private fun setMin(productId: String, b: JSONObject): Pair<Int, JSONObject> {
        if (product(productId) == null) return 400 to err("Prodotto sconosciuto")
        val lv = levels.getOrPut(productId) { Level(0.0, null, System.currentTimeMillis(), 0) }
        lv.minLevel = if (b.isNull("minLevel")) null else b.optDouble("minLevel")
        lv.version = ++stockVersion
        return 200 to overview()
    }

    private fun err(text: String) = JSONObject().put("error", text)

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    /** JSON text with keys sorted, so equal data compares equal whatever the key order. */
    private fun canon(v: Any?): String = when (v) {
        is JSONObject -> v.keys().asSequence().sorted().joinToString(",", "{", "}") { "$it:${canon(v.opt(it))}" }
        is JSONArray -> (0 until v.length()).joinToString(",", "[", "]") { canon(v.opt(it)) }
        else -> JSONObject.wrap(v).toString()
    }

    private companion object {
        val ENTITIES = setOf("vat_rates", "fiscal_depts", "centers", "categories", "products", "variants",
            "rooms", "tables", "customers", "settings")
        val NAMED = setOf("fiscal_depts", "centers", "categories", "products", "variants", "rooms")
        val DOCS = setOf("receipts", "invoices")
        val REASONS = setOf("LOAD", "UNLOAD", "WASTE", "ADJUST")
        const val PAGE = 50
    }
}
