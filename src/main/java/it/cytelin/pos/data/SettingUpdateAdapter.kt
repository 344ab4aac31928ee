/*
 * Writes every column of an existing settings row, found by key: createQuery gives an UPDATE with
 * six placeholders, and bind fills the five SET values in column order and then the key.
 */
package it.cytelin.pos.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class SettingUpdateAdapter() : EntityDeleteOrUpdateAdapter<Setting>() {
  protected override fun createQuery(): String = "UPDATE `settings` SET `key` = ?,`value` = ?,`updatedAt` = ?,`dirty` = ?,`version` = ? WHERE `key` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: Setting) {
    statement.bindText(1, entity.key)
    statement.bindText(2, entity.value)
    statement.bindLong(3, entity.updatedAt)
    val _tmp: Int = if (entity.dirty) 1 else 0
    statement.bindLong(4, _tmp.toLong())
    statement.bindLong(5, entity.version)
    statement.bindText(6, entity.key)
  }
}
