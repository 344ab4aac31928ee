/*
 * Overwrites every column of the variants row with the entity's id: createQuery gives an UPDATE
 * with eight SET placeholders and one WHERE key, and bind fills them in order.
 */
package it.cytelin.pos.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class VariantUpdateAdapter() : EntityDeleteOrUpdateAdapter<Variant>() {
  protected override fun createQuery(): String = "UPDATE `variants` SET `id` = ?,`code` = ?,`name` = ?,`priceCents` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ?,`version` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: Variant) {
    statement.bindText(1, entity.id)
    statement.bindLong(2, entity.code.toLong())
    statement.bindText(3, entity.name)
    statement.bindLong(4, entity.priceCents)
    statement.bindLong(5, entity.updatedAt)
    val _tmp: Int = if (entity.deleted) 1 else 0
    statement.bindLong(6, _tmp.toLong())
    val _tmp_1: Int = if (entity.dirty) 1 else 0
    statement.bindLong(7, _tmp_1.toLong())
    statement.bindLong(8, entity.version)
    // Index 9 is the WHERE key, and binding the same id as index 1 keeps the key unchanged.
    statement.bindText(9, entity.id)
  }
}
