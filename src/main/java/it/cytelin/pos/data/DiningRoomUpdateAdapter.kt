/*
 * Writes every column of an existing rooms row, found by id: createQuery gives an UPDATE with ten
 * placeholders, and bind fills the nine SET values in column order and then the key.
 */
package it.cytelin.pos.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class DiningRoomUpdateAdapter() : EntityDeleteOrUpdateAdapter<DiningRoom>() {
  protected override fun createQuery(): String = "UPDATE `rooms` SET `id` = ?,`name` = ?,`position` = ?,`tableCount` = ?,`firstNumber` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ?,`version` = ? WHERE `id` = ?"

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
    statement.bindText(10, entity.id)
  }
}
