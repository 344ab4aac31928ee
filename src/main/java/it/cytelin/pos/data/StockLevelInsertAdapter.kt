/*
 * Turns a StockLevel into one row of the stock_levels table: createQuery supplies an INSERT with
 * five placeholders, and bind fills them from the entity's fields in column order. A null minLevel
 * is written as SQL NULL.
 */
package it.cytelin.pos.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class StockLevelInsertAdapter() : EntityInsertAdapter<StockLevel>() {
  protected override fun createQuery(): String = "INSERT INTO `stock_levels` (`productId`,`quantity`,`minLevel`,`stockSince`,`version`) VALUES (?,?,?,?,?)"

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
  }
}
