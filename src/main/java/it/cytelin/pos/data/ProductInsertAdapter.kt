/*
 * Turns a Product into one row of the products table: createQuery supplies an INSERT naming twenty
 * columns, and bind fills the twenty placeholders from the entity in that same order. Three fields
 * may be null and are written as SQL NULL, and the four flags are written as integers.
 */
package it.cytelin.pos.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class ProductInsertAdapter() : EntityInsertAdapter<Product>() {
  protected override fun createQuery(): String = "INSERT INTO `products` (`id`,`code`,`name`,`categoryId`,`fiscalDeptId`,`costCents`,`price1Cents`,`price2Cents`,`price3Cents`,`barcode`,`color`,`position`,`favorite`,`centerId`,`updatedAt`,`deleted`,`dirty`,`version`,`shared`,`localPrice`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: Product) {
    statement.bindText(1, entity.id)
    statement.bindLong(2, entity.code.toLong())
    statement.bindText(3, entity.name)
    statement.bindText(4, entity.categoryId)
    val _tmpFiscalDeptId: String? = entity.fiscalDeptId
    if (_tmpFiscalDeptId == null) {
      // A null fiscalDeptId is stored as NULL rather than as text, so code that reads this column
      // must accept a missing value.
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
    // SQLite has no boolean type, so favorite is stored as 1 for true and 0 for false; deleted,
    // dirty, shared and localPrice follow the same rule.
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
  }
}
