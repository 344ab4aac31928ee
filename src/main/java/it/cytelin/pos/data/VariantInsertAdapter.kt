/*
 * Turns a Variant into one row of the variants table: createQuery supplies an INSERT with eight
 * placeholders, and bind fills them in column order with no nullable fields.
 */
package it.cytelin.pos.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class VariantInsertAdapter() : EntityInsertAdapter<Variant>() {
  protected override fun createQuery(): String = "INSERT INTO `variants` (`id`,`code`,`name`,`priceCents`,`updatedAt`,`deleted`,`dirty`,`version`) VALUES (?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: Variant) {
    statement.bindText(1, entity.id)
    statement.bindLong(2, entity.code.toLong())
    statement.bindText(3, entity.name)
    statement.bindLong(4, entity.priceCents)
    statement.bindLong(5, entity.updatedAt)
    // The deleted and dirty flags are stored as 1 or 0 because SQLite has no boolean type.
    val _tmp: Int = if (entity.deleted) 1 else 0
    statement.bindLong(6, _tmp.toLong())
    val _tmp_1: Int = if (entity.dirty) 1 else 0
    statement.bindLong(7, _tmp_1.toLong())
    statement.bindLong(8, entity.version)
  }
}
