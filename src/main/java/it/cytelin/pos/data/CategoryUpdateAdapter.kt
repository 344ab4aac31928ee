/*
 * Writes every column of an existing categories row, found by id: createQuery gives an UPDATE with
 * thirteen placeholders, and bind fills the twelve SET values in column order and then the key for
 * the WHERE clause.
 */
package it.cytelin.pos.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class CategoryUpdateAdapter() : EntityDeleteOrUpdateAdapter<Category>() {
  protected override fun createQuery(): String = "UPDATE `categories` SET `id` = ?,`code` = ?,`name` = ?,`fiscalDeptId` = ?,`color` = ?,`position` = ?,`centerId` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ?,`version` = ?,`shared` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: Category) {
    statement.bindText(1, entity.id)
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
    // The WHERE key comes last and is the same id bound at index 1, so the SET leaves id as it was
    // and only rows whose id equals it are changed.
    statement.bindText(13, entity.id)
  }
}
