/*
 * Turns a Setting into one row of the settings table: createQuery supplies an INSERT with five
 * placeholders, and bind fills them from the entity's fields in column order. The flag is written
 * as 0/1.
 */
package it.cytelin.pos.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class SettingInsertAdapter() : EntityInsertAdapter<Setting>() {
  protected override fun createQuery(): String = "INSERT INTO `settings` (`key`,`value`,`updatedAt`,`dirty`,`version`) VALUES (?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: Setting) {
    statement.bindText(1, entity.key)
    statement.bindText(2, entity.value)
    statement.bindLong(3, entity.updatedAt)
    val _tmp: Int = if (entity.dirty) 1 else 0
    statement.bindLong(4, _tmp.toLong())
    statement.bindLong(5, entity.version)
  }
}
