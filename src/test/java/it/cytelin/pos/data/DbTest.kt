/*
 * Base of the data tests: the running app (Robolectric) with its own Repo and real database, the
 * network settings pointed at the local stubs, plus small helpers to pull rows the way the portal
 * sends them (SyncStore.apply) and to write the device-only tables no DAO call writes.
 */
package it.cytelin.pos.data

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import it.cytelin.pos.PosApp
import it.cytelin.pos.TestEnv
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
abstract class DbTest {
    lateinit var app: PosApp
    lateinit var repo: Repo
    lateinit var dao: PosDao
    lateinit var store: SyncStore

    @Before
    fun openDb() {
        app = ApplicationProvider.getApplicationContext()
        TestEnv.pointAtStubs(app)
        repo = app.repo
        dao = repo.dao
        store = SyncStore(repo.database)
    }

    /** A row as a portal pull brings it. */
    fun pull(entity: String, id: String, data: JSONObject, version: Long = 1): ApplyResult = runBlocking {
        store.apply(listOf(JSONObject().put("entity", entity).put("id", id).put("version", version)
            .put("updatedAt", now()).put("data", data)))
    }

    fun insertRow(table: String, vararg values: Pair<String, Any?>) {
        val cv = ContentValues()
        for ((k, v) in values) when (v) {
            null -> cv.putNull(k)
            is String -> cv.put(k, v)
            is Int -> cv.put(k, v)
            is Long -> cv.put(k, v)
            is Double -> cv.put(k, v)
        }
        repo.database.openHelper.writableDatabase.insert(table, SQLiteDatabase.CONFLICT_ABORT, cv)
    }

    fun dirtyOf(table: String, id: String): Boolean =
        repo.database.openHelper.readableDatabase.query("SELECT dirty FROM `$table` WHERE id = ?", arrayOf<Any?>(id))
            .use { it.moveToFirst() && it.getLong(0) == 1L }

    /** A fiscal department (with its VAT rate) pulled from the portal. */
    fun dept(number: Int, name: String, rate: Double): FiscalDept {
        pull("vat_rates", "v$rate", JSONObject().put("rate", rate))
        pull("fiscal_depts", "d$number", JSONObject().put("number", number).put("name", name).put("vatId", "v$rate"))
        return FiscalDept(id = "d$number", number = number, name = name, vatId = "v$rate")
    }
}
