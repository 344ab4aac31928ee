/*
 * Turns a DiningTable into one row of the tables table: createQuery supplies an INSERT with eight
 * placeholders, and bind fills them from the entity's fields in column order. A null roomId is
 * written as SQL NULL, and the flags as 0/1.
 */
package it.cytelin.pos.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class DiningTableInsertAdapter() : EntityInsertAdapter<DiningTable>() {
  protected override fun createQuery(): String = "INSERT INTO `tables` (`id`,`number`,`name`,`roomId`,`updatedAt`,`deleted`,`dirty`,`version`) VALUES (?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: DiningTable) {
    statement.bindText(1, entity.id)
    statement.bindLong(2, entity.number.toLong())
    statement.bindText(3, entity.name)
    val _tmpRoomId: String? = entity.roomId
    if (_tmpRoomId == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpRoomId)
    }
    statement.bindLong(5, entity.updatedAt)
    val _tmp: Int = if (entity.deleted) 1 else 0
    statement.bindLong(6, _tmp.toLong())
    val _tmp_1: Int = if (entity.dirty) 1 else 0
    statement.bindLong(7, _tmp_1.toLong())
    statement.bindLong(8, entity.version)
  }
}
