/*
 * Maps the POS entities to SQLite through Room. Write methods upsert one entity or a list inside a
 * suspending write transaction. Read methods return Flows that run a SELECT, turn each row into an
 * entity object, and run again whenever Room reports a change to the queried table. Every method
 * shares the one RoomDatabase in __db, and each upsert goes through the adapter field for its
 * entity type, so __db and those adapters must be assigned before any call. The list queries skip
 * rows whose deleted flag is set and turn integer flag columns into Booleans; categoryCount is the
 * only one-shot read.
 */
package it.cytelin.pos.data

import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "KotlinRedundantDiagnosticSuppress", "LocalVariableName", "MayBeConstant", "PackageDirectoryMismatch", "removal", "RedundantVisibilityModifier", "VariableCannotBeImplicitlyMadePublic", "FunctionName", "USELESS_CAST")
public class PosDao_Impl : PosDao {
  /**
   * Every method passes this database to performSuspending or createFlow; because it is lateinit,
   * reading it before it is assigned throws UninitializedPropertyAccessException.
   */
  private lateinit var __db: RoomDatabase

  /**
   * Used only by upsertCategoriesLambda in the companion. Room's upsert adapters insert a row and,
   * when the insert hits a unique-key conflict, update the existing row instead.
   */
  private lateinit var __upsertAdapterOfCategory: EntityUpsertAdapter<Category>

  /**
   * Shared by upsertProduct and upsertProducts, so single and batch writes of products follow the
   * same insert-or-update rule.
   */
  private lateinit var __upsertAdapterOfProduct: EntityUpsertAdapter<Product>

  private lateinit var __upsertAdapterOfVariant: EntityUpsertAdapter<Variant>

  private lateinit var __upsertAdapterOfDiningRoom: EntityUpsertAdapter<DiningRoom>

  private lateinit var __upsertAdapterOfDiningTable: EntityUpsertAdapter<DiningTable>

  private lateinit var __upsertAdapterOfReceipt: EntityUpsertAdapter<Receipt>

  private lateinit var __upsertAdapterOfInvoice: EntityUpsertAdapter<Invoice>

  private lateinit var __upsertAdapterOfCustomer: EntityUpsertAdapter<Customer>

  private lateinit var __upsertAdapterOfSetting: EntityUpsertAdapter<Setting>

  /**
   * Used only by upsertStockLevels, which always writes a whole list.
   */
  private lateinit var __upsertAdapterOfStockLevel: EntityUpsertAdapter<StockLevel>

  /**
   * The flags ask for a read-write connection (false) inside a transaction (true), so the write
   * commits as a unit and readers never see it half applied.
   */
  override suspend fun upsertProduct(p: Product): Unit = performSuspending(__db, false, true) {
      _connection ->
    __upsertAdapterOfProduct.upsert(_connection, p)
  }

  /**
   * The whole list is upserted in one transaction, so if one element throws, the rows written
   * earlier in the same call roll back with it. An empty list writes no rows.
   */
  override suspend fun upsertProducts(p: List<Product>): Unit = performSuspending(__db, false, true) {
      _connection ->
    __upsertAdapterOfProduct.upsert(_connection, p)
  }

  override suspend fun upsertVariant(v: Variant): Unit = performSuspending(__db, false, true) {
      _connection ->
    __upsertAdapterOfVariant.upsert(_connection, v)
  }

  override suspend fun upsertRoom(r: DiningRoom): Unit = performSuspending(__db, false, true) {
      _connection ->
    __upsertAdapterOfDiningRoom.upsert(_connection, r)
  }

  override suspend fun upsertTable(t: DiningTable): Unit = performSuspending(__db, false, true) {
      _connection ->
    __upsertAdapterOfDiningTable.upsert(_connection, t)
  }

  override suspend fun upsertReceipt(r: Receipt): Unit = performSuspending(__db, false, true) {
      _connection ->
    __upsertAdapterOfReceipt.upsert(_connection, r)
  }

  override suspend fun upsertInvoice(i: Invoice): Unit = performSuspending(__db, false, true) {
      _connection ->
    __upsertAdapterOfInvoice.upsert(_connection, i)
  }

  override suspend fun upsertCustomer(c: Customer): Unit = performSuspending(__db, false, true) {
      _connection ->
    __upsertAdapterOfCustomer.upsert(_connection, c)
  }

  override suspend fun upsertSetting(s: Setting): Unit = performSuspending(__db, false, true) {
      _connection ->
    __upsertAdapterOfSetting.upsert(_connection, s)
  }

  /**
   * The stock-level batch follows the same single-transaction rule as upsertProducts.
   */
  override suspend fun upsertStockLevels(l: List<StockLevel>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfStockLevel.upsert(_connection, l)
  }

  /**
   * Returns a Flow rather than a list. Each collection runs the query once, then again every time
   * Room invalidates the vat_rates table, emitting a fresh list each time. An empty table emits an
   * empty list rather than nothing.
   */
  override fun vatRates(): Flow<List<VatRate>> {
    // Sorting example: rates 22, 10 and 10 come out as 22 first, then the two 10 rows ordered by
    // their nature text. Soft-deleted rows never reach the caller.
    val _sql: String = "SELECT * FROM vat_rates WHERE deleted = 0 ORDER BY rate DESC, nature"
    // The false argument means the query runs outside a transaction. The array names the only
    // table whose changes start this query again.
    return createFlow(__db, false, arrayOf("vat_rates")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try/finally closes the prepared statement even when a column lookup or row read
      // throws, so a failed emission still releases it.
      try {
        // Looking up indices by name rather than position keeps the mapping correct for SELECT *,
        // whatever the table's column order. A missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRate: Int = getColumnIndexOrThrow(_stmt, "rate")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfNature: Int = getColumnIndexOrThrow(_stmt, "nature")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _result: MutableList<VatRate> = mutableListOf()
        // step() moves to the next row and returns false after the last one, so the loop ends at
        // once on an empty result.
        while (_stmt.step()) {
          val _item: VatRate
          val _tmpId: String
          // getText is called without a null check because this column maps to a non-null String;
          // only columns mapped to nullable fields get an isNull test first.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRate: Double
          _tmpRate = _stmt.getDouble(_columnIndexOfRate)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpNature: String
          _tmpNature = _stmt.getText(_columnIndexOfNature)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          // Flags are stored as integers: 0 becomes false and any other value true, so a stored 1
          // and a stored 2 both give deleted = true.
          _tmpDeleted = _tmp != 0
          val _tmpDirty: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_1 != 0
          val _tmpVersion: Long
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
          // The arguments are positional, in the order id, rate, description, nature, updatedAt,
          // deleted, dirty, version, and must match VatRate's constructor. Two Strings or two
          // Booleans swapped here would still compile.
          _item = VatRate(_tmpId,_tmpRate,_tmpDescription,_tmpNature,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion)
          _result.add(_item)
        }
        // This list is what the Flow emits for this run. Each run builds a new list, so a list
        // emitted earlier is not changed by later runs.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override fun fiscalDepts(): Flow<List<FiscalDept>> {
    // Departments come back ordered by their integer number, ascending, with deleted ones left
    // out.
    val _sql: String = "SELECT * FROM fiscal_depts WHERE deleted = 0 ORDER BY number"
    return createFlow(__db, false, arrayOf("fiscal_depts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfVatId: Int = getColumnIndexOrThrow(_stmt, "vatId")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _result: MutableList<FiscalDept> = mutableListOf()
        while (_stmt.step()) {
          val _item: FiscalDept
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNumber: Int
          // The column is read as a 64-bit Long and narrowed with toInt(), which keeps only the
          // low 32 bits, so a stored value outside the Int range wraps instead of failing.
          _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpVatId: String
          _tmpVatId = _stmt.getText(_columnIndexOfVatId)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          val _tmpDirty: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_1 != 0
          val _tmpVersion: Long
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
          _item = FiscalDept(_tmpId,_tmpNumber,_tmpName,_tmpVatId,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override fun centers(): Flow<List<Center>> {
    // Centers are ordered alphabetically by name, by SQLite's text comparison.
    val _sql: String = "SELECT * FROM centers WHERE deleted = 0 ORDER BY name"
    return createFlow(__db, false, arrayOf("centers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIp: Int = getColumnIndexOrThrow(_stmt, "ip")
        val _columnIndexOfPort: Int = getColumnIndexOrThrow(_stmt, "port")
        val _columnIndexOfPrinterId: Int = getColumnIndexOrThrow(_stmt, "printerId")
        val _columnIndexOfCopies: Int = getColumnIndexOrThrow(_stmt, "copies")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _result: MutableList<Center> = mutableListOf()
        while (_stmt.step()) {
          val _item: Center
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIp: String
          _tmpIp = _stmt.getText(_columnIndexOfIp)
          val _tmpPort: Int
          _tmpPort = _stmt.getLong(_columnIndexOfPort).toInt()
          // printerId is nullable, so isNull is checked first: a SQL NULL becomes Kotlin null
          // instead of going to getText.
          val _tmpPrinterId: String?
          if (_stmt.isNull(_columnIndexOfPrinterId)) {
            _tmpPrinterId = null
          } else {
            _tmpPrinterId = _stmt.getText(_columnIndexOfPrinterId)
          }
          val _tmpCopies: Int
          _tmpCopies = _stmt.getLong(_columnIndexOfCopies).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          val _tmpDirty: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_1 != 0
          val _tmpVersion: Long
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
          _item =
              Center(_tmpId,_tmpName,_tmpIp,_tmpPort,_tmpPrinterId,_tmpCopies,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override fun printers(): Flow<List<NetPrinter>> {
    // Printers sort by position, then by name among equal positions. For example, C at position 2,
    // B at 1 and A at 1 come out as A, B, C.
    val _sql: String = "SELECT * FROM printers WHERE deleted = 0 ORDER BY position, name"
    return createFlow(__db, false, arrayOf("printers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIp: Int = getColumnIndexOrThrow(_stmt, "ip")
        val _columnIndexOfPort: Int = getColumnIndexOrThrow(_stmt, "port")
        val _columnIndexOfPaperMm: Int = getColumnIndexOrThrow(_stmt, "paperMm")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        // Unlike the other list reads, no version column index is taken here, and the NetPrinter
        // is built from nine values without one.
        val _result: MutableList<NetPrinter> = mutableListOf()
        while (_stmt.step()) {
          val _item: NetPrinter
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIp: String
          _tmpIp = _stmt.getText(_columnIndexOfIp)
          val _tmpPort: Int
          _tmpPort = _stmt.getLong(_columnIndexOfPort).toInt()
          val _tmpPaperMm: Int
          _tmpPaperMm = _stmt.getLong(_columnIndexOfPaperMm).toInt()
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          val _tmpDirty: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_1 != 0
          _item =
              NetPrinter(_tmpId,_tmpName,_tmpIp,_tmpPort,_tmpPaperMm,_tmpPosition,_tmpUpdatedAt,_tmpDeleted,_tmpDirty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override fun categories(): Flow<List<Category>> {
    // Categories sort by position, then by their integer code when positions tie.
    val _sql: String = "SELECT * FROM categories WHERE deleted = 0 ORDER BY position, code"
    return createFlow(__db, false, arrayOf("categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfFiscalDeptId: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptId")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfCenterId: Int = getColumnIndexOrThrow(_stmt, "centerId")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _columnIndexOfShared: Int = getColumnIndexOrThrow(_stmt, "shared")
        val _result: MutableList<Category> = mutableListOf()
        while (_stmt.step()) {
          val _item: Category
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCode: Int
          _tmpCode = _stmt.getLong(_columnIndexOfCode).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpFiscalDeptId: String
          _tmpFiscalDeptId = _stmt.getText(_columnIndexOfFiscalDeptId)
          val _tmpColor: Long
          // color is kept as the full Long with no narrowing, unlike the Int columns read around
          // it.
          _tmpColor = _stmt.getLong(_columnIndexOfColor)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          // centerId may be NULL, and a NULL becomes a null centerId on the Category.
          val _tmpCenterId: String?
          if (_stmt.isNull(_columnIndexOfCenterId)) {
            _tmpCenterId = null
          } else {
            _tmpCenterId = _stmt.getText(_columnIndexOfCenterId)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp != 0
          val _tmpDirty: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_1 != 0
          val _tmpVersion: Long
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
          val _tmpShared: Boolean
          val _tmp_2: Int
          // shared is decoded like deleted and dirty, with any nonzero value meaning true.
          _tmp_2 = _stmt.getLong(_columnIndexOfShared).toInt()
          _tmpShared = _tmp_2 != 0
          _item =
              Category(_tmpId,_tmpCode,_tmpName,_tmpFiscalDeptId,_tmpColor,_tmpPosition,_tmpCenterId,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion,_tmpShared)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The arguments request a read-only connection (true) without a transaction (false), since a
   * single SELECT needs no atomic grouping.
   */
  override suspend fun categoryCount(): Int = performSuspending(__db, true, false) { _connection
      ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT COUNT(*) FROM categories")
    try {
      val _result: Int
      // COUNT(*) returns exactly one row even for an empty table, so this branch normally runs and
      // reads 0 from that row. The else branch only covers a step that yields no row.
      if (_stmt.step()) {
        val _tmp: Int
        // Column 0 is the count itself, narrowed to Int.
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * The companion holds a helper that takes the DAO instance as an explicit parameter instead of
   * using this.
   */
  public companion object {
    /**
     * Upserts a list of categories on a connection the caller already holds. It opens no
     * transaction of its own, so it joins whatever transaction the caller has open.
     */
    private fun upsertCategoriesLambda(
      _this: PosDao_Impl,
      list: List<Category>,
      _connection: SQLiteConnection,
    ) {
      // Reads the private adapter through _this, which works because a companion can reach its
      // class's private members.
      _this.__upsertAdapterOfCategory.upsert(_connection, list)
    }
  }
}
