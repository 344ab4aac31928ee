/*
 * Runs synchronization rounds with the portal and keeps all of its progress in the "sync"
 * SharedPreferences. That progress covers cursors, per-channel "unavailable until" times, rejected
 * records and first-sync flags. A round in sync() runs these steps in order: first-sync decision,
 * catalog push, catalog pull, document push, stock-movement push and stock pull. Each step returns
 * null or an error string, and the first non-null one becomes the round's result. refreshView
 * turns the stored state into the SyncView flow. The public stock calls go through stockCall, so
 * they share the same mutex and never run during a round.
 */
package it.cytelin.pos.cloud

import android.app.Application
import android.content.Context
import it.cytelin.pos.BuildConfig
import it.cytelin.pos.core.Sync
import it.cytelin.pos.core.Sync.FirstSync
import it.cytelin.pos.data.OutgoingRecord
import it.cytelin.pos.data.Repo
import it.cytelin.pos.data.StockPending
import it.cytelin.pos.data.SyncStore
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sincronizzazione con il portale: anagrafiche, documenti e magazzino.
 * Le decisioni pure stanno in Sync; qui restano le chiamate di rete, lo stato
 * (SharedPreferences) e la presa sul database. Un solo giro alla volta (lock).
 */
class SyncEngine(app: Application, private val cloud: CloudManager,
                 private val repo: Repo, private val store: SyncStore) {

    /**
     * Holds every piece of sync state; reset() and restoring() clear it all at once.
     */
    private val prefs = app.getSharedPreferences("sync", Context.MODE_PRIVATE)
    /**
     * replaceLocal writes the snapshot of the local catalog here before the portal copy replaces
     * it.
     */
    private val backupDir = File(app.filesDir, "copie")
    /**
     * A kotlinx Mutex is not reentrant: code already inside sync, stockCall or restoring must call
     * the private steps directly and never another locked entry point.
     */
    private val lock = Mutex()

    /**
     * Starts from the persisted flag, so observers see the last known state before any network
     * call; setStockEnabled keeps the pref and the flow in step.
     */
    private val _stockEnabled = MutableStateFlow(prefs.getBoolean(P_STOCK_ENABLED, false))
    val stockEnabled: StateFlow<Boolean> = _stockEnabled
    private fun setStockEnabled(on: Boolean) {
        prefs.edit().putBoolean(P_STOCK_ENABLED, on).apply(); _stockEnabled.value = on
    }

    /**
     * Missing keys read as 0 or empty, so "until" times lie in the past and cursors start from
     * version 0.
     */
    private fun longPref(k: String) = prefs.getLong(k, 0L)
    private fun stringPref(k: String) = prefs.getString(k, null).orEmpty()

    /**
     * Maps "entity:id" to the updatedAt of the rejected version; unparsable stored JSON gives an
     * empty map.
     */
    private fun rejectedMap(): MutableMap<String, Long> {
        val obj = try { JSONObject(stringPref(P_REJECTED).ifBlank { "{}" }) } catch (e: Throwable) { JSONObject() }
        return obj.keys().asSequence().associateWithTo(mutableMapOf()) { obj.optLong(it) }
    }

    /**
     * One map serves both catalog records and documents; only the last 20 texts are kept, so with
     * 25 texts the oldest 5 are dropped.
     */
    private fun saveRejected(m: Map<String, Long>, texts: List<String>) {
        val obj = JSONObject(); for ((k, v) in m) obj.put(k, v)
        prefs.edit()
            .putString(P_REJECTED, obj.toString())
            .putString(P_REJECTED_TEXT, JSONArray(texts.takeLast(20)).toString())
            .apply()
    }

    /**
     * An unparsable stored array reads as an empty list.
     */
    private fun rejectedTexts(): List<String> {
        val arr = try { JSONArray(stringPref(P_REJECTED_TEXT).ifBlank { "[]" }) } catch (e: Throwable) { JSONArray() }
        return (0 until arr.length()).map { arr.optString(it) }
    }

    // ---------- Vista (riga di stato, cronologia) ----------

    private val _view = MutableStateFlow(SyncView())
    val view: StateFlow<SyncView> = _view

    /**
     * A failing count shows as 0 instead of failing the refresh; "available" flags are true once
     * their window has passed.
     */
    suspend fun refreshView(running: Boolean = false) {
        _view.value = SyncView(
            available = System.currentTimeMillis() >= longPref(P_UNAVAILABLE_UNTIL),
            lastSync = longPref(P_LAST_SYNC),
            pending = runCatching { store.dirtyCount() }.getOrDefault(0),
            lastError = stringPref(P_LAST_ERROR),
            rejected = rejectedTexts(),
            conflicts = prefs.getInt(P_CONFLICTS, 0),
            running = running,
            pendingDocs = runCatching { repo.dirtyDocCount() }.getOrDefault(0),
            docsAvailable = System.currentTimeMillis() >= longPref(P_DOCS_UNAVAILABLE_UNTIL),
            waitingChoice = prefs.getBoolean(P_FIRST_ASK, false))
    }

    /** Vero se c'e' qualcosa da sincronizzare: magazzino, documenti, modifiche o ricezione scaduta. */
    suspend fun due(): Boolean {
        val now = System.currentTimeMillis()
        // Documents are due only outside their window and with at least one unsent document.
        val docsDue = now >= longPref(P_DOCS_UNAVAILABLE_UNTIL) &&
            runCatching { repo.dirtyDocCount() }.getOrDefault(0) > 0

        // Stock is due outside its window if receipts await a stock read, if the last read is
        // 180000 ms (3 minutes) old, or if one unsent movement exists (limit 1 only tests for
        // existence).
        val stockDue = now >= longPref(P_STOCK_UNAVAILABLE_UNTIL) && (
            StockPending.ids.value.isNotEmpty() ||
            now - longPref(P_LAST_STOCK) >= PULL_EVERY_MS ||
            runCatching { repo.dao.pendingStockMoves(1).isNotEmpty() }.getOrDefault(false))
        // Stock is checked first, so stock work stays due even while the catalog channel is
        // paused.
        if (stockDue) return true

        // While the catalog channel is paused, only documents can make the engine due.
        if (now < longPref(P_UNAVAILABLE_UNTIL)) return docsDue
        // The catalog is due when the last pull is at least 3 minutes old or local records are
        // dirty.
        return now - longPref(P_LAST_PULL) >= PULL_EVERY_MS ||
            docsDue ||
            runCatching { store.dirtyCount() }.getOrDefault(0) > 0
    }

    // ---------- Il beat ----------

    /** Un giro di sincronizzazione sotto il lock. Esito: null oppure il messaggio
     *  d'errore (gli stati silenziosi tornano null). */
    suspend fun sync(manual: Boolean = false): String? = lock.withLock {
        // This returns before refreshView(running = true), so no running flag is shown and no pref
        // is written.
        if (!cloud.canSync()) return "Cassa non attiva sul portale"
        refreshView(running = true)
        // Automatic rounds skip catalog steps during the pause; manual rounds ignore every window.
        val interrupted = !manual && System.currentTimeMillis() < longPref(P_UNAVAILABLE_UNTIL)
        var result = try {
            // Prima esecuzione: decidere una volta, da qui in poi solo incrementale.
            val pending = if (interrupted) null else firstSyncIfNeeded() ?: push() ?: pull()
            val docs = if (!manual && System.currentTimeMillis() < longPref(P_DOCS_UNAVAILABLE_UNTIL)) null else pushDocs()
            val stockDue = manual || System.currentTimeMillis() >= longPref(P_STOCK_UNAVAILABLE_UNTIL)
            // Movements go out before the stock read, so the deleteSentStockMoves(sentAt) in
            // pullStock covers moves marked sent in this same round.
            val moves = if (stockDue) pushStockMoves() else null
            val stock = if (stockDue) pullStock() else null
            // The earliest non-null step wins: with pending = UNAVAILABLE and docs = "x", the
            // result is UNAVAILABLE and "x" is not stored.
            pending ?: docs ?: moves ?: stock
        } catch (e: CancellationException) { throw e } catch (e: Throwable) { e.message ?: e.javaClass.simpleName }
        val edit = prefs.edit()
        when (result) {
            null -> edit.putLong(P_LAST_SYNC, System.currentTimeMillis()).putString(P_LAST_ERROR, "")
            // Pauses only the catalog channel for 3600000 ms (one hour), counted from now.
            UNAVAILABLE -> edit.putLong(P_UNAVAILABLE_UNTIL, System.currentTimeMillis() + RETRY_UNAVAILABLE_MS).putString(P_LAST_ERROR, "")
            // The pending first-sync choice is not an error; the ask flag set by firstSyncIfNeeded
            // shows it instead.
            WAITING_CHOICE -> edit.putString(P_LAST_ERROR, "")
            else -> edit.putString(P_LAST_ERROR, result)
        }
        edit.apply()
        refreshView()
        // The sentinels are only recorded in prefs; callers get null for them.
        if (result == UNAVAILABLE || result == WAITING_CHOICE) result = null
        result
    }

    private suspend fun firstSyncIfNeeded(): String? {
        // Once done, this check is skipped until reset(); restoring() marks it done.
        if (prefs.getBoolean(P_FIRST_DONE, false)) return null
        val r = cloud.api("GET", "/device/sync/status")
        // A 404 is treated as the channel being unavailable, and sync() turns that into a one-hour
        // pause.
        if (r.code == 404) return UNAVAILABLE
        val res = r.body?.takeIf { r.code == 200 } ?: return r.error.ifBlank { "Sincronizzazione: stato non disponibile (errore ${r.code})" }
        val records = res.optInt("records", 0)
        // Sync.firstSync decides from the remote record count and whether local documents exist;
        // only MERGE needs the user's choice.
        when (Sync.firstSync(records, store.hasDocuments())) {
            FirstSync.UPLOAD_ALL -> store.markAllDirty()
            FirstSync.REPLACE_LOCAL -> replaceLocal()
            FirstSync.MERGE -> when (stringPref(P_FIRST_CHOICE)) {
                CHOICE_PORTAL -> replaceLocal()
                CHOICE_MERGE -> store.markAllDirty()
                else -> { prefs.edit().putBoolean(P_FIRST_ASK, true).apply(); return WAITING_CHOICE }
            }
        }
        // The cursor resets to 0, so the pull that follows in this same round reads every remote
        // change.
        prefs.edit().putBoolean(P_FIRST_DONE, true).putBoolean(P_FIRST_ASK, false)
            .remove(P_FIRST_CHOICE).putLong(P_CURSOR, 0L).apply()
        return null
    }

    // ---------- Invio (anagrafiche) ----------

    private fun key(r: OutgoingRecord) = "${r.entity}:${r.id}"
    /**
     * Builds the label for a rejection text: a product named "Caffe" gives "Prodotto · Caffe". It
     * falls back to description, then to the id.
     */
    private fun describe(r: OutgoingRecord): String {
        val what = when (r.entity) {
            "categories" -> "Categoria"
            "products" -> "Prodotto"
            "variants" -> "Variante"
            "vat_rates" -> "Aliquota IVA"
            "fiscal_depts" -> "Reparto"
            "tables" -> "Tavolo"
            "rooms" -> "Sala"
            "centers" -> "Centro di produzione"
            "settings" -> "Impostazione"
            "customers" -> "Cliente"
            else -> r.entity
        }
        val name = r.data.optString("name").ifBlank { r.data.optString("description") }
        return "$what · ${name.ifBlank { r.id }}"
    }

    private suspend fun push(): String? {
        val rejected = rejectedMap()
        val rejectedText = rejectedTexts().toMutableList()
        var conflicts = prefs.getInt(P_CONFLICTS, 0)
        // Starts at 200 and only shrinks on 413 within this call.
        var batch = Sync.PUSH_BATCH
        repeat(MAX_PUSH_ROUNDS) {
            // Reads three times the batch so records skipped as rejected can still leave a full
            // batch. A rejected record stays skipped until its updatedAt changes.
            val ready = store.dirty(batch * 3)
                .filter { rejected[key(it)] != it.updatedAt }
                .take(batch)
            if (ready.isEmpty()) return null
            val body = JSONObject().put("changes", JSONArray().also { a -> ready.forEach { a.put(it.toJson()) } })
            val r = cloud.api("POST", "/device/sync/push", body)
            if (r.code == 404) return UNAVAILABLE
            // On 413 the batch drops to a quarter with a floor of 5 (200 → 50 → 12 → 5), and that
            // round is spent. A 413 at 5 ends the step with an error.
            if (r.code == 413) {
                if (batch <= MIN_PUSH_BATCH) return "Un record e' troppo grande per il portale"
                batch = maxOf(MIN_PUSH_BATCH, batch / 4); return@repeat
            }
            val res = r.body?.takeIf { r.code == 200 } ?: return r.error.ifBlank { "Invio delle modifiche non riuscito (errore ${r.code})" }
            val results = res.optJSONArray("results") ?: JSONArray()
            // Results are matched by position up to the shorter list; an entry whose id differs is
            // skipped, and its record stays dirty for a later round.
            for (i in 0 until minOf(results.length(), ready.size)) {
                val a = results.getJSONObject(i)
                val rec = ready[i]
                if (a.optString("id") != rec.id) continue
                val status = a.optString("status")
                when {
                    // A saved record leaves the dirty set, by merge or with the server version,
                    // and any earlier rejection of it is forgotten.
                    Sync.isSaved(status) -> {
                        if (a.optBoolean("merged", false)) store.markMerged(rec)
                        else store.markSaved(rec, a.optLong("version"))
                        rejected.remove(key(rec))
                        if (a.optBoolean("conflict", false)) conflicts++
                    }
                    status == "rejected" -> {
                        // When Sync says the rejection code means discard, the local record is
                        // dropped and the pull cursor goes back to 0.
                        if (Sync.discardOnReject(a.optString("code"))) {
                            store.discard(rec)
                            // Record scartato: la ricezione riparte dall'inizio
                            prefs.edit().putLong(P_CURSOR, 0L).apply()
                        }
                        // The rejection is keyed by updatedAt; older text for the same record is
                        // replaced, so only the latest reason shows.
                        rejected[key(rec)] = rec.updatedAt
                        rejectedText.removeAll { it.startsWith("${describe(rec)}:") }
                        rejectedText.add("${describe(rec)}: ${a.optString("error").ifBlank { a.optString("code") }}")
                    }
                }
            }
            // Saved after every round, so progress survives a failure in a later round.
            saveRejected(rejected, rejectedText)
            prefs.edit().putInt(P_CONFLICTS, conflicts).apply()
        }
        // Reached after 20 full rounds; any remaining dirty records make due() true for the next
        // round.
        return null
    }

    // ---------- Invio (documenti) ----------

    private suspend fun pushDocs(): String? {
        // This uses the same rejected map and "entity:id" keys as push(), so both kinds of entry
        // persist together.
        val rejected = rejectedMap()
        val rejectedText = rejectedTexts().toMutableList()
        var batch = DOCS_BATCH
        repeat(MAX_DOC_ROUNDS) {
            val ready = repo.dirtyDocs(batch * 3)
                .filter { rejected["${it.entity}:${it.id}"] != it.updatedAt }
                .take(batch)
            if (ready.isEmpty()) return null
            val body = JSONObject().put("documents", JSONArray().also { a -> ready.forEach { a.put(it.json) } })
            val r = cloud.api("POST", "/device/docs/push", body)
            // Unlike push, a 404 sets the document window itself and returns null, so sync()
            // records no error.
            if (r.code == 404) {
                prefs.edit().putLong(P_DOCS_UNAVAILABLE_UNTIL, System.currentTimeMillis() + RETRY_UNAVAILABLE_MS).apply()
                return null
            }
            if (r.code == 413) {
                if (batch <= MIN_PUSH_BATCH) return "Un documento e' troppo grande per il portale"
                batch = maxOf(MIN_PUSH_BATCH, batch / 4); return@repeat
            }
            val res = r.body?.takeIf { r.code == 200 } ?: return r.error.ifBlank { "Invio dei documenti non riuscito (errore ${r.code})" }
            // A successful response reopens the document channel at once.
            prefs.edit().putLong(P_DOCS_UNAVAILABLE_UNTIL, 0L).apply()
            val results = res.optJSONArray("results") ?: JSONArray()
            for (i in 0 until minOf(results.length(), ready.size)) {
                val a = results.getJSONObject(i)
                val rec = ready[i]
                if (a.optString("id") != rec.id) continue
                when (a.optString("status")) {
                    "rejected" -> {
                        rejected["${rec.entity}:${rec.id}"] = rec.updatedAt
                        // A receipt's label is "Scontrino n. " followed by data.number; any other
                        // entity gets "Fattura ".
                        val label = (if (rec.entity == "receipts") "Scontrino n. " else "Fattura ") + rec.json.optJSONObject("data")?.optString("number").orEmpty()
                        rejectedText.removeAll { it.startsWith("$label:") }
                        rejectedText.add("$label: ${a.optString("error").ifBlank { a.optString("code") }}")
                    }
                    "saved", "unchanged" -> {
                        repo.docSent(rec)
                        rejected.remove("${rec.entity}:${rec.id}")
                        if (rec.entity == "receipts") StockPending.add(rec.id)
                    }
                }
            }
            saveRejected(rejected, rejectedText)
        }
        return null
    }

    // ---------- Ricezione ----------

    private suspend fun pull(): String? {
        // The cursor is the highest version already applied; requests ask for changes after it.
        var cursor = longPref(P_CURSOR)
        val changedRooms = mutableSetOf<String>()
        repeat(MAX_PULL_ROUNDS) {
            val r = cloud.api("GET", "/device/sync/pull?since=$cursor&limit=${Sync.PULL_LIMIT}")
            if (r.code == 404) return UNAVAILABLE
            val res = r.body?.takeIf { r.code == 200 } ?: return r.error.ifBlank { "Ricezione delle modifiche non riuscita (errore ${r.code})" }
            val changes = res.optJSONArray("changes") ?: JSONArray()
            val rows = (0 until changes.length()).map { changes.getJSONObject(it) }
            if (rows.isNotEmpty()) {
                // Rooms touched by any page are collected, so each room is regenerated once at the
                // end.
                changedRooms.addAll(store.apply(rows).changedRooms)
                // The cursor only moves forward: from 120, a page with versions 121–130 moves it
                // to 130.
                cursor = maxOf(cursor, rows.maxOf { it.optLong("version", 0L) })
            } else {
                // An empty page jumps the cursor to serverVersion when the server sends it.
                cursor = maxOf(cursor, res.optLong("serverVersion", cursor))
            }
            // Saved per page, so a failure mid-pull resumes from the last applied page.
            prefs.edit().putLong(P_CURSOR, cursor).putLong(P_LAST_PULL, System.currentTimeMillis()).apply()
            if (!res.optBoolean("more", false)) {
                // Tables are regenerated once, when the server reports no further page.
                changedRooms.forEach { repo.regenerateTables(it) }
                return null
            }
        }
        // Past the page cap the cursor has moved on, so the rooms collected so far are done now.
        changedRooms.forEach { repo.regenerateTables(it) }
        return null
    }

    // ---------- Magazzino ----------

    /** Ricezione delle giacenze: su ogni lettura e' autoritativa (lista o aggiornamento). */
    private suspend fun pullStock(): String? {
        // Snapshot taken before any request; only these ids are cleared, and ids added later stay
        // pending.
        val clearing = StockPending.ids.value
        // Taken before the first request and passed to deleteSentStockMoves.
        val sentAt = System.currentTimeMillis()
        var cursor = longPref(P_STOCK_CURSOR)
        repeat(MAX_PULL_ROUNDS) {
            val r = cloud.api("GET", "/device/stock?since=$cursor&limit=${Sync.PULL_LIMIT}")
            // A 404 wipes local stock, disables it and pauses stock for an hour. Cursor and full
            // flag reset, so the next read starts over.
            if (r.code == 404) {
                repo.clearStock(); StockPending.clear(clearing); setStockEnabled(false)
                prefs.edit().putLong(P_STOCK_UNAVAILABLE_UNTIL, System.currentTimeMillis() + RETRY_UNAVAILABLE_MS)
                    .putLong(P_STOCK_CURSOR, 0L).putBoolean(P_STOCK_FULL, false).apply()
                return null
            }
            val res = r.body?.takeIf { r.code == 200 } ?: return r.error.ifBlank { "Lettura delle giacenze non riuscita (errore ${r.code})" }
            // When stock is off on the portal, local data is wiped but no pause is set. last_stock
            // is stamped, so the next check comes 3 minutes later.
            if (!res.optBoolean("enabled", false)) {
                repo.clearStock(); StockPending.clear(clearing); repo.dao.deleteSentStockMoves(sentAt); setStockEnabled(false)
                prefs.edit().putLong(P_STOCK_CURSOR, 0L).putBoolean(P_STOCK_FULL, false)
                    .putLong(P_LAST_STOCK, System.currentTimeMillis()).putLong(P_STOCK_UNAVAILABLE_UNTIL, 0L).apply()
                return null
            }
            val items = res.optJSONArray("items") ?: JSONArray()
            val rows = (0 until items.length()).map { items.getJSONObject(it) }
            // The flag is true until one page has been applied, which tells applyStock that this
            // is the first full read rather than an update.
            repo.applyStock(rows, !prefs.getBoolean(P_STOCK_FULL, false))
            // Advances to the highest item version, or to stockVersion on an empty page, never
            // below the current cursor.
            cursor = maxOf(if (rows.isNotEmpty()) rows.maxOf { it.optLong("version", 0L) }
                else res.optLong("stockVersion", cursor), cursor)
            prefs.edit().putLong(P_STOCK_CURSOR, cursor).putBoolean(P_STOCK_FULL, true).putLong(P_STOCK_UNAVAILABLE_UNTIL, 0L).apply()
            if (!res.optBoolean("more", false)) {
                // Only after the last page are the pending receipts cleared, sent moves deleted
                // and stock enabled.
                StockPending.clear(clearing); repo.dao.deleteSentStockMoves(sentAt); setStockEnabled(true)
                prefs.edit().putLong(P_LAST_STOCK, System.currentTimeMillis()).apply()
                return null
            }
        }
        return null
    }

    /** Invio dei movimenti di magazzino in attesa: quelli accettati si segnano come inviati,
     *  un movimento rifiutato si segna con il motivo e si prosegue. */
    private suspend fun pushStockMoves(): String? {
        // Each round sends up to 100 pending movements, with at most 30 rounds per call.
        repeat(MAX_DOC_ROUNDS) {
            val ready = repo.dao.pendingStockMoves(STOCK_MOVES_BATCH)
            if (ready.isEmpty()) return null
            val body = JSONObject().put("movements", JSONArray().also { a ->
                ready.forEach { m ->
                    a.put(JSONObject().put("externalId", m.externalId).put("productId", m.productId)
                        .put("reason", m.reason).put("qty", m.qty).put("subReason", m.subReason)
                        .put("note", m.note).put("dateTime", m.dateTime))
                }
            })
            val r = cloud.api("POST", "/device/stock/movements", body)
            // The stock endpoint being absent or forbidden ends the step silently.
            if (r.code == 404 || r.code == 403) return null // magazzino non disponibile sul portale
            val res = r.body
            // A 400 naming an index in this batch marks that one movement as rejected with its
            // reason. The next round reads pending movements afresh.
            if (r.code == 400 && res != null && res.has("index")) {
                val idx = res.optInt("index", -1)
                if (idx in ready.indices) {
                    repo.dao.stockMoveRejected(ready[idx].externalId,
                        res.optString("error").ifBlank { res.optString("code") })
                    return@repeat
                }
                return r.error
            }
            // A 200 marks the whole batch as sent with the current time.
            if (r.code == 200 && res != null) {
                repo.dao.stockMovesSent(ready.map { it.externalId }, System.currentTimeMillis())
                return@repeat
            }
            return r.error.ifBlank { "Invio dei movimenti di magazzino non riuscito (errore ${r.code})" }
        }
        return null
    }

    /** Chiamate al magazzino del portale, sotto il lock e solo con la cassa attiva;
     *  un'eccezione diventa il messaggio d'errore. */
    private suspend fun <T> stockCall(block: suspend () -> Pair<T?, String?>): Pair<T?, String?> = lock.withLock {
        // This checks activation under the lock, as sync() does.
        if (!cloud.canSync()) return null to "Cassa non attiva sul portale"
        try { block() } catch (e: CancellationException) { throw e } catch (e: Throwable) { null to (e.message ?: e.javaClass.simpleName) }
    }

    /**
     * A 404 gets a fixed message; other failures use the server text or a message with the HTTP
     * code.
     */
    private fun stockProblem(r: CloudManager.Response, what: String): String =
        if (r.code == 404) "Il portale non ha ancora la gestione del magazzino dalla cassa: va aggiornato"
        else r.error.ifBlank { "$what non riuscito (errore ${r.code})" }

    suspend fun stockOverview(): Pair<StockOverview?, String?> = stockCall {
        val r = cloud.api("GET", "/device/stock/overview")
        val ov = r.body?.takeIf { r.code == 200 }?.let(StockJson::overview)
            ?: return@stockCall null to stockProblem(r, "Lettura del magazzino")
        // The overview also refreshes the stockEnabled flag.
        setStockEnabled(ov.enabled); ov to null
    }

    suspend fun stockSettings(path: String, body: JSONObject): Pair<StockOverview?, String?> = stockCall {
        val r = cloud.api("PUT", "/device/stock/$path", body)
        val ov = r.body?.takeIf { r.code == 200 }?.let(StockJson::overview)
            ?: return@stockCall null to stockProblem(r, "Salvataggio")
        // Refreshes local levels after saving; an error from pullStock is not reported, and the
        // overview is still returned.
        pullStock(); ov to null
    }

    /** Inventario: prima si inviano le vendite e i movimenti in coda, poi la rettifica
     *  'ADJUST' con la quantita' contata. */
    suspend fun stockInventory(productId: String, counted: Double, note: String): Pair<String?, String?> = stockCall {
        // Documents go first, then queued movements; any error from either stops before the
        // adjustment is sent.
        var pending = pushDocs()
        if (pending != null) return@stockCall null to "Prima dell'inventario vanno inviate le vendite: $pending"
        pending = pushStockMoves()
        if (pending != null) return@stockCall null to pending
        // Each call gets a new UUID as externalId and sends "counted" instead of "qty".
        val body = JSONObject().put("movements", JSONArray().put(JSONObject()
            .put("externalId", UUID.randomUUID().toString()).put("productId", productId)
            .put("reason", "ADJUST").put("counted", counted).put("subReason", "inventario")
            .put("note", note).put("dateTime", System.currentTimeMillis())))
        val r = cloud.api("POST", "/device/stock/movements", body)
        val res = r.body?.takeIf { r.code == 200 } ?: return@stockCall null to stockProblem(r, "Inventario")
        pullStock()
        // The result is the status of the first result row, or null when the array is missing or
        // empty.
        val row = res.optJSONArray("results")?.takeIf { it.length() > 0 }?.getJSONObject(0)
        row?.optString("status") to null
    }

    suspend fun stockLog(productId: String): Pair<List<StockLogRow>?, String?> = stockCall {
        // The product id is URL-encoded, and only page 1 is requested.
        val r = cloud.api("GET", "/device/stock/movements?productId=${URLEncoder.encode(productId, "UTF-8")}&page=1")
        val rows = r.body?.takeIf { r.code == 200 }?.let(StockJson::log)
            ?: return@stockCall null to stockProblem(r, "Lettura dei movimenti")
        rows to null
    }

    // ---------- Prima sincronizzazione ----------

    private suspend fun replaceLocal() {
        // The minute-resolution stamp names the snapshot file in backupDir.
        val stamp = SimpleDateFormat("yyyyMMdd-HHmm", Locale.ITALY).format(Date())
        store.replaceLocalCatalog(
            File(backupDir, "catalogo-prima-della-sincronizzazione-$stamp.json"),
            BuildConfig.VERSION_NAME)
    }

    /** Scelta per la prima sincronizzazione: portale = sostituisce il catalogo locale;
     *  unisci = tutto da inviare. Poi parte subito una sincronizzazione manuale. */
    suspend fun chooseFirstSync(portal: Boolean): String? {
        // Stored before the round, firstSyncIfNeeded reads the choice and removes it once first
        // sync completes.
        prefs.edit().putString(P_FIRST_CHOICE, if (portal) CHOICE_PORTAL else CHOICE_MERGE).apply()
        // A manual round ignores every pause, so the choice takes effect at once.
        return sync(manual = true)
    }

    /** Azzera lo stato della sincronizzazione. */
    fun reset() { prefs.edit().clear().apply(); _stockEnabled.value = false }

    /** Esegue un ripristino sotto il lock; dopo, la prima sincronizzazione risulta fatta
     *  e la ricezione riparte dall'inizio. */
    suspend fun <T> restoring(block: suspend () -> T): T = lock.withLock {
        // The block runs under the lock, so no round can interleave with the restore.
        val out = block()
        // Every other key is dropped: pauses, rejections and stock cursor reset, and the catalog
        // pull restarts from 0.
        prefs.edit().clear()
            .putBoolean(P_FIRST_DONE, true).putLong(P_CURSOR, 0L).apply()
        out
    }

    private companion object {
        const val P_CURSOR = "cursor"
        const val P_LAST_SYNC = "last_sync"
        const val P_LAST_PULL = "last_pull"
        const val P_UNAVAILABLE_UNTIL = "unavailable_until"
        const val P_DOCS_UNAVAILABLE_UNTIL = "docs_unavailable_until"
        const val P_STOCK_CURSOR = "stock_cursor"
        const val P_STOCK_UNAVAILABLE_UNTIL = "stock_unavailable_until"
        const val P_STOCK_ENABLED = "stock_enabled"
        const val P_STOCK_FULL = "stock_full"
        const val P_LAST_STOCK = "last_stock"
        const val P_LAST_ERROR = "last_error"
        const val P_REJECTED = "rejected"
        const val P_REJECTED_TEXT = "rejected_text"
        const val P_CONFLICTS = "conflicts"
        const val P_FIRST_DONE = "first_done"
        const val P_FIRST_ASK = "first_ask"
        const val P_FIRST_CHOICE = "first_choice"
        const val CHOICE_PORTAL = "portal"
        const val CHOICE_MERGE = "merge"
        /**
         * Sentinel results compared in sync(); each starts with a NUL character and is never
         * returned to callers.
         */
        const val UNAVAILABLE = "\u0000non-disponibile"
        const val WAITING_CHOICE = "\u0000attesa-scelta"
        /**
         * 180000 ms, or 3 minutes, between catalog or stock reads; RETRY_UNAVAILABLE_MS is one
         * hour.
         */
        const val PULL_EVERY_MS = 180000L
        const val RETRY_UNAVAILABLE_MS = 3600000L
        /**
         * Round caps bound one call: at most 20 × 200 catalog records, 30 × 100 documents, and 50
         * pages of 500 changes.
         */
        const val MAX_PUSH_ROUNDS = 20
        const val MAX_DOC_ROUNDS = 30
        const val MAX_PULL_ROUNDS = 50
        const val MIN_PUSH_BATCH = 5
        const val DOCS_BATCH = 100
        const val STOCK_MOVES_BATCH = 100
    }
}
