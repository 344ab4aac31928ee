/*
 * Reads the vat_rates, products, variants, rooms, tables and orders tables and turns their rows
 * into Kotlin objects for the PosDao interface. Each public method is paired with a private helper
 * that does the work. The helper prepares the SQL on a connection that Room supplies, finds column
 * positions by name, steps through the rows and closes the statement in a finally block. Suspend
 * methods run once through performSuspending as read-only work outside a transaction. Flow methods
 * go through createFlow, which runs the helper again whenever Room sees a write to the named
 * table. Every query is a SELECT against the one RoomDatabase handle, so nothing here changes
 * data.
 */
package it.cytelin.pos.data

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow

// Room-generated read queries for the VAT rate count, products, variants, rooms, tables and
// orders, each run on a SQLite connection.
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
        "REMOVAL"])
public class PosDao_Impl(
    __db: RoomDatabase,
) : PosDao {
    /**
     * The single database handle that every performSuspending and createFlow call below receives;
     * all queries go through it.
     */
    private val __db: RoomDatabase

    /**
     * Runs as a one-shot read. The first flag (true) marks the work as read-only and the second
     * (false) keeps it outside a transaction, so the connection is held only for this single
     * COUNT.
     */
    override suspend fun vatCount(): Int {
        return performSuspending(__db, true, false) { _connection ->
          vatCountQuery("SELECT COUNT(*) FROM vat_rates", _connection)
        }
    }

    /**
     * COUNT(*) always yields exactly one row, so step() returns true and the else branch returning
     * 0 only guards an empty result. With seven rates stored, getLong(0) returns 7 and toInt()
     * gives 7.
     */
    private fun vatCountQuery(`sql`: String, _connection: SQLiteConnection): Int {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          return if (_stmt.step()) {
            _stmt.getLong(0).toInt()
          } else {
            0
          }
        } finally {
          // Closing in finally releases the prepared statement even when a read throws, so a
          // failed query does not leave the statement open.
          _stmt.close()
        }
    }

    /**
     * createFlow watches only the products table. Any write to products makes Room run
     * productsQuery again and emit a new list. Writes to other tables do not cause a new emission,
     * even if product rows refer to them.
     */
    override fun products(): Flow<List<Product>> {
        // Only rows with deleted exactly 0 are kept. Rows that share a position are then sorted by
        // name: positions (1, Cola), (1, Acqua), (0, Vino) come out as Vino, Acqua, Cola.
        val _sql: String = "SELECT * FROM products WHERE deleted = 0 ORDER BY position, name"
        return createFlow(__db, false, arrayOf("products")) { _connection ->
          productsQuery(_sql, _connection)
        }
    }

    /**
     * Column positions are found once by name before the loop, because SELECT * gives no fixed
     * column order. getColumnIndexOrThrow throws when a column is absent, so a renamed column
     * fails here instead of filling the wrong field.
     */
    private fun productsQuery(`sql`: String, _connection: SQLiteConnection): List<Product> {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
          val _columnIndexOfFiscalDeptId: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptId")
          val _columnIndexOfCostCents: Int = getColumnIndexOrThrow(_stmt, "costCents")
          val _columnIndexOfPrice1Cents: Int = getColumnIndexOrThrow(_stmt, "price1Cents")
          val _columnIndexOfPrice2Cents: Int = getColumnIndexOrThrow(_stmt, "price2Cents")
          val _columnIndexOfPrice3Cents: Int = getColumnIndexOrThrow(_stmt, "price3Cents")
          val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
          val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
          val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
          val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_stmt, "favorite")
          val _columnIndexOfCenterId: Int = getColumnIndexOrThrow(_stmt, "centerId")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
          val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
          val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
          val _columnIndexOfShared: Int = getColumnIndexOrThrow(_stmt, "shared")
          val _columnIndexOfLocalPrice: Int = getColumnIndexOrThrow(_stmt, "localPrice")
          // Starts empty and stays empty when no row matches, so callers get an empty list rather
          // than null.
          val _result: MutableList<Product> = mutableListOf()
          while (_stmt.step()) {
            val _item: Product
            val _tmpId: String
            // Only the columns tested with isNull become nullable fields. id, code, name,
            // categoryId, barcode and the numeric and flag columns are read straight into non-null
            // values.
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpCode: Int
            // code is read as a 64-bit integer and narrowed with toInt(), which keeps the low 32
            // bits. A stored value outside the Int range would wrap instead of failing.
            _tmpCode = _stmt.getLong(_columnIndexOfCode).toInt()
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpCategoryId: String
            _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
            val _tmpFiscalDeptId: String?
            if (_stmt.isNull(_columnIndexOfFiscalDeptId)) {
              _tmpFiscalDeptId = null
            } else {
              _tmpFiscalDeptId = _stmt.getText(_columnIndexOfFiscalDeptId)
            }
            val _tmpCostCents: Long
            // Cost and the three price columns stay Long with no narrowing, unlike code and
            // position, which are cut to Int.
            _tmpCostCents = _stmt.getLong(_columnIndexOfCostCents)
            val _tmpPrice1Cents: Long
            _tmpPrice1Cents = _stmt.getLong(_columnIndexOfPrice1Cents)
            val _tmpPrice2Cents: Long
            _tmpPrice2Cents = _stmt.getLong(_columnIndexOfPrice2Cents)
            val _tmpPrice3Cents: Long
            _tmpPrice3Cents = _stmt.getLong(_columnIndexOfPrice3Cents)
            val _tmpBarcode: String
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
            val _tmpColor: Long?
            if (_stmt.isNull(_columnIndexOfColor)) {
              _tmpColor = null
            } else {
              _tmpColor = _stmt.getLong(_columnIndexOfColor)
            }
            val _tmpPosition: Int
            _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
            val _tmpFavorite: Boolean
            val _tmp: Int
            // favorite is an integer flag. 0 becomes false and any other value, such as 1 or 2,
            // becomes true. The same rule applies to deleted, dirty, shared and localPrice below.
            _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
            _tmpFavorite = _tmp != 0
            val _tmpCenterId: String?
            if (_stmt.isNull(_columnIndexOfCenterId)) {
              _tmpCenterId = null
            } else {
              _tmpCenterId = _stmt.getText(_columnIndexOfCenterId)
            }
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpDeleted: Boolean
            val _tmp_1: Int
            // Because the SQL keeps only rows with deleted = 0, this field is false for every
            // product this Flow emits.
            _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
            _tmpDeleted = _tmp_1 != 0
            val _tmpDirty: Boolean
            val _tmp_2: Int
            _tmp_2 = _stmt.getLong(_columnIndexOfDirty).toInt()
            _tmpDirty = _tmp_2 != 0
            val _tmpVersion: Long
            _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
            val _tmpShared: Boolean
            val _tmp_3: Int
            _tmp_3 = _stmt.getLong(_columnIndexOfShared).toInt()
            _tmpShared = _tmp_3 != 0
            val _tmpLocalPrice: Boolean
            val _tmp_4: Int
            _tmp_4 = _stmt.getLong(_columnIndexOfLocalPrice).toInt()
            _tmpLocalPrice = _tmp_4 != 0
            // Arguments are positional and must follow the Product constructor order exactly. If
            // the Product fields are reordered without changing this call, values of the same type
            // are silently swapped, for example the three prices or the flags.
            _item =
                Product(_tmpId,_tmpCode,_tmpName,_tmpCategoryId,_tmpFiscalDeptId,_tmpCostCents,_tmpPrice1Cents,_tmpPrice2Cents,_tmpPrice3Cents,_tmpBarcode,_tmpColor,_tmpPosition,_tmpFavorite,_tmpCenterId,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion,_tmpShared,_tmpLocalPrice)
            _result.add(_item)
          }
          return _result
        } finally {
          _stmt.close()
        }
    }

    /**
     * Emits a new variant list each time the variants table is written. Rows with deleted other
     * than 0 are excluded, and the list is sorted by code ascending.
     */
    override fun variants(): Flow<List<Variant>> {
        // Rows with equal code have no further ORDER BY key, so their relative order is whatever
        // SQLite returns.
        val _sql: String = "SELECT * FROM variants WHERE deleted = 0 ORDER BY code"
        return createFlow(__db, false, arrayOf("variants")) { _connection ->
          variantsQuery(_sql, _connection)
        }
    }

    /**
     * Uses the same pattern as productsQuery: look up indexes by name, map each row, close in
     * finally. Here only name, code, price, timestamp and flags are read.
     */
    private fun variantsQuery(`sql`: String, _connection: SQLiteConnection): List<Variant> {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfPriceCents: Int = getColumnIndexOrThrow(_stmt, "priceCents")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
          val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
          val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
          val _result: MutableList<Variant> = mutableListOf()
          while (_stmt.step()) {
            val _item: Variant
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpCode: Int
            // The integer code is narrowed to Int with toInt(), so values beyond the Int range
            // wrap.
            _tmpCode = _stmt.getLong(_columnIndexOfCode).toInt()
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpPriceCents: Long
            _tmpPriceCents = _stmt.getLong(_columnIndexOfPriceCents)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpDeleted: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
            // A deleted value of 0 maps to false, which is the only value the WHERE clause lets
            // through.
            _tmpDeleted = _tmp != 0
            val _tmpDirty: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
            _tmpDirty = _tmp_1 != 0
            val _tmpVersion: Long
            _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
            // Constructor arguments are positional and must match the Variant field order.
            _item =
                Variant(_tmpId,_tmpCode,_tmpName,_tmpPriceCents,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion)
            _result.add(_item)
          }
          return _result
        } finally {
          _stmt.close()
        }
    }

    /**
     * Live list of rooms that are not deleted, sorted by position and then by firstNumber. A new
     * list is emitted after every write to the rooms table.
     */
    override fun rooms(): Flow<List<DiningRoom>> {
        // Two rooms with position 0 and firstNumber 20 and 1 come out as 1 then 20. A room at
        // position 1 follows both, whatever its firstNumber.
        val _sql: String = "SELECT * FROM rooms WHERE deleted = 0 ORDER BY position, firstNumber"
        return createFlow(__db, false, arrayOf("rooms")) { _connection ->
          roomsQuery(_sql, _connection)
        }
    }

    /**
     * Maps each row to a DiningRoom. roomListQuery and roomByIdQuery repeat the same column reads,
     * so a change to DiningRoom must be made in all three helpers.
     */
    private fun roomsQuery(`sql`: String, _connection: SQLiteConnection): List<DiningRoom> {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
          val _columnIndexOfTableCount: Int = getColumnIndexOrThrow(_stmt, "tableCount")
          val _columnIndexOfFirstNumber: Int = getColumnIndexOrThrow(_stmt, "firstNumber")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
          val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
          val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
          val _result: MutableList<DiningRoom> = mutableListOf()
          while (_stmt.step()) {
            val _item: DiningRoom
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpPosition: Int
            _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
            val _tmpTableCount: Int
            // tableCount and firstNumber are narrowed from Long with toInt(), like position.
            _tmpTableCount = _stmt.getLong(_columnIndexOfTableCount).toInt()
            val _tmpFirstNumber: Int
            _tmpFirstNumber = _stmt.getLong(_columnIndexOfFirstNumber).toInt()
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpDeleted: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
            _tmpDeleted = _tmp != 0
            val _tmpDirty: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
            _tmpDirty = _tmp_1 != 0
            val _tmpVersion: Long
            _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
            // Constructor arguments are positional: id, name, position, tableCount, firstNumber,
            // then the timestamp, the two flags and the version.
            _item =
                DiningRoom(_tmpId,_tmpName,_tmpPosition,_tmpTableCount,_tmpFirstNumber,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion)
            _result.add(_item)
          }
          return _result
        } finally {
          _stmt.close()
        }
    }

    /**
     * Uses the same SQL and ordering as rooms(), but returns one snapshot that ignores later
     * writes. It suits code that needs the current rooms once instead of following them.
     */
    override suspend fun roomList(): List<DiningRoom> {
        val _sql: String = "SELECT * FROM rooms WHERE deleted = 0 ORDER BY position, firstNumber"
        return performSuspending(__db, true, false) { _connection ->
          roomListQuery(_sql, _connection)
        }
    }

    /**
     * Duplicates the mapping in roomsQuery field for field, so both helpers give identical
     * DiningRoom lists for the same data.
     */
    private fun roomListQuery(`sql`: String, _connection: SQLiteConnection): List<DiningRoom> {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
          val _columnIndexOfTableCount: Int = getColumnIndexOrThrow(_stmt, "tableCount")
          val _columnIndexOfFirstNumber: Int = getColumnIndexOrThrow(_stmt, "firstNumber")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
          val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
          val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
          val _result: MutableList<DiningRoom> = mutableListOf()
          while (_stmt.step()) {
            val _item: DiningRoom
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpPosition: Int
            _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
            val _tmpTableCount: Int
            _tmpTableCount = _stmt.getLong(_columnIndexOfTableCount).toInt()
            val _tmpFirstNumber: Int
            _tmpFirstNumber = _stmt.getLong(_columnIndexOfFirstNumber).toInt()
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpDeleted: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
            _tmpDeleted = _tmp != 0
            val _tmpDirty: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
            _tmpDirty = _tmp_1 != 0
            val _tmpVersion: Long
            _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
            _item =
                DiningRoom(_tmpId,_tmpName,_tmpPosition,_tmpTableCount,_tmpFirstNumber,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion)
            _result.add(_item)
          }
          // An empty list is returned when every room is deleted or the table is empty.
          return _result
        } finally {
          _stmt.close()
        }
    }

    /**
     * Unlike rooms() and roomList(), this query has no deleted filter. A soft-deleted room is
     * still returned, with deleted set to true, so callers that need only live rooms must check
     * that field.
     */
    override suspend fun roomById(id: String): DiningRoom? {
        val _sql: String = "SELECT * FROM rooms WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
          roomByIdQuery(_sql, id, _connection)
        }
    }

    private fun roomByIdQuery(
        `sql`: String,
        id: String,
        _connection: SQLiteConnection,
    ): DiningRoom? {
        // The statement is prepared before binding. The ? placeholder must be bound before the
        // first step() or it reads as NULL.
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          var _argIndex: Int = 1
          // SQLite numbers parameters from 1. The id is bound as text into the single placeholder.
          _stmt.bindText(_argIndex, id)
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
          val _columnIndexOfTableCount: Int = getColumnIndexOrThrow(_stmt, "tableCount")
          val _columnIndexOfFirstNumber: Int = getColumnIndexOrThrow(_stmt, "firstNumber")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
          val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
          val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
          val _result: DiningRoom?
          if (_stmt.step()) {
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpPosition: Int
            _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
            val _tmpTableCount: Int
            _tmpTableCount = _stmt.getLong(_columnIndexOfTableCount).toInt()
            val _tmpFirstNumber: Int
            _tmpFirstNumber = _stmt.getLong(_columnIndexOfFirstNumber).toInt()
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpDeleted: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
            _tmpDeleted = _tmp != 0
            val _tmpDirty: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
            _tmpDirty = _tmp_1 != 0
            val _tmpVersion: Long
            _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
            _result =
                DiningRoom(_tmpId,_tmpName,_tmpPosition,_tmpTableCount,_tmpFirstNumber,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion)
          } else {
            // No match gives null, not an exception, so a caller can tell a missing room apart
            // from a failed query.
            _result = null
          }
          return _result
        } finally {
          _stmt.close()
        }
    }

    /**
     * Live list of tables that are not deleted, sorted by number, emitted again after any write to
     * the tables table. Writes to rooms do not trigger it.
     */
    override fun tables(): Flow<List<DiningTable>> {
        // Tables with the same number have no further ORDER BY key, so their relative order is
        // whatever SQLite returns.
        val _sql: String = "SELECT * FROM tables WHERE deleted = 0 ORDER BY number"
        return createFlow(__db, false, arrayOf("tables")) { _connection ->
          tablesQuery(_sql, _connection)
        }
    }

    /**
     * Maps each row to a DiningTable. allTablesQuery repeats the same reads, so a DiningTable
     * change must be made in both helpers.
     */
    private fun tablesQuery(`sql`: String, _connection: SQLiteConnection): List<DiningTable> {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfRoomId: Int = getColumnIndexOrThrow(_stmt, "roomId")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
          val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
          val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
          val _result: MutableList<DiningTable> = mutableListOf()
          while (_stmt.step()) {
            val _item: DiningTable
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpNumber: Int
            _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpRoomId: String?
            if (_stmt.isNull(_columnIndexOfRoomId)) {
              _tmpRoomId = null
            } else {
              _tmpRoomId = _stmt.getText(_columnIndexOfRoomId)
            }
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpDeleted: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
            _tmpDeleted = _tmp != 0
            val _tmpDirty: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
            _tmpDirty = _tmp_1 != 0
            val _tmpVersion: Long
            _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
            // Arguments are positional: id, number, name, roomId, then the timestamp, the two
            // flags and the version.
            _item =
                DiningTable(_tmpId,_tmpNumber,_tmpName,_tmpRoomId,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion)
            _result.add(_item)
          }
          return _result
        } finally {
          _stmt.close()
        }
    }

    /**
     * Returns one snapshot of every table, including soft-deleted ones. Deleted rows carry deleted
     * = true, which sets this apart from tables(), where deleted rows never appear.
     */
    override suspend fun allTables(): List<DiningTable> {
        // There is no WHERE clause. With live tables 1 and 3 and a deleted table 2, all three come
        // back in the order 1, 2, 3.
        val _sql: String = "SELECT * FROM tables ORDER BY number"
        return performSuspending(__db, true, false) { _connection ->
          allTablesQuery(_sql, _connection)
        }
    }

    /**
     * Same column reads as tablesQuery. The only difference in output comes from the SQL passed
     * in.
     */
    private fun allTablesQuery(`sql`: String, _connection: SQLiteConnection): List<DiningTable> {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfRoomId: Int = getColumnIndexOrThrow(_stmt, "roomId")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
          val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
          val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
          val _result: MutableList<DiningTable> = mutableListOf()
          while (_stmt.step()) {
            val _item: DiningTable
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpNumber: Int
            _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpRoomId: String?
            if (_stmt.isNull(_columnIndexOfRoomId)) {
              _tmpRoomId = null
            } else {
              _tmpRoomId = _stmt.getText(_columnIndexOfRoomId)
            }
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpDeleted: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
            // Because there is no filter, this can be true here, unlike in tablesQuery, where it
            // is always false.
            _tmpDeleted = _tmp != 0
            val _tmpDirty: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
            _tmpDirty = _tmp_1 != 0
            val _tmpVersion: Long
            _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
            _item =
                DiningTable(_tmpId,_tmpNumber,_tmpName,_tmpRoomId,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion)
            _result.add(_item)
          }
          // Empty only when the tables table has no rows at all.
          return _result
        } finally {
          _stmt.close()
        }
    }

    /**
     * Live list of every order sorted by openedAt ascending, with no deleted or state filter. A
     * new list is emitted after each write to the orders table.
     */
    override fun orders(): Flow<List<Order>> {
        // Orders with the same openedAt have no further ORDER BY key, so their relative order is
        // whatever SQLite returns.
        val _sql: String = "SELECT * FROM orders ORDER BY openedAt"
        return createFlow(__db, false, arrayOf("orders")) { _connection ->
          ordersQuery(_sql, _connection)
        }
    }

}
