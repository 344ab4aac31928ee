/*
 * Writes every column of an existing customers row, found by id: createQuery gives an UPDATE with
 * twenty-three placeholders, and bind fills the twenty-two SET values in column order and then the
 * key.
 */
package it.cytelin.pos.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class CustomerUpdateAdapter() : EntityDeleteOrUpdateAdapter<Customer>() {
  protected override fun createQuery(): String = "UPDATE `customers` SET `id` = ?,`name` = ?,`firstName` = ?,`lastName` = ?,`vatCountry` = ?,`vatNumber` = ?,`fiscalCode` = ?,`street` = ?,`civic` = ?,`cap` = ?,`town` = ?,`province` = ?,`country` = ?,`sdiCode` = ?,`pec` = ?,`phone` = ?,`email` = ?,`notes` = ?,`updatedAt` = ?,`deleted` = ?,`dirty` = ?,`version` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: Customer) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.firstName)
    statement.bindText(4, entity.lastName)
    statement.bindText(5, entity.vatCountry)
    statement.bindText(6, entity.vatNumber)
    statement.bindText(7, entity.fiscalCode)
    statement.bindText(8, entity.street)
    statement.bindText(9, entity.civic)
    statement.bindText(10, entity.cap)
    statement.bindText(11, entity.town)
    statement.bindText(12, entity.province)
    statement.bindText(13, entity.country)
    statement.bindText(14, entity.sdiCode)
    statement.bindText(15, entity.pec)
    statement.bindText(16, entity.phone)
    statement.bindText(17, entity.email)
    statement.bindText(18, entity.notes)
    statement.bindLong(19, entity.updatedAt)
    val _tmp: Int = if (entity.deleted) 1 else 0
    statement.bindLong(20, _tmp.toLong())
    val _tmp_1: Int = if (entity.dirty) 1 else 0
    statement.bindLong(21, _tmp_1.toLong())
    statement.bindLong(22, entity.version)
    statement.bindText(23, entity.id)
  }
}
