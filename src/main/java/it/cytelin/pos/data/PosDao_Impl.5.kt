package it.cytelin.pos.data

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements PosDao on top of a RoomDatabase. Each public method keeps its SQL text and passes it
 * to a private overload of the same name that does the JDBC-style work on a connection: prepare,
 * bind, step, map, and close. Every one-shot query goes through performSuspending with read-only
 * set to true and no transaction. Only receiptsBetween uses createFlow, which reruns the query
 * whenever the receipts table changes.
 */
public class PosDao_Impl(
  private val __db: RoomDatabase,
) : PosDao {
  @Suppress("UNCHECKED_CAST")
  public override suspend fun receiptCountByNumber(number: Int): Int {
    val _sql: String = "SELECT COUNT(*) FROM receipts WHERE number = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _result: Int = receiptCountByNumber(_sql, number, _connection)
      _result
    }
  }

  /**
   * Emits a new list each time the receipts table is invalidated. Changes to receipt_lines or
   * payments do not retrigger it, because only "receipts" is passed as an observed table. BETWEEN
   * includes both ends, so t0 = 1000 and t1 = 2000 include receipts stamped exactly 1000 or 2000.
   * Voided receipts are included here, because only deleted = 0 is filtered, and rows arrive
   * newest first.
   */
  public override fun receiptsBetween(t0: Long, t1: Long): Flow<List<Receipt>> {
    val _sql: String =
        "SELECT * FROM receipts WHERE deleted = 0 AND dateTime BETWEEN ? AND ? ORDER BY dateTime DESC"
    return createFlow(__db, false, arrayOf("receipts")) { _connection ->
      val _result: List<Receipt> = receiptsBetween(_sql, t0, t1, _connection)
      _result
    }
  }

  /**
   * Finds ids of receipts in [t0, t1] whose note, any line's description, note or category name,
   * or any payment's method matches the LIKE pattern. The pattern is used as given; no wildcards
   * are added here, so the caller must supply them, for example "%cola%".
   */
  public override suspend fun receiptIdsContaining(
    like: String,
    t0: Long,
    t1: Long,
  ): List<String> {
    // In Kotlin source '\\' becomes a single backslash in SQL, so the caller escapes literal % and
    // _ with a backslash. For example, searching for the text 10% needs the pattern "%10\%%".
    // DISTINCT plus the EXISTS subqueries give at most one row per receipt, even when several
    // lines match.
    val _sql: String =
        "SELECT DISTINCT r.id FROM receipts r WHERE r.dateTime BETWEEN ? AND ? AND (r.note LIKE ? ESCAPE '\\' OR EXISTS (SELECT 1 FROM receipt_lines rl WHERE rl.receiptId = r.id AND (rl.description LIKE ? ESCAPE '\\' OR rl.note LIKE ? ESCAPE '\\' OR rl.categoryName LIKE ? ESCAPE '\\')) OR EXISTS (SELECT 1 FROM payments p WHERE p.receiptId = r.id AND p.method LIKE ? ESCAPE '\\'))"
    return performSuspending(__db, true, false) { _connection ->
      val _result: List<String> = receiptIdsContaining(_sql, like, t0, t1, _connection)
      _result
    }
  }

  /**
   * Lines come back in ascending position order, which is the order in which they appear on the
   * receipt.
   */
  public override suspend fun receiptLines(receiptId: String): List<ReceiptLine> {
    val _sql: String = "SELECT * FROM receipt_lines WHERE receiptId = ? ORDER BY position"
    return performSuspending(__db, true, false) { _connection ->
      val _result: List<ReceiptLine> = receiptLines(_sql, receiptId, _connection)
      _result
    }
  }

  /**
   * The query has no ORDER BY, so the order of payments follows whatever SQLite returns and
   * callers must not rely on it.
   */
  public override suspend fun payments(receiptId: String): List<Payment> {
    val _sql: String = "SELECT * FROM payments WHERE receiptId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _result: List<Payment> = payments(_sql, receiptId, _connection)
      _result
    }
  }

  /**
   * Totals for receipts in [t0, t1] that are neither deleted nor voided.
   */
  @Suppress("UNCHECKED_CAST")
  public override suspend fun summary(t0: Long, t1: Long): Summary {
    // COALESCE turns the NULL that SUM gives over zero rows into 0, so an empty range yields
    // Summary(0, 0, 0) instead of failing on a null read.
    val _sql: String =
        "SELECT COUNT(*) AS count, COALESCE(SUM(totalCents), 0) AS total, COALESCE(SUM(discountCents), 0) AS discount FROM receipts WHERE deleted = 0 AND voided = 0 AND dateTime BETWEEN ? AND ?"
    return performSuspending(__db, true, false) { _connection ->
      val _result: Summary = summary(_sql, t0, t1, _connection)
      _result
    }
  }

  /**
   * Per-category quantity and amount for valid receipts in [t0, t1], with the largest total first.
   */
  public override suspend fun byCategory(t0: Long, t1: Long): List<NameTotal> {
    val _sql: String =
        "SELECT rl.categoryName AS name, SUM(CASE WHEN rl.isReturn THEN -rl.qty ELSE rl.qty END) AS qty, SUM(rl.totalCents) AS total FROM receipt_lines rl JOIN receipts r ON r.id = rl.receiptId WHERE r.deleted = 0 AND r.voided = 0 AND rl.categoryId <> '__SUBTOTAL__' AND r.dateTime BETWEEN ? AND ? GROUP BY rl.categoryName ORDER BY total DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _result: List<NameTotal> = byCategory(_sql, t0, t1, _connection)
      _result
    }
  }

  /**
   * Same aggregation as byCategory, grouped per fiscal department.
   */
  public override suspend fun byFiscalDept(t0: Long, t1: Long): List<NameTotal> {
    // The name is built as number, " - ", name. Department 3 named Food gives "3 - Food". Rows are
    // ordered by department number ascending, not by total.
    val _sql: String =
        "SELECT rl.fiscalDeptNumber || ' - ' || rl.fiscalDeptName AS name, SUM(CASE WHEN rl.isReturn THEN -rl.qty ELSE rl.qty END) AS qty, SUM(rl.totalCents) AS total FROM receipt_lines rl JOIN receipts r ON r.id = rl.receiptId WHERE r.deleted = 0 AND r.voided = 0 AND rl.categoryId <> '__SUBTOTAL__' AND r.dateTime BETWEEN ? AND ? GROUP BY rl.fiscalDeptNumber, rl.fiscalDeptName ORDER BY rl.fiscalDeptNumber"
    return performSuspending(__db, true, false) { _connection ->
      val _result: List<NameTotal> = byFiscalDept(_sql, t0, t1, _connection)
      _result
    }
  }

  /**
   * Same aggregation as byCategory, keyed on the line description, so different products with the
   * same description are merged into one row.
   */
  public override suspend fun byProduct(t0: Long, t1: Long): List<NameTotal> {
    val _sql: String =
        "SELECT rl.description AS name, SUM(CASE WHEN rl.isReturn THEN -rl.qty ELSE rl.qty END) AS qty, SUM(rl.totalCents) AS total FROM receipt_lines rl JOIN receipts r ON r.id = rl.receiptId WHERE r.deleted = 0 AND r.voided = 0 AND rl.categoryId <> '__SUBTOTAL__' AND r.dateTime BETWEEN ? AND ? GROUP BY rl.description ORDER BY total DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _result: List<NameTotal> = byProduct(_sql, t0, t1, _connection)
      _result
    }
  }

  /**
   * Here qty is the number of payment rows per method, not an amount. Two cash payments of 500 and
   * 300 cents give qty 2 and total 800.
   */
  public override suspend fun byPayment(t0: Long, t1: Long): List<NameTotal> {
    val _sql: String =
        "SELECT p.method AS name, COUNT(*) AS qty, SUM(p.amountCents) AS total FROM payments p JOIN receipts r ON r.id = p.receiptId WHERE r.deleted = 0 AND r.voided = 0 AND r.dateTime BETWEEN ? AND ? GROUP BY p.method ORDER BY total DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _result: List<NameTotal> = byPayment(_sql, t0, t1, _connection)
      _result
    }
  }

  /**
   * One-shot counterpart of receiptsBetween that also drops voided receipts. The row mapping in
   * its helper must be kept identical to receiptsBetween's.
   */
  public override suspend fun validReceipts(t0: Long, t1: Long): List<Receipt> {
    val _sql: String =
        "SELECT * FROM receipts WHERE deleted = 0 AND voided = 0 AND dateTime BETWEEN ? AND ? ORDER BY dateTime DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _result: List<Receipt> = validReceipts(_sql, t0, t1, _connection)
      _result
    }
  }

  /**
   * EXISTS returns 1 or 0, so this is true only when at least one non-deleted, non-voided receipt
   * has this orderId.
   */
  public override suspend fun anyReceiptFor(orderId: String): Boolean {
    val _sql: String =
        "SELECT EXISTS(SELECT 1 FROM receipts WHERE orderId = ? AND deleted = 0 AND voided = 0)"
    return performSuspending(__db, true, false) { _connection ->
      val _result: Boolean = anyReceiptFor(_sql, orderId, _connection)
      _result
    }
  }

  /**
   * MAX over no matching rows yields SQL NULL, which comes back as null rather than 0. So the
   * caller can tell "no receipt yet" apart from a receipt numbered 0.
   */
  public override suspend fun maxReceiptNumberFor(orderId: String): Int? {
    val _sql: String =
        "SELECT MAX(number) FROM receipts WHERE orderId = ? AND deleted = 0 AND voided = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _result: Int? = maxReceiptNumberFor(_sql, orderId, _connection)
      _result
    }
  }

  /**
   * Runs on the connection supplied by performSuspending. The statement is closed in finally, so
   * it is released even when binding or reading throws.
   */
  private fun receiptCountByNumber(
    _sql: String,
    number: Int,
    _connection: SQLiteConnection,
  ): Int {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // SQLite parameter indices start at 1, not 0.
      _stmt.bindLong(_argIndex, number.toLong())
      val _result: Int
      // step() returning false would mean no row. An aggregate query always returns one row, so
      // the else branch only covers an unexpected empty result.
      if (_stmt.step()) {
        val _tmp: Int
        // The count is read as a 64-bit value and narrowed with toInt; counts above Int.MAX_VALUE
        // would wrap.
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Maps every row of a SELECT * on receipts into a Receipt. The two bound values are the lower
   * and upper dateTime bounds, in that order.
   */
  private fun receiptsBetween(
    _sql: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): List<Receipt> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow fails
      // at once if the table lacks any expected column, so a missing column is caught before any
      // rows are read.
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
      val _result: MutableList<Receipt> = mutableListOf()
      while (_stmt.step()) {
        val _item: Receipt
        val _tmpId: String
        // Non-null String fields are read with getText without an isNull check; only orderId and
        // voidedAt are treated as nullable.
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
        // orderId is the only nullable text column here. The isNull check keeps a SQL NULL as
        // Kotlin null instead of reading it as text.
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
        // Booleans are stored as integers. Any nonzero value maps to true, and 0 maps to false.
        _tmp = _stmt.getLong(_columnIndexOfVoided).toInt()
        _tmpVoided = _tmp != 0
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
        _tmpCovers = _stmt.getLong(_columnIndexOfCovers).toInt()
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        // Arguments are positional, so their order must match Receipt's constructor parameter
        // order exactly; adding a column means updating both the index lookups and this call.
        _item =
            Receipt(_tmpId,_tmpNumber,_tmpDateTime,_tmpTotalCents,_tmpDiscountCents,_tmpChangeCents,_tmpOrderType,_tmpLabel,_tmpOrderId,_tmpDocType,_tmpVoided,_tmpVoidedAt,_tmpFiscalNumber,_tmpZNumber,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpCovers,_tmpNote)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Binds the date range first and then the same pattern five times. This order matches the
   * placeholders in the SQL: the two dateTime bounds, then receipt note, line description, line
   * note, line category name and payment method.
   */
  private fun receiptIdsContaining(
    _sql: String,
    like: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): List<String> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      _argIndex = 3
      _stmt.bindText(_argIndex, like)
      _argIndex = 4
      _stmt.bindText(_argIndex, like)
      _argIndex = 5
      _stmt.bindText(_argIndex, like)
      _argIndex = 6
      _stmt.bindText(_argIndex, like)
      _argIndex = 7
      _stmt.bindText(_argIndex, like)
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) {
        val _item: String
        // The query selects only r.id, so column 0 is the receipt id.
        _item = _stmt.getText(0)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Maps receipt_lines rows for one receipt into ReceiptLine objects, in the order the SQL returns
   * them.
   */
  private fun receiptLines(
    _sql: String,
    receiptId: String,
    _connection: SQLiteConnection,
  ): List<ReceiptLine> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, receiptId)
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
      while (_stmt.step()) {
        val _item: ReceiptLine
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpReceiptId: String
        _tmpReceiptId = _stmt.getText(_columnIndexOfReceiptId)
        val _tmpPosition: Int
        _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
        // productId may be NULL, for a line that is not tied to a product, and is kept as null.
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
        // Quantity is read as a Double, so fractional quantities such as 0.5 survive; vatRate is
        // likewise a Double.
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
        // isReturn is stored as an integer flag; nonzero means the line is a return. The report
        // queries use the same flag to negate quantities.
        _tmp = _stmt.getLong(_columnIndexOfIsReturn).toInt()
        _tmpIsReturn = _tmp != 0
        _item =
            ReceiptLine(_tmpId,_tmpReceiptId,_tmpPosition,_tmpProductId,_tmpCategoryId,_tmpCategoryName,_tmpFiscalDeptNumber,_tmpFiscalDeptName,_tmpDescription,_tmpQty,_tmpUnitCents,_tmpDiscountCents,_tmpTotalCents,_tmpVatRate,_tmpNote,_tmpIsReturn)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Maps payments rows for one receipt. ref is read as non-null text.
   */
  private fun payments(
    _sql: String,
    receiptId: String,
    _connection: SQLiteConnection,
  ): List<Payment> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, receiptId)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfReceiptId: Int = getColumnIndexOrThrow(_stmt, "receiptId")
      val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
      val _columnIndexOfAmountCents: Int = getColumnIndexOrThrow(_stmt, "amountCents")
      val _columnIndexOfRef: Int = getColumnIndexOrThrow(_stmt, "ref")
      val _result: MutableList<Payment> = mutableListOf()
      while (_stmt.step()) {
        val _item: Payment
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpReceiptId: String
        _tmpReceiptId = _stmt.getText(_columnIndexOfReceiptId)
        val _tmpMethod: String
        _tmpMethod = _stmt.getText(_columnIndexOfMethod)
        val _tmpAmountCents: Long
        _tmpAmountCents = _stmt.getLong(_columnIndexOfAmountCents)
        val _tmpRef: String
        _tmpRef = _stmt.getText(_columnIndexOfRef)
        _item = Payment(_tmpId,_tmpReceiptId,_tmpMethod,_tmpAmountCents,_tmpRef)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reads the single aggregate row produced by the summary query.
   */
  private fun summary(
    _sql: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): Summary {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      // The indices are fixed at 0, 1 and 2 because the SELECT lists count, total and discount in
      // that order; reordering the SQL columns requires changing these.
      val _columnIndexOfCount: Int = 0
      val _columnIndexOfTotal: Int = 1
      val _columnIndexOfDiscount: Int = 2
      val _result: Summary
      if (_stmt.step()) {
        val _tmpCount: Int
        _tmpCount = _stmt.getLong(_columnIndexOfCount).toInt()
        val _tmpTotal: Long
        _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
        val _tmpDiscount: Long
        _tmpDiscount = _stmt.getLong(_columnIndexOfDiscount)
        _result = Summary(_tmpCount,_tmpTotal,_tmpDiscount)
      } else {
        // The aggregate query without GROUP BY always produces one row, so this error path is
        // reached only if the SQL is changed to one that can return nothing.
        error("The query result was empty, but expected a single row to return a NON-NULL object of type <it.esys.pos.`data`.Summary>.")
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reads name, qty and total from the fixed positions 0, 1 and 2 of the byCategory query; one
   * NameTotal is produced per group.
   */
  private fun byCategory(
    _sql: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): List<NameTotal> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      val _columnIndexOfName: Int = 0
      val _columnIndexOfQty: Int = 1
      val _columnIndexOfTotal: Int = 2
      val _result: MutableList<NameTotal> = mutableListOf()
      while (_stmt.step()) {
        val _item: NameTotal
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpQty: Double
        // qty is read as a Double because the summed quantities can be fractional.
        _tmpQty = _stmt.getDouble(_columnIndexOfQty)
        val _tmpTotal: Long
        // total is an integer sum of cents and is read with getLong.
        _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
        _item = NameTotal(_tmpName,_tmpQty,_tmpTotal)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same column layout as byCategory; the name arrives already concatenated by SQL.
   */
  private fun byFiscalDept(
    _sql: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): List<NameTotal> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      val _columnIndexOfName: Int = 0
      val _columnIndexOfQty: Int = 1
      val _columnIndexOfTotal: Int = 2
      val _result: MutableList<NameTotal> = mutableListOf()
      while (_stmt.step()) {
        val _item: NameTotal
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpQty: Double
        _tmpQty = _stmt.getDouble(_columnIndexOfQty)
        val _tmpTotal: Long
        _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
        _item = NameTotal(_tmpName,_tmpQty,_tmpTotal)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same column layout as byCategory, with name holding the line description.
   */
  private fun byProduct(
    _sql: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): List<NameTotal> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      val _columnIndexOfName: Int = 0
      val _columnIndexOfQty: Int = 1
      val _columnIndexOfTotal: Int = 2
      val _result: MutableList<NameTotal> = mutableListOf()
      while (_stmt.step()) {
        val _item: NameTotal
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpQty: Double
        _tmpQty = _stmt.getDouble(_columnIndexOfQty)
        val _tmpTotal: Long
        _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
        _item = NameTotal(_tmpName,_tmpQty,_tmpTotal)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same column layout as byCategory. The count in column 1 is read as a Double to fit the shared
   * NameTotal type.
   */
  private fun byPayment(
    _sql: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): List<NameTotal> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      val _columnIndexOfName: Int = 0
      val _columnIndexOfQty: Int = 1
      val _columnIndexOfTotal: Int = 2
      val _result: MutableList<NameTotal> = mutableListOf()
      while (_stmt.step()) {
        val _item: NameTotal
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpQty: Double
        _tmpQty = _stmt.getDouble(_columnIndexOfQty)
        val _tmpTotal: Long
        _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
        _item = NameTotal(_tmpName,_tmpQty,_tmpTotal)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Mapping identical to the receiptsBetween helper. Only the SQL differs, by the extra voided = 0
   * filter.
   */
  private fun validReceipts(
    _sql: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): List<Receipt> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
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
      val _result: MutableList<Receipt> = mutableListOf()
      while (_stmt.step()) {
        val _item: Receipt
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
        // voided will always be false here, because the SQL filters voided = 0, but the column is
        // still mapped to keep Receipt complete.
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfVoided).toInt()
        _tmpVoided = _tmp != 0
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
        _tmpCovers = _stmt.getLong(_columnIndexOfCovers).toInt()
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        _item =
            Receipt(_tmpId,_tmpNumber,_tmpDateTime,_tmpTotalCents,_tmpDiscountCents,_tmpChangeCents,_tmpOrderType,_tmpLabel,_tmpOrderId,_tmpDocType,_tmpVoided,_tmpVoidedAt,_tmpFiscalNumber,_tmpZNumber,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpCovers,_tmpNote)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reads the single 0/1 value produced by SELECT EXISTS.
   */
  private fun anyReceiptFor(
    _sql: String,
    orderId: String,
    _connection: SQLiteConnection,
  ): Boolean {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, orderId)
      val _result: Boolean
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        // Any nonzero value counts as true.
        _result = _tmp != 0
      } else {
        _result = false
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reads the single MAX(number) value, keeping SQL NULL as null.
   */
  private fun maxReceiptNumberFor(
    _sql: String,
    orderId: String,
    _connection: SQLiteConnection,
  ): Int? {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, orderId)
      val _result: Int?
      if (_stmt.step()) {
        val _tmp: Int?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getLong(0).toInt()
        }
        _result = _tmp
      } else {
        _result = null
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * No type converters are registered, so every column used here maps directly to Long, Double, or
   * String reads.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
