/*
 * Writes every column of an existing tables row, found by id: createQuery gives an UPDATE with nine
 * placeholders, and bind fills the eight SET values in column order and then the key.
 */
package it.cytelin.pos.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class DiningTableUpdateAdapter() : EntityDeleteOrUpdateAdapter<DiningTable>() {
  protected override fun createQuery(): String = "UPDATE `tables` SET `id` = ?,`number` = ?,`name` = ?,`roomId` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ?,`version` = ? WHERE `id` = ?"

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
    statement.bindText(9, entity.id)
  }
}
