/*
 * Reads orders and order lines from the database and maps each result row to an Order or
 * OrderLine. Every method prepares one SQL statement on the connection Room supplies and binds its
 * argument, if any, to parameter 1. It then resolves each column index by name once, steps through
 * the rows, builds objects from them, and closes the statement in a finally block. The Flow
 * methods use createFlow and a table name, so the query runs again and emits a fresh result after
 * that table changes; the suspending methods use performSuspending and return one result without
 * watching anything. The only shared state is the database passed to the constructor.
 */
package it.cytelin.pos.data

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow

// Queries that read orders and order lines, as flows and as suspending calls, together with the
// code that maps each row to its object.
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName"])
public class PosDao_Impl(
  private val `__db`: RoomDatabase,
) : PosDao {
  /**
   * Emits the order whose id matches, or null when no row matches. The flow is tied to the whole
   * orders table, so it can emit again after a change to a different order.
   */
  override fun order(id: String): Flow<Order?> {
    val _sql: String = "SELECT * FROM orders WHERE id = ?"
    // The false runs the query outside a transaction. Only "orders" is watched, so changes to
    // order_lines never make this flow emit.
    return createFlow(__db, false, arrayOf("orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameters are numbered from 1, so the single ? in the query is filled at index
        // 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Columns are found by name, not by position, so the column order of SELECT * does not
        // matter. If any expected column is missing, getColumnIndexOrThrow throws before a row is
        // read and the finally still closes the statement.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTableId: Int = getColumnIndexOrThrow(_stmt, "tableId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfCustomerAddress: Int = getColumnIndexOrThrow(_stmt, "customerAddress")
        val _columnIndexOfCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "customerPhone")
        val _columnIndexOfPickupTime: Int = getColumnIndexOrThrow(_stmt, "pickupTime")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
        val _columnIndexOfCalledCourse: Int = getColumnIndexOrThrow(_stmt, "calledCourse")
        val _columnIndexOfCourseCount: Int = getColumnIndexOrThrow(_stmt, "courseCount")
        val _columnIndexOfCovers: Int = getColumnIndexOrThrow(_stmt, "covers")
        val _columnIndexOfCoverCounts: Int = getColumnIndexOrThrow(_stmt, "coverCounts")
        val _columnIndexOfReceiptNote: Int = getColumnIndexOrThrow(_stmt, "receiptNote")
        val _result: Order?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpTableId: String?
          if (_stmt.isNull(_columnIndexOfTableId)) {
            _tmpTableId = null
          } else {
            _tmpTableId = _stmt.getText(_columnIndexOfTableId)
          }
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpCustomerAddress: String
          _tmpCustomerAddress = _stmt.getText(_columnIndexOfCustomerAddress)
          val _tmpCustomerPhone: String
          _tmpCustomerPhone = _stmt.getText(_columnIndexOfCustomerPhone)
          val _tmpPickupTime: String
          _tmpPickupTime = _stmt.getText(_columnIndexOfPickupTime)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpOpenedAt: Long
          // openedAt keeps the full 64-bit value, unlike the count columns below.
          _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
          val _tmpCalledCourse: Int
          // getLong followed by toInt keeps only the low 32 bits. A stored 3 stays 3, but
          // 4294967297 would become 1.
          _tmpCalledCourse = _stmt.getLong(_columnIndexOfCalledCourse).toInt()
          val _tmpCourseCount: Int
          _tmpCourseCount = _stmt.getLong(_columnIndexOfCourseCount).toInt()
          val _tmpCovers: Int
          _tmpCovers = _stmt.getLong(_columnIndexOfCovers).toInt()
          val _tmpCoverCounts: String
          // coverCounts is passed on as the raw stored text; nothing here parses or checks it.
          _tmpCoverCounts = _stmt.getText(_columnIndexOfCoverCounts)
          val _tmpReceiptNote: String
          _tmpReceiptNote = _stmt.getText(_columnIndexOfReceiptNote)
          // Arguments are passed by position, so they must follow the Order constructor's
          // parameter order. Most are Strings, so swapping two parameters of the constructor would
          // still compile but would put values in the wrong fields.
          _result = Order(_tmpId,_tmpType,_tmpTableId,_tmpLabel,_tmpCustomerName,_tmpCustomerAddress,_tmpCustomerPhone,_tmpPickupTime,_tmpStatus,_tmpOpenedAt,_tmpCalledCourse,_tmpCourseCount,_tmpCovers,_tmpCoverCounts,_tmpReceiptNote)
        } else {
          _result = null
        }
        // This returns from the lambda rather than from order(), and the finally block below still
        // runs before the value reaches the flow.
        return@createFlow _result
      } finally {
        // Closing in finally releases the statement on every path, including when a getter or the
        // column lookup throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first order whose type is the literal COUNTER, or null if there is none. LIMIT 1
   * has no ORDER BY, so when several such rows exist, the query does not fix which one comes back.
   */
  public override suspend fun counterOrder(): Order? {
    val _sql: String = "SELECT * FROM orders WHERE type = 'COUNTER' LIMIT 1"
    // The true and false arguments make this a read-only call made outside a transaction. It
    // suspends until the single result is ready and is not re-run on later writes.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTableId: Int = getColumnIndexOrThrow(_stmt, "tableId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfCustomerAddress: Int = getColumnIndexOrThrow(_stmt, "customerAddress")
        val _columnIndexOfCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "customerPhone")
        val _columnIndexOfPickupTime: Int = getColumnIndexOrThrow(_stmt, "pickupTime")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
        val _columnIndexOfCalledCourse: Int = getColumnIndexOrThrow(_stmt, "calledCourse")
        val _columnIndexOfCourseCount: Int = getColumnIndexOrThrow(_stmt, "courseCount")
        val _columnIndexOfCovers: Int = getColumnIndexOrThrow(_stmt, "covers")
        val _columnIndexOfCoverCounts: Int = getColumnIndexOrThrow(_stmt, "coverCounts")
        val _columnIndexOfReceiptNote: Int = getColumnIndexOrThrow(_stmt, "receiptNote")
        val _result: Order?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpTableId: String?
          if (_stmt.isNull(_columnIndexOfTableId)) {
            _tmpTableId = null
          } else {
            _tmpTableId = _stmt.getText(_columnIndexOfTableId)
          }
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpCustomerAddress: String
          _tmpCustomerAddress = _stmt.getText(_columnIndexOfCustomerAddress)
          val _tmpCustomerPhone: String
          _tmpCustomerPhone = _stmt.getText(_columnIndexOfCustomerPhone)
          val _tmpPickupTime: String
          _tmpPickupTime = _stmt.getText(_columnIndexOfPickupTime)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpOpenedAt: Long
          _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
          val _tmpCalledCourse: Int
          _tmpCalledCourse = _stmt.getLong(_columnIndexOfCalledCourse).toInt()
          val _tmpCourseCount: Int
          _tmpCourseCount = _stmt.getLong(_columnIndexOfCourseCount).toInt()
          val _tmpCovers: Int
          _tmpCovers = _stmt.getLong(_columnIndexOfCovers).toInt()
          val _tmpCoverCounts: String
          _tmpCoverCounts = _stmt.getText(_columnIndexOfCoverCounts)
          val _tmpReceiptNote: String
          _tmpReceiptNote = _stmt.getText(_columnIndexOfReceiptNote)
          // Positional arguments, in the same order as in order().
          _result = Order(_tmpId,_tmpType,_tmpTableId,_tmpLabel,_tmpCustomerName,_tmpCustomerAddress,_tmpCustomerPhone,_tmpPickupTime,_tmpStatus,_tmpOpenedAt,_tmpCalledCourse,_tmpCourseCount,_tmpCovers,_tmpCoverCounts,_tmpReceiptNote)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one order for the given table, or null. In SQL, tableId = ? is never true for a NULL
   * tableId, so orders with no table are never matched here.
   */
  public override suspend fun orderOfTable(tableId: String): Order? {
    val _sql: String = "SELECT * FROM orders WHERE tableId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The table id fills the only parameter, at index 1.
        _stmt.bindText(_argIndex, tableId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTableId: Int = getColumnIndexOrThrow(_stmt, "tableId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfCustomerAddress: Int = getColumnIndexOrThrow(_stmt, "customerAddress")
        val _columnIndexOfCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "customerPhone")
        val _columnIndexOfPickupTime: Int = getColumnIndexOrThrow(_stmt, "pickupTime")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
        val _columnIndexOfCalledCourse: Int = getColumnIndexOrThrow(_stmt, "calledCourse")
        val _columnIndexOfCourseCount: Int = getColumnIndexOrThrow(_stmt, "courseCount")
        val _columnIndexOfCovers: Int = getColumnIndexOrThrow(_stmt, "covers")
        val _columnIndexOfCoverCounts: Int = getColumnIndexOrThrow(_stmt, "coverCounts")
        val _columnIndexOfReceiptNote: Int = getColumnIndexOrThrow(_stmt, "receiptNote")
        val _result: Order?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpTableId: String?
          if (_stmt.isNull(_columnIndexOfTableId)) {
            _tmpTableId = null
          } else {
            _tmpTableId = _stmt.getText(_columnIndexOfTableId)
          }
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpCustomerAddress: String
          _tmpCustomerAddress = _stmt.getText(_columnIndexOfCustomerAddress)
          val _tmpCustomerPhone: String
          _tmpCustomerPhone = _stmt.getText(_columnIndexOfCustomerPhone)
          val _tmpPickupTime: String
          _tmpPickupTime = _stmt.getText(_columnIndexOfPickupTime)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpOpenedAt: Long
          _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
          val _tmpCalledCourse: Int
          _tmpCalledCourse = _stmt.getLong(_columnIndexOfCalledCourse).toInt()
          val _tmpCourseCount: Int
          _tmpCourseCount = _stmt.getLong(_columnIndexOfCourseCount).toInt()
          val _tmpCovers: Int
          _tmpCovers = _stmt.getLong(_columnIndexOfCovers).toInt()
          val _tmpCoverCounts: String
          _tmpCoverCounts = _stmt.getText(_columnIndexOfCoverCounts)
          val _tmpReceiptNote: String
          _tmpReceiptNote = _stmt.getText(_columnIndexOfReceiptNote)
          // Same positional mapping as the other two order queries.
          _result = Order(_tmpId,_tmpType,_tmpTableId,_tmpLabel,_tmpCustomerName,_tmpCustomerAddress,_tmpCustomerPhone,_tmpPickupTime,_tmpStatus,_tmpOpenedAt,_tmpCalledCourse,_tmpCourseCount,_tmpCovers,_tmpCoverCounts,_tmpReceiptNote)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every line of every order, oldest createdAt first. Lines with the same createdAt are
   * ordered by rowid: two lines at createdAt 1000 with rowids 7 and 5 come out as 5, then 7, so
   * ties come back in the same order on each emission.
   */
  public override fun allLines(): Flow<List<OrderLine>> {
    val _sql: String = "SELECT * FROM order_lines ORDER BY createdAt, rowid"
    // Watches only order_lines, so a change to orders alone does not re-run this query.
    return createFlow(__db, false, arrayOf("order_lines")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
        // The list starts empty, so a table with no rows emits an empty list, never null.
        val _result: MutableList<OrderLine> = mutableListOf()
        // Unlike the order queries, this loop reads every row that step() returns.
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
          // qty is a Double, so fractional quantities such as 0.5 survive. The amount columns that
          // follow are whole Longs.
          _tmpQty = _stmt.getDouble(_columnIndexOfQty)
          val _tmpUnitCents: Long
          _tmpUnitCents = _stmt.getLong(_columnIndexOfUnitCents)
          val _tmpDiscountCents: Long
          _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
          val _tmpVatRate: Double
          // vatRate is passed on exactly as stored; this code applies no scaling.
          _tmpVatRate = _stmt.getDouble(_columnIndexOfVatRate)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpIsReturn: Boolean
          val _tmp: Int
          // isReturn is stored as an integer. Any non-zero value maps to true: 1 gives true and 0
          // gives false.
          _tmp = _stmt.getLong(_columnIndexOfIsReturn).toInt()
          _tmpIsReturn = _tmp != 0
          val _tmpSentToKitchen: Boolean
          val _tmp_1: Int
          // sentToKitchen uses the same integer-to-Boolean rule as isReturn.
          _tmp_1 = _stmt.getLong(_columnIndexOfSentToKitchen).toInt()
          _tmpSentToKitchen = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpCourse: Int
          // course is narrowed from Long to Int in the same way as the order counts.
          _tmpCourse = _stmt.getLong(_columnIndexOfCourse).toInt()
          // Arguments are positional and must follow the OrderLine constructor order. qty and
          // vatRate are both Doubles and several fields are Strings, so a swap in the constructor
          // would compile silently.
          _item = OrderLine(_tmpId,_tmpOrderId,_tmpProductId,_tmpCategoryId,_tmpFiscalDeptId,_tmpDescription,_tmpQty,_tmpUnitCents,_tmpDiscountCents,_tmpVatRate,_tmpNote,_tmpIsReturn,_tmpSentToKitchen,_tmpCreatedAt,_tmpCourse)
          _result.add(_item)
        }
        // The whole list is built before it is returned, so a collector receives one complete
        // snapshot per run.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the lines of one order in the same createdAt, rowid order as allLines. Because the flow
   * watches the whole table, a change to another order's lines also re-runs it and can emit an
   * unchanged list.
   */
  public override fun lines(orderId: String): Flow<List<OrderLine>> {
    val _sql: String = "SELECT * FROM order_lines WHERE orderId = ? ORDER BY createdAt, rowid"
    return createFlow(__db, false, arrayOf("order_lines")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // orderId fills the only parameter. If no lines match, the result is an empty list.
        _stmt.bindText(_argIndex, orderId)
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
        // Each row becomes one OrderLine, with the same mapping as in allLines.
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
          _tmp = _stmt.getLong(_columnIndexOfIsReturn).toInt()
          _tmpIsReturn = _tmp != 0
          val _tmpSentToKitchen: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSentToKitchen).toInt()
          _tmpSentToKitchen = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpCourse: Int
          _tmpCourse = _stmt.getLong(_columnIndexOfCourse).toInt()
          // Positional mapping shared with allLines; change both together.
          _item = OrderLine(_tmpId,_tmpOrderId,_tmpProductId,_tmpCategoryId,_tmpFiscalDeptId,_tmpDescription,_tmpQty,_tmpUnitCents,_tmpDiscountCents,_tmpVatRate,_tmpNote,_tmpIsReturn,_tmpSentToKitchen,_tmpCreatedAt,_tmpCourse)
          _result.add(_item)
        }
        // Returns the finished list from the lambda; the statement is closed before the flow
        // emits.
        return@createFlow _result
      } finally {
        // The statement is released on every path, as in the other queries.
        _stmt.close()
      }
    }
  }

}
