/*
 * Turns a Category into one row of the categories table: createQuery supplies an INSERT with
 * twelve placeholders, and bind fills them from the entity's fields in the same order as the
 * column list. A null centerId is written as SQL NULL, and the flags are written as integers.
 */
package it.cytelin.pos.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class CategoryInsertAdapter() : EntityInsertAdapter<Category>() {
  protected override fun createQuery(): String = "INSERT INTO `categories` (`id`,`code`,`name`,`fiscalDeptId`,`color`,`position`,`centerId`,`updatedAt`,`deleted`,`dirty`,`version`,`shared`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: Category) {
    statement.bindText(1, entity.id)
    // Placeholder indexes start at 1 and follow the column list, so code goes into the second
    // column.
    statement.bindLong(2, entity.code.toLong())
    statement.bindText(3, entity.name)
    statement.bindText(4, entity.fiscalDeptId)
    statement.bindLong(5, entity.color.toLong())
    statement.bindLong(6, entity.position.toLong())
    val _tmpCenterId: String? = entity.centerId
    if (_tmpCenterId == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpCenterId)
    }
    statement.bindLong(8, entity.updatedAt)
    val _tmp: Int = if (entity.deleted) 1 else 0
    statement.bindLong(9, _tmp.toLong())
    val _tmp_1: Int = if (entity.dirty) 1 else 0
    statement.bindLong(10, _tmp_1.toLong())
    statement.bindLong(11, entity.version)
    val _tmp_2: Int = if (entity.shared) 1 else 0
    statement.bindLong(12, _tmp_2.toLong())
  }
}
