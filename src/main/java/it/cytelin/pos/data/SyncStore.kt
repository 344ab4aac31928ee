/*
 * Bridges the app's SQLite tables and the sync protocol by table and column name, driven by
 * Sync.TABLES, without touching Room entities. On the push side, dirty() collects rows flagged
 * dirty = 1 plus store settings into OutgoingRecord batches. After the server answers, markSaved
 * clears the flag only if the row was not edited meanwhile, while markMerged and discard hand off
 * to shared helpers. On the pull side, apply() writes a page of server changes in one transaction,
 * with applyRow or applySetting asking Sync.shouldApply whether the server copy wins. Every public
 * method moves to Dispatchers.IO.
 */
package it.cytelin.pos.data

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import it.cytelin.pos.core.Sync
import it.cytelin.pos.core.SyncTable
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Legge/scrive sulle tabelle app (SQLite) per il sync: dirty scan, apply con conflict resolution,
 * mark saved/discarded. Il sync non usa mai entità @Entity: lavora a tabella/colonna generico.
 */
class SyncStore(internal val db: PosDb) {

    /**
     * These are getters, so each access asks openHelper for the database again rather than caching
     * a handle.
     */
    internal val read get() = db.openHelper.readableDatabase
    internal val write get() = db.openHelper.writableDatabase

    // Colonne presenti nel DB locale per la tabella indicata.
    private fun columns(d: SupportSQLiteDatabase, table: String): Set<String> {
        val cols = LinkedHashSet<String>()
        d.query("PRAGMA table_info(`$table`)").use { c ->
            val idx = c.getColumnIndex("name")
            while (c.moveToNext()) cols.add(c.getString(idx))
        }
        return cols
    }

    /** Righe con modifiche locali non ancora accettate dal server. */
    suspend fun dirty(limit: Int): List<OutgoingRecord> = withContext(Dispatchers.IO) {
        val out = ArrayList<OutgoingRecord>()
        val d = read
        for (t in Sync.TABLES) {
            if (out.size >= limit) break
            // The LIMIT shrinks as the batch fills. With limit 50 and 30 rows from the first
            // table, the next table is queried with LIMIT 20, so tables earlier in Sync.TABLES
            // fill the batch first.
            d.query("SELECT * FROM `${t.entity}` WHERE dirty = 1 ORDER BY updatedAt LIMIT ${limit - out.size}").use { c ->
                while (c.moveToNext()) out.add(outgoing(t, c))
            }
        }
        if (out.size < limit) {
            // There is no SQL LIMIT here because non-store keys are filtered in Kotlin, so the
            // loop itself stops at the limit.
            d.query("SELECT `key`, value, updatedAt, version FROM settings WHERE dirty = 1 ORDER BY updatedAt").use { c ->
                while (c.moveToNext() && out.size < limit) {
                    val key = c.getString(0)
                    if (!Sync.isStoreSetting(key)) continue
                    // Columns are read by position, so index 3 is the version and index 2 is
                    // updatedAt, matching the OutgoingRecord argument order. A NULL value is sent
                    // as "".
                    out.add(OutgoingRecord("settings", key, c.getLong(3), c.getLong(2), false, JSONObject().put("value", c.getString(1) ?: "")))
                }
            }
        }
        out
    }

    /** Serializza una riga nel formato inviato al server. */
    private fun outgoing(t: SyncTable, c: Cursor): OutgoingRecord {
        val data = JSONObject()
        var id = ""; var updatedAt = 0L; var deleted = false; var version = 0L
        val sharedIdx = c.getColumnIndex("shared")
        // This is computed before the column loop because skipOnPush depends on it. Tables without
        // a shared column count as not shared.
        val rowShared = sharedIdx >= 0 && !c.isNull(sharedIdx) && c.getLong(sharedIdx) != 0L
        // id, updatedAt, deleted and version go into the record's own fields, and only the
        // remaining non-excluded columns reach the data payload.
        for (i in 0 until c.columnCount) {
            val col = c.getColumnName(i)
            when {
                col == "id" -> id = c.getString(i)
                col == "updatedAt" -> updatedAt = c.getLong(i)
                col == "deleted" -> deleted = c.getLong(i) != 0L
                col == "version" -> version = c.getLong(i)
                col == "dirty" -> {} // stato locale, mai nel payload
                col in t.deviceColumns -> {} // tenuta per device
                Sync.skipOnPush(col, rowShared) -> {} // esclusa dal push
                else -> data.put(col, value(c, i, col in t.booleanColumns))
            }
        }
        return OutgoingRecord(t.entity, id, version, updatedAt, deleted, data)
    }

    /**
     * INTEGER cells in boolean columns become true or false (for example, 1 becomes true). BLOB
     * and TEXT both fall to getString.
     */
    private fun value(c: Cursor, i: Int, asBool: Boolean): Any = when (c.getType(i)) {
        Cursor.FIELD_TYPE_NULL -> JSONObject.NULL
        Cursor.FIELD_TYPE_INTEGER -> if (asBool) c.getLong(i) != 0L else c.getLong(i)
        Cursor.FIELD_TYPE_FLOAT -> c.getDouble(i)
        else -> c.getString(i) ?: ""
    }

    /** Stima righe in coda, senza leggere i payload. */
    suspend fun dirtyCount(): Int = withContext(Dispatchers.IO) {
        val d = read
        var n = 0
        // This counts the same rows dirty() would return, but with no limit. Settings are counted
        // row by row because the store-setting check runs in Kotlin.
        for (t in Sync.TABLES) d.query("SELECT COUNT(*) FROM `${t.entity}` WHERE dirty = 1").use { c ->
            if (c.moveToFirst()) n += c.getInt(0)
        }
        d.query("SELECT `key` FROM settings WHERE dirty = 1").use { c ->
            while (c.moveToNext()) {
                val key = c.getString(0)
                if (Sync.isStoreSetting(key)) n++
            }
        }
        n
    }

    /** Segna una riga come sincronizzata, *solo se non e' stata riscritta* durante il round-trip. */
    suspend fun markSaved(r: OutgoingRecord, version: Long) = withContext(Dispatchers.IO) {
        // The CASE guards against edits made during the round-trip. If the record was sent with
        // updatedAt 1000 and the user then saved at 1200, version is updated but dirty stays 1, so
        // the row is pushed again. Unknown entities are left untouched.
        db.runInTransaction {
            if (r.entity == "settings") {
                write.execSQL(
                    "UPDATE settings SET version = ?, dirty = CASE WHEN updatedAt = ? THEN 0 ELSE dirty END WHERE `key` = ?",
                    arrayOf<Any?>(version, r.updatedAt, r.id)
                )
            } else if (Sync.table(r.entity) != null) {
                write.execSQL(
                    "UPDATE `${r.entity}` SET version = ?, dirty = CASE WHEN updatedAt = ? THEN 0 ELSE dirty END WHERE id = ?",
                    arrayOf<Any?>(version, r.updatedAt, r.id)
                )
            }
        }
    }

    /** Segna un record come unito (merge) lato server. */
    suspend fun markMerged(r: OutgoingRecord) = withContext(Dispatchers.IO) {
        // Delegates to a shared helper, passing this store.
        markMergedWork(r, this@SyncStore)
    }

    /** Scarta la modifica locale di un record. */
    suspend fun discard(r: OutgoingRecord) = withContext(Dispatchers.IO) {
        discardWork(r, this@SyncStore)
    }

    /** Applica una pagina di pull. Isolamento: una riga che fallisce non abortisce la pagina, ma resta
     *  NON confermata (rejected). Una transazione unica.
     *  @return quante righe accettate vs. rifiutate (per il logging diagnostico). */
    suspend fun apply(changes: List<JSONObject>): ApplyResult = withContext(Dispatchers.IO) {
        var rejected = 0; var accepted = 0; var skippedLocalDirty = 0
        val acceptedRooms = LinkedHashSet<String>()
        val d = write
        val colCache = LinkedHashMap<String, Set<String>>()
        db.runInTransaction {
            for (ch in changes) {
                val entity = ch.optString("entity")
                val id = ch.optString("id")
                val version = ch.optLong("version", 0)
                // These changes are counted as rejected before any query runs.
                if (id.isBlank() || version <= 0) { rejected++; continue }  // dato sporco: non confermare
                val result = runCatching {
                    if (entity == "settings") applySetting(d, id, ch, version)
                    else Sync.table(entity)?.let { applyRow(d, it, colCache.getOrPut(entity) { columns(d, entity) }, id, ch, version) }
                }
                // runCatching swallows the exception for this change only, so the loop and the
                // surrounding transaction continue with the next change.
                val outcome = result.getOrNull()  // eccezione (es. errore di vincolo) => rifiutata
                when (outcome) {
                    true -> {
                        accepted++
                        if (entity == "rooms") {
                            acceptedRooms.add(id)
                        }
                    }
                    false -> skippedLocalDirty++  // locale dirty vincente: confermata ma non applicata
                    null -> rejected++            // non confermata
                }
            }
        }
        ApplyResult(accepted, skippedLocalDirty, rejected, acceptedRooms)
    }

    /** @return true se la riga è stata scritta/inserita, false se ignorata (incumbent dirty). */
    private fun applyRow(d: SupportSQLiteDatabase, t: SyncTable, cols: Set<String>, id: String, ch: JSONObject, version: Long): Boolean {
        var exists = false; var incumbentDirty = false; var incumbentVersion = 0L
        d.query("SELECT dirty, version FROM `${t.entity}` WHERE id = ?", arrayOf<Any?>(id)).use { c ->
            if (c.moveToFirst()) { exists = true; incumbentDirty = c.getLong(0) != 0L; incumbentVersion = c.getLong(1) }
        }
        // When shouldApply says no, the row is left as it is and false is returned, which apply()
        // counts as skippedLocalDirty.
        if (!Sync.shouldApply(exists, incumbentDirty, incumbentVersion, version)) return false
        val data = ch.optJSONObject("data") ?: JSONObject()
        val cv = ContentValues()
        for (k in data.keys()) {
            // Incoming keys are kept only if they exist locally and are neither technical nor
            // device columns, so a pull never overwrites values held per device.
            if (k in cols && k !in Sync.TECHNICAL && k !in t.deviceColumns) put(cv, k, data.get(k))
        }
        // A missing updatedAt falls back to the current time. dirty is forced to 0 so the pulled
        // state is not pushed back.
        cv.put("updatedAt", ch.optLong("updatedAt", System.currentTimeMillis()))
        cv.put("deleted", if (ch.optBoolean("deleted", false)) 1L else 0L)
        cv.put("dirty", 0L)
        cv.put("version", version)
        if (exists) {
            // The update writes only the columns in cv, so device columns keep their current
            // values.
            d.update(t.entity, SQLiteDatabase.CONFLICT_ABORT, cv, "id = ?", arrayOf<Any?>(id))
        } else {
            cv.put("id", id)
            // Only new rows get device defaults, and only for columns that exist locally. A null
            // default is stored as SQL NULL.
            deviceDefaults[t.entity]?.forEach { (k, v) -> if (k in cols) put(cv, k, v ?: JSONObject.NULL) } // default device-local sulle righe NUOVE
            d.insert(t.entity, SQLiteDatabase.CONFLICT_ABORT, cv)
        }
        return true
    }

    /** Valori device-local da seminare nelle righe nuove. */
    private val deviceDefaults: Map<String, Map<String, Any?>> = mapOf(
        "centers" to mapOf("ip" to "", "port" to 9100L, "printerId" to null, "copies" to 1L)
    )

    private fun applySetting(d: SupportSQLiteDatabase, key: String, ch: JSONObject, version: Long): Boolean {
        // Non-store keys and deletions are never applied, and returning false makes apply() count
        // them as skippedLocalDirty, not rejected.
        if (!Sync.isStoreSetting(key) || ch.optBoolean("deleted", false)) return false
        var exists = false; var incumbentDirty = false; var incumbentVersion = 0L
        d.query("SELECT dirty, version FROM settings WHERE `key` = ?", arrayOf<Any?>(key)).use { c ->
            if (c.moveToFirst()) { exists = true; incumbentDirty = c.getLong(0) != 0L; incumbentVersion = c.getLong(1) }
        }
        if (!Sync.shouldApply(exists, incumbentDirty, incumbentVersion, version)) return false
        // Only data.value is read. A missing data object yields "".
        val value = ch.optJSONObject("data")?.optString("value") ?: ""
        val cv = ContentValues()
        cv.put("key", key); cv.put("value", value)
        cv.put("updatedAt", ch.optLong("updatedAt", System.currentTimeMillis())); cv.put("dirty", 0L); cv.put("version", version)
        // With CONFLICT_REPLACE, a row that clashes on a unique constraint is replaced, so this
        // insert works as an upsert.
        d.insert("settings", SQLiteDatabase.CONFLICT_REPLACE, cv)
        return true
    }

    /**
     * Converts JSON values into SQLite types. Booleans become 1 or 0, Int is widened to Long, any
     * other Number is stored as Double, and nested objects or arrays are stored as their text.
     */
    private fun put(cv: ContentValues, k: String, v: Any?) {
        when (v) {
            null, JSONObject.NULL -> cv.putNull(k)
            is Boolean -> cv.put(k, if (v) 1L else 0L)
            is Int -> cv.put(k, v.toLong())
            is Long -> cv.put(k, v)
            is Double -> cv.put(k, v)   // JSONObject.get ritorna Double per "3.14": non cadere su toString (sarebbe corruzione muta)
            is Number -> cv.put(k, v.toDouble())
            else -> cv.put(k, v.toString())
        }
    }

    /** Ci sono scontrini/fatture locali? */
    suspend fun hasDocuments(): Boolean = withContext(Dispatchers.IO) {
        // A single query adds both counts, so the result is true if either table has any row.
        read.query("SELECT (SELECT COUNT(*) FROM receipts) + (SELECT COUNT(*) FROM invoices)").use { c ->
            c.moveToFirst() && c.getInt(0) > 0
        }
    }

    /** Marca dirty tutte le righe sincronizzate e le impostazioni di negozio
     *  (updatedAt = ora dove non era mai stato impostato). */
    suspend fun markAllDirty() = withContext(Dispatchers.IO) {
        db.runInTransaction {
            val d = write
            // Every row is flagged, deleted ones included, and their updatedAt is left unchanged.
            for (t in Sync.TABLES) d.execSQL("UPDATE `${t.entity}` SET dirty = 1")
            val now = System.currentTimeMillis()
            val keys = ArrayList<String>()
            // Keys are read first and filtered in Kotlin, because isStoreSetting is not available
            // in SQL.
            d.query("SELECT `key` FROM settings").use { c ->
                while (c.moveToNext()) keys.add(c.getString(0))
            }
            // The CASE only fills updatedAt where it is 0 and keeps existing timestamps.
            keys.filter(Sync::isStoreSetting).forEach { key ->
                d.execSQL(
                    "UPDATE settings SET dirty = 1, updatedAt = CASE WHEN updatedAt = 0 THEN ? ELSE updatedAt END WHERE `key` = ?",
                    arrayOf<Any?>(now, key)
                )
            }
        }
    }

    /** Sostituisce il catalogo locale. */
    suspend fun replaceLocalCatalog(backup: File, appVersion: String) = withContext(Dispatchers.IO) {
        // Delegates to a shared helper, passing the backup file, this store and the app version.
        replaceLocalCatalogWork(backup, this@SyncStore, appVersion)
    }

}
