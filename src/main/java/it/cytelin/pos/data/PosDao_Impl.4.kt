/*
 * Reads point-of-sale data from a Room database (order lines, order quotas, receipt lines,
 * receipts and invoices) and turns the rows into model objects. Each method prepares its own SQL
 * statement, binds the caller's argument at index 1, resolves result columns by name, steps
 * through the rows and closes the statement in a finally block. One-shot lookups run as suspending
 * read-only calls. The two Flow methods re-run their query whenever Room reports a change to the
 * tables they list. No state is shared between methods except the database handle.
 */
package it.cytelin.pos.data

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow

/**
 * Implements PosDao over the given RoomDatabase and holds no other state, so instances can be used
 * from any coroutine; every query opens and closes its own statement on the connection Room hands
 * in.
 */
class PosDao_Impl(private val db: RoomDatabase) : PosDao {
  /**
   * Runs as a read-only, non-transactional suspending call and returns every line of the order in
   * whatever order SQLite yields them, since the SQL has no ORDER BY; an unknown orderId gives an
   * empty list.
   */
  public override suspend fun linesOf(orderId: String): List<OrderLine> = performSuspending(db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM order_lines WHERE orderId = ?"
    // The prepared statement owns native resources, so the try/finally below closes it on both the
    // normal and the exception path.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // SQLite bind indexes start at 1, so the single placeholder in the SQL is index 1.
      _stmt.bindText(_argIndex, orderId)
      // Column positions are looked up once by name before the row loop; getColumnIndexOrThrow
      // throws if a column is missing, so a renamed column fails here instead of reading the wrong
      // field.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
      val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
      val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
      val _columnIndexOfFiscalDeptId: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptId")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
      val _columnIndexOfUnitCents: Int = getColumnIndexOrThrow(_stmt, "unitCents")
      val _columnIndexOfDiscountCents: Int = getColumnIndexOrThrow(_stmt, "discountCents")
      val _columnIndexOfVatRate: Int = getColumnIndexOrThrow(_stmt, "vatRate")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfIsReturn: Int = getColumnIndexOrThrow(_stmt, "isReturn")
      val _columnIndexOfSentToKitchen: Int = getColumnIndexOrThrow(_stmt, "sentToKitchen")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfCourse: Int = getColumnIndexOrThrow(_stmt, "course")
      val _result: MutableList<OrderLine> = mutableListOf()
      // step() returns true while a row is available, so the loop adds one OrderLine per matching
      // row and ends on the first false.
      while (_stmt.step()) {
        val _item: OrderLine
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpOrderId: String
        _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
        val _tmpProductId: String?
        if (_stmt.isNull(_columnIndexOfProductId)) {
          _tmpProductId = null
        } else {
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
        }
        val _tmpCategoryId: String
        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
        val _tmpFiscalDeptId: String
        _tmpFiscalDeptId = _stmt.getText(_columnIndexOfFiscalDeptId)
        val _tmpDescription: String
        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
        val _tmpQty: Double
        // Quantity is read as a Double, so fractional quantities such as 0.5 come through
        // unchanged.
        _tmpQty = _stmt.getDouble(_columnIndexOfQty)
        val _tmpUnitCents: Long
        _tmpUnitCents = _stmt.getLong(_columnIndexOfUnitCents)
        val _tmpDiscountCents: Long
        _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
        val _tmpVatRate: Double
        _tmpVatRate = _stmt.getDouble(_columnIndexOfVatRate)
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        val _tmpIsReturn: Boolean
        val _tmp: Int
        // Booleans are stored as integers and any non-zero value means true: 1 becomes true and 0
        // becomes false.
        _tmp = _stmt.getLong(_columnIndexOfIsReturn).toInt()
        _tmpIsReturn = _tmp != 0
        val _tmpSentToKitchen: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfSentToKitchen).toInt()
        _tmpSentToKitchen = _tmp_1 != 0
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
        val _tmpCourse: Int
        // course is stored as a 64-bit integer and narrowed with toInt, which keeps only the low
        // 32 bits.
        _tmpCourse = _stmt.getLong(_columnIndexOfCourse).toInt()
        // Arguments are positional, so their order must match the OrderLine constructor parameters
        // exactly.
        _item = OrderLine(_tmpId,_tmpOrderId,_tmpProductId,_tmpCategoryId,_tmpFiscalDeptId,_tmpDescription,_tmpQty,_tmpUnitCents,_tmpDiscountCents,_tmpVatRate,_tmpNote,_tmpIsReturn,_tmpSentToKitchen,_tmpCreatedAt,_tmpCourse)
        _result.add(_item)
      }
      _result
    } finally {
      // Closing in finally also covers a throw from getColumnIndexOrThrow or from one of the
      // getters.
      _stmt.close()
    }
  }

  /**
   * The SQL string is built once per call, but the query runs again each time order_quotas
   * changes, and each result becomes a new list emitted by the Flow.
   */
  public override fun quotas(orderId: String): Flow<List<OrderQuota>> {
    val _sql: String = "SELECT * FROM order_quotas WHERE orderId = ? ORDER BY position"
    // Only order_quotas is listed, so changes to other tables do not re-run this query. The false
    // argument means each run is not wrapped in a transaction.
    return createFlow(db, false, arrayOf("order_quotas")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfAmountCents: Int = getColumnIndexOrThrow(_stmt, "amountCents")
        val _columnIndexOfPaid: Int = getColumnIndexOrThrow(_stmt, "paid")
        val _columnIndexOfLocked: Int = getColumnIndexOrThrow(_stmt, "locked")
        val _columnIndexOfReceiptId: Int = getColumnIndexOrThrow(_stmt, "receiptId")
        val _result: MutableList<OrderQuota> = mutableListOf()
        // Rows arrive sorted by position because of the ORDER BY, so the list order is the order
        // of the quotas.
        while (_stmt.step()) {
          val _item: OrderQuota
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderId: String
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosition: Int
          // position is narrowed from Long to Int with toInt.
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpAmountCents: Long
          _tmpAmountCents = _stmt.getLong(_columnIndexOfAmountCents)
          val _tmpPaid: Boolean
          val _tmp: Int
          // paid and locked use the same integer-to-boolean rule as above: any non-zero value is
          // true.
          _tmp = _stmt.getLong(_columnIndexOfPaid).toInt()
          _tmpPaid = _tmp != 0
          val _tmpLocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfLocked).toInt()
          _tmpLocked = _tmp_1 != 0
          val _tmpReceiptId: String?
          if (_stmt.isNull(_columnIndexOfReceiptId)) {
            _tmpReceiptId = null
          } else {
            _tmpReceiptId = _stmt.getText(_columnIndexOfReceiptId)
          }
          // Arguments follow the OrderQuota constructor order.
          _item = OrderQuota(_tmpId,_tmpOrderId,_tmpName,_tmpPosition,_tmpAmountCents,_tmpPaid,_tmpLocked,_tmpReceiptId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Joins receipt lines to the order's quotas through receiptId. Quotas whose receiptId is NULL
   * match nothing, because NULL never equals anything in SQL. A receipt line appears once for each
   * quota of the order that points at its receipt. For example, if two quotas of the order share
   * receipt R and R has three lines, the result has six rows.
   */
  public override suspend fun quotaReceiptLines(orderId: String): List<ReceiptLine> = performSuspending(db, true, false) { _connection ->
    val _sql: String = "SELECT rl.* FROM receipt_lines rl JOIN order_quotas q ON q.receiptId = rl.receiptId WHERE q.orderId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, orderId)
      // The SELECT uses rl.*, so only receipt_lines columns are present and these names resolve
      // without clashing with order_quotas columns.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfReceiptId: Int = getColumnIndexOrThrow(_stmt, "receiptId")
      val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
      val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
      val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
      val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
      val _columnIndexOfFiscalDeptNumber: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptNumber")
      val _columnIndexOfFiscalDeptName: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptName")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
      val _columnIndexOfUnitCents: Int = getColumnIndexOrThrow(_stmt, "unitCents")
      val _columnIndexOfDiscountCents: Int = getColumnIndexOrThrow(_stmt, "discountCents")
      val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(_stmt, "totalCents")
      val _columnIndexOfVatRate: Int = getColumnIndexOrThrow(_stmt, "vatRate")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfIsReturn: Int = getColumnIndexOrThrow(_stmt, "isReturn")
      val _result: MutableList<ReceiptLine> = mutableListOf()
      // There is no ORDER BY, so callers cannot rely on the order of the lines.
      while (_stmt.step()) {
        val _item: ReceiptLine
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpReceiptId: String
        _tmpReceiptId = _stmt.getText(_columnIndexOfReceiptId)
        val _tmpPosition: Int
        _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
        val _tmpProductId: String?
        if (_stmt.isNull(_columnIndexOfProductId)) {
          _tmpProductId = null
        } else {
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
        }
        val _tmpCategoryId: String
        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
        val _tmpCategoryName: String
        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
        val _tmpFiscalDeptNumber: Int
        // fiscalDeptNumber is stored as an integer and narrowed to Int.
        _tmpFiscalDeptNumber = _stmt.getLong(_columnIndexOfFiscalDeptNumber).toInt()
        val _tmpFiscalDeptName: String
        _tmpFiscalDeptName = _stmt.getText(_columnIndexOfFiscalDeptName)
        val _tmpDescription: String
        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
        val _tmpQty: Double
        _tmpQty = _stmt.getDouble(_columnIndexOfQty)
        val _tmpUnitCents: Long
        _tmpUnitCents = _stmt.getLong(_columnIndexOfUnitCents)
        val _tmpDiscountCents: Long
        _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
        val _tmpTotalCents: Long
        // totalCents is read as stored; it is not recomputed here from qty, unitCents and
        // discountCents.
        _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
        val _tmpVatRate: Double
        _tmpVatRate = _stmt.getDouble(_columnIndexOfVatRate)
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        val _tmpIsReturn: Boolean
        val _tmp: Int
        // The isReturn flag is true for any non-zero stored value.
        _tmp = _stmt.getLong(_columnIndexOfIsReturn).toInt()
        _tmpIsReturn = _tmp != 0
        // Arguments follow the ReceiptLine constructor order.
        _item = ReceiptLine(_tmpId,_tmpReceiptId,_tmpPosition,_tmpProductId,_tmpCategoryId,_tmpCategoryName,_tmpFiscalDeptNumber,_tmpFiscalDeptName,_tmpDescription,_tmpQty,_tmpUnitCents,_tmpDiscountCents,_tmpTotalCents,_tmpVatRate,_tmpNote,_tmpIsReturn)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Emits the lines of every receipt for the order that is neither voided nor deleted. Lines are
   * sorted by receipt dateTime and then by line position, so lines from earlier receipts come
   * first and each receipt's lines stay in their own order.
   */
  public override fun paidLinesOfOrder(orderId: String): Flow<List<ReceiptLine>> {
    val _sql: String =
        "SELECT rl.* FROM receipt_lines rl JOIN receipts r ON r.id = rl.receiptId WHERE r.orderId = ? AND r.voided = 0 AND r.deleted = 0 ORDER BY r.dateTime, rl.position"
    // Both receipt_lines and receipts are observed, so voiding or deleting a receipt causes a new
    // emission even if none of its lines change.
    return createFlow(db, false, arrayOf("receipt_lines", "receipts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        // rl.* again limits the columns to receipt_lines, so id and receiptId refer to the line,
        // not to the joined receipt.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReceiptId: Int = getColumnIndexOrThrow(_stmt, "receiptId")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfFiscalDeptNumber: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptNumber")
        val _columnIndexOfFiscalDeptName: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptName")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfUnitCents: Int = getColumnIndexOrThrow(_stmt, "unitCents")
        val _columnIndexOfDiscountCents: Int = getColumnIndexOrThrow(_stmt, "discountCents")
        val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(_stmt, "totalCents")
        val _columnIndexOfVatRate: Int = getColumnIndexOrThrow(_stmt, "vatRate")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfIsReturn: Int = getColumnIndexOrThrow(_stmt, "isReturn")
        val _result: MutableList<ReceiptLine> = mutableListOf()
        // Row order comes from ORDER BY r.dateTime, rl.position; two receipts with the same
        // dateTime have no fixed order between them.
        while (_stmt.step()) {
          val _item: ReceiptLine
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpReceiptId: String
          _tmpReceiptId = _stmt.getText(_columnIndexOfReceiptId)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpProductId: String?
          if (_stmt.isNull(_columnIndexOfProductId)) {
            _tmpProductId = null
          } else {
            _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          }
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          val _tmpFiscalDeptNumber: Int
          _tmpFiscalDeptNumber = _stmt.getLong(_columnIndexOfFiscalDeptNumber).toInt()
          val _tmpFiscalDeptName: String
          _tmpFiscalDeptName = _stmt.getText(_columnIndexOfFiscalDeptName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpQty: Double
          _tmpQty = _stmt.getDouble(_columnIndexOfQty)
          val _tmpUnitCents: Long
          _tmpUnitCents = _stmt.getLong(_columnIndexOfUnitCents)
          val _tmpDiscountCents: Long
          _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
          val _tmpTotalCents: Long
          _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
          val _tmpVatRate: Double
          _tmpVatRate = _stmt.getDouble(_columnIndexOfVatRate)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpIsReturn: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsReturn).toInt()
          _tmpIsReturn = _tmp != 0
          // Rows map to ReceiptLine the same way as in quotaReceiptLines.
          _item = ReceiptLine(_tmpId,_tmpReceiptId,_tmpPosition,_tmpProductId,_tmpCategoryId,_tmpCategoryName,_tmpFiscalDeptNumber,_tmpFiscalDeptName,_tmpDescription,_tmpQty,_tmpUnitCents,_tmpDiscountCents,_tmpTotalCents,_tmpVatRate,_tmpNote,_tmpIsReturn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the highest receipt number for the given docType across all its rows, including voided
   * and deleted ones. COALESCE turns the NULL that MAX returns over no rows into 0. For example,
   * stored numbers 3 and 7 give 7, and no rows give 0.
   */
  public override suspend fun lastReceiptNumber(docType: String): Int = performSuspending(db, true, false) { _connection ->
    val _sql: String = "SELECT COALESCE(MAX(number), 0) FROM receipts WHERE docType = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, docType)
      val _result: Int
      // An aggregate query without GROUP BY always yields one row, so step() normally succeeds;
      // the else branch returns 0 if it does not.
      if (_stmt.step()) {
        val _tmp: Int
        // The single result column is read by index 0 because the aggregate has no column name to
        // look up.
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns null in two cases: when no receipt has this id, and when the row exists but updatedAt
   * is NULL. Callers cannot tell these two cases apart from the result.
   */
  public override suspend fun receiptUpdatedAt(id: String): Long? = performSuspending(db, true, false) { _connection ->
    val _sql: String = "SELECT updatedAt FROM receipts WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      val _result: Long?
      if (_stmt.step()) {
        val _tmp: Long?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getLong(0)
        }
        _result = _tmp
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Works the same way as receiptUpdatedAt but reads the invoices table, with the same null result
   * for a missing row or a NULL updatedAt.
   */
  public override suspend fun invoiceUpdatedAt(id: String): Long? = performSuspending(db, true, false) { _connection ->
    val _sql: String = "SELECT updatedAt FROM invoices WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      val _result: Long?
      if (_stmt.step()) {
        val _tmp: Long?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getLong(0)
        }
        _result = _tmp
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Looks up a non-deleted receipt by number, limited to the docType value fixed in the SQL.
   * Voided receipts are not filtered out. When several rows share the number, ORDER BY dateTime
   * DESC LIMIT 1 returns the most recent one. For example, rows at dateTime 100 and 200 both
   * numbered 5 give the row at 200.
   */
  public override suspend fun receiptByNumber(number: Int): Receipt? = performSuspending(db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM receipts WHERE number = ? AND docType = '' AND deleted = 0 ORDER BY dateTime DESC LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The Int number is widened to Long for binding, so its value does not change.
      _stmt.bindLong(_argIndex, number.toLong())
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
      val _columnIndexOfDateTime: Int = getColumnIndexOrThrow(_stmt, "dateTime")
      val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(_stmt, "totalCents")
      val _columnIndexOfDiscountCents: Int = getColumnIndexOrThrow(_stmt, "discountCents")
      val _columnIndexOfChangeCents: Int = getColumnIndexOrThrow(_stmt, "changeCents")
      val _columnIndexOfOrderType: Int = getColumnIndexOrThrow(_stmt, "orderType")
      val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
      val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
      val _columnIndexOfDocType: Int = getColumnIndexOrThrow(_stmt, "docType")
      val _columnIndexOfVoided: Int = getColumnIndexOrThrow(_stmt, "voided")
      val _columnIndexOfVoidedAt: Int = getColumnIndexOrThrow(_stmt, "voidedAt")
      val _columnIndexOfFiscalNumber: Int = getColumnIndexOrThrow(_stmt, "fiscalNumber")
      val _columnIndexOfZNumber: Int = getColumnIndexOrThrow(_stmt, "zNumber")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
      val _columnIndexOfCovers: Int = getColumnIndexOrThrow(_stmt, "covers")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      // Only one step() is made because of LIMIT 1; no row gives null.
      val _result: Receipt?
      if (_stmt.step()) {
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpNumber: Int
        _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
        val _tmpDateTime: Long
        _tmpDateTime = _stmt.getLong(_columnIndexOfDateTime)
        val _tmpTotalCents: Long
        _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
        val _tmpDiscountCents: Long
        _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
        val _tmpChangeCents: Long
        _tmpChangeCents = _stmt.getLong(_columnIndexOfChangeCents)
        val _tmpOrderType: String
        _tmpOrderType = _stmt.getText(_columnIndexOfOrderType)
        val _tmpLabel: String
        _tmpLabel = _stmt.getText(_columnIndexOfLabel)
        val _tmpOrderId: String?
        if (_stmt.isNull(_columnIndexOfOrderId)) {
          _tmpOrderId = null
        } else {
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
        }
        val _tmpDocType: String
        _tmpDocType = _stmt.getText(_columnIndexOfDocType)
        val _tmpVoided: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfVoided).toInt()
        // The voided, deleted and dirty flags all follow the same rule: any non-zero stored value
        // is true.
        _tmpVoided = _tmp != 0
        // voidedAt is nullable and stays null when the column holds NULL.
        val _tmpVoidedAt: Long?
        if (_stmt.isNull(_columnIndexOfVoidedAt)) {
          _tmpVoidedAt = null
        } else {
          _tmpVoidedAt = _stmt.getLong(_columnIndexOfVoidedAt)
        }
        val _tmpFiscalNumber: String
        _tmpFiscalNumber = _stmt.getText(_columnIndexOfFiscalNumber)
        val _tmpZNumber: String
        _tmpZNumber = _stmt.getText(_columnIndexOfZNumber)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        val _tmpDeleted: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
        _tmpDeleted = _tmp_1 != 0
        val _tmpDirty: Boolean
        val _tmp_2: Int
        _tmp_2 = _stmt.getLong(_columnIndexOfDirty).toInt()
        _tmpDirty = _tmp_2 != 0
        val _tmpCovers: Int
        // covers is narrowed from Long to Int.
        _tmpCovers = _stmt.getLong(_columnIndexOfCovers).toInt()
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        // Arguments are positional and must follow the Receipt constructor order.
        _result = Receipt(_tmpId,_tmpNumber,_tmpDateTime,_tmpTotalCents,_tmpDiscountCents,_tmpChangeCents,_tmpOrderType,_tmpLabel,_tmpOrderId,_tmpDocType,_tmpVoided,_tmpVoidedAt,_tmpFiscalNumber,_tmpZNumber,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpCovers,_tmpNote)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Counts the rows that receiptByNumber would choose from, using the same number, docType and
   * deleted filter but without the ordering or limit. A result above 1 means receiptByNumber
   * picked the newest of several rows with that number, and 0 means it would return null.
   */
  public override suspend fun receiptCountByNumber(number: Int): Int =
      performSuspending(db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM receipts WHERE number = ? AND docType = '' AND deleted = 0"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, number.toLong())
      val _result: Int
      // COUNT(*) always returns one row, so step() normally succeeds; 0 is the fallback if it does
      // not.
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      _result
    } finally {
      _stmt.close()
    }
  }


}
