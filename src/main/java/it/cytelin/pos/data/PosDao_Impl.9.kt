/*
 * Gives the point-of-sale app its database access through Room and SQLite. Suspend methods run one
 * statement each: they mark, move or delete order lines, soft-delete products, detach printers
 * from centers, and read aggregates used for invoice numbering and counting dirty documents. The
 * Flow methods build their SQL up front and re-run the query whenever one of their listed tables
 * is invalidated, emitting a freshly mapped list each time. Every method uses the single
 * RoomDatabase held by the class and opens and closes its own prepared statement, so no call order
 * between methods is needed.
 */
package it.cytelin.pos.data

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow

/**
 * Implements PosDao. The constructor parameter is copied into the private field by the init block
 * at the end of the class, so every method reads the same database instance.
 */
public class PosDao_Impl(
  __db: RoomDatabase,
) : PosDao {
  /**
   * Declared without an initializer. The init block assigns it before any method can be called.
   */
  private val __db: RoomDatabase

  /**
   * Flags every line of the order as sent to the kitchen. It runs as a write inside a transaction
   * (read-only false, transaction true). An order with no lines matches no rows and changes
   * nothing.
   */
  override suspend fun markSent(orderId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE order_lines SET sentToKitchen = 1 WHERE orderId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, orderId)
      // For an UPDATE, step executes the statement. Its boolean result is ignored because no rows
      // come back.
      _stmt.step()
    }
  }

  /**
   * Physically removes all lines of the order. This differs from deleteProductsOf, which keeps
   * rows and only flags them.
   */
  override suspend fun deleteLinesOf(orderId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM order_lines WHERE orderId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, orderId)
      _stmt.step()
    }
  }

  /**
   * Reassigns every line of one order to another in a single UPDATE. For example, moveLines("A",
   * "B") turns all rows with orderId A into orderId B and leaves rows already on B untouched.
   */
  override suspend fun moveLines(fromOrderId: String, toOrderId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE order_lines SET orderId = ? WHERE orderId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The SET placeholder comes first in the SQL, so the target id must be bound to index 1 and
      // the source id to index 2. Swapping them would move the lines the opposite way.
      _stmt.bindText(_argIndex, toOrderId)
      _argIndex = 2
      _stmt.bindText(_argIndex, fromOrderId)
      _stmt.step()
    }
  }

  /**
   * Soft-deletes every product in the category. Each row is kept, with deleted and dirty set to 1
   * and updatedAt set to the caller's ts. Rows already deleted get their timestamp overwritten
   * again.
   */
  override suspend fun deleteProductsOf(categoryId: String, ts: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET deleted = 1, dirty = 1, updatedAt = ? WHERE categoryId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 2
      _stmt.bindText(_argIndex, categoryId)
      _stmt.step()
    }
  }

  /**
   * Clears printerId on every center that points at this printer. Those centers are marked dirty
   * and stamped with ts, so the change shows up like any other local edit.
   */
  override suspend fun detachPrinter(printerId: String, ts: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE centers SET printerId = NULL, updatedAt = ?, dirty = 1 WHERE printerId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 2
      _stmt.bindText(_argIndex, printerId)
      _stmt.step()
    }
  }

  /**
   * Returns one entry per (year, series) pair, holding the highest seq seen for it. For example,
   * rows (y, A, 3), (y, A, 5), (y, B, 1) give (y, A, 5) and (y, B, 1). An empty invoices table
   * yields an empty list.
   */
  override suspend fun invoiceSeqs(): List<InvoiceSeq> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT year, series, MAX(seq) AS seq FROM invoices GROUP BY year, series"
    _connection.prepare(_sql).use { _stmt ->
      val _result: MutableList<InvoiceSeq> = mutableListOf()
      while (_stmt.step()) {
        val _item: InvoiceSeq
        val _tmpYear: Int
        // Columns are read by position in SELECT order (year, series, seq), and the stored
        // integers are converted to Int.
        _tmpYear = _stmt.getLong(0).toInt()
        val _tmpSeries: String
        _tmpSeries = _stmt.getText(1)
        val _tmpSeq: Int
        _tmpSeq = _stmt.getLong(2).toInt()
        _item = InvoiceSeq(_tmpYear,_tmpSeries,_tmpSeq)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * COALESCE turns the NULL that MAX gives on an empty table into 0, so the result is 0 when no
   * invoice exists. The 0 in the else branch mirrors that if no row is produced.
   */
  override suspend fun lastSendSeq(): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COALESCE(MAX(sendSeq), 0) FROM invoices"
    _connection.prepare(_sql).use { _stmt ->
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _tmp
      } else  {
        0
      }
    }
  }

  /**
   * Gives the highest seq for one year and series, or 0 if none exists there. For example, with
   * seqs 3 and 5 stored for that pair the result is 5.
   */
  override suspend fun lastInvoiceSeq(year: Int, series: String): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COALESCE(MAX(seq), 0) FROM invoices WHERE year = ? AND series = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Index 1 binds the year and index 2 binds the series, matching the order of the WHERE
      // clause.
      _stmt.bindLong(_argIndex, year.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, series)
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _tmp
      } else  {
        0
      }
    }
  }

  /**
   * Adds two scalar subqueries in one statement. For example, 2 dirty receipts and 3 dirty
   * invoices give 5, and empty tables give 0.
   */
  override suspend fun dirtyDocCount(): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT (SELECT COUNT(*) FROM receipts WHERE dirty = 1) + (SELECT COUNT(*) FROM invoices WHERE dirty = 1)"
    _connection.prepare(_sql).use { _stmt ->
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _tmp
      } else  {
        0
      }
    }
  }

  /**
   * Emits the full stock_levels table and emits again each time that table is invalidated. Because
   * the query is SELECT *, columns are located by name, and getColumnIndexOrThrow fails if one is
   * missing.
   */
  public override fun stockLevels(): Flow<List<StockLevel>> {
    val _sql: String = "SELECT * FROM stock_levels"
    return createFlow(__db, false, arrayOf("stock_levels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even if mapping throws, because this path does not
      // use use.
      try {
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfMinLevel: Int = getColumnIndexOrThrow(_stmt, "minLevel")
        val _columnIndexOfStockSince: Int = getColumnIndexOrThrow(_stmt, "stockSince")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _result: MutableList<StockLevel> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockLevel
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpQuantity: Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          val _tmpMinLevel: Double?
          if (_stmt.isNull(_columnIndexOfMinLevel)) {
            _tmpMinLevel = null
          } else {
            _tmpMinLevel = _stmt.getDouble(_columnIndexOfMinLevel)
          }
          val _tmpStockSince: Long
          _tmpStockSince = _stmt.getLong(_columnIndexOfStockSince)
          val _tmpVersion: Long
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
          _item = StockLevel(_tmpProductId,_tmpQuantity,_tmpMinLevel,_tmpStockSince,_tmpVersion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Collects receipt lines with a product from receipts that are neither voided nor deleted and
   * dated at or after since. A receipt qualifies if it is dirty or its id is in ids. The SQL is
   * built once, outside the flow, with one placeholder per id.
   */
  override fun unsentStockLines(since: Long, ids: List<String>): Flow<List<StockMoveRow>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT l.productId AS productId, l.qty AS qty, l.isReturn AS isReturn, r.dateTime AS dateTime FROM receipt_lines l JOIN receipts r ON r.id = l.receiptId WHERE l.productId IS NOT NULL AND r.voided = 0 AND r.deleted = 0 AND r.dateTime >= ? AND (r.dirty = 1 OR r.id IN (")
    val _inputSize: Int = ids.size
    // One "?" is added per id. For example, two ids give "IN (?,?)", so since binds to index 1 and
    // the ids bind to 2 and 3.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append("))")
    val _sql: String = _stringBuilder.toString()
    // Both joined tables are listed, so a change to either one re-runs the query.
    return createFlow(__db, false, arrayOf("receipt_lines", "receipts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, since)
        _argIndex = 2
        // The ids are bound in list order starting at index 2, matching the placeholders appended
        // earlier. The same binding is repeated on every re-run.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<StockMoveRow> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: StockMoveRow
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(0)
          val _tmpQty: Double
          _tmpQty = _stmt.getDouble(1)
          val _tmpIsReturn: Boolean
          // isReturn is stored as an integer, and any nonzero value maps to true.
          _tmpIsReturn = _stmt.getLong(2).toInt() != 0
          val _tmpDateTime: Long
          _tmpDateTime = _stmt.getLong(3)
          _item_1 = StockMoveRow(_tmpProductId,_tmpQty,_tmpIsReturn,_tmpDateTime)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists every order line that has a product. The dateTime column is the constant 0 so that the
   * rows fit StockMoveRow alongside the receipt-based queries.
   */
  public override fun openStockLines(): Flow<List<StockMoveRow>> {
    val _sql: String =
        "SELECT productId AS productId, qty AS qty, isReturn AS isReturn, 0 AS dateTime FROM order_lines WHERE productId IS NOT NULL"
    return createFlow(__db, false, arrayOf("order_lines")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<StockMoveRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockMoveRow
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(0)
          val _tmpQty: Double
          _tmpQty = _stmt.getDouble(1)
          val _tmpIsReturn: Boolean
          _tmpIsReturn = _stmt.getLong(2).toInt() != 0
          val _tmpDateTime: Long
          _tmpDateTime = _stmt.getLong(3)
          _item = StockMoveRow(_tmpProductId,_tmpQty,_tmpIsReturn,_tmpDateTime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Takes receipt lines whose receipt has a row in order_quotas and is neither voided nor deleted.
   * A receipt with several quota rows contributes its lines once per match. All three tables are
   * watched.
   */
  public override fun quotaStockLines(): Flow<List<StockMoveRow>> {
    val _sql: String =
        "SELECT rl.productId AS productId, rl.qty AS qty, rl.isReturn AS isReturn, 0 AS dateTime FROM receipt_lines rl JOIN order_quotas q ON q.receiptId = rl.receiptId JOIN receipts r ON r.id = rl.receiptId WHERE rl.productId IS NOT NULL AND r.voided = 0 AND r.deleted = 0"
    return createFlow(__db, false, arrayOf("receipt_lines", "order_quotas", "receipts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<StockMoveRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockMoveRow
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(0)
          val _tmpQty: Double
          _tmpQty = _stmt.getDouble(1)
          val _tmpIsReturn: Boolean
          _tmpIsReturn = _stmt.getLong(2).toInt() != 0
          val _tmpDateTime: Long
          _tmpDateTime = _stmt.getLong(3)
          _item = StockMoveRow(_tmpProductId,_tmpQty,_tmpIsReturn,_tmpDateTime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fetches a batch of stock moves whose sentAt is NULL and whose error column matches the empty
   * literal. Moves come oldest dateTime first, at most limit rows, as a read-only snapshot outside
   * a transaction.
   */
  override suspend fun pendingStockMoves(limit: Int): List<StockMoveOut> = performSuspending(__db, true, false) { _connection ->
    val _sql: String =
        "SELECT * FROM stock_moves_out WHERE sentAt IS NULL AND error = '' ORDER BY dateTime LIMIT ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The limit is bound before the column lookups. Column names are available from the prepared
      // statement without stepping it.
      _stmt.bindLong(_argIndex, limit.toLong())
      val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
      val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
      val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
      val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
      val _columnIndexOfSubReason: Int = getColumnIndexOrThrow(_stmt, "subReason")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfDateTime: Int = getColumnIndexOrThrow(_stmt, "dateTime")
      val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
      val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
      val _result: MutableList<StockMoveOut> = mutableListOf()
      while (_stmt.step()) {
        val _item: StockMoveOut
        val _tmpExternalId: String
        _tmpExternalId = _stmt.getText(_columnIndexOfExternalId)
        val _tmpProductId: String
        _tmpProductId = _stmt.getText(_columnIndexOfProductId)
        val _tmpReason: String
        _tmpReason = _stmt.getText(_columnIndexOfReason)
        val _tmpQty: Double
        _tmpQty = _stmt.getDouble(_columnIndexOfQty)
        val _tmpSubReason: String
        _tmpSubReason = _stmt.getText(_columnIndexOfSubReason)
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        val _tmpDateTime: Long
        _tmpDateTime = _stmt.getLong(_columnIndexOfDateTime)
        // sentAt is nullable. Every row this query returns has a NULL here, but the mapping stays
        // the same as in stockMovesOut.
        val _tmpSentAt: Long?
        if (_stmt.isNull(_columnIndexOfSentAt)) {
          _tmpSentAt = null
        } else {
          _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
        }
        val _tmpError: String
        _tmpError = _stmt.getText(_columnIndexOfError)
        _item =
            StockMoveOut(_tmpExternalId,_tmpProductId,_tmpReason,_tmpQty,_tmpSubReason,_tmpNote,_tmpDateTime,_tmpSentAt,_tmpError)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Streams every outbound stock move, sent or not, ordered by dateTime. The list is emitted again
   * whenever stock_moves_out changes.
   */
  public override fun stockMovesOut(): Flow<List<StockMoveOut>> {
    val _sql: String = "SELECT * FROM stock_moves_out ORDER BY dateTime"
    return createFlow(__db, false, arrayOf("stock_moves_out")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfSubReason: Int = getColumnIndexOrThrow(_stmt, "subReason")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDateTime: Int = getColumnIndexOrThrow(_stmt, "dateTime")
        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _result: MutableList<StockMoveOut> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockMoveOut
          val _tmpExternalId: String
          _tmpExternalId = _stmt.getText(_columnIndexOfExternalId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpQty: Double
          _tmpQty = _stmt.getDouble(_columnIndexOfQty)
          val _tmpSubReason: String
          _tmpSubReason = _stmt.getText(_columnIndexOfSubReason)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpDateTime: Long
          _tmpDateTime = _stmt.getLong(_columnIndexOfDateTime)
          val _tmpSentAt: Long?
          if (_stmt.isNull(_columnIndexOfSentAt)) {
            _tmpSentAt = null
          } else {
            _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
          }
          val _tmpError: String
          _tmpError = _stmt.getText(_columnIndexOfError)
          _item =
              StockMoveOut(_tmpExternalId,_tmpProductId,_tmpReason,_tmpQty,_tmpSubReason,_tmpNote,_tmpDateTime,_tmpSentAt,_tmpError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams all settings rows and re-emits them on any change to the settings table. settingRows
   * does the same mapping as a single read.
   */
  public override fun settings(): Flow<List<Setting>> {
    val _sql: String = "SELECT * FROM settings"
    return createFlow(__db, false, arrayOf("settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _result: MutableList<Setting> = mutableListOf()
        while (_stmt.step()) {
          val _item: Setting
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpValue: String
          _tmpValue = _stmt.getText(_columnIndexOfValue)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDirty: Boolean
          // dirty is stored as an integer, and any nonzero value maps to true.
          _tmpDirty = _stmt.getLong(_columnIndexOfDirty).toInt() != 0
          val _tmpVersion: Long
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
          _item = Setting(_tmpKey,_tmpValue,_tmpUpdatedAt,_tmpDirty,_tmpVersion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives a one-time snapshot of the settings table with the same column mapping as settings(). It
   * does not observe later changes.
   */
  override suspend fun settingRows(): List<Setting> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM settings"
    _connection.prepare(_sql).use { _stmt ->
      val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
      val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
      val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
      val _result: MutableList<Setting> = mutableListOf()
      while (_stmt.step()) {
        val _item: Setting
        val _tmpKey: String
        _tmpKey = _stmt.getText(_columnIndexOfKey)
        val _tmpValue: String
        _tmpValue = _stmt.getText(_columnIndexOfValue)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        val _tmpDirty: Boolean
        _tmpDirty = _stmt.getLong(_columnIndexOfDirty).toInt() != 0
        val _tmpVersion: Long
        _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
        _item = Setting(_tmpKey,_tmpValue,_tmpUpdatedAt,_tmpDirty,_tmpVersion)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Assigns the constructor parameter to the field declared above. Every query method reads that
   * field to reach the database.
   */
  init {
    this.__db = __db
  }
}
