/*
 * Writes every column of an existing receipts row, found by id: createQuery gives an UPDATE with
 * twenty placeholders, and bind fills the nineteen SET values in column order and then the key.
 */
package it.cytelin.pos.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

/**
 * Placeholders 1 to 19 are bound exactly as in ReceiptInsertAdapter, and placeholder 20 adds the
 * key. A change to the receipts columns must be made in both adapters and in the receipts CREATE
 * TABLE.
 */
public class ReceiptUpdateAdapter() : EntityDeleteOrUpdateAdapter<Receipt>() {
  /**
   * If no row has that id, nothing is changed and nothing is inserted. id is also in the SET list,
   * rewritten with its own value.
   */
  protected override fun createQuery(): String = "UPDATE `receipts` SET `id` = ?,`number` = ?,`dateTime` = ?,`totalCents` = ?,`discountCents` = ?,`changeCents` = ?,`orderType` = ?,`label` = ?,`orderId` = ?,`docType` = ?,`voided` = ?,`voidedAt` = ?,`fiscalNumber` = ?,`zNumber` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ?,`covers` = ?,`note` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: Receipt) {
    statement.bindText(1, entity.id)
    statement.bindLong(2, entity.number.toLong())
    statement.bindLong(3, entity.dateTime)
    statement.bindLong(4, entity.totalCents)
    statement.bindLong(5, entity.discountCents)
    statement.bindLong(6, entity.changeCents)
    statement.bindText(7, entity.orderType)
    statement.bindText(8, entity.label)
    val _tmpOrderId: String? = entity.orderId
    if (_tmpOrderId == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpOrderId)
    }
    statement.bindText(10, entity.docType)
    // voided, deleted and dirty are stored as INTEGER 1 for true and 0 for false.
    val _tmp: Int = if (entity.voided) 1 else 0
    statement.bindLong(11, _tmp.toLong())
    // A null voidedAt is bound as SQL NULL, not 0.
    val _tmpVoidedAt: Long? = entity.voidedAt
    if (_tmpVoidedAt == null) {
      statement.bindNull(12)
    } else {
      statement.bindLong(12, _tmpVoidedAt)
    }
    statement.bindText(13, entity.fiscalNumber)
    statement.bindText(14, entity.zNumber)
    statement.bindLong(15, entity.updatedAt)
    val _tmp_1: Int = if (entity.deleted) 1 else 0
    statement.bindLong(16, _tmp_1.toLong())
    val _tmp_2: Int = if (entity.dirty) 1 else 0
    statement.bindLong(17, _tmp_2.toLong())
    statement.bindLong(18, entity.covers.toLong())
    statement.bindText(19, entity.note)
    // The WHERE key, the same id bound at 1, so the update never moves a row to another id.
    statement.bindText(20, entity.id)
  }
}
