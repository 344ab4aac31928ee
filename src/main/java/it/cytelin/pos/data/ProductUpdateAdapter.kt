/*
 * Overwrites all twenty columns of the products row whose id matches the entity: createQuery gives
 * an UPDATE with twenty SET placeholders plus one for the WHERE key, and bind fills them in column
 * order. Nullable fields are bound as SQL NULL and flags as 0 or 1.
 */
package it.cytelin.pos.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class ProductUpdateAdapter() : EntityDeleteOrUpdateAdapter<Product>() {
  protected override fun createQuery(): String = "UPDATE `products` SET `id` = ?,`code` = ?,`name` = ?,`categoryId` = ?,`fiscalDeptId` = ?,`costCents` = ?,`price1Cents` = ?,`price2Cents` = ?,`price3Cents` = ?,`barcode` = ?,`color` = ?,`position` = ?,`favorite` = ?,`centerId` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ?,`version` = ?,`shared` = ?,`localPrice` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: Product) {
    statement.bindText(1, entity.id)
    statement.bindLong(2, entity.code.toLong())
    statement.bindText(3, entity.name)
    // The indexes must keep matching the SET list, so adding a column means renumbering every bind
    // after it and moving the WHERE key to the new last index.
    statement.bindText(4, entity.categoryId)
    val _tmpFiscalDeptId: String? = entity.fiscalDeptId
    if (_tmpFiscalDeptId == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpFiscalDeptId)
    }
    statement.bindLong(6, entity.costCents)
    statement.bindLong(7, entity.price1Cents)
    statement.bindLong(8, entity.price2Cents)
    statement.bindLong(9, entity.price3Cents)
    statement.bindText(10, entity.barcode)
    val _tmpColor: Long? = entity.color
    if (_tmpColor == null) {
      statement.bindNull(11)
    } else {
      statement.bindLong(11, _tmpColor)
    }
    statement.bindLong(12, entity.position.toLong())
    val _tmp: Int = if (entity.favorite) 1 else 0
    statement.bindLong(13, _tmp.toLong())
    val _tmpCenterId: String? = entity.centerId
    if (_tmpCenterId == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpCenterId)
    }
    statement.bindLong(15, entity.updatedAt)
    val _tmp_1: Int = if (entity.deleted) 1 else 0
    statement.bindLong(16, _tmp_1.toLong())
    val _tmp_2: Int = if (entity.dirty) 1 else 0
    statement.bindLong(17, _tmp_2.toLong())
    statement.bindLong(18, entity.version)
    val _tmp_3: Int = if (entity.shared) 1 else 0
    statement.bindLong(19, _tmp_3.toLong())
    val _tmp_4: Int = if (entity.localPrice) 1 else 0
    statement.bindLong(20, _tmp_4.toLong())
    // Index 21 is the WHERE key; with twenty SET columns it must stay one past the last SET index,
    // or the id will not reach the WHERE clause.
    statement.bindText(21, entity.id)
  }
}
