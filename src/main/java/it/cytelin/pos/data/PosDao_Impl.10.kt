/*
 * Runs write-only SQL against the point-of-sale database: each suspend method issues one DELETE or
 * UPDATE on orders, receipts, invoices, payments, stock levels or outgoing stock moves. Every
 * method passes a block to performSuspending on the shared RoomDatabase as a writable call inside
 * a transaction. The block prepares the statement, binds arguments by position, steps it once and
 * closes it through use. Receipt and invoice edits stamp updatedAt and set dirty; the matching
 * sent methods clear dirty only when that stamp is unchanged, so callers must pass back the exact
 * updatedAt they sent. Each call is its own transaction, so a sequence of calls is not atomic.
 */
package it.cytelin.pos.data

import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class PosDao_Impl(
  __db: RoomDatabase,
) : PosDao {
  /**
   * The only state the methods share; every statement runs on a connection obtained from this
   * database.
   */
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

    override suspend fun deleteQuotasOf(orderId: String) {
    // The flags ask for a writable connection and a transaction, so a failing statement leaves no
    // partial delete.
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM order_quotas WHERE orderId = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        // A single step runs a DML statement to completion; no rows are read back, and an unknown
        // orderId simply deletes nothing.
        _stmt.step()
      }
    }
  }

  override suspend fun relinkReceipts(from: String, to: String?) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE receipts SET orderId = ? WHERE orderId = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        // A null target binds SQL NULL, which detaches the receipts from any order instead of
        // moving them.
        if (to == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, to)
        }
        _argIndex = 2
        // The source is always bound as text, and "orderId = ?" is never true for NULL, so
        // receipts that are already unlinked are never relinked by this call.
        _stmt.bindText(_argIndex, from)
        _stmt.step()
      }
    }
  }

  override suspend fun setCalledCourse(orderId: String, course: Int) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE orders SET calledCourse = ? WHERE id = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        // The Int course is widened to Long because integer binding only takes Long.
        _stmt.bindLong(_argIndex, course.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, orderId)
        _stmt.step()
      }
    }
  }

  override suspend fun setCourseCount(orderId: String, count: Int) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE orders SET courseCount = ? WHERE id = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, count.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, orderId)
        _stmt.step()
      }
    }
  }

    override suspend fun deleteReceiptLines(receiptId: String) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM receipt_lines WHERE receiptId = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, receiptId)
        _stmt.step()
      }
    }
  }

  override suspend fun deletePayments(receiptId: String) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM payments WHERE receiptId = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, receiptId)
        _stmt.step()
      }
    }
  }

  override suspend fun deleteInvoiceLines(invoiceId: String) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM invoice_lines WHERE invoiceId = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, invoiceId)
        _stmt.step()
      }
    }
  }

  /**
   * Every payment row of the receipt with the given method gets the same ref, since the WHERE has
   * no narrower key.
   */
  override suspend fun setPaymentRef(
    receiptId: String,
    method: String,
    ref: String,
  ) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE payments SET ref = ? WHERE receiptId = ? AND method = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ref)
        _argIndex = 2
        _stmt.bindText(_argIndex, receiptId)
        _argIndex = 3
        _stmt.bindText(_argIndex, method)
        _stmt.step()
      }
    }
  }

  override suspend fun setReceiptNote(
    receiptId: String,
    note: String,
    ts: Long,
  ) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE receipts SET note = ?, updatedAt = ?, dirty = 1 WHERE id = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, note)
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 3
        _stmt.bindText(_argIndex, receiptId)
        _stmt.step()
      }
    }
  }

  override suspend fun setInvoiceNote(
    invoiceId: String,
    note: String,
    ts: Long,
  ) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE invoices SET note = ?, updatedAt = ?, dirty = 1 WHERE id = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, note)
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 3
        _stmt.bindText(_argIndex, invoiceId)
        _stmt.step()
      }
    }
  }

  /**
   * The one ts is bound twice, so voidedAt and updatedAt always end up equal after voiding.
   */
  override suspend fun voidReceipt(receiptId: String, ts: Long) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE receipts SET voided = 1, voidedAt = ?, updatedAt = ?, dirty = 1 WHERE id = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 3
        _stmt.bindText(_argIndex, receiptId)
        _stmt.step()
      }
    }
  }

    /**
     * No WHERE clause: every payment row is removed. The clear methods do not order themselves, so
     * the caller decides the sequence across payments, lines and receipts.
     */
    override suspend fun clearPayments() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM payments"
      _connection.prepare(_sql).use { _stmt ->
        _stmt.step()
      }
    }
  }

  override suspend fun clearReceiptLines() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM receipt_lines"
      _connection.prepare(_sql).use { _stmt ->
        _stmt.step()
      }
    }
  }

  override suspend fun clearReceipts() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM receipts"
      _connection.prepare(_sql).use { _stmt ->
        _stmt.step()
      }
    }
  }

  /**
   * Compare-and-clear: dirty drops to 0 only if updatedAt still equals the sent value. Example:
   * sent with updatedAt 100, then a note edit at 150 sets updatedAt to 150, so receiptSent(id,
   * 100) matches no row and the receipt stays dirty.
   */
  override suspend fun receiptSent(id: String, updatedAt: Long) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE receipts SET dirty = 0 WHERE id = ? AND updatedAt = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _stmt.step()
      }
    }
  }

  /**
   * Same compare-and-clear as receiptSent, applied to invoices.
   */
  override suspend fun invoiceSent(id: String, updatedAt: Long) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE invoices SET dirty = 0 WHERE id = ? AND updatedAt = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _stmt.step()
      }
    }
  }

  /**
   * Sets sentAt and updatedAt to ts and marks the rows dirty, so invoiceSent(id, ts) with the same
   * ts can clear them afterwards.
   */
  override suspend fun markInvoicesSent(ids: List<String>, ts: Long) {
    return performSuspending(__db, false, true) { _connection ->
      val _stringBuilder: StringBuilder = StringBuilder()
      _stringBuilder.append("UPDATE invoices SET sentAt = ?, updatedAt = ?, dirty = 1 WHERE id IN (")
      val _inputSize: Int = ids.size
      // Appends one placeholder per id, so the placeholder count always equals ids.size and the
      // bind loop below fills them all.
      appendPlaceholders(_stringBuilder, _inputSize)
      _stringBuilder.append(")")
      val _sql: String = _stringBuilder.toString()
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        // Ids start at index 3 because the two ts values take indexes 1 and 2. For example, with
        // ids [a, b], a is bound at 3 and b at 4.
        _argIndex = 3
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      }
    }
  }

  /**
   * Rows are matched on productId, so the ids here are product ids, one placeholder each, bound
   * from index 1.
   */
  override suspend fun deleteStockLevels(ids: List<String>) {
    return performSuspending(__db, false, true) { _connection ->
      val _stringBuilder: StringBuilder = StringBuilder()
      _stringBuilder.append("DELETE FROM stock_levels WHERE productId IN (")
      val _inputSize: Int = ids.size
      appendPlaceholders(_stringBuilder, _inputSize)
      _stringBuilder.append(")")
      val _sql: String = _stringBuilder.toString()
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      }
    }
  }

  override suspend fun clearStockLevels() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM stock_levels"
      _connection.prepare(_sql).use { _stmt ->
        _stmt.step()
      }
    }
  }

  /**
   * Sets sentAt on every listed move; at takes index 1 and the externalIds follow from index 2.
   * The error column is left as it is.
   */
  override suspend fun stockMovesSent(ids: List<String>, at: Long) {
    return performSuspending(__db, false, true) { _connection ->
      val _stringBuilder: StringBuilder = StringBuilder()
      _stringBuilder.append("UPDATE stock_moves_out SET sentAt = ? WHERE externalId IN (")
      val _inputSize: Int = ids.size
      appendPlaceholders(_stringBuilder, _inputSize)
      _stringBuilder.append(")")
      val _sql: String = _stringBuilder.toString()
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      }
    }
  }

  /**
   * Records the error text but leaves sentAt unchanged, so a rejected move is kept by
   * deleteSentStockMoves and can still be removed with deleteStockMove.
   */
  override suspend fun stockMoveRejected(id: String, error: String) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE stock_moves_out SET error = ? WHERE externalId = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, error)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      }
    }
  }

  /**
   * Removes only sent moves whose sentAt is at or before the bound. With before = 1000, a move
   * sent at 1000 is deleted, one sent at 1001 is kept, and unsent moves are never touched.
   */
  override suspend fun deleteSentStockMoves(before: Long) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM stock_moves_out WHERE sentAt IS NOT NULL AND sentAt <= ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, before)
        _stmt.step()
      }
    }
  }

  /**
   * The sentAt IS NULL guard limits this to unsent moves; for an already sent move the call
   * deletes nothing.
   */
  override suspend fun deleteStockMove(id: String) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM stock_moves_out WHERE externalId = ? AND sentAt IS NULL"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      }
    }
  }

  companion object {
    /**
     * Returns an empty list: every column here is bound directly as text, Long or NULL, so no type
     * converter is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
