/*
 * Writes every column of an existing stock_levels row, found by productId: createQuery gives an
 * UPDATE with six placeholders, and bind fills the five SET values in column order and then the
 * key.
 */
package it.cytelin.pos.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

public class StockLevelUpdateAdapter() : EntityDeleteOrUpdateAdapter<StockLevel>() {
  protected override fun createQuery(): String = "UPDATE `stock_levels` SET `productId` = ?,`quantity` = ?,`minLevel` = ?,`stockSince` = ?,`version` = ? WHERE `productId` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: StockLevel) {
    statement.bindText(1, entity.productId)
    statement.bindDouble(2, entity.quantity)
    val _tmpMinLevel: Double? = entity.minLevel
    if (_tmpMinLevel == null) {
      statement.bindNull(3)
    } else {
      statement.bindDouble(3, _tmpMinLevel)
    }
    statement.bindLong(4, entity.stockSince)
    statement.bindLong(5, entity.version)
    statement.bindText(6, entity.productId)
  }
}
