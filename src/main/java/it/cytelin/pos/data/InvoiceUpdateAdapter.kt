/*
 * Writes every column of an existing invoices row, found by id: createQuery gives an UPDATE with
 * thirty-three placeholders, and bind fills the thirty-two SET values in column order and then the
 * key.
 */
package it.cytelin.pos.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

/**
 * Room prepares createQuery's statement and calls bind once for each Invoice passed to it. The
 * adapter keeps no state, so one instance can serve any number of updates.
 */
public class InvoiceUpdateAdapter() : EntityDeleteOrUpdateAdapter<Invoice>() {
  /**
   * SET also rewrites id, with the same value that placeholder 33 uses to find the row. If no row
   * has that id, nothing is changed and nothing is inserted. The column order here has to match
   * the bind indexes below and the invoices CREATE TABLE.
   */
  protected override fun createQuery(): String = "UPDATE `invoices` SET `id` = ?,`type` = ?,`year` = ?,`series` = ?,`seq` = ?,`number` = ?,`date` = ?,`customerId` = ?,`customerName` = ?,`customerVat` = ?,`customerFiscalCode` = ?,`customerAddress` = ?,`customerSdi` = ?,`customerPec` = ?,`customerPhone` = ?,`customerEmail` = ?,`netCents` = ?,`vatCents` = ?,`totalCents` = ?,`causale` = ?,`receiptId` = ?,`relatedId` = ?,`relatedNumber` = ?,`relatedDate` = ?,`sendSeq` = ?,`fileName` = ?,`xml` = ?,`sentAt` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ?,`note` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: Invoice) {
    // Placeholder 1 is the SET value for id. The same id is bound again at 33 for the WHERE
    // clause.
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.type)
    // year and seq are Ints, widened to Long because SQLite binds every integer as 64-bit.
    statement.bindLong(3, entity.year.toLong())
    statement.bindText(4, entity.series)
    statement.bindLong(5, entity.seq.toLong())
    statement.bindText(6, entity.number)
    statement.bindLong(7, entity.date)
    // customerId is the first nullable column. A null is bound as SQL NULL rather than an empty
    // string, and receiptId, relatedId, relatedDate and sentAt follow the same pattern.
    val _tmpCustomerId: String? = entity.customerId
    if (_tmpCustomerId == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpCustomerId)
    }
    statement.bindText(9, entity.customerName)
    statement.bindText(10, entity.customerVat)
    statement.bindText(11, entity.customerFiscalCode)
    statement.bindText(12, entity.customerAddress)
    statement.bindText(13, entity.customerSdi)
    statement.bindText(14, entity.customerPec)
    statement.bindText(15, entity.customerPhone)
    statement.bindText(16, entity.customerEmail)
    // Net, VAT and total are whole cents, so they stay exact integers with no floating-point
    // rounding.
    statement.bindLong(17, entity.netCents)
    statement.bindLong(18, entity.vatCents)
    statement.bindLong(19, entity.totalCents)
    statement.bindText(20, entity.causale)
    val _tmpReceiptId: String? = entity.receiptId
    if (_tmpReceiptId == null) {
      statement.bindNull(21)
    } else {
      statement.bindText(21, _tmpReceiptId)
    }
    val _tmpRelatedId: String? = entity.relatedId
    if (_tmpRelatedId == null) {
      statement.bindNull(22)
    } else {
      statement.bindText(22, _tmpRelatedId)
    }
    statement.bindText(23, entity.relatedNumber)
    val _tmpRelatedDate: Long? = entity.relatedDate
    if (_tmpRelatedDate == null) {
      statement.bindNull(24)
    } else {
      statement.bindLong(24, _tmpRelatedDate)
    }
    statement.bindLong(25, entity.sendSeq.toLong())
    statement.bindText(26, entity.fileName)
    statement.bindText(27, entity.xml)
    val _tmpSentAt: Long? = entity.sentAt
    if (_tmpSentAt == null) {
      statement.bindNull(28)
    } else {
      statement.bindLong(28, _tmpSentAt)
    }
    statement.bindLong(29, entity.updatedAt)
    // deleted and dirty are stored as INTEGER 1 for true and 0 for false.
    val _tmp: Int = if (entity.deleted) 1 else 0
    statement.bindLong(30, _tmp.toLong())
    val _tmp_1: Int = if (entity.dirty) 1 else 0
    statement.bindLong(31, _tmp_1.toLong())
    statement.bindText(32, entity.note)
    // The WHERE key. Binding entity.id here and at 1 means the update can never move a row to
    // another id.
    statement.bindText(33, entity.id)
  }
}
