/*
 * SyncStore's record types and shared helpers.
 *
 * OutgoingRecord is one catalogue row or store setting pushed to the portal. toJson() gives the
 * shape sent in POST /device/sync/push {"changes":[...]}:
 *   {"entity": table name or "settings", "id": row id (the key for settings), "version": last
 *    version the portal gave (0 = never saved), "updatedAt": epoch ms of the local edit,
 *    "deleted": true/false, "data": {column: value, ...} (settings: {"value": text})}.
 * ApplyResult counts one pulled page; changedRooms are the rooms whose tables must be regenerated.
 * markMergedWork/discardWork clear the dirty flag of a pushed row (only if it was not edited since
 * it was sent) and leave it for the pull to bring the portal's copy; discard also resets version to
 * 0 so that copy wins. replaceLocalCatalogWork backs up the catalogue and empties it before the pull
 * of a first sync that replaces the local data.
 */
package it.cytelin.pos.data

import android.database.Cursor
import it.cytelin.pos.core.Sync
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

data class OutgoingRecord(
    val entity: String,
    val id: String,
    val version: Long,
    val updatedAt: Long,
    val deleted: Boolean,
    val data: JSONObject
) {
    fun toJson(): JSONObject = JSONObject()
        .put("entity", entity).put("id", id).put("version", version)
        .put("updatedAt", updatedAt).put("deleted", deleted).put("data", data)
}

data class ApplyResult(
    val accepted: Int,
    val skippedLocalDirty: Int,
    val rejected: Int,
    val changedRooms: Set<String>
)

/** Il portale ha unito la modifica: la riga non è più da inviare, la sua copia arriva col pull. */
fun markMergedWork(r: OutgoingRecord, store: SyncStore) = settle(r, store, resetVersion = false)

/** Modifica locale scartata: la copia del portale (versione > 0) vincerà al prossimo pull. */
fun discardWork(r: OutgoingRecord, store: SyncStore) = settle(r, store, resetVersion = true)

private fun settle(r: OutgoingRecord, store: SyncStore, resetVersion: Boolean) {
    val set = if (resetVersion) "dirty = 0, version = 0" else "dirty = 0"
    // A row edited again after it was sent (other updatedAt) stays dirty and is pushed again.
    when {
        r.entity == Sync.SETTINGS ->
            store.write.execSQL("UPDATE settings SET $set WHERE `key` = ? AND updatedAt = ?", arrayOf<Any?>(r.id, r.updatedAt))
        Sync.table(r.entity) != null ->
            store.write.execSQL("UPDATE `${r.entity}` SET $set WHERE id = ? AND updatedAt = ?", arrayOf<Any?>(r.id, r.updatedAt))
    }
}

/**
 * Writes {"appVersion", "savedAt", "tables": {entity: [row objects with every column]}} for the
 * tables of Sync.TABLES plus the store settings, then deletes the catalogue rows; the store
 * settings stay but lose dirty and version, so the portal's values replace them on the pull.
 */
fun replaceLocalCatalogWork(backup: File, store: SyncStore, appVersion: String) {
    val d = store.write
    val tables = JSONObject()
    for (t in Sync.TABLES) d.query("SELECT * FROM `${t.entity}`").use { c -> tables.put(t.entity, rows(c)) }
    d.query("SELECT * FROM settings").use { c ->
        tables.put(Sync.SETTINGS, rows(c) { Sync.isStoreSetting(it.getString(it.getColumnIndexOrThrow("key"))) })
    }
    val json = JSONObject().put("appVersion", appVersion).put("savedAt", now()).put("tables", tables)
    backup.parentFile?.mkdirs()
    backup.writeText(json.toString())
    val settings = tables.getJSONArray(Sync.SETTINGS)
    store.db.runInTransaction {
        for (t in Sync.TABLES) d.execSQL("DELETE FROM `${t.entity}`")
        for (i in 0 until settings.length()) {
            d.execSQL("UPDATE settings SET dirty = 0, version = 0 WHERE `key` = ?", arrayOf<Any?>(settings.getJSONObject(i).getString("key")))
        }
    }
}

/** Righe del cursore come oggetti JSON, valori come sono nel DB (le colonne [flags] 0/1 come true/false). */
internal fun rows(c: Cursor, flags: Set<String> = emptySet(), keep: (Cursor) -> Boolean = { true }): JSONArray {
    val out = JSONArray()
    while (c.moveToNext()) {
        if (!keep(c)) continue
        val o = JSONObject()
        for (i in 0 until c.columnCount) {
            val name = c.getColumnName(i)
            val v = cell(c, i)
            o.put(name, if (name in flags && v is Long) v != 0L else v)
        }
        out.put(o)
    }
    return out
}

internal fun cell(c: Cursor, i: Int): Any = when (c.getType(i)) {
    Cursor.FIELD_TYPE_NULL -> JSONObject.NULL
    Cursor.FIELD_TYPE_INTEGER -> c.getLong(i)
    Cursor.FIELD_TYPE_FLOAT -> c.getDouble(i)
    else -> c.getString(i) ?: ""
}
