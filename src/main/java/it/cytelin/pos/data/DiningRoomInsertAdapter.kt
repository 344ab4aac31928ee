/*
 * Turns a DiningRoom into one row of the rooms table: createQuery supplies an INSERT with nine
 * placeholders, and bind fills them from the entity's fields in column order. The flags are written
 * as 0/1.
 */
package it.cytelin.pos.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class DiningRoomInsertAdapter() : EntityInsertAdapter<DiningRoom>() {
  protected override fun createQuery(): String = "INSERT INTO `rooms` (`id`,`name`,`position`,`tableCount`,`firstNumber`,`updatedAt`,`deleted`,`dirty`,`version`) VALUES (?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: DiningRoom) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindLong(3, entity.position.toLong())
    statement.bindLong(4, entity.tableCount.toLong())
    statement.bindLong(5, entity.firstNumber.toLong())
    statement.bindLong(6, entity.updatedAt)
    val _tmp: Int = if (entity.deleted) 1 else 0
    statement.bindLong(7, _tmp.toLong())
    val _tmp_1: Int = if (entity.dirty) 1 else 0
    statement.bindLong(8, _tmp_1.toLong())
    statement.bindLong(9, entity.version)
  }
}
