/*
 * Maps the POS entities to SQLite through Room. Write methods upsert one entity or a list inside a
 * suspending write transaction. Read methods return Flows that run a SELECT, turn each row into an
 * entity object, and run again whenever Room reports a change to the queried table. Every method
 * shares the one RoomDatabase in __db, and each upsert goes through the adapter field for its
 * entity type, so __db and those adapters must be assigned before any call. The list queries skip
 * rows whose deleted flag is set and turn integer flag columns into Booleans; among these first
 * catalogue calls, categoryCount is the only one-shot read.
 */
package it.cytelin.pos.data

import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "KotlinRedundantDiagnosticSuppress", "LocalVariableName", "MayBeConstant", "PackageDirectoryMismatch", "removal", "RedundantVisibilityModifier", "VariableCannotBeImplicitlyMadePublic", "FunctionName", "USELESS_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL", "RemoveRedundantQualifierName", "REMOVE_REDUNDANT_CALLS_OF_CONVERSION_METHOD")
public class PosDao_Impl(
  __db: RoomDatabase,
) : PosDao {
  /**
   * Every method passes this database to performSuspending or createFlow; the init block at the
   * end of the class assigns it from the constructor parameter.
   *
   * The single database handle that every performSuspending and createFlow call below receives;
   * all queries go through it.
   *
   * The database every public method hands to performSuspending, which takes a connection from
   * it for the lookup block.
   *
   * Declared without an initializer. The init block assigns it before any method can be called.
   *
   * The only state the methods share; every statement runs on a connection obtained from this
   * database.
   */
  private val __db: RoomDatabase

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
   * Upserts the whole list in one transaction through upsertCategoriesLambda, so a reorder that
   * rewrites every position commits as a unit.
   */
  override suspend fun upsertCategories(list: List<Category>): Unit =
      performSuspending(__db, false, true) { _connection ->
    upsertCategoriesLambda(this, list, _connection)
  }

  /**
   * Writes every column of the order, bound in Order field order. INSERT OR REPLACE swaps in the
   * new row when the id exists, so the same call opens an order and saves its later changes.
   */
  override suspend fun upsertOrder(o: Order): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "INSERT OR REPLACE INTO orders (id, type, tableId, label, customerName, customerAddress, customerPhone, pickupTime, status, openedAt, calledCourse, courseCount, covers, coverCounts, receiptNote) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, o.id)
      _stmt.bindText(2, o.type)
      val _tmpTableId: String? = o.tableId
      if (_tmpTableId == null) {
        _stmt.bindNull(3)
      } else {
        _stmt.bindText(3, _tmpTableId)
      }
      _stmt.bindText(4, o.label)
      _stmt.bindText(5, o.customerName)
      _stmt.bindText(6, o.customerAddress)
      _stmt.bindText(7, o.customerPhone)
      _stmt.bindText(8, o.pickupTime)
      _stmt.bindText(9, o.status)
      _stmt.bindLong(10, o.openedAt)
      _stmt.bindLong(11, o.calledCourse.toLong())
      _stmt.bindLong(12, o.courseCount.toLong())
      _stmt.bindLong(13, o.covers.toLong())
      _stmt.bindText(14, o.coverCounts)
      _stmt.bindText(15, o.receiptNote)
      _stmt.step()
    }
  }

  /**
   * Adds one line to an order. A plain INSERT: a line id that already exists fails rather than
   * overwriting the stored line.
   */
  override suspend fun insertLine(l: OrderLine): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "INSERT INTO order_lines (id, orderId, productId, categoryId, fiscalDeptId, description, qty, unitCents, discountCents, vatRate, note, isReturn, sentToKitchen, createdAt, course) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
    _connection.prepare(_sql).use { _stmt ->
      bindOrderLine(_stmt, l)
      _stmt.step()
    }
  }

  /**
   * Rewrites every column of the line found by id. An UPDATE rather than a replace keeps the row's
   * rowid, and with it the line's place in the createdAt, rowid order of lines().
   */
  override suspend fun updateLine(l: OrderLine): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE order_lines SET id = ?, orderId = ?, productId = ?, categoryId = ?, fiscalDeptId = ?, description = ?, qty = ?, unitCents = ?, discountCents = ?, vatRate = ?, note = ?, isReturn = ?, sentToKitchen = ?, createdAt = ?, course = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      bindOrderLine(_stmt, l)
      // The WHERE key comes last, after the fifteen SET values.
      _stmt.bindText(16, l.id)
      _stmt.step()
    }
  }

  override suspend fun deleteLine(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM order_lines WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, id)
      _stmt.step()
    }
  }

  /**
   * Binds the fifteen OrderLine fields to placeholders 1..15 in field order, for insertLine and
   * updateLine. Flags are written as 0/1 and a null productId as SQL NULL.
   */
  private fun bindOrderLine(_stmt: SQLiteStatement, l: OrderLine) {
    _stmt.bindText(1, l.id)
    _stmt.bindText(2, l.orderId)
    val _tmpProductId: String? = l.productId
    if (_tmpProductId == null) {
      _stmt.bindNull(3)
    } else {
      _stmt.bindText(3, _tmpProductId)
    }
    _stmt.bindText(4, l.categoryId)
    _stmt.bindText(5, l.fiscalDeptId)
    _stmt.bindText(6, l.description)
    _stmt.bindDouble(7, l.qty)
    _stmt.bindLong(8, l.unitCents)
    _stmt.bindLong(9, l.discountCents)
    _stmt.bindDouble(10, l.vatRate)
    _stmt.bindText(11, l.note)
    _stmt.bindLong(12, if (l.isReturn) 1L else 0L)
    _stmt.bindLong(13, if (l.sentToKitchen) 1L else 0L)
    _stmt.bindLong(14, l.createdAt)
    _stmt.bindLong(15, l.course.toLong())
  }

  override suspend fun insertQuota(q: OrderQuota): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "INSERT INTO order_quotas (id, orderId, name, position, amountCents, paid, locked, receiptId) VALUES (?,?,?,?,?,?,?,?)"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, q.id)
      _stmt.bindText(2, q.orderId)
      _stmt.bindText(3, q.name)
      _stmt.bindLong(4, q.position.toLong())
      _stmt.bindLong(5, q.amountCents)
      _stmt.bindLong(6, if (q.paid) 1L else 0L)
      _stmt.bindLong(7, if (q.locked) 1L else 0L)
      val _tmpReceiptId: String? = q.receiptId
      if (_tmpReceiptId == null) {
        _stmt.bindNull(8)
      } else {
        _stmt.bindText(8, _tmpReceiptId)
      }
      _stmt.step()
    }
  }

  /**
   * Inserts the lines with one prepared statement, reset after each row, inside one transaction:
   * either every line of the receipt is written or none is. An empty list writes nothing.
   */
  override suspend fun insertReceiptLines(l: List<ReceiptLine>): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "INSERT INTO receipt_lines (id, receiptId, position, productId, categoryId, categoryName, fiscalDeptNumber, fiscalDeptName, description, qty, unitCents, discountCents, totalCents, vatRate, note, isReturn) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
    _connection.prepare(_sql).use { _stmt ->
      for (_item: ReceiptLine in l) {
        _stmt.bindText(1, _item.id)
        _stmt.bindText(2, _item.receiptId)
        _stmt.bindLong(3, _item.position.toLong())
        val _tmpProductId: String? = _item.productId
        if (_tmpProductId == null) {
          _stmt.bindNull(4)
        } else {
          _stmt.bindText(4, _tmpProductId)
        }
        _stmt.bindText(5, _item.categoryId)
        _stmt.bindText(6, _item.categoryName)
        _stmt.bindLong(7, _item.fiscalDeptNumber.toLong())
        _stmt.bindText(8, _item.fiscalDeptName)
        _stmt.bindText(9, _item.description)
        _stmt.bindDouble(10, _item.qty)
        _stmt.bindLong(11, _item.unitCents)
        _stmt.bindLong(12, _item.discountCents)
        _stmt.bindLong(13, _item.totalCents)
        _stmt.bindDouble(14, _item.vatRate)
        _stmt.bindText(15, _item.note)
        _stmt.bindLong(16, if (_item.isReturn) 1L else 0L)
        _stmt.step()
        _stmt.reset()
      }
    }
  }

  override suspend fun insertPayment(p: Payment): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "INSERT INTO payments (id, receiptId, method, amountCents, ref) VALUES (?,?,?,?,?)"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, p.id)
      _stmt.bindText(2, p.receiptId)
      _stmt.bindText(3, p.method)
      _stmt.bindLong(4, p.amountCents)
      _stmt.bindText(5, p.ref)
      _stmt.step()
    }
  }

  /**
   * Queues one outgoing stock move; pendingStockMoves picks it up while sentAt is NULL and error
   * is empty.
   */
  override suspend fun insertStockMove(m: StockMoveOut): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "INSERT INTO stock_moves_out (externalId, productId, reason, qty, subReason, note, dateTime, sentAt, error) VALUES (?,?,?,?,?,?,?,?,?)"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, m.externalId)
      _stmt.bindText(2, m.productId)
      _stmt.bindText(3, m.reason)
      _stmt.bindDouble(4, m.qty)
      _stmt.bindText(5, m.subReason)
      _stmt.bindText(6, m.note)
      _stmt.bindLong(7, m.dateTime)
      val _tmpSentAt: Long? = m.sentAt
      if (_tmpSentAt == null) {
        _stmt.bindNull(8)
      } else {
        _stmt.bindLong(8, _tmpSentAt)
      }
      _stmt.bindText(9, m.error)
      _stmt.step()
    }
  }

/*
 * Reads the vat_rates, products, variants, rooms, tables and orders tables and turns their rows
 * into Kotlin objects for the PosDao interface. Each public method is paired with a private helper
 * that does the work. The helper prepares the SQL on a connection that Room supplies, finds column
 * positions by name, steps through the rows and closes the statement in a finally block. Suspend
 * methods run once through performSuspending as read-only work outside a transaction. Flow methods
 * go through createFlow, which runs the helper again whenever Room sees a write to the named
 * table. Every query is a SELECT against the one RoomDatabase handle, so nothing here changes
 * data.
 */
// Room-generated read queries for the VAT rate count, products, variants, rooms, tables and
// orders, each run on a SQLite connection.

    /**
     * Runs as a one-shot read. The first flag (true) marks the work as read-only and the second
     * (false) keeps it outside a transaction, so the connection is held only for this single
     * COUNT.
     */
    override suspend fun vatCount(): Int {
        return performSuspending(__db, true, false) { _connection ->
          vatCountQuery("SELECT COUNT(*) FROM vat_rates", _connection)
        }
    }

    /**
     * COUNT(*) always yields exactly one row, so step() returns true and the else branch returning
     * 0 only guards an empty result. With seven rates stored, getLong(0) returns 7 and toInt()
     * gives 7.
     */
    private fun vatCountQuery(`sql`: String, _connection: SQLiteConnection): Int {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          return if (_stmt.step()) {
            _stmt.getLong(0).toInt()
          } else {
            0
          }
        } finally {
          // Closing in finally releases the prepared statement even when a read throws, so a
          // failed query does not leave the statement open.
          _stmt.close()
        }
    }

    /**
     * createFlow watches only the products table. Any write to products makes Room run
     * productsQuery again and emit a new list. Writes to other tables do not cause a new emission,
     * even if product rows refer to them.
     */
    override fun products(): Flow<List<Product>> {
        // Only rows with deleted exactly 0 are kept. Rows that share a position are then sorted by
        // name: positions (1, Cola), (1, Acqua), (0, Vino) come out as Vino, Acqua, Cola.
        val _sql: String = "SELECT * FROM products WHERE deleted = 0 ORDER BY position, name"
        return createFlow(__db, false, arrayOf("products")) { _connection ->
          productsQuery(_sql, _connection)
        }
    }

    /**
     * Column positions are found once by name before the loop, because SELECT * gives no fixed
     * column order. getColumnIndexOrThrow throws when a column is absent, so a renamed column
     * fails here instead of filling the wrong field.
     */
    private fun productsQuery(`sql`: String, _connection: SQLiteConnection): List<Product> {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
          val _columnIndexOfFiscalDeptId: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptId")
          val _columnIndexOfCostCents: Int = getColumnIndexOrThrow(_stmt, "costCents")
          val _columnIndexOfPrice1Cents: Int = getColumnIndexOrThrow(_stmt, "price1Cents")
          val _columnIndexOfPrice2Cents: Int = getColumnIndexOrThrow(_stmt, "price2Cents")
          val _columnIndexOfPrice3Cents: Int = getColumnIndexOrThrow(_stmt, "price3Cents")
          val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
          val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
          val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
          val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_stmt, "favorite")
          val _columnIndexOfCenterId: Int = getColumnIndexOrThrow(_stmt, "centerId")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
          val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
          val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
          val _columnIndexOfShared: Int = getColumnIndexOrThrow(_stmt, "shared")
          val _columnIndexOfLocalPrice: Int = getColumnIndexOrThrow(_stmt, "localPrice")
          // Starts empty and stays empty when no row matches, so callers get an empty list rather
          // than null.
          val _result: MutableList<Product> = mutableListOf()
          while (_stmt.step()) {
            val _item: Product
            val _tmpId: String
            // Only the columns tested with isNull become nullable fields. id, code, name,
            // categoryId, barcode and the numeric and flag columns are read straight into non-null
            // values.
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpCode: Int
            // code is read as a 64-bit integer and narrowed with toInt(), which keeps the low 32
            // bits. A stored value outside the Int range would wrap instead of failing.
            _tmpCode = _stmt.getLong(_columnIndexOfCode).toInt()
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpCategoryId: String
            _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
            val _tmpFiscalDeptId: String?
            if (_stmt.isNull(_columnIndexOfFiscalDeptId)) {
              _tmpFiscalDeptId = null
            } else {
              _tmpFiscalDeptId = _stmt.getText(_columnIndexOfFiscalDeptId)
            }
            val _tmpCostCents: Long
            // Cost and the three price columns stay Long with no narrowing, unlike code and
            // position, which are cut to Int.
            _tmpCostCents = _stmt.getLong(_columnIndexOfCostCents)
            val _tmpPrice1Cents: Long
            _tmpPrice1Cents = _stmt.getLong(_columnIndexOfPrice1Cents)
            val _tmpPrice2Cents: Long
            _tmpPrice2Cents = _stmt.getLong(_columnIndexOfPrice2Cents)
            val _tmpPrice3Cents: Long
            _tmpPrice3Cents = _stmt.getLong(_columnIndexOfPrice3Cents)
            val _tmpBarcode: String
            _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
            val _tmpColor: Long?
            if (_stmt.isNull(_columnIndexOfColor)) {
              _tmpColor = null
            } else {
              _tmpColor = _stmt.getLong(_columnIndexOfColor)
            }
            val _tmpPosition: Int
            _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
            val _tmpFavorite: Boolean
            val _tmp: Int
            // favorite is an integer flag. 0 becomes false and any other value, such as 1 or 2,
            // becomes true. The same rule applies to deleted, dirty, shared and localPrice below.
            _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
            _tmpFavorite = _tmp != 0
            val _tmpCenterId: String?
            if (_stmt.isNull(_columnIndexOfCenterId)) {
              _tmpCenterId = null
            } else {
              _tmpCenterId = _stmt.getText(_columnIndexOfCenterId)
            }
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpDeleted: Boolean
            val _tmp_1: Int
            // Because the SQL keeps only rows with deleted = 0, this field is false for every
            // product this Flow emits.
            _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
            _tmpDeleted = _tmp_1 != 0
            val _tmpDirty: Boolean
            val _tmp_2: Int
            _tmp_2 = _stmt.getLong(_columnIndexOfDirty).toInt()
            _tmpDirty = _tmp_2 != 0
            val _tmpVersion: Long
            _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
            val _tmpShared: Boolean
            val _tmp_3: Int
            _tmp_3 = _stmt.getLong(_columnIndexOfShared).toInt()
            _tmpShared = _tmp_3 != 0
            val _tmpLocalPrice: Boolean
            val _tmp_4: Int
            _tmp_4 = _stmt.getLong(_columnIndexOfLocalPrice).toInt()
            _tmpLocalPrice = _tmp_4 != 0
            // Arguments are positional and must follow the Product constructor order exactly. If
            // the Product fields are reordered without changing this call, values of the same type
            // are silently swapped, for example the three prices or the flags.
            _item =
                Product(_tmpId,_tmpCode,_tmpName,_tmpCategoryId,_tmpFiscalDeptId,_tmpCostCents,_tmpPrice1Cents,_tmpPrice2Cents,_tmpPrice3Cents,_tmpBarcode,_tmpColor,_tmpPosition,_tmpFavorite,_tmpCenterId,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion,_tmpShared,_tmpLocalPrice)
            _result.add(_item)
          }
          return _result
        } finally {
          _stmt.close()
        }
    }

    /**
     * Emits a new variant list each time the variants table is written. Rows with deleted other
     * than 0 are excluded, and the list is sorted by code ascending.
     */
    override fun variants(): Flow<List<Variant>> {
        // Rows with equal code have no further ORDER BY key, so their relative order is whatever
        // SQLite returns.
        val _sql: String = "SELECT * FROM variants WHERE deleted = 0 ORDER BY code"
        return createFlow(__db, false, arrayOf("variants")) { _connection ->
          variantsQuery(_sql, _connection)
        }
    }

    /**
     * Uses the same pattern as productsQuery: look up indexes by name, map each row, close in
     * finally. Here only name, code, price, timestamp and flags are read.
     */
    private fun variantsQuery(`sql`: String, _connection: SQLiteConnection): List<Variant> {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfPriceCents: Int = getColumnIndexOrThrow(_stmt, "priceCents")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
          val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
          val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
          val _result: MutableList<Variant> = mutableListOf()
          while (_stmt.step()) {
            val _item: Variant
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpCode: Int
            // The integer code is narrowed to Int with toInt(), so values beyond the Int range
            // wrap.
            _tmpCode = _stmt.getLong(_columnIndexOfCode).toInt()
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpPriceCents: Long
            _tmpPriceCents = _stmt.getLong(_columnIndexOfPriceCents)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpDeleted: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
            // A deleted value of 0 maps to false, which is the only value the WHERE clause lets
            // through.
            _tmpDeleted = _tmp != 0
            val _tmpDirty: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
            _tmpDirty = _tmp_1 != 0
            val _tmpVersion: Long
            _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
            // Constructor arguments are positional and must match the Variant field order.
            _item =
                Variant(_tmpId,_tmpCode,_tmpName,_tmpPriceCents,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion)
            _result.add(_item)
          }
          return _result
        } finally {
          _stmt.close()
        }
    }

    /**
     * Live list of rooms that are not deleted, sorted by position and then by firstNumber. A new
     * list is emitted after every write to the rooms table.
     */
    override fun rooms(): Flow<List<DiningRoom>> {
        // Two rooms with position 0 and firstNumber 20 and 1 come out as 1 then 20. A room at
        // position 1 follows both, whatever its firstNumber.
        val _sql: String = "SELECT * FROM rooms WHERE deleted = 0 ORDER BY position, firstNumber"
        return createFlow(__db, false, arrayOf("rooms")) { _connection ->
          roomsQuery(_sql, _connection)
        }
    }

    /**
     * Maps each row to a DiningRoom. roomListQuery and roomByIdQuery repeat the same column reads,
     * so a change to DiningRoom must be made in all three helpers.
     */
    private fun roomsQuery(`sql`: String, _connection: SQLiteConnection): List<DiningRoom> {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
          val _columnIndexOfTableCount: Int = getColumnIndexOrThrow(_stmt, "tableCount")
          val _columnIndexOfFirstNumber: Int = getColumnIndexOrThrow(_stmt, "firstNumber")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
          val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
          val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
          val _result: MutableList<DiningRoom> = mutableListOf()
          while (_stmt.step()) {
            val _item: DiningRoom
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpPosition: Int
            _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
            val _tmpTableCount: Int
            // tableCount and firstNumber are narrowed from Long with toInt(), like position.
            _tmpTableCount = _stmt.getLong(_columnIndexOfTableCount).toInt()
            val _tmpFirstNumber: Int
            _tmpFirstNumber = _stmt.getLong(_columnIndexOfFirstNumber).toInt()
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
            // Constructor arguments are positional: id, name, position, tableCount, firstNumber,
            // then the timestamp, the two flags and the version.
            _item =
                DiningRoom(_tmpId,_tmpName,_tmpPosition,_tmpTableCount,_tmpFirstNumber,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion)
            _result.add(_item)
          }
          return _result
        } finally {
          _stmt.close()
        }
    }

    /**
     * Uses the same SQL and ordering as rooms(), but returns one snapshot that ignores later
     * writes. It suits code that needs the current rooms once instead of following them.
     */
    override suspend fun roomList(): List<DiningRoom> {
        val _sql: String = "SELECT * FROM rooms WHERE deleted = 0 ORDER BY position, firstNumber"
        return performSuspending(__db, true, false) { _connection ->
          roomListQuery(_sql, _connection)
        }
    }

    /**
     * Duplicates the mapping in roomsQuery field for field, so both helpers give identical
     * DiningRoom lists for the same data.
     */
    private fun roomListQuery(`sql`: String, _connection: SQLiteConnection): List<DiningRoom> {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
          val _columnIndexOfTableCount: Int = getColumnIndexOrThrow(_stmt, "tableCount")
          val _columnIndexOfFirstNumber: Int = getColumnIndexOrThrow(_stmt, "firstNumber")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
          val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
          val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
          val _result: MutableList<DiningRoom> = mutableListOf()
          while (_stmt.step()) {
            val _item: DiningRoom
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpPosition: Int
            _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
            val _tmpTableCount: Int
            _tmpTableCount = _stmt.getLong(_columnIndexOfTableCount).toInt()
            val _tmpFirstNumber: Int
            _tmpFirstNumber = _stmt.getLong(_columnIndexOfFirstNumber).toInt()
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
                DiningRoom(_tmpId,_tmpName,_tmpPosition,_tmpTableCount,_tmpFirstNumber,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion)
            _result.add(_item)
          }
          // An empty list is returned when every room is deleted or the table is empty.
          return _result
        } finally {
          _stmt.close()
        }
    }

    /**
     * Unlike rooms() and roomList(), this query has no deleted filter. A soft-deleted room is
     * still returned, with deleted set to true, so callers that need only live rooms must check
     * that field.
     */
    override suspend fun roomById(id: String): DiningRoom? {
        val _sql: String = "SELECT * FROM rooms WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
          roomByIdQuery(_sql, id, _connection)
        }
    }

    private fun roomByIdQuery(
        `sql`: String,
        id: String,
        _connection: SQLiteConnection,
    ): DiningRoom? {
        // The statement is prepared before binding. The ? placeholder must be bound before the
        // first step() or it reads as NULL.
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          var _argIndex: Int = 1
          // SQLite numbers parameters from 1. The id is bound as text into the single placeholder.
          _stmt.bindText(_argIndex, id)
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
          val _columnIndexOfTableCount: Int = getColumnIndexOrThrow(_stmt, "tableCount")
          val _columnIndexOfFirstNumber: Int = getColumnIndexOrThrow(_stmt, "firstNumber")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
          val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
          val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
          val _result: DiningRoom?
          if (_stmt.step()) {
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpPosition: Int
            _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
            val _tmpTableCount: Int
            _tmpTableCount = _stmt.getLong(_columnIndexOfTableCount).toInt()
            val _tmpFirstNumber: Int
            _tmpFirstNumber = _stmt.getLong(_columnIndexOfFirstNumber).toInt()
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
            _result =
                DiningRoom(_tmpId,_tmpName,_tmpPosition,_tmpTableCount,_tmpFirstNumber,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion)
          } else {
            // No match gives null, not an exception, so a caller can tell a missing room apart
            // from a failed query.
            _result = null
          }
          return _result
        } finally {
          _stmt.close()
        }
    }

    /**
     * Live list of tables that are not deleted, sorted by number, emitted again after any write to
     * the tables table. Writes to rooms do not trigger it.
     */
    override fun tables(): Flow<List<DiningTable>> {
        // Tables with the same number have no further ORDER BY key, so their relative order is
        // whatever SQLite returns.
        val _sql: String = "SELECT * FROM tables WHERE deleted = 0 ORDER BY number"
        return createFlow(__db, false, arrayOf("tables")) { _connection ->
          tablesQuery(_sql, _connection)
        }
    }

    /**
     * Maps each row to a DiningTable. allTablesQuery repeats the same reads, so a DiningTable
     * change must be made in both helpers.
     */
    private fun tablesQuery(`sql`: String, _connection: SQLiteConnection): List<DiningTable> {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfRoomId: Int = getColumnIndexOrThrow(_stmt, "roomId")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
          val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
          val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
          val _result: MutableList<DiningTable> = mutableListOf()
          while (_stmt.step()) {
            val _item: DiningTable
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpNumber: Int
            _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpRoomId: String?
            if (_stmt.isNull(_columnIndexOfRoomId)) {
              _tmpRoomId = null
            } else {
              _tmpRoomId = _stmt.getText(_columnIndexOfRoomId)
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
            // Arguments are positional: id, number, name, roomId, then the timestamp, the two
            // flags and the version.
            _item =
                DiningTable(_tmpId,_tmpNumber,_tmpName,_tmpRoomId,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion)
            _result.add(_item)
          }
          return _result
        } finally {
          _stmt.close()
        }
    }

    /**
     * Returns one snapshot of every table, including soft-deleted ones. Deleted rows carry deleted
     * = true, which sets this apart from tables(), where deleted rows never appear.
     */
    override suspend fun allTables(): List<DiningTable> {
        // There is no WHERE clause. With live tables 1 and 3 and a deleted table 2, all three come
        // back in the order 1, 2, 3.
        val _sql: String = "SELECT * FROM tables ORDER BY number"
        return performSuspending(__db, true, false) { _connection ->
          allTablesQuery(_sql, _connection)
        }
    }

    /**
     * Same column reads as tablesQuery. The only difference in output comes from the SQL passed
     * in.
     */
    private fun allTablesQuery(`sql`: String, _connection: SQLiteConnection): List<DiningTable> {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
          val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
          val _columnIndexOfRoomId: Int = getColumnIndexOrThrow(_stmt, "roomId")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
          val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
          val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
          val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
          val _result: MutableList<DiningTable> = mutableListOf()
          while (_stmt.step()) {
            val _item: DiningTable
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpNumber: Int
            _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
            val _tmpName: String
            _tmpName = _stmt.getText(_columnIndexOfName)
            val _tmpRoomId: String?
            if (_stmt.isNull(_columnIndexOfRoomId)) {
              _tmpRoomId = null
            } else {
              _tmpRoomId = _stmt.getText(_columnIndexOfRoomId)
            }
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
            val _tmpDeleted: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
            // Because there is no filter, this can be true here, unlike in tablesQuery, where it
            // is always false.
            _tmpDeleted = _tmp != 0
            val _tmpDirty: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
            _tmpDirty = _tmp_1 != 0
            val _tmpVersion: Long
            _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
            _item =
                DiningTable(_tmpId,_tmpNumber,_tmpName,_tmpRoomId,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion)
            _result.add(_item)
          }
          // Empty only when the tables table has no rows at all.
          return _result
        } finally {
          _stmt.close()
        }
    }

    /**
     * Live list of every order sorted by openedAt ascending, with no deleted or state filter. A
     * new list is emitted after each write to the orders table.
     */
    override fun orders(): Flow<List<Order>> {
        // Orders with the same openedAt have no further ORDER BY key, so their relative order is
        // whatever SQLite returns.
        val _sql: String = "SELECT * FROM orders ORDER BY openedAt"
        return createFlow(__db, false, arrayOf("orders")) { _connection ->
          ordersQuery(_sql, _connection)
        }
    }

    /**
     * Maps each orders row to an Order with the same fifteen column reads as order() and
     * counterOrder(), in Order constructor order.
     */
    private fun ordersQuery(`sql`: String, _connection: SQLiteConnection): List<Order> {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
          val _columnIndexOfTableId: Int = getColumnIndexOrThrow(_stmt, "tableId")
          val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
          val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
          val _columnIndexOfCustomerAddress: Int = getColumnIndexOrThrow(_stmt, "customerAddress")
          val _columnIndexOfCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "customerPhone")
          val _columnIndexOfPickupTime: Int = getColumnIndexOrThrow(_stmt, "pickupTime")
          val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
          val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
          val _columnIndexOfCalledCourse: Int = getColumnIndexOrThrow(_stmt, "calledCourse")
          val _columnIndexOfCourseCount: Int = getColumnIndexOrThrow(_stmt, "courseCount")
          val _columnIndexOfCovers: Int = getColumnIndexOrThrow(_stmt, "covers")
          val _columnIndexOfCoverCounts: Int = getColumnIndexOrThrow(_stmt, "coverCounts")
          val _columnIndexOfReceiptNote: Int = getColumnIndexOrThrow(_stmt, "receiptNote")
          val _result: MutableList<Order> = mutableListOf()
          while (_stmt.step()) {
            val _item: Order
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpType: String
            _tmpType = _stmt.getText(_columnIndexOfType)
            val _tmpTableId: String?
            if (_stmt.isNull(_columnIndexOfTableId)) {
              _tmpTableId = null
            } else {
              _tmpTableId = _stmt.getText(_columnIndexOfTableId)
            }
            val _tmpLabel: String
            _tmpLabel = _stmt.getText(_columnIndexOfLabel)
            val _tmpCustomerName: String
            _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
            val _tmpCustomerAddress: String
            _tmpCustomerAddress = _stmt.getText(_columnIndexOfCustomerAddress)
            val _tmpCustomerPhone: String
            _tmpCustomerPhone = _stmt.getText(_columnIndexOfCustomerPhone)
            val _tmpPickupTime: String
            _tmpPickupTime = _stmt.getText(_columnIndexOfPickupTime)
            val _tmpStatus: String
            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
            val _tmpOpenedAt: Long
            _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
            val _tmpCalledCourse: Int
            _tmpCalledCourse = _stmt.getLong(_columnIndexOfCalledCourse).toInt()
            val _tmpCourseCount: Int
            _tmpCourseCount = _stmt.getLong(_columnIndexOfCourseCount).toInt()
            val _tmpCovers: Int
            _tmpCovers = _stmt.getLong(_columnIndexOfCovers).toInt()
            val _tmpCoverCounts: String
            _tmpCoverCounts = _stmt.getText(_columnIndexOfCoverCounts)
            val _tmpReceiptNote: String
            _tmpReceiptNote = _stmt.getText(_columnIndexOfReceiptNote)
            _item =
                Order(_tmpId,_tmpType,_tmpTableId,_tmpLabel,_tmpCustomerName,_tmpCustomerAddress,_tmpCustomerPhone,_tmpPickupTime,_tmpStatus,_tmpOpenedAt,_tmpCalledCourse,_tmpCourseCount,_tmpCovers,_tmpCoverCounts,_tmpReceiptNote)
            _result.add(_item)
          }
          return _result
        } finally {
          _stmt.close()
        }
    }

/*
 * Reads orders and order lines from the database and maps each result row to an Order or
 * OrderLine. Every method prepares one SQL statement on the connection Room supplies and binds its
 * argument, if any, to parameter 1. It then resolves each column index by name once, steps through
 * the rows, builds objects from them, and closes the statement in a finally block. The Flow
 * methods use createFlow and a table name, so the query runs again and emits a fresh result after
 * that table changes; the suspending methods use performSuspending and return one result without
 * watching anything. The only shared state is the database passed to the constructor.
 */
// Queries that read orders and order lines, as flows and as suspending calls, together with the
// code that maps each row to its object.
  /**
   * Emits the order whose id matches, or null when no row matches. The flow is tied to the whole
   * orders table, so it can emit again after a change to a different order.
   */
  override fun order(id: String): Flow<Order?> {
    val _sql: String = "SELECT * FROM orders WHERE id = ?"
    // The false runs the query outside a transaction. Only "orders" is watched, so changes to
    // order_lines never make this flow emit.
    return createFlow(__db, false, arrayOf("orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameters are numbered from 1, so the single ? in the query is filled at index
        // 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Columns are found by name, not by position, so the column order of SELECT * does not
        // matter. If any expected column is missing, getColumnIndexOrThrow throws before a row is
        // read and the finally still closes the statement.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTableId: Int = getColumnIndexOrThrow(_stmt, "tableId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfCustomerAddress: Int = getColumnIndexOrThrow(_stmt, "customerAddress")
        val _columnIndexOfCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "customerPhone")
        val _columnIndexOfPickupTime: Int = getColumnIndexOrThrow(_stmt, "pickupTime")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
        val _columnIndexOfCalledCourse: Int = getColumnIndexOrThrow(_stmt, "calledCourse")
        val _columnIndexOfCourseCount: Int = getColumnIndexOrThrow(_stmt, "courseCount")
        val _columnIndexOfCovers: Int = getColumnIndexOrThrow(_stmt, "covers")
        val _columnIndexOfCoverCounts: Int = getColumnIndexOrThrow(_stmt, "coverCounts")
        val _columnIndexOfReceiptNote: Int = getColumnIndexOrThrow(_stmt, "receiptNote")
        val _result: Order?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpTableId: String?
          if (_stmt.isNull(_columnIndexOfTableId)) {
            _tmpTableId = null
          } else {
            _tmpTableId = _stmt.getText(_columnIndexOfTableId)
          }
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpCustomerAddress: String
          _tmpCustomerAddress = _stmt.getText(_columnIndexOfCustomerAddress)
          val _tmpCustomerPhone: String
          _tmpCustomerPhone = _stmt.getText(_columnIndexOfCustomerPhone)
          val _tmpPickupTime: String
          _tmpPickupTime = _stmt.getText(_columnIndexOfPickupTime)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpOpenedAt: Long
          // openedAt keeps the full 64-bit value, unlike the count columns below.
          _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
          val _tmpCalledCourse: Int
          // getLong followed by toInt keeps only the low 32 bits. A stored 3 stays 3, but
          // 4294967297 would become 1.
          _tmpCalledCourse = _stmt.getLong(_columnIndexOfCalledCourse).toInt()
          val _tmpCourseCount: Int
          _tmpCourseCount = _stmt.getLong(_columnIndexOfCourseCount).toInt()
          val _tmpCovers: Int
          _tmpCovers = _stmt.getLong(_columnIndexOfCovers).toInt()
          val _tmpCoverCounts: String
          // coverCounts is passed on as the raw stored text; nothing here parses or checks it.
          _tmpCoverCounts = _stmt.getText(_columnIndexOfCoverCounts)
          val _tmpReceiptNote: String
          _tmpReceiptNote = _stmt.getText(_columnIndexOfReceiptNote)
          // Arguments are passed by position, so they must follow the Order constructor's
          // parameter order. Most are Strings, so swapping two parameters of the constructor would
          // still compile but would put values in the wrong fields.
          _result = Order(_tmpId,_tmpType,_tmpTableId,_tmpLabel,_tmpCustomerName,_tmpCustomerAddress,_tmpCustomerPhone,_tmpPickupTime,_tmpStatus,_tmpOpenedAt,_tmpCalledCourse,_tmpCourseCount,_tmpCovers,_tmpCoverCounts,_tmpReceiptNote)
        } else {
          _result = null
        }
        // This returns from the lambda rather than from order(), and the finally block below still
        // runs before the value reaches the flow.
        return@createFlow _result
      } finally {
        // Closing in finally releases the statement on every path, including when a getter or the
        // column lookup throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first order whose type is the literal COUNTER, or null if there is none. LIMIT 1
   * has no ORDER BY, so when several such rows exist, the query does not fix which one comes back.
   */
  public override suspend fun counterOrder(): Order? {
    val _sql: String = "SELECT * FROM orders WHERE type = 'COUNTER' LIMIT 1"
    // The true and false arguments make this a read-only call made outside a transaction. It
    // suspends until the single result is ready and is not re-run on later writes.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTableId: Int = getColumnIndexOrThrow(_stmt, "tableId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfCustomerAddress: Int = getColumnIndexOrThrow(_stmt, "customerAddress")
        val _columnIndexOfCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "customerPhone")
        val _columnIndexOfPickupTime: Int = getColumnIndexOrThrow(_stmt, "pickupTime")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
        val _columnIndexOfCalledCourse: Int = getColumnIndexOrThrow(_stmt, "calledCourse")
        val _columnIndexOfCourseCount: Int = getColumnIndexOrThrow(_stmt, "courseCount")
        val _columnIndexOfCovers: Int = getColumnIndexOrThrow(_stmt, "covers")
        val _columnIndexOfCoverCounts: Int = getColumnIndexOrThrow(_stmt, "coverCounts")
        val _columnIndexOfReceiptNote: Int = getColumnIndexOrThrow(_stmt, "receiptNote")
        val _result: Order?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpTableId: String?
          if (_stmt.isNull(_columnIndexOfTableId)) {
            _tmpTableId = null
          } else {
            _tmpTableId = _stmt.getText(_columnIndexOfTableId)
          }
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpCustomerAddress: String
          _tmpCustomerAddress = _stmt.getText(_columnIndexOfCustomerAddress)
          val _tmpCustomerPhone: String
          _tmpCustomerPhone = _stmt.getText(_columnIndexOfCustomerPhone)
          val _tmpPickupTime: String
          _tmpPickupTime = _stmt.getText(_columnIndexOfPickupTime)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpOpenedAt: Long
          _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
          val _tmpCalledCourse: Int
          _tmpCalledCourse = _stmt.getLong(_columnIndexOfCalledCourse).toInt()
          val _tmpCourseCount: Int
          _tmpCourseCount = _stmt.getLong(_columnIndexOfCourseCount).toInt()
          val _tmpCovers: Int
          _tmpCovers = _stmt.getLong(_columnIndexOfCovers).toInt()
          val _tmpCoverCounts: String
          _tmpCoverCounts = _stmt.getText(_columnIndexOfCoverCounts)
          val _tmpReceiptNote: String
          _tmpReceiptNote = _stmt.getText(_columnIndexOfReceiptNote)
          // Positional arguments, in the same order as in order().
          _result = Order(_tmpId,_tmpType,_tmpTableId,_tmpLabel,_tmpCustomerName,_tmpCustomerAddress,_tmpCustomerPhone,_tmpPickupTime,_tmpStatus,_tmpOpenedAt,_tmpCalledCourse,_tmpCourseCount,_tmpCovers,_tmpCoverCounts,_tmpReceiptNote)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one order for the given table, or null. In SQL, tableId = ? is never true for a NULL
   * tableId, so orders with no table are never matched here.
   */
  public override suspend fun orderOfTable(tableId: String): Order? {
    val _sql: String = "SELECT * FROM orders WHERE tableId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The table id fills the only parameter, at index 1.
        _stmt.bindText(_argIndex, tableId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTableId: Int = getColumnIndexOrThrow(_stmt, "tableId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfCustomerAddress: Int = getColumnIndexOrThrow(_stmt, "customerAddress")
        val _columnIndexOfCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "customerPhone")
        val _columnIndexOfPickupTime: Int = getColumnIndexOrThrow(_stmt, "pickupTime")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfOpenedAt: Int = getColumnIndexOrThrow(_stmt, "openedAt")
        val _columnIndexOfCalledCourse: Int = getColumnIndexOrThrow(_stmt, "calledCourse")
        val _columnIndexOfCourseCount: Int = getColumnIndexOrThrow(_stmt, "courseCount")
        val _columnIndexOfCovers: Int = getColumnIndexOrThrow(_stmt, "covers")
        val _columnIndexOfCoverCounts: Int = getColumnIndexOrThrow(_stmt, "coverCounts")
        val _columnIndexOfReceiptNote: Int = getColumnIndexOrThrow(_stmt, "receiptNote")
        val _result: Order?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpTableId: String?
          if (_stmt.isNull(_columnIndexOfTableId)) {
            _tmpTableId = null
          } else {
            _tmpTableId = _stmt.getText(_columnIndexOfTableId)
          }
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpCustomerAddress: String
          _tmpCustomerAddress = _stmt.getText(_columnIndexOfCustomerAddress)
          val _tmpCustomerPhone: String
          _tmpCustomerPhone = _stmt.getText(_columnIndexOfCustomerPhone)
          val _tmpPickupTime: String
          _tmpPickupTime = _stmt.getText(_columnIndexOfPickupTime)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpOpenedAt: Long
          _tmpOpenedAt = _stmt.getLong(_columnIndexOfOpenedAt)
          val _tmpCalledCourse: Int
          _tmpCalledCourse = _stmt.getLong(_columnIndexOfCalledCourse).toInt()
          val _tmpCourseCount: Int
          _tmpCourseCount = _stmt.getLong(_columnIndexOfCourseCount).toInt()
          val _tmpCovers: Int
          _tmpCovers = _stmt.getLong(_columnIndexOfCovers).toInt()
          val _tmpCoverCounts: String
          _tmpCoverCounts = _stmt.getText(_columnIndexOfCoverCounts)
          val _tmpReceiptNote: String
          _tmpReceiptNote = _stmt.getText(_columnIndexOfReceiptNote)
          // Same positional mapping as the other two order queries.
          _result = Order(_tmpId,_tmpType,_tmpTableId,_tmpLabel,_tmpCustomerName,_tmpCustomerAddress,_tmpCustomerPhone,_tmpPickupTime,_tmpStatus,_tmpOpenedAt,_tmpCalledCourse,_tmpCourseCount,_tmpCovers,_tmpCoverCounts,_tmpReceiptNote)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every line of every order, oldest createdAt first. Lines with the same createdAt are
   * ordered by rowid: two lines at createdAt 1000 with rowids 7 and 5 come out as 5, then 7, so
   * ties come back in the same order on each emission.
   */
  public override fun allLines(): Flow<List<OrderLine>> {
    val _sql: String = "SELECT * FROM order_lines ORDER BY createdAt, rowid"
    // Watches only order_lines, so a change to orders alone does not re-run this query.
    return createFlow(__db, false, arrayOf("order_lines")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfFiscalDeptId: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptId")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfUnitCents: Int = getColumnIndexOrThrow(_stmt, "unitCents")
        val _columnIndexOfDiscountCents: Int = getColumnIndexOrThrow(_stmt, "discountCents")
        val _columnIndexOfVatRate: Int = getColumnIndexOrThrow(_stmt, "vatRate")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfIsReturn: Int = getColumnIndexOrThrow(_stmt, "isReturn")
        val _columnIndexOfSentToKitchen: Int = getColumnIndexOrThrow(_stmt, "sentToKitchen")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfCourse: Int = getColumnIndexOrThrow(_stmt, "course")
        // The list starts empty, so a table with no rows emits an empty list, never null.
        val _result: MutableList<OrderLine> = mutableListOf()
        // Unlike the order queries, this loop reads every row that step() returns.
        while (_stmt.step()) {
          val _item: OrderLine
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderId: String
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          val _tmpProductId: String?
          if (_stmt.isNull(_columnIndexOfProductId)) {
            _tmpProductId = null
          } else {
            _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          }
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpFiscalDeptId: String
          _tmpFiscalDeptId = _stmt.getText(_columnIndexOfFiscalDeptId)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpQty: Double
          // qty is a Double, so fractional quantities such as 0.5 survive. The amount columns that
          // follow are whole Longs.
          _tmpQty = _stmt.getDouble(_columnIndexOfQty)
          val _tmpUnitCents: Long
          _tmpUnitCents = _stmt.getLong(_columnIndexOfUnitCents)
          val _tmpDiscountCents: Long
          _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
          val _tmpVatRate: Double
          // vatRate is passed on exactly as stored; this code applies no scaling.
          _tmpVatRate = _stmt.getDouble(_columnIndexOfVatRate)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpIsReturn: Boolean
          val _tmp: Int
          // isReturn is stored as an integer. Any non-zero value maps to true: 1 gives true and 0
          // gives false.
          _tmp = _stmt.getLong(_columnIndexOfIsReturn).toInt()
          _tmpIsReturn = _tmp != 0
          val _tmpSentToKitchen: Boolean
          val _tmp_1: Int
          // sentToKitchen uses the same integer-to-Boolean rule as isReturn.
          _tmp_1 = _stmt.getLong(_columnIndexOfSentToKitchen).toInt()
          _tmpSentToKitchen = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpCourse: Int
          // course is narrowed from Long to Int in the same way as the order counts.
          _tmpCourse = _stmt.getLong(_columnIndexOfCourse).toInt()
          // Arguments are positional and must follow the OrderLine constructor order. qty and
          // vatRate are both Doubles and several fields are Strings, so a swap in the constructor
          // would compile silently.
          _item = OrderLine(_tmpId,_tmpOrderId,_tmpProductId,_tmpCategoryId,_tmpFiscalDeptId,_tmpDescription,_tmpQty,_tmpUnitCents,_tmpDiscountCents,_tmpVatRate,_tmpNote,_tmpIsReturn,_tmpSentToKitchen,_tmpCreatedAt,_tmpCourse)
          _result.add(_item)
        }
        // The whole list is built before it is returned, so a collector receives one complete
        // snapshot per run.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the lines of one order in the same createdAt, rowid order as allLines. Because the flow
   * watches the whole table, a change to another order's lines also re-runs it and can emit an
   * unchanged list.
   */
  public override fun lines(orderId: String): Flow<List<OrderLine>> {
    val _sql: String = "SELECT * FROM order_lines WHERE orderId = ? ORDER BY createdAt, rowid"
    return createFlow(__db, false, arrayOf("order_lines")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // orderId fills the only parameter. If no lines match, the result is an empty list.
        _stmt.bindText(_argIndex, orderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfFiscalDeptId: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptId")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfUnitCents: Int = getColumnIndexOrThrow(_stmt, "unitCents")
        val _columnIndexOfDiscountCents: Int = getColumnIndexOrThrow(_stmt, "discountCents")
        val _columnIndexOfVatRate: Int = getColumnIndexOrThrow(_stmt, "vatRate")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfIsReturn: Int = getColumnIndexOrThrow(_stmt, "isReturn")
        val _columnIndexOfSentToKitchen: Int = getColumnIndexOrThrow(_stmt, "sentToKitchen")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfCourse: Int = getColumnIndexOrThrow(_stmt, "course")
        val _result: MutableList<OrderLine> = mutableListOf()
        // Each row becomes one OrderLine, with the same mapping as in allLines.
        while (_stmt.step()) {
          val _item: OrderLine
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderId: String
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          val _tmpProductId: String?
          if (_stmt.isNull(_columnIndexOfProductId)) {
            _tmpProductId = null
          } else {
            _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          }
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpFiscalDeptId: String
          _tmpFiscalDeptId = _stmt.getText(_columnIndexOfFiscalDeptId)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpQty: Double
          _tmpQty = _stmt.getDouble(_columnIndexOfQty)
          val _tmpUnitCents: Long
          _tmpUnitCents = _stmt.getLong(_columnIndexOfUnitCents)
          val _tmpDiscountCents: Long
          _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
          val _tmpVatRate: Double
          _tmpVatRate = _stmt.getDouble(_columnIndexOfVatRate)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpIsReturn: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsReturn).toInt()
          _tmpIsReturn = _tmp != 0
          val _tmpSentToKitchen: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSentToKitchen).toInt()
          _tmpSentToKitchen = _tmp_1 != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpCourse: Int
          _tmpCourse = _stmt.getLong(_columnIndexOfCourse).toInt()
          // Positional mapping shared with allLines; change both together.
          _item = OrderLine(_tmpId,_tmpOrderId,_tmpProductId,_tmpCategoryId,_tmpFiscalDeptId,_tmpDescription,_tmpQty,_tmpUnitCents,_tmpDiscountCents,_tmpVatRate,_tmpNote,_tmpIsReturn,_tmpSentToKitchen,_tmpCreatedAt,_tmpCourse)
          _result.add(_item)
        }
        // Returns the finished list from the lambda; the statement is closed before the flow
        // emits.
        return@createFlow _result
      } finally {
        // The statement is released on every path, as in the other queries.
        _stmt.close()
      }
    }
  }

/*
 * Reads point-of-sale data from a Room database (order lines, order quotas, receipt lines,
 * receipts and invoices) and turns the rows into model objects. Each method prepares its own SQL
 * statement, binds the caller's argument at index 1, resolves result columns by name, steps
 * through the rows and closes the statement in a finally block. One-shot lookups run as suspending
 * read-only calls. The two Flow methods re-run their query whenever Room reports a change to the
 * tables they list. No state is shared between methods except the database handle.
 */
/*
 * Implements PosDao over the given RoomDatabase and holds no other state, so instances can be used
 * from any coroutine; every query opens and closes its own statement on the connection Room hands
 * in.
 */
  /**
   * Runs as a read-only, non-transactional suspending call and returns every line of the order in
   * whatever order SQLite yields them, since the SQL has no ORDER BY; an unknown orderId gives an
   * empty list.
   */
  public override suspend fun linesOf(orderId: String): List<OrderLine> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM order_lines WHERE orderId = ?"
    // The prepared statement owns native resources, so the try/finally below closes it on both the
    // normal and the exception path.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // SQLite bind indexes start at 1, so the single placeholder in the SQL is index 1.
      _stmt.bindText(_argIndex, orderId)
      // Column positions are looked up once by name before the row loop; getColumnIndexOrThrow
      // throws if a column is missing, so a renamed column fails here instead of reading the wrong
      // field.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
      val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
      val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
      val _columnIndexOfFiscalDeptId: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptId")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
      val _columnIndexOfUnitCents: Int = getColumnIndexOrThrow(_stmt, "unitCents")
      val _columnIndexOfDiscountCents: Int = getColumnIndexOrThrow(_stmt, "discountCents")
      val _columnIndexOfVatRate: Int = getColumnIndexOrThrow(_stmt, "vatRate")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfIsReturn: Int = getColumnIndexOrThrow(_stmt, "isReturn")
      val _columnIndexOfSentToKitchen: Int = getColumnIndexOrThrow(_stmt, "sentToKitchen")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfCourse: Int = getColumnIndexOrThrow(_stmt, "course")
      val _result: MutableList<OrderLine> = mutableListOf()
      // step() returns true while a row is available, so the loop adds one OrderLine per matching
      // row and ends on the first false.
      while (_stmt.step()) {
        val _item: OrderLine
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpOrderId: String
        _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
        val _tmpProductId: String?
        if (_stmt.isNull(_columnIndexOfProductId)) {
          _tmpProductId = null
        } else {
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
        }
        val _tmpCategoryId: String
        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
        val _tmpFiscalDeptId: String
        _tmpFiscalDeptId = _stmt.getText(_columnIndexOfFiscalDeptId)
        val _tmpDescription: String
        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
        val _tmpQty: Double
        // Quantity is read as a Double, so fractional quantities such as 0.5 come through
        // unchanged.
        _tmpQty = _stmt.getDouble(_columnIndexOfQty)
        val _tmpUnitCents: Long
        _tmpUnitCents = _stmt.getLong(_columnIndexOfUnitCents)
        val _tmpDiscountCents: Long
        _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
        val _tmpVatRate: Double
        _tmpVatRate = _stmt.getDouble(_columnIndexOfVatRate)
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        val _tmpIsReturn: Boolean
        val _tmp: Int
        // Booleans are stored as integers and any non-zero value means true: 1 becomes true and 0
        // becomes false.
        _tmp = _stmt.getLong(_columnIndexOfIsReturn).toInt()
        _tmpIsReturn = _tmp != 0
        val _tmpSentToKitchen: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfSentToKitchen).toInt()
        _tmpSentToKitchen = _tmp_1 != 0
        val _tmpCreatedAt: Long
        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
        val _tmpCourse: Int
        // course is stored as a 64-bit integer and narrowed with toInt, which keeps only the low
        // 32 bits.
        _tmpCourse = _stmt.getLong(_columnIndexOfCourse).toInt()
        // Arguments are positional, so their order must match the OrderLine constructor parameters
        // exactly.
        _item = OrderLine(_tmpId,_tmpOrderId,_tmpProductId,_tmpCategoryId,_tmpFiscalDeptId,_tmpDescription,_tmpQty,_tmpUnitCents,_tmpDiscountCents,_tmpVatRate,_tmpNote,_tmpIsReturn,_tmpSentToKitchen,_tmpCreatedAt,_tmpCourse)
        _result.add(_item)
      }
      _result
    } finally {
      // Closing in finally also covers a throw from getColumnIndexOrThrow or from one of the
      // getters.
      _stmt.close()
    }
  }

  /**
   * The SQL string is built once per call, but the query runs again each time order_quotas
   * changes, and each result becomes a new list emitted by the Flow.
   */
  public override fun quotas(orderId: String): Flow<List<OrderQuota>> {
    val _sql: String = "SELECT * FROM order_quotas WHERE orderId = ? ORDER BY position"
    // Only order_quotas is listed, so changes to other tables do not re-run this query. The false
    // argument means each run is not wrapped in a transaction.
    return createFlow(__db, false, arrayOf("order_quotas")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfAmountCents: Int = getColumnIndexOrThrow(_stmt, "amountCents")
        val _columnIndexOfPaid: Int = getColumnIndexOrThrow(_stmt, "paid")
        val _columnIndexOfLocked: Int = getColumnIndexOrThrow(_stmt, "locked")
        val _columnIndexOfReceiptId: Int = getColumnIndexOrThrow(_stmt, "receiptId")
        val _result: MutableList<OrderQuota> = mutableListOf()
        // Rows arrive sorted by position because of the ORDER BY, so the list order is the order
        // of the quotas.
        while (_stmt.step()) {
          val _item: OrderQuota
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderId: String
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosition: Int
          // position is narrowed from Long to Int with toInt.
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpAmountCents: Long
          _tmpAmountCents = _stmt.getLong(_columnIndexOfAmountCents)
          val _tmpPaid: Boolean
          val _tmp: Int
          // paid and locked use the same integer-to-boolean rule as above: any non-zero value is
          // true.
          _tmp = _stmt.getLong(_columnIndexOfPaid).toInt()
          _tmpPaid = _tmp != 0
          val _tmpLocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfLocked).toInt()
          _tmpLocked = _tmp_1 != 0
          val _tmpReceiptId: String?
          if (_stmt.isNull(_columnIndexOfReceiptId)) {
            _tmpReceiptId = null
          } else {
            _tmpReceiptId = _stmt.getText(_columnIndexOfReceiptId)
          }
          // Arguments follow the OrderQuota constructor order.
          _item = OrderQuota(_tmpId,_tmpOrderId,_tmpName,_tmpPosition,_tmpAmountCents,_tmpPaid,_tmpLocked,_tmpReceiptId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Joins receipt lines to the order's quotas through receiptId. Quotas whose receiptId is NULL
   * match nothing, because NULL never equals anything in SQL. A receipt line appears once for each
   * quota of the order that points at its receipt. For example, if two quotas of the order share
   * receipt R and R has three lines, the result has six rows.
   */
  public override suspend fun quotaReceiptLines(orderId: String): List<ReceiptLine> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT rl.* FROM receipt_lines rl JOIN order_quotas q ON q.receiptId = rl.receiptId WHERE q.orderId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, orderId)
      // The SELECT uses rl.*, so only receipt_lines columns are present and these names resolve
      // without clashing with order_quotas columns.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfReceiptId: Int = getColumnIndexOrThrow(_stmt, "receiptId")
      val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
      val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
      val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
      val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
      val _columnIndexOfFiscalDeptNumber: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptNumber")
      val _columnIndexOfFiscalDeptName: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptName")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
      val _columnIndexOfUnitCents: Int = getColumnIndexOrThrow(_stmt, "unitCents")
      val _columnIndexOfDiscountCents: Int = getColumnIndexOrThrow(_stmt, "discountCents")
      val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(_stmt, "totalCents")
      val _columnIndexOfVatRate: Int = getColumnIndexOrThrow(_stmt, "vatRate")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfIsReturn: Int = getColumnIndexOrThrow(_stmt, "isReturn")
      val _result: MutableList<ReceiptLine> = mutableListOf()
      // There is no ORDER BY, so callers cannot rely on the order of the lines.
      while (_stmt.step()) {
        val _item: ReceiptLine
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpReceiptId: String
        _tmpReceiptId = _stmt.getText(_columnIndexOfReceiptId)
        val _tmpPosition: Int
        _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
        val _tmpProductId: String?
        if (_stmt.isNull(_columnIndexOfProductId)) {
          _tmpProductId = null
        } else {
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
        }
        val _tmpCategoryId: String
        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
        val _tmpCategoryName: String
        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
        val _tmpFiscalDeptNumber: Int
        // fiscalDeptNumber is stored as an integer and narrowed to Int.
        _tmpFiscalDeptNumber = _stmt.getLong(_columnIndexOfFiscalDeptNumber).toInt()
        val _tmpFiscalDeptName: String
        _tmpFiscalDeptName = _stmt.getText(_columnIndexOfFiscalDeptName)
        val _tmpDescription: String
        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
        val _tmpQty: Double
        _tmpQty = _stmt.getDouble(_columnIndexOfQty)
        val _tmpUnitCents: Long
        _tmpUnitCents = _stmt.getLong(_columnIndexOfUnitCents)
        val _tmpDiscountCents: Long
        _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
        val _tmpTotalCents: Long
        // totalCents is read as stored; it is not recomputed here from qty, unitCents and
        // discountCents.
        _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
        val _tmpVatRate: Double
        _tmpVatRate = _stmt.getDouble(_columnIndexOfVatRate)
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        val _tmpIsReturn: Boolean
        val _tmp: Int
        // The isReturn flag is true for any non-zero stored value.
        _tmp = _stmt.getLong(_columnIndexOfIsReturn).toInt()
        _tmpIsReturn = _tmp != 0
        // Arguments follow the ReceiptLine constructor order.
        _item = ReceiptLine(_tmpId,_tmpReceiptId,_tmpPosition,_tmpProductId,_tmpCategoryId,_tmpCategoryName,_tmpFiscalDeptNumber,_tmpFiscalDeptName,_tmpDescription,_tmpQty,_tmpUnitCents,_tmpDiscountCents,_tmpTotalCents,_tmpVatRate,_tmpNote,_tmpIsReturn)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Emits the lines of every receipt for the order that is neither voided nor deleted. Lines are
   * sorted by receipt dateTime and then by line position, so lines from earlier receipts come
   * first and each receipt's lines stay in their own order.
   */
  public override fun paidLinesOfOrder(orderId: String): Flow<List<ReceiptLine>> {
    val _sql: String =
        "SELECT rl.* FROM receipt_lines rl JOIN receipts r ON r.id = rl.receiptId WHERE r.orderId = ? AND r.voided = 0 AND r.deleted = 0 ORDER BY r.dateTime, rl.position"
    // Both receipt_lines and receipts are observed, so voiding or deleting a receipt causes a new
    // emission even if none of its lines change.
    return createFlow(__db, false, arrayOf("receipt_lines", "receipts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        // rl.* again limits the columns to receipt_lines, so id and receiptId refer to the line,
        // not to the joined receipt.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReceiptId: Int = getColumnIndexOrThrow(_stmt, "receiptId")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfFiscalDeptNumber: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptNumber")
        val _columnIndexOfFiscalDeptName: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptName")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfUnitCents: Int = getColumnIndexOrThrow(_stmt, "unitCents")
        val _columnIndexOfDiscountCents: Int = getColumnIndexOrThrow(_stmt, "discountCents")
        val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(_stmt, "totalCents")
        val _columnIndexOfVatRate: Int = getColumnIndexOrThrow(_stmt, "vatRate")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfIsReturn: Int = getColumnIndexOrThrow(_stmt, "isReturn")
        val _result: MutableList<ReceiptLine> = mutableListOf()
        // Row order comes from ORDER BY r.dateTime, rl.position; two receipts with the same
        // dateTime have no fixed order between them.
        while (_stmt.step()) {
          val _item: ReceiptLine
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpReceiptId: String
          _tmpReceiptId = _stmt.getText(_columnIndexOfReceiptId)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpProductId: String?
          if (_stmt.isNull(_columnIndexOfProductId)) {
            _tmpProductId = null
          } else {
            _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          }
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          val _tmpFiscalDeptNumber: Int
          _tmpFiscalDeptNumber = _stmt.getLong(_columnIndexOfFiscalDeptNumber).toInt()
          val _tmpFiscalDeptName: String
          _tmpFiscalDeptName = _stmt.getText(_columnIndexOfFiscalDeptName)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpQty: Double
          _tmpQty = _stmt.getDouble(_columnIndexOfQty)
          val _tmpUnitCents: Long
          _tmpUnitCents = _stmt.getLong(_columnIndexOfUnitCents)
          val _tmpDiscountCents: Long
          _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
          val _tmpTotalCents: Long
          _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
          val _tmpVatRate: Double
          _tmpVatRate = _stmt.getDouble(_columnIndexOfVatRate)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpIsReturn: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsReturn).toInt()
          _tmpIsReturn = _tmp != 0
          // Rows map to ReceiptLine the same way as in quotaReceiptLines.
          _item = ReceiptLine(_tmpId,_tmpReceiptId,_tmpPosition,_tmpProductId,_tmpCategoryId,_tmpCategoryName,_tmpFiscalDeptNumber,_tmpFiscalDeptName,_tmpDescription,_tmpQty,_tmpUnitCents,_tmpDiscountCents,_tmpTotalCents,_tmpVatRate,_tmpNote,_tmpIsReturn)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the highest receipt number for the given docType across all its rows, including voided
   * and deleted ones. COALESCE turns the NULL that MAX returns over no rows into 0. For example,
   * stored numbers 3 and 7 give 7, and no rows give 0.
   */
  public override suspend fun lastReceiptNumber(docType: String): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COALESCE(MAX(number), 0) FROM receipts WHERE docType = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, docType)
      val _result: Int
      // An aggregate query without GROUP BY always yields one row, so step() normally succeeds;
      // the else branch returns 0 if it does not.
      if (_stmt.step()) {
        val _tmp: Int
        // The single result column is read by index 0 because the aggregate has no column name to
        // look up.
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
   * Returns null in two cases: when no receipt has this id, and when the row exists but updatedAt
   * is NULL. Callers cannot tell these two cases apart from the result.
   */
  public override suspend fun receiptUpdatedAt(id: String): Long? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT updatedAt FROM receipts WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      val _result: Long?
      if (_stmt.step()) {
        val _tmp: Long?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getLong(0)
        }
        _result = _tmp
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Works the same way as receiptUpdatedAt but reads the invoices table, with the same null result
   * for a missing row or a NULL updatedAt.
   */
  public override suspend fun invoiceUpdatedAt(id: String): Long? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT updatedAt FROM invoices WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      val _result: Long?
      if (_stmt.step()) {
        val _tmp: Long?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getLong(0)
        }
        _result = _tmp
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Looks up a non-deleted receipt by number, limited to the docType value fixed in the SQL.
   * Voided receipts are not filtered out. When several rows share the number, ORDER BY dateTime
   * DESC LIMIT 1 returns the most recent one. For example, rows at dateTime 100 and 200 both
   * numbered 5 give the row at 200.
   */
  public override suspend fun receiptByNumber(number: Int): Receipt? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM receipts WHERE number = ? AND docType = '' AND deleted = 0 ORDER BY dateTime DESC LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The Int number is widened to Long for binding, so its value does not change.
      _stmt.bindLong(_argIndex, number.toLong())
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
      val _columnIndexOfDateTime: Int = getColumnIndexOrThrow(_stmt, "dateTime")
      val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(_stmt, "totalCents")
      val _columnIndexOfDiscountCents: Int = getColumnIndexOrThrow(_stmt, "discountCents")
      val _columnIndexOfChangeCents: Int = getColumnIndexOrThrow(_stmt, "changeCents")
      val _columnIndexOfOrderType: Int = getColumnIndexOrThrow(_stmt, "orderType")
      val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
      val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
      val _columnIndexOfDocType: Int = getColumnIndexOrThrow(_stmt, "docType")
      val _columnIndexOfVoided: Int = getColumnIndexOrThrow(_stmt, "voided")
      val _columnIndexOfVoidedAt: Int = getColumnIndexOrThrow(_stmt, "voidedAt")
      val _columnIndexOfFiscalNumber: Int = getColumnIndexOrThrow(_stmt, "fiscalNumber")
      val _columnIndexOfZNumber: Int = getColumnIndexOrThrow(_stmt, "zNumber")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
      val _columnIndexOfCovers: Int = getColumnIndexOrThrow(_stmt, "covers")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      // Only one step() is made because of LIMIT 1; no row gives null.
      val _result: Receipt?
      if (_stmt.step()) {
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpNumber: Int
        _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
        val _tmpDateTime: Long
        _tmpDateTime = _stmt.getLong(_columnIndexOfDateTime)
        val _tmpTotalCents: Long
        _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
        val _tmpDiscountCents: Long
        _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
        val _tmpChangeCents: Long
        _tmpChangeCents = _stmt.getLong(_columnIndexOfChangeCents)
        val _tmpOrderType: String
        _tmpOrderType = _stmt.getText(_columnIndexOfOrderType)
        val _tmpLabel: String
        _tmpLabel = _stmt.getText(_columnIndexOfLabel)
        val _tmpOrderId: String?
        if (_stmt.isNull(_columnIndexOfOrderId)) {
          _tmpOrderId = null
        } else {
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
        }
        val _tmpDocType: String
        _tmpDocType = _stmt.getText(_columnIndexOfDocType)
        val _tmpVoided: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfVoided).toInt()
        // The voided, deleted and dirty flags all follow the same rule: any non-zero stored value
        // is true.
        _tmpVoided = _tmp != 0
        // voidedAt is nullable and stays null when the column holds NULL.
        val _tmpVoidedAt: Long?
        if (_stmt.isNull(_columnIndexOfVoidedAt)) {
          _tmpVoidedAt = null
        } else {
          _tmpVoidedAt = _stmt.getLong(_columnIndexOfVoidedAt)
        }
        val _tmpFiscalNumber: String
        _tmpFiscalNumber = _stmt.getText(_columnIndexOfFiscalNumber)
        val _tmpZNumber: String
        _tmpZNumber = _stmt.getText(_columnIndexOfZNumber)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        val _tmpDeleted: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
        _tmpDeleted = _tmp_1 != 0
        val _tmpDirty: Boolean
        val _tmp_2: Int
        _tmp_2 = _stmt.getLong(_columnIndexOfDirty).toInt()
        _tmpDirty = _tmp_2 != 0
        val _tmpCovers: Int
        // covers is narrowed from Long to Int.
        _tmpCovers = _stmt.getLong(_columnIndexOfCovers).toInt()
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        // Arguments are positional and must follow the Receipt constructor order.
        _result = Receipt(_tmpId,_tmpNumber,_tmpDateTime,_tmpTotalCents,_tmpDiscountCents,_tmpChangeCents,_tmpOrderType,_tmpLabel,_tmpOrderId,_tmpDocType,_tmpVoided,_tmpVoidedAt,_tmpFiscalNumber,_tmpZNumber,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpCovers,_tmpNote)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Counts the rows that receiptByNumber would choose from, using the same number, docType and
   * deleted filter but without the ordering or limit. A result above 1 means receiptByNumber
   * picked the newest of several rows with that number, and 0 means it would return null.
   */
  public override suspend fun receiptCountByNumber(number: Int): Int =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM receipts WHERE number = ? AND docType = '' AND deleted = 0"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, number.toLong())
      val _result: Int
      // COUNT(*) always returns one row, so step() normally succeeds; 0 is the fallback if it does
      // not.
      if (_stmt.step()) {
        val _tmp: Int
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

/*
 * Implements PosDao on top of a RoomDatabase. Each public method keeps its SQL text and passes it
 * to a private overload of the same name that does the JDBC-style work on a connection: prepare,
 * bind, step, map, and close. Every one-shot query goes through performSuspending with read-only
 * set to true and no transaction. Only receiptsBetween uses createFlow, which reruns the query
 * whenever the receipts table changes.
 */

  /**
   * Emits a new list each time the receipts table is invalidated. Changes to receipt_lines or
   * payments do not retrigger it, because only "receipts" is passed as an observed table. BETWEEN
   * includes both ends, so t0 = 1000 and t1 = 2000 include receipts stamped exactly 1000 or 2000.
   * Voided receipts are included here, because only deleted = 0 is filtered, and rows arrive
   * newest first.
   */
  public override fun receiptsBetween(t0: Long, t1: Long): Flow<List<Receipt>> {
    val _sql: String =
        "SELECT * FROM receipts WHERE deleted = 0 AND dateTime BETWEEN ? AND ? ORDER BY dateTime DESC"
    return createFlow(__db, false, arrayOf("receipts")) { _connection ->
      val _result: List<Receipt> = receiptsBetween(_sql, t0, t1, _connection)
      _result
    }
  }

  /**
   * Finds ids of receipts in [t0, t1] whose note, any line's description, note or category name,
   * or any payment's method matches the LIKE pattern. The pattern is used as given; no wildcards
   * are added here, so the caller must supply them, for example "%cola%".
   */
  public override suspend fun receiptIdsContaining(
    like: String,
    t0: Long,
    t1: Long,
  ): List<String> {
    // In Kotlin source '\\' becomes a single backslash in SQL, so the caller escapes literal % and
    // _ with a backslash. For example, searching for the text 10% needs the pattern "%10\%%".
    // DISTINCT plus the EXISTS subqueries give at most one row per receipt, even when several
    // lines match.
    val _sql: String =
        "SELECT DISTINCT r.id FROM receipts r WHERE r.dateTime BETWEEN ? AND ? AND (r.note LIKE ? ESCAPE '\\' OR EXISTS (SELECT 1 FROM receipt_lines rl WHERE rl.receiptId = r.id AND (rl.description LIKE ? ESCAPE '\\' OR rl.note LIKE ? ESCAPE '\\' OR rl.categoryName LIKE ? ESCAPE '\\')) OR EXISTS (SELECT 1 FROM payments p WHERE p.receiptId = r.id AND p.method LIKE ? ESCAPE '\\'))"
    return performSuspending(__db, true, false) { _connection ->
      val _result: List<String> = receiptIdsContaining(_sql, like, t0, t1, _connection)
      _result
    }
  }

  /**
   * Lines come back in ascending position order, which is the order in which they appear on the
   * receipt.
   */
  public override suspend fun receiptLines(receiptId: String): List<ReceiptLine> {
    val _sql: String = "SELECT * FROM receipt_lines WHERE receiptId = ? ORDER BY position"
    return performSuspending(__db, true, false) { _connection ->
      val _result: List<ReceiptLine> = receiptLines(_sql, receiptId, _connection)
      _result
    }
  }

  /**
   * The query has no ORDER BY, so the order of payments follows whatever SQLite returns and
   * callers must not rely on it.
   */
  public override suspend fun payments(receiptId: String): List<Payment> {
    val _sql: String = "SELECT * FROM payments WHERE receiptId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _result: List<Payment> = payments(_sql, receiptId, _connection)
      _result
    }
  }

  /**
   * Totals for receipts in [t0, t1] that are neither deleted nor voided.
   */
  @Suppress("UNCHECKED_CAST")
  public override suspend fun summary(t0: Long, t1: Long): Summary {
    // COALESCE turns the NULL that SUM gives over zero rows into 0, so an empty range yields
    // Summary(0, 0, 0) instead of failing on a null read.
    val _sql: String =
        "SELECT COUNT(*) AS count, COALESCE(SUM(totalCents), 0) AS total, COALESCE(SUM(discountCents), 0) AS discount FROM receipts WHERE deleted = 0 AND voided = 0 AND dateTime BETWEEN ? AND ?"
    return performSuspending(__db, true, false) { _connection ->
      val _result: Summary = summary(_sql, t0, t1, _connection)
      _result
    }
  }

  /**
   * Per-category quantity and amount for valid receipts in [t0, t1], with the largest total first.
   */
  public override suspend fun byCategory(t0: Long, t1: Long): List<NameTotal> {
    val _sql: String =
        "SELECT rl.categoryName AS name, SUM(CASE WHEN rl.isReturn THEN -rl.qty ELSE rl.qty END) AS qty, SUM(rl.totalCents) AS total FROM receipt_lines rl JOIN receipts r ON r.id = rl.receiptId WHERE r.deleted = 0 AND r.voided = 0 AND rl.categoryId <> '__SUBTOTAL__' AND r.dateTime BETWEEN ? AND ? GROUP BY rl.categoryName ORDER BY total DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _result: List<NameTotal> = byCategory(_sql, t0, t1, _connection)
      _result
    }
  }

  /**
   * Same aggregation as byCategory, grouped per fiscal department.
   */
  public override suspend fun byFiscalDept(t0: Long, t1: Long): List<NameTotal> {
    // The name is built as number, " - ", name. Department 3 named Food gives "3 - Food". Rows are
    // ordered by department number ascending, not by total.
    val _sql: String =
        "SELECT rl.fiscalDeptNumber || ' - ' || rl.fiscalDeptName AS name, SUM(CASE WHEN rl.isReturn THEN -rl.qty ELSE rl.qty END) AS qty, SUM(rl.totalCents) AS total FROM receipt_lines rl JOIN receipts r ON r.id = rl.receiptId WHERE r.deleted = 0 AND r.voided = 0 AND rl.categoryId <> '__SUBTOTAL__' AND r.dateTime BETWEEN ? AND ? GROUP BY rl.fiscalDeptNumber, rl.fiscalDeptName ORDER BY rl.fiscalDeptNumber"
    return performSuspending(__db, true, false) { _connection ->
      val _result: List<NameTotal> = byFiscalDept(_sql, t0, t1, _connection)
      _result
    }
  }

  /**
   * Same aggregation as byCategory, keyed on the line description, so different products with the
   * same description are merged into one row.
   */
  public override suspend fun byProduct(t0: Long, t1: Long): List<NameTotal> {
    val _sql: String =
        "SELECT rl.description AS name, SUM(CASE WHEN rl.isReturn THEN -rl.qty ELSE rl.qty END) AS qty, SUM(rl.totalCents) AS total FROM receipt_lines rl JOIN receipts r ON r.id = rl.receiptId WHERE r.deleted = 0 AND r.voided = 0 AND rl.categoryId <> '__SUBTOTAL__' AND r.dateTime BETWEEN ? AND ? GROUP BY rl.description ORDER BY total DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _result: List<NameTotal> = byProduct(_sql, t0, t1, _connection)
      _result
    }
  }

  /**
   * Here qty is the number of payment rows per method, not an amount. Two cash payments of 500 and
   * 300 cents give qty 2 and total 800.
   */
  public override suspend fun byPayment(t0: Long, t1: Long): List<NameTotal> {
    val _sql: String =
        "SELECT p.method AS name, COUNT(*) AS qty, SUM(p.amountCents) AS total FROM payments p JOIN receipts r ON r.id = p.receiptId WHERE r.deleted = 0 AND r.voided = 0 AND r.dateTime BETWEEN ? AND ? GROUP BY p.method ORDER BY total DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _result: List<NameTotal> = byPayment(_sql, t0, t1, _connection)
      _result
    }
  }

  /**
   * One-shot counterpart of receiptsBetween that also drops voided receipts. The row mapping in
   * its helper must be kept identical to receiptsBetween's.
   */
  public override suspend fun validReceipts(t0: Long, t1: Long): List<Receipt> {
    val _sql: String =
        "SELECT * FROM receipts WHERE deleted = 0 AND voided = 0 AND dateTime BETWEEN ? AND ? ORDER BY dateTime DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _result: List<Receipt> = validReceipts(_sql, t0, t1, _connection)
      _result
    }
  }

  /**
   * EXISTS returns 1 or 0, so this is true only when at least one non-deleted, non-voided receipt
   * has this orderId.
   */
  public override suspend fun anyReceiptFor(orderId: String): Boolean {
    val _sql: String =
        "SELECT EXISTS(SELECT 1 FROM receipts WHERE orderId = ? AND deleted = 0 AND voided = 0)"
    return performSuspending(__db, true, false) { _connection ->
      val _result: Boolean = anyReceiptFor(_sql, orderId, _connection)
      _result
    }
  }

  /**
   * MAX over no matching rows yields SQL NULL, which comes back as null rather than 0. So the
   * caller can tell "no receipt yet" apart from a receipt numbered 0.
   */
  public override suspend fun maxReceiptNumberFor(orderId: String): Int? {
    val _sql: String =
        "SELECT MAX(number) FROM receipts WHERE orderId = ? AND deleted = 0 AND voided = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _result: Int? = maxReceiptNumberFor(_sql, orderId, _connection)
      _result
    }
  }

  /**
   * Maps every row of a SELECT * on receipts into a Receipt. The two bound values are the lower
   * and upper dateTime bounds, in that order.
   */
  private fun receiptsBetween(
    _sql: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): List<Receipt> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow fails
      // at once if the table lacks any expected column, so a missing column is caught before any
      // rows are read.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
      val _columnIndexOfDateTime: Int = getColumnIndexOrThrow(_stmt, "dateTime")
      val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(_stmt, "totalCents")
      val _columnIndexOfDiscountCents: Int = getColumnIndexOrThrow(_stmt, "discountCents")
      val _columnIndexOfChangeCents: Int = getColumnIndexOrThrow(_stmt, "changeCents")
      val _columnIndexOfOrderType: Int = getColumnIndexOrThrow(_stmt, "orderType")
      val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
      val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
      val _columnIndexOfDocType: Int = getColumnIndexOrThrow(_stmt, "docType")
      val _columnIndexOfVoided: Int = getColumnIndexOrThrow(_stmt, "voided")
      val _columnIndexOfVoidedAt: Int = getColumnIndexOrThrow(_stmt, "voidedAt")
      val _columnIndexOfFiscalNumber: Int = getColumnIndexOrThrow(_stmt, "fiscalNumber")
      val _columnIndexOfZNumber: Int = getColumnIndexOrThrow(_stmt, "zNumber")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
      val _columnIndexOfCovers: Int = getColumnIndexOrThrow(_stmt, "covers")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _result: MutableList<Receipt> = mutableListOf()
      while (_stmt.step()) {
        val _item: Receipt
        val _tmpId: String
        // Non-null String fields are read with getText without an isNull check; only orderId and
        // voidedAt are treated as nullable.
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpNumber: Int
        _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
        val _tmpDateTime: Long
        _tmpDateTime = _stmt.getLong(_columnIndexOfDateTime)
        val _tmpTotalCents: Long
        _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
        val _tmpDiscountCents: Long
        _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
        val _tmpChangeCents: Long
        _tmpChangeCents = _stmt.getLong(_columnIndexOfChangeCents)
        val _tmpOrderType: String
        _tmpOrderType = _stmt.getText(_columnIndexOfOrderType)
        val _tmpLabel: String
        _tmpLabel = _stmt.getText(_columnIndexOfLabel)
        // orderId is the only nullable text column here. The isNull check keeps a SQL NULL as
        // Kotlin null instead of reading it as text.
        val _tmpOrderId: String?
        if (_stmt.isNull(_columnIndexOfOrderId)) {
          _tmpOrderId = null
        } else {
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
        }
        val _tmpDocType: String
        _tmpDocType = _stmt.getText(_columnIndexOfDocType)
        val _tmpVoided: Boolean
        val _tmp: Int
        // Booleans are stored as integers. Any nonzero value maps to true, and 0 maps to false.
        _tmp = _stmt.getLong(_columnIndexOfVoided).toInt()
        _tmpVoided = _tmp != 0
        val _tmpVoidedAt: Long?
        if (_stmt.isNull(_columnIndexOfVoidedAt)) {
          _tmpVoidedAt = null
        } else {
          _tmpVoidedAt = _stmt.getLong(_columnIndexOfVoidedAt)
        }
        val _tmpFiscalNumber: String
        _tmpFiscalNumber = _stmt.getText(_columnIndexOfFiscalNumber)
        val _tmpZNumber: String
        _tmpZNumber = _stmt.getText(_columnIndexOfZNumber)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        val _tmpDeleted: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
        _tmpDeleted = _tmp_1 != 0
        val _tmpDirty: Boolean
        val _tmp_2: Int
        _tmp_2 = _stmt.getLong(_columnIndexOfDirty).toInt()
        _tmpDirty = _tmp_2 != 0
        val _tmpCovers: Int
        _tmpCovers = _stmt.getLong(_columnIndexOfCovers).toInt()
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        // Arguments are positional, so their order must match Receipt's constructor parameter
        // order exactly; adding a column means updating both the index lookups and this call.
        _item =
            Receipt(_tmpId,_tmpNumber,_tmpDateTime,_tmpTotalCents,_tmpDiscountCents,_tmpChangeCents,_tmpOrderType,_tmpLabel,_tmpOrderId,_tmpDocType,_tmpVoided,_tmpVoidedAt,_tmpFiscalNumber,_tmpZNumber,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpCovers,_tmpNote)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Binds the date range first and then the same pattern five times. This order matches the
   * placeholders in the SQL: the two dateTime bounds, then receipt note, line description, line
   * note, line category name and payment method.
   */
  private fun receiptIdsContaining(
    _sql: String,
    like: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): List<String> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      _argIndex = 3
      _stmt.bindText(_argIndex, like)
      _argIndex = 4
      _stmt.bindText(_argIndex, like)
      _argIndex = 5
      _stmt.bindText(_argIndex, like)
      _argIndex = 6
      _stmt.bindText(_argIndex, like)
      _argIndex = 7
      _stmt.bindText(_argIndex, like)
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) {
        val _item: String
        // The query selects only r.id, so column 0 is the receipt id.
        _item = _stmt.getText(0)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Maps receipt_lines rows for one receipt into ReceiptLine objects, in the order the SQL returns
   * them.
   */
  private fun receiptLines(
    _sql: String,
    receiptId: String,
    _connection: SQLiteConnection,
  ): List<ReceiptLine> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, receiptId)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfReceiptId: Int = getColumnIndexOrThrow(_stmt, "receiptId")
      val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
      val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
      val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
      val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
      val _columnIndexOfFiscalDeptNumber: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptNumber")
      val _columnIndexOfFiscalDeptName: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptName")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
      val _columnIndexOfUnitCents: Int = getColumnIndexOrThrow(_stmt, "unitCents")
      val _columnIndexOfDiscountCents: Int = getColumnIndexOrThrow(_stmt, "discountCents")
      val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(_stmt, "totalCents")
      val _columnIndexOfVatRate: Int = getColumnIndexOrThrow(_stmt, "vatRate")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfIsReturn: Int = getColumnIndexOrThrow(_stmt, "isReturn")
      val _result: MutableList<ReceiptLine> = mutableListOf()
      while (_stmt.step()) {
        val _item: ReceiptLine
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpReceiptId: String
        _tmpReceiptId = _stmt.getText(_columnIndexOfReceiptId)
        val _tmpPosition: Int
        _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
        // productId may be NULL, for a line that is not tied to a product, and is kept as null.
        val _tmpProductId: String?
        if (_stmt.isNull(_columnIndexOfProductId)) {
          _tmpProductId = null
        } else {
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
        }
        val _tmpCategoryId: String
        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
        val _tmpCategoryName: String
        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
        val _tmpFiscalDeptNumber: Int
        _tmpFiscalDeptNumber = _stmt.getLong(_columnIndexOfFiscalDeptNumber).toInt()
        val _tmpFiscalDeptName: String
        _tmpFiscalDeptName = _stmt.getText(_columnIndexOfFiscalDeptName)
        val _tmpDescription: String
        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
        val _tmpQty: Double
        // Quantity is read as a Double, so fractional quantities such as 0.5 survive; vatRate is
        // likewise a Double.
        _tmpQty = _stmt.getDouble(_columnIndexOfQty)
        val _tmpUnitCents: Long
        _tmpUnitCents = _stmt.getLong(_columnIndexOfUnitCents)
        val _tmpDiscountCents: Long
        _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
        val _tmpTotalCents: Long
        _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
        val _tmpVatRate: Double
        _tmpVatRate = _stmt.getDouble(_columnIndexOfVatRate)
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        val _tmpIsReturn: Boolean
        val _tmp: Int
        // isReturn is stored as an integer flag; nonzero means the line is a return. The report
        // queries use the same flag to negate quantities.
        _tmp = _stmt.getLong(_columnIndexOfIsReturn).toInt()
        _tmpIsReturn = _tmp != 0
        _item =
            ReceiptLine(_tmpId,_tmpReceiptId,_tmpPosition,_tmpProductId,_tmpCategoryId,_tmpCategoryName,_tmpFiscalDeptNumber,_tmpFiscalDeptName,_tmpDescription,_tmpQty,_tmpUnitCents,_tmpDiscountCents,_tmpTotalCents,_tmpVatRate,_tmpNote,_tmpIsReturn)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Maps payments rows for one receipt. ref is read as non-null text.
   */
  private fun payments(
    _sql: String,
    receiptId: String,
    _connection: SQLiteConnection,
  ): List<Payment> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, receiptId)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfReceiptId: Int = getColumnIndexOrThrow(_stmt, "receiptId")
      val _columnIndexOfMethod: Int = getColumnIndexOrThrow(_stmt, "method")
      val _columnIndexOfAmountCents: Int = getColumnIndexOrThrow(_stmt, "amountCents")
      val _columnIndexOfRef: Int = getColumnIndexOrThrow(_stmt, "ref")
      val _result: MutableList<Payment> = mutableListOf()
      while (_stmt.step()) {
        val _item: Payment
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpReceiptId: String
        _tmpReceiptId = _stmt.getText(_columnIndexOfReceiptId)
        val _tmpMethod: String
        _tmpMethod = _stmt.getText(_columnIndexOfMethod)
        val _tmpAmountCents: Long
        _tmpAmountCents = _stmt.getLong(_columnIndexOfAmountCents)
        val _tmpRef: String
        _tmpRef = _stmt.getText(_columnIndexOfRef)
        _item = Payment(_tmpId,_tmpReceiptId,_tmpMethod,_tmpAmountCents,_tmpRef)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reads the single aggregate row produced by the summary query.
   */
  private fun summary(
    _sql: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): Summary {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      // The indices are fixed at 0, 1 and 2 because the SELECT lists count, total and discount in
      // that order; reordering the SQL columns requires changing these.
      val _columnIndexOfCount: Int = 0
      val _columnIndexOfTotal: Int = 1
      val _columnIndexOfDiscount: Int = 2
      val _result: Summary
      if (_stmt.step()) {
        val _tmpCount: Int
        _tmpCount = _stmt.getLong(_columnIndexOfCount).toInt()
        val _tmpTotal: Long
        _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
        val _tmpDiscount: Long
        _tmpDiscount = _stmt.getLong(_columnIndexOfDiscount)
        _result = Summary(_tmpCount,_tmpTotal,_tmpDiscount)
      } else {
        // The aggregate query without GROUP BY always produces one row, so this error path is
        // reached only if the SQL is changed to one that can return nothing.
        error("The query result was empty, but expected a single row to return a NON-NULL object of type <it.cytelin.pos.data.Summary>.")
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reads name, qty and total from the fixed positions 0, 1 and 2 of the byCategory query; one
   * NameTotal is produced per group.
   */
  private fun byCategory(
    _sql: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): List<NameTotal> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      val _columnIndexOfName: Int = 0
      val _columnIndexOfQty: Int = 1
      val _columnIndexOfTotal: Int = 2
      val _result: MutableList<NameTotal> = mutableListOf()
      while (_stmt.step()) {
        val _item: NameTotal
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpQty: Double
        // qty is read as a Double because the summed quantities can be fractional.
        _tmpQty = _stmt.getDouble(_columnIndexOfQty)
        val _tmpTotal: Long
        // total is an integer sum of cents and is read with getLong.
        _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
        _item = NameTotal(_tmpName,_tmpQty,_tmpTotal)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same column layout as byCategory; the name arrives already concatenated by SQL.
   */
  private fun byFiscalDept(
    _sql: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): List<NameTotal> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      val _columnIndexOfName: Int = 0
      val _columnIndexOfQty: Int = 1
      val _columnIndexOfTotal: Int = 2
      val _result: MutableList<NameTotal> = mutableListOf()
      while (_stmt.step()) {
        val _item: NameTotal
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpQty: Double
        _tmpQty = _stmt.getDouble(_columnIndexOfQty)
        val _tmpTotal: Long
        _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
        _item = NameTotal(_tmpName,_tmpQty,_tmpTotal)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same column layout as byCategory, with name holding the line description.
   */
  private fun byProduct(
    _sql: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): List<NameTotal> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      val _columnIndexOfName: Int = 0
      val _columnIndexOfQty: Int = 1
      val _columnIndexOfTotal: Int = 2
      val _result: MutableList<NameTotal> = mutableListOf()
      while (_stmt.step()) {
        val _item: NameTotal
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpQty: Double
        _tmpQty = _stmt.getDouble(_columnIndexOfQty)
        val _tmpTotal: Long
        _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
        _item = NameTotal(_tmpName,_tmpQty,_tmpTotal)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same column layout as byCategory. The count in column 1 is read as a Double to fit the shared
   * NameTotal type.
   */
  private fun byPayment(
    _sql: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): List<NameTotal> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      val _columnIndexOfName: Int = 0
      val _columnIndexOfQty: Int = 1
      val _columnIndexOfTotal: Int = 2
      val _result: MutableList<NameTotal> = mutableListOf()
      while (_stmt.step()) {
        val _item: NameTotal
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        val _tmpQty: Double
        _tmpQty = _stmt.getDouble(_columnIndexOfQty)
        val _tmpTotal: Long
        _tmpTotal = _stmt.getLong(_columnIndexOfTotal)
        _item = NameTotal(_tmpName,_tmpQty,_tmpTotal)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Mapping identical to the receiptsBetween helper. Only the SQL differs, by the extra voided = 0
   * filter.
   */
  private fun validReceipts(
    _sql: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): List<Receipt> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
      val _columnIndexOfDateTime: Int = getColumnIndexOrThrow(_stmt, "dateTime")
      val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(_stmt, "totalCents")
      val _columnIndexOfDiscountCents: Int = getColumnIndexOrThrow(_stmt, "discountCents")
      val _columnIndexOfChangeCents: Int = getColumnIndexOrThrow(_stmt, "changeCents")
      val _columnIndexOfOrderType: Int = getColumnIndexOrThrow(_stmt, "orderType")
      val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
      val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
      val _columnIndexOfDocType: Int = getColumnIndexOrThrow(_stmt, "docType")
      val _columnIndexOfVoided: Int = getColumnIndexOrThrow(_stmt, "voided")
      val _columnIndexOfVoidedAt: Int = getColumnIndexOrThrow(_stmt, "voidedAt")
      val _columnIndexOfFiscalNumber: Int = getColumnIndexOrThrow(_stmt, "fiscalNumber")
      val _columnIndexOfZNumber: Int = getColumnIndexOrThrow(_stmt, "zNumber")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
      val _columnIndexOfCovers: Int = getColumnIndexOrThrow(_stmt, "covers")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _result: MutableList<Receipt> = mutableListOf()
      while (_stmt.step()) {
        val _item: Receipt
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpNumber: Int
        _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
        val _tmpDateTime: Long
        _tmpDateTime = _stmt.getLong(_columnIndexOfDateTime)
        val _tmpTotalCents: Long
        _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
        val _tmpDiscountCents: Long
        _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
        val _tmpChangeCents: Long
        _tmpChangeCents = _stmt.getLong(_columnIndexOfChangeCents)
        val _tmpOrderType: String
        _tmpOrderType = _stmt.getText(_columnIndexOfOrderType)
        val _tmpLabel: String
        _tmpLabel = _stmt.getText(_columnIndexOfLabel)
        val _tmpOrderId: String?
        if (_stmt.isNull(_columnIndexOfOrderId)) {
          _tmpOrderId = null
        } else {
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
        }
        val _tmpDocType: String
        _tmpDocType = _stmt.getText(_columnIndexOfDocType)
        val _tmpVoided: Boolean
        // voided will always be false here, because the SQL filters voided = 0, but the column is
        // still mapped to keep Receipt complete.
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfVoided).toInt()
        _tmpVoided = _tmp != 0
        val _tmpVoidedAt: Long?
        if (_stmt.isNull(_columnIndexOfVoidedAt)) {
          _tmpVoidedAt = null
        } else {
          _tmpVoidedAt = _stmt.getLong(_columnIndexOfVoidedAt)
        }
        val _tmpFiscalNumber: String
        _tmpFiscalNumber = _stmt.getText(_columnIndexOfFiscalNumber)
        val _tmpZNumber: String
        _tmpZNumber = _stmt.getText(_columnIndexOfZNumber)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        val _tmpDeleted: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
        _tmpDeleted = _tmp_1 != 0
        val _tmpDirty: Boolean
        val _tmp_2: Int
        _tmp_2 = _stmt.getLong(_columnIndexOfDirty).toInt()
        _tmpDirty = _tmp_2 != 0
        val _tmpCovers: Int
        _tmpCovers = _stmt.getLong(_columnIndexOfCovers).toInt()
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        _item =
            Receipt(_tmpId,_tmpNumber,_tmpDateTime,_tmpTotalCents,_tmpDiscountCents,_tmpChangeCents,_tmpOrderType,_tmpLabel,_tmpOrderId,_tmpDocType,_tmpVoided,_tmpVoidedAt,_tmpFiscalNumber,_tmpZNumber,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpCovers,_tmpNote)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reads the single 0/1 value produced by SELECT EXISTS.
   */
  private fun anyReceiptFor(
    _sql: String,
    orderId: String,
    _connection: SQLiteConnection,
  ): Boolean {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, orderId)
      val _result: Boolean
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        // Any nonzero value counts as true.
        _result = _tmp != 0
      } else {
        _result = false
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reads the single MAX(number) value, keeping SQL NULL as null.
   */
  private fun maxReceiptNumberFor(
    _sql: String,
    orderId: String,
    _connection: SQLiteConnection,
  ): Int? {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, orderId)
      val _result: Int?
      if (_stmt.step()) {
        val _tmp: Int?
        if (_stmt.isNull(0)) {
          _tmp = null
        } else {
          _tmp = _stmt.getLong(0).toInt()
        }
        _result = _tmp
      } else {
        _result = null
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

/*
 * Turns rows of the receipt_lines, customers and invoices tables into ReceiptLine, Customer and
 * Invoice objects by running SQL through a RoomDatabase. One-shot reads (periodLines, invoice) run
 * once inside performSuspending as read-only work outside a transaction. Observed reads
 * (customers, invoicesBetween) are wrapped in createFlow, so Room re-runs the query and emits a
 * fresh list whenever the named table changes. Every query body follows the same order: prepare a
 * statement, bind parameters from index 1, resolve each column index by name, step through the
 * rows building one object per row, then close the statement in finally. The companion holds a
 * Receipt mapper of the same shape that needs no instance state.
 */
/*
 * Query helpers and DAO methods that read receipts, receipt lines, customers and invoices
 * from the database.
 */
/*
 * Keeps only the database handle. Each method borrows a connection through Room for the length of
 * one call, so no statement or cursor outlives a call and instances hold no per-query state.
 */
  /**
   * Returns the lines whose parent receipt is neither deleted nor voided and whose receipt
   * dateTime lies in the inclusive range given by the two arguments. Only the receipt's columns
   * are filtered; the line rows themselves are taken as they are.
   */
  public override suspend fun periodLines(t0: Long, t1: Long): List<ReceiptLine> {
    // BETWEEN includes both ends, so bounds 100 and 200 keep receipts stamped exactly 100 or 200.
    // If the first bound is greater than the second, nothing matches and the list is empty. With
    // no ORDER BY, rows come back in whatever order SQLite yields. Using rl.* keeps the joined
    // receipt columns, such as its own id, out of the result.
    val _sql: String = "SELECT rl.* FROM receipt_lines rl JOIN receipts r ON r.id = rl.receiptId WHERE r.deleted = 0 AND r.voided = 0 AND r.dateTime BETWEEN ? AND ?"
    // The true argument marks the block read-only and false keeps it out of a transaction. The
    // lambda receives the connection Room lends for this call only.
    return performSuspending(__db, true, false) { _connection ->
      periodLinesQuery(_sql, t0, t1, _connection)
    }
  }

  /**
   * Expects SQL with exactly two placeholders, lower bound first and upper bound second. The
   * statement is created and closed here and is never handed out.
   */
  private fun periodLinesQuery(
    sql: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): List<ReceiptLine> {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
      // SQLite numbers placeholders from 1, so from fills the first ? and to fills the second.
      // Swapping them reverses the range, and a reversed range matches nothing.
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      // Columns are looked up by name once, before stepping, so the mapping does not depend on the
      // column order in the table. If a column is absent, getColumnIndexOrThrow throws before any
      // row is read.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfReceiptId: Int = getColumnIndexOrThrow(_stmt, "receiptId")
      val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
      val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
      val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
      val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
      val _columnIndexOfFiscalDeptNumber: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptNumber")
      val _columnIndexOfFiscalDeptName: Int = getColumnIndexOrThrow(_stmt, "fiscalDeptName")
      val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
      val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
      val _columnIndexOfUnitCents: Int = getColumnIndexOrThrow(_stmt, "unitCents")
      val _columnIndexOfDiscountCents: Int = getColumnIndexOrThrow(_stmt, "discountCents")
      val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(_stmt, "totalCents")
      val _columnIndexOfVatRate: Int = getColumnIndexOrThrow(_stmt, "vatRate")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfIsReturn: Int = getColumnIndexOrThrow(_stmt, "isReturn")
      val _result: MutableList<ReceiptLine> = mutableListOf()
      // step returns false once the rows run out. A query that matches nothing therefore yields an
      // empty list, never null.
      while (_stmt.step()) {
        val _item: ReceiptLine
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpReceiptId: String
        _tmpReceiptId = _stmt.getText(_columnIndexOfReceiptId)
        val _tmpPosition: Int
        // Long.toInt keeps only the low 32 bits, so a stored 4294967297 would become 1.
        _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
        // productId is the only nullable field in a line. The isNull test lets a NULL become
        // Kotlin null instead of being read as text.
        val _tmpProductId: String?
        if (_stmt.isNull(_columnIndexOfProductId)) {
          _tmpProductId = null
        } else {
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
        }
        val _tmpCategoryId: String
        _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
        val _tmpCategoryName: String
        _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
        val _tmpFiscalDeptNumber: Int
        _tmpFiscalDeptNumber = _stmt.getLong(_columnIndexOfFiscalDeptNumber).toInt()
        val _tmpFiscalDeptName: String
        _tmpFiscalDeptName = _stmt.getText(_columnIndexOfFiscalDeptName)
        val _tmpDescription: String
        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
        val _tmpQty: Double
        // qty is read as a Double, so fractional quantities such as 0.5 survive, while every money
        // field stays in whole cents as Long.
        _tmpQty = _stmt.getDouble(_columnIndexOfQty)
        val _tmpUnitCents: Long
        _tmpUnitCents = _stmt.getLong(_columnIndexOfUnitCents)
        val _tmpDiscountCents: Long
        _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
        val _tmpTotalCents: Long
        _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
        val _tmpVatRate: Double
        _tmpVatRate = _stmt.getDouble(_columnIndexOfVatRate)
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        val _tmpIsReturn: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsReturn).toInt()
        // Any nonzero integer counts as true, so 1, 2 or -1 all mark a return; only 0 gives false.
        _tmpIsReturn = _tmp != 0
        // Arguments are passed by position, so their order must match the ReceiptLine constructor.
        // If two fields of the same type were reordered there, values would be swapped without any
        // compile error.
        _item =
            ReceiptLine(_tmpId,_tmpReceiptId,_tmpPosition,_tmpProductId,_tmpCategoryId,_tmpCategoryName,_tmpFiscalDeptNumber,_tmpFiscalDeptName,_tmpDescription,_tmpQty,_tmpUnitCents,_tmpDiscountCents,_tmpTotalCents,_tmpVatRate,_tmpNote,_tmpIsReturn)
        _result.add(_item)
      }
      return _result
    } finally {
      // finally closes the statement on every path, including when a column lookup or a read
      // throws partway through.
      _stmt.close()
    }
  }

  /**
   * Emits the non-deleted customers as a Flow. Each emission is a new list built by re-running the
   * whole query, not a patch of the previous one.
   */
  public override fun customers(): Flow<List<Customer>> {
    // Rows are ordered by name, with lastName and then firstName breaking ties. Under SQLite's
    // default binary collation uppercase sorts before lowercase, so "Zeta" comes before "alpha".
    val _sql: String = "SELECT * FROM customers WHERE deleted = 0 ORDER BY name, lastName, firstName"
    // Room watches only the customers table listed here. A write to it re-runs the block and emits
    // again, while writes to other tables do not. The false argument means the block runs outside
    // a transaction.
    return createFlow(__db, false, arrayOf("customers"), { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
        val _columnIndexOfVatCountry: Int = getColumnIndexOrThrow(_stmt, "vatCountry")
        val _columnIndexOfVatNumber: Int = getColumnIndexOrThrow(_stmt, "vatNumber")
        val _columnIndexOfFiscalCode: Int = getColumnIndexOrThrow(_stmt, "fiscalCode")
        val _columnIndexOfStreet: Int = getColumnIndexOrThrow(_stmt, "street")
        val _columnIndexOfCivic: Int = getColumnIndexOrThrow(_stmt, "civic")
        val _columnIndexOfCap: Int = getColumnIndexOrThrow(_stmt, "cap")
        val _columnIndexOfTown: Int = getColumnIndexOrThrow(_stmt, "town")
        val _columnIndexOfProvince: Int = getColumnIndexOrThrow(_stmt, "province")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfSdiCode: Int = getColumnIndexOrThrow(_stmt, "sdiCode")
        val _columnIndexOfPec: Int = getColumnIndexOrThrow(_stmt, "pec")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _result: MutableList<Customer> = mutableListOf()
        while (_stmt.step()) {
          val _item: Customer
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpFirstName: String
          _tmpFirstName = _stmt.getText(_columnIndexOfFirstName)
          val _tmpLastName: String
          _tmpLastName = _stmt.getText(_columnIndexOfLastName)
          val _tmpVatCountry: String
          _tmpVatCountry = _stmt.getText(_columnIndexOfVatCountry)
          val _tmpVatNumber: String
          _tmpVatNumber = _stmt.getText(_columnIndexOfVatNumber)
          val _tmpFiscalCode: String
          _tmpFiscalCode = _stmt.getText(_columnIndexOfFiscalCode)
          val _tmpStreet: String
          _tmpStreet = _stmt.getText(_columnIndexOfStreet)
          val _tmpCivic: String
          _tmpCivic = _stmt.getText(_columnIndexOfCivic)
          val _tmpCap: String
          _tmpCap = _stmt.getText(_columnIndexOfCap)
          val _tmpTown: String
          _tmpTown = _stmt.getText(_columnIndexOfTown)
          val _tmpProvince: String
          _tmpProvince = _stmt.getText(_columnIndexOfProvince)
          val _tmpCountry: String
          _tmpCountry = _stmt.getText(_columnIndexOfCountry)
          val _tmpSdiCode: String
          _tmpSdiCode = _stmt.getText(_columnIndexOfSdiCode)
          val _tmpPec: String
          _tmpPec = _stmt.getText(_columnIndexOfPec)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
          // Rows reaching this point passed WHERE deleted = 0, so here the flag maps to false.
          _tmpDeleted = _tmp != 0
          val _tmpDirty: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_1 != 0
          val _tmpVersion: Long
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
          _item =
              Customer(_tmpId,_tmpName,_tmpFirstName,_tmpLastName,_tmpVatCountry,_tmpVatNumber,_tmpFiscalCode,_tmpStreet,_tmpCivic,_tmpCap,_tmpTown,_tmpProvince,_tmpCountry,_tmpSdiCode,_tmpPec,_tmpPhone,_tmpEmail,_tmpNotes,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpVersion)
          _result.add(_item)
        }
        // As the last expression of the try, the list is the block's value, and createFlow emits
        // it.
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * Emits the non-deleted invoices whose date lies in the inclusive range, newest first. The list
   * is rebuilt whenever the invoices table changes.
   */
  public override fun invoicesBetween(t0: Long, t1: Long): Flow<List<Invoice>> {
    // DESC order means dates 100, 300 and 200 come out as 300, 200, 100. Invoices with equal dates
    // have no defined order relative to each other.
    val _sql: String = "SELECT * FROM invoices WHERE deleted = 0 AND date BETWEEN ? AND ? ORDER BY date DESC"
    // Only invoices is observed, which matches the single table this query reads.
    return createFlow(__db, false, arrayOf("invoices"), { _connection ->
      invoicesBetweenQuery(_sql, t0, t1, _connection)
    })
  }

  /**
   * Same contract as the receipt-line helper: two placeholders filled lower bound then upper
   * bound, and a statement owned and closed here.
   */
  private fun invoicesBetweenQuery(
    sql: String,
    from: Long,
    to: Long,
    _connection: SQLiteConnection,
  ): List<Invoice> {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
      // The lower bound goes to placeholder 1 and the upper bound to placeholder 2, matching "date
      // BETWEEN ? AND ?".
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      // All 32 column indices are resolved before the first step. Any column missing from the
      // invoices table stops the query before rows are mapped.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
      val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
      val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
      val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
      val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
      val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
      val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
      val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
      val _columnIndexOfCustomerVat: Int = getColumnIndexOrThrow(_stmt, "customerVat")
      val _columnIndexOfCustomerFiscalCode: Int = getColumnIndexOrThrow(_stmt, "customerFiscalCode")
      val _columnIndexOfCustomerAddress: Int = getColumnIndexOrThrow(_stmt, "customerAddress")
      val _columnIndexOfCustomerSdi: Int = getColumnIndexOrThrow(_stmt, "customerSdi")
      val _columnIndexOfCustomerPec: Int = getColumnIndexOrThrow(_stmt, "customerPec")
      val _columnIndexOfCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "customerPhone")
      val _columnIndexOfCustomerEmail: Int = getColumnIndexOrThrow(_stmt, "customerEmail")
      val _columnIndexOfNetCents: Int = getColumnIndexOrThrow(_stmt, "netCents")
      val _columnIndexOfVatCents: Int = getColumnIndexOrThrow(_stmt, "vatCents")
      val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(_stmt, "totalCents")
      val _columnIndexOfCausale: Int = getColumnIndexOrThrow(_stmt, "causale")
      val _columnIndexOfReceiptId: Int = getColumnIndexOrThrow(_stmt, "receiptId")
      val _columnIndexOfRelatedId: Int = getColumnIndexOrThrow(_stmt, "relatedId")
      val _columnIndexOfRelatedNumber: Int = getColumnIndexOrThrow(_stmt, "relatedNumber")
      val _columnIndexOfRelatedDate: Int = getColumnIndexOrThrow(_stmt, "relatedDate")
      val _columnIndexOfSendSeq: Int = getColumnIndexOrThrow(_stmt, "sendSeq")
      val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
      val _columnIndexOfXml: Int = getColumnIndexOrThrow(_stmt, "xml")
      val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _result: MutableList<Invoice> = mutableListOf()
      while (_stmt.step()) {
        val _item: Invoice
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpType: String
        _tmpType = _stmt.getText(_columnIndexOfType)
        val _tmpYear: Int
        _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
        val _tmpSeries: String
        _tmpSeries = _stmt.getText(_columnIndexOfSeries)
        val _tmpSeq: Int
        _tmpSeq = _stmt.getLong(_columnIndexOfSeq).toInt()
        val _tmpNumber: String
        _tmpNumber = _stmt.getText(_columnIndexOfNumber)
        val _tmpDate: Long
        _tmpDate = _stmt.getLong(_columnIndexOfDate)
        // customerId may be NULL, and then maps to null, while the copied customer name, VAT and
        // contact fields are always read as text.
        val _tmpCustomerId: String?
        if (_stmt.isNull(_columnIndexOfCustomerId)) {
          _tmpCustomerId = null
        } else {
          _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
        }
        val _tmpCustomerName: String
        _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
        val _tmpCustomerVat: String
        _tmpCustomerVat = _stmt.getText(_columnIndexOfCustomerVat)
        val _tmpCustomerFiscalCode: String
        _tmpCustomerFiscalCode = _stmt.getText(_columnIndexOfCustomerFiscalCode)
        val _tmpCustomerAddress: String
        _tmpCustomerAddress = _stmt.getText(_columnIndexOfCustomerAddress)
        val _tmpCustomerSdi: String
        _tmpCustomerSdi = _stmt.getText(_columnIndexOfCustomerSdi)
        val _tmpCustomerPec: String
        _tmpCustomerPec = _stmt.getText(_columnIndexOfCustomerPec)
        val _tmpCustomerPhone: String
        _tmpCustomerPhone = _stmt.getText(_columnIndexOfCustomerPhone)
        val _tmpCustomerEmail: String
        _tmpCustomerEmail = _stmt.getText(_columnIndexOfCustomerEmail)
        val _tmpNetCents: Long
        _tmpNetCents = _stmt.getLong(_columnIndexOfNetCents)
        val _tmpVatCents: Long
        _tmpVatCents = _stmt.getLong(_columnIndexOfVatCents)
        val _tmpTotalCents: Long
        _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
        val _tmpCausale: String
        _tmpCausale = _stmt.getText(_columnIndexOfCausale)
        // receiptId, relatedId, relatedDate and sentAt are each checked with isNull first, so a
        // NULL stays null in the Invoice.
        val _tmpReceiptId: String?
        if (_stmt.isNull(_columnIndexOfReceiptId)) {
          _tmpReceiptId = null
        } else {
          _tmpReceiptId = _stmt.getText(_columnIndexOfReceiptId)
        }
        val _tmpRelatedId: String?
        if (_stmt.isNull(_columnIndexOfRelatedId)) {
          _tmpRelatedId = null
        } else {
          _tmpRelatedId = _stmt.getText(_columnIndexOfRelatedId)
        }
        val _tmpRelatedNumber: String
        _tmpRelatedNumber = _stmt.getText(_columnIndexOfRelatedNumber)
        // For a NULL, SQLite's integer read returns 0. Without this check, a missing relatedDate
        // could not be told apart from a stored 0.
        val _tmpRelatedDate: Long?
        if (_stmt.isNull(_columnIndexOfRelatedDate)) {
          _tmpRelatedDate = null
        } else {
          _tmpRelatedDate = _stmt.getLong(_columnIndexOfRelatedDate)
        }
        val _tmpSendSeq: Int
        _tmpSendSeq = _stmt.getLong(_columnIndexOfSendSeq).toInt()
        val _tmpFileName: String
        _tmpFileName = _stmt.getText(_columnIndexOfFileName)
        val _tmpXml: String
        _tmpXml = _stmt.getText(_columnIndexOfXml)
        // The same check keeps sentAt null for NULL instead of 0, so callers can tell the two
        // apart by testing for null.
        val _tmpSentAt: Long?
        if (_stmt.isNull(_columnIndexOfSentAt)) {
          _tmpSentAt = null
        } else {
          _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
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
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        // The 32 values are passed positionally and must follow the Invoice constructor's
        // parameter order exactly.
        _item =
            Invoice(_tmpId,_tmpType,_tmpYear,_tmpSeries,_tmpSeq,_tmpNumber,_tmpDate,_tmpCustomerId,_tmpCustomerName,_tmpCustomerVat,_tmpCustomerFiscalCode,_tmpCustomerAddress,_tmpCustomerSdi,_tmpCustomerPec,_tmpCustomerPhone,_tmpCustomerEmail,_tmpNetCents,_tmpVatCents,_tmpTotalCents,_tmpCausale,_tmpReceiptId,_tmpRelatedId,_tmpRelatedNumber,_tmpRelatedDate,_tmpSendSeq,_tmpFileName,_tmpXml,_tmpSentAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpNote)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Looks up a single invoice by id as a read-only suspending call outside a transaction. Unlike
   * invoicesBetween, the SQL does not filter on deleted, so a row marked deleted can still be
   * selected.
   */
  public override suspend fun invoice(id: String): Invoice? {
    val _sql: String = "SELECT * FROM invoices WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      invoiceLookup(_sql, id, _connection)
    }
  }

/*
 * Reads rows of the invoices table through a RoomDatabase and turns each into an Invoice. Each
 * public suspend method holds its SQL text and passes it, with the caller's key, to
 * performSuspending, which lends a connection to a private lookup method. The lookup prepares the
 * statement, binds the key, finds each column's position by name, steps to the first row and
 * copies every column into the matching Invoice constructor argument. Statements are always closed
 * in a finally block, so a failed column lookup or read still releases them. The only state the
 * methods share is __db.
 */
/*
 * Implements PosDao. The public methods only choose the SQL and the connection mode. All
 * row-to-object mapping happens in the private lookup methods, which own their statement from
 * prepare to close.
 */

    // Maps the first row matching the bound id to an Invoice, or null when none matches.
    private fun invoiceLookup(
        sql: String,
        id: String,
        connection: SQLiteConnection,
    ): Invoice? {
        // Compiles the caller's SQL on the borrowed connection. The statement belongs to this
        // method and must be closed before returning, which the finally block below guarantees.
        val statement: SQLiteStatement = connection.prepare(sql)
        try {
            // SQLite parameters are numbered from 1, so the id fills the first and only
            // placeholder the SQL is expected to have.
            var _argIndex: Int = 1
            statement.bindText(_argIndex, id)
            // Column positions are resolved by name once, before any row is read, so the mapping
            // does not depend on the column order that SELECT * returns. If any named column is
            // absent, the lookup throws here and the finally block still closes the statement.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
            val _columnIndexOfType: Int = getColumnIndexOrThrow(statement, "type")
            val _columnIndexOfYear: Int = getColumnIndexOrThrow(statement, "year")
            val _columnIndexOfSeries: Int = getColumnIndexOrThrow(statement, "series")
            val _columnIndexOfSeq: Int = getColumnIndexOrThrow(statement, "seq")
            val _columnIndexOfNumber: Int = getColumnIndexOrThrow(statement, "number")
            val _columnIndexOfDate: Int = getColumnIndexOrThrow(statement, "date")
            val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(statement, "customerId")
            val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(statement, "customerName")
            val _columnIndexOfCustomerVat: Int = getColumnIndexOrThrow(statement, "customerVat")
            val _columnIndexOfCustomerFiscalCode: Int =
                getColumnIndexOrThrow(statement, "customerFiscalCode")
            val _columnIndexOfCustomerAddress: Int = getColumnIndexOrThrow(statement, "customerAddress")
            val _columnIndexOfCustomerSdi: Int = getColumnIndexOrThrow(statement, "customerSdi")
            val _columnIndexOfCustomerPec: Int = getColumnIndexOrThrow(statement, "customerPec")
            val _columnIndexOfCustomerPhone: Int = getColumnIndexOrThrow(statement, "customerPhone")
            val _columnIndexOfCustomerEmail: Int = getColumnIndexOrThrow(statement, "customerEmail")
            val _columnIndexOfNetCents: Int = getColumnIndexOrThrow(statement, "netCents")
            val _columnIndexOfVatCents: Int = getColumnIndexOrThrow(statement, "vatCents")
            val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(statement, "totalCents")
            val _columnIndexOfCausale: Int = getColumnIndexOrThrow(statement, "causale")
            val _columnIndexOfReceiptId: Int = getColumnIndexOrThrow(statement, "receiptId")
            val _columnIndexOfRelatedId: Int = getColumnIndexOrThrow(statement, "relatedId")
            val _columnIndexOfRelatedNumber: Int = getColumnIndexOrThrow(statement, "relatedNumber")
            val _columnIndexOfRelatedDate: Int = getColumnIndexOrThrow(statement, "relatedDate")
            val _columnIndexOfSendSeq: Int = getColumnIndexOrThrow(statement, "sendSeq")
            val _columnIndexOfFileName: Int = getColumnIndexOrThrow(statement, "fileName")
            val _columnIndexOfXml: Int = getColumnIndexOrThrow(statement, "xml")
            val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(statement, "sentAt")
            val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(statement, "updatedAt")
            val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(statement, "deleted")
            val _columnIndexOfDirty: Int = getColumnIndexOrThrow(statement, "dirty")
            val _columnIndexOfNote: Int = getColumnIndexOrThrow(statement, "note")
            // Assigned on both branches below, so the method returns either a fully built Invoice
            // or null, never a partial one.
            val _result: Invoice?
            if (statement.step()) {
                val _tmpId: String
                _tmpId = statement.getText(_columnIndexOfId)
                val _tmpType: String
                _tmpType = statement.getText(_columnIndexOfType)
                val _tmpYear: Int
                // Integer columns come back as Long and are narrowed with toInt, which keeps the
                // low 32 bits. A year such as 2024 passes through unchanged.
                _tmpYear = statement.getLong(_columnIndexOfYear).toInt()
                val _tmpSeries: String
                _tmpSeries = statement.getText(_columnIndexOfSeries)
                val _tmpSeq: Int
                _tmpSeq = statement.getLong(_columnIndexOfSeq).toInt()
                val _tmpNumber: String
                _tmpNumber = statement.getText(_columnIndexOfNumber)
                val _tmpDate: Long
                _tmpDate = statement.getLong(_columnIndexOfDate)
                val _tmpCustomerId: String?
                if (statement.isNull(_columnIndexOfCustomerId)) {
                    _tmpCustomerId = null
                } else {
                    _tmpCustomerId = statement.getText(_columnIndexOfCustomerId)
                }
                val _tmpCustomerName: String
                _tmpCustomerName = statement.getText(_columnIndexOfCustomerName)
                val _tmpCustomerVat: String
                _tmpCustomerVat = statement.getText(_columnIndexOfCustomerVat)
                val _tmpCustomerFiscalCode: String
                _tmpCustomerFiscalCode = statement.getText(_columnIndexOfCustomerFiscalCode)
                val _tmpCustomerAddress: String
                _tmpCustomerAddress = statement.getText(_columnIndexOfCustomerAddress)
                val _tmpCustomerSdi: String
                _tmpCustomerSdi = statement.getText(_columnIndexOfCustomerSdi)
                val _tmpCustomerPec: String
                _tmpCustomerPec = statement.getText(_columnIndexOfCustomerPec)
                val _tmpCustomerPhone: String
                _tmpCustomerPhone = statement.getText(_columnIndexOfCustomerPhone)
                val _tmpCustomerEmail: String
                _tmpCustomerEmail = statement.getText(_columnIndexOfCustomerEmail)
                val _tmpNetCents: Long
                // Money is kept as whole cents in a Long with no conversion. For example, an
                // amount of 12.50 is stored and returned as 1250.
                _tmpNetCents = statement.getLong(_columnIndexOfNetCents)
                val _tmpVatCents: Long
                _tmpVatCents = statement.getLong(_columnIndexOfVatCents)
                val _tmpTotalCents: Long
                _tmpTotalCents = statement.getLong(_columnIndexOfTotalCents)
                val _tmpCausale: String
                _tmpCausale = statement.getText(_columnIndexOfCausale)
                val _tmpReceiptId: String?
                if (statement.isNull(_columnIndexOfReceiptId)) {
                    _tmpReceiptId = null
                } else {
                    _tmpReceiptId = statement.getText(_columnIndexOfReceiptId)
                }
                val _tmpRelatedId: String?
                if (statement.isNull(_columnIndexOfRelatedId)) {
                    _tmpRelatedId = null
                } else {
                    _tmpRelatedId = statement.getText(_columnIndexOfRelatedId)
                }
                val _tmpRelatedNumber: String
                _tmpRelatedNumber = statement.getText(_columnIndexOfRelatedNumber)
                val _tmpRelatedDate: Long?
                if (statement.isNull(_columnIndexOfRelatedDate)) {
                    _tmpRelatedDate = null
                } else {
                    _tmpRelatedDate = statement.getLong(_columnIndexOfRelatedDate)
                }
                val _tmpSendSeq: Int
                _tmpSendSeq = statement.getLong(_columnIndexOfSendSeq).toInt()
                val _tmpFileName: String
                _tmpFileName = statement.getText(_columnIndexOfFileName)
                val _tmpXml: String
                _tmpXml = statement.getText(_columnIndexOfXml)
                val _tmpSentAt: Long?
                if (statement.isNull(_columnIndexOfSentAt)) {
                    _tmpSentAt = null
                } else {
                    _tmpSentAt = statement.getLong(_columnIndexOfSentAt)
                }
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = statement.getLong(_columnIndexOfUpdatedAt)
                // Flags are stored as integers. Any nonzero value maps to true, so 1 and 2 both
                // give true and only 0 gives false.
                val _tmpDeleted: Boolean
                val _tmp: Int
                _tmp = statement.getLong(_columnIndexOfDeleted).toInt()
                _tmpDeleted = _tmp != 0
                val _tmpDirty: Boolean
                val _tmp_1: Int
                _tmp_1 = statement.getLong(_columnIndexOfDirty).toInt()
                _tmpDirty = _tmp_1 != 0
                val _tmpNote: String
                _tmpNote = statement.getText(_columnIndexOfNote)
                // The arguments are positional and must follow the Invoice constructor's parameter
                // order exactly. Adding a column means adding its index lookup, its read and its
                // argument at the matching position.
                _result = Invoice(_tmpId,_tmpType,_tmpYear,_tmpSeries,_tmpSeq,_tmpNumber,_tmpDate,_tmpCustomerId,_tmpCustomerName,_tmpCustomerVat,_tmpCustomerFiscalCode,_tmpCustomerAddress,_tmpCustomerSdi,_tmpCustomerPec,_tmpCustomerPhone,_tmpCustomerEmail,_tmpNetCents,_tmpVatCents,_tmpTotalCents,_tmpCausale,_tmpReceiptId,_tmpRelatedId,_tmpRelatedNumber,_tmpRelatedDate,_tmpSendSeq,_tmpFileName,_tmpXml,_tmpSentAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpNote)
            } else {
                _result = null
            }
            // Returning inside the try still runs the finally block, so the statement is closed
            // before the caller receives the value.
            return _result
        } finally {
            // Runs on success, on no row and on any exception thrown while binding, resolving
            // columns or reading values.
            statement.close()
        }
    }

    /**
     * Finds the live invoice linked to a receipt, or null when none exists.
     */
    override suspend fun invoiceOfReceipt(receiptId: String): Invoice? {
        // Rows with a nonzero deleted flag are excluded. LIMIT 1 caps the result at one row, and
        // without an ORDER BY, SQL does not define which one is returned when several invoices
        // share the receipt id.
        val _sql: String = "SELECT * FROM invoices WHERE receiptId = ? AND deleted = 0 LIMIT 1"
        // The first flag asks for a read-only connection and the second for no transaction. The
        // caller suspends until the lookup returns, and any exception thrown inside the block
        // reaches the caller.
        return performSuspending(__db, true, false) { _connection ->
            invoiceOfReceiptLookup(_sql, receiptId, _connection)
        }
    }

    // Maps the first row matching the bound receipt id to an Invoice, or null when none matches.
    private fun invoiceOfReceiptLookup(
        sql: String,
        receiptId: String,
        connection: SQLiteConnection,
    ): Invoice? {
        // Follows the same prepare, bind, resolve, step and close sequence as invoiceLookup. The
        // only difference is that the bound value is a receipt id.
        val statement: SQLiteStatement = connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            // The receipt id fills the single placeholder, which invoiceOfReceipt's SQL compares
            // against the receiptId column.
            statement.bindText(_argIndex, receiptId)
            val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
            val _columnIndexOfType: Int = getColumnIndexOrThrow(statement, "type")
            val _columnIndexOfYear: Int = getColumnIndexOrThrow(statement, "year")
            val _columnIndexOfSeries: Int = getColumnIndexOrThrow(statement, "series")
            val _columnIndexOfSeq: Int = getColumnIndexOrThrow(statement, "seq")
            val _columnIndexOfNumber: Int = getColumnIndexOrThrow(statement, "number")
            val _columnIndexOfDate: Int = getColumnIndexOrThrow(statement, "date")
            val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(statement, "customerId")
            val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(statement, "customerName")
            val _columnIndexOfCustomerVat: Int = getColumnIndexOrThrow(statement, "customerVat")
            val _columnIndexOfCustomerFiscalCode: Int =
                getColumnIndexOrThrow(statement, "customerFiscalCode")
            val _columnIndexOfCustomerAddress: Int = getColumnIndexOrThrow(statement, "customerAddress")
            val _columnIndexOfCustomerSdi: Int = getColumnIndexOrThrow(statement, "customerSdi")
            val _columnIndexOfCustomerPec: Int = getColumnIndexOrThrow(statement, "customerPec")
            val _columnIndexOfCustomerPhone: Int = getColumnIndexOrThrow(statement, "customerPhone")
            val _columnIndexOfCustomerEmail: Int = getColumnIndexOrThrow(statement, "customerEmail")
            val _columnIndexOfNetCents: Int = getColumnIndexOrThrow(statement, "netCents")
            val _columnIndexOfVatCents: Int = getColumnIndexOrThrow(statement, "vatCents")
            val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(statement, "totalCents")
            val _columnIndexOfCausale: Int = getColumnIndexOrThrow(statement, "causale")
            // The receiptId column is read back into the Invoice as well, so the returned object
            // carries the same key the caller supplied.
            val _columnIndexOfReceiptId: Int = getColumnIndexOrThrow(statement, "receiptId")
            val _columnIndexOfRelatedId: Int = getColumnIndexOrThrow(statement, "relatedId")
            val _columnIndexOfRelatedNumber: Int = getColumnIndexOrThrow(statement, "relatedNumber")
            val _columnIndexOfRelatedDate: Int = getColumnIndexOrThrow(statement, "relatedDate")
            val _columnIndexOfSendSeq: Int = getColumnIndexOrThrow(statement, "sendSeq")
            val _columnIndexOfFileName: Int = getColumnIndexOrThrow(statement, "fileName")
            val _columnIndexOfXml: Int = getColumnIndexOrThrow(statement, "xml")
            val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(statement, "sentAt")
            val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(statement, "updatedAt")
            val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(statement, "deleted")
            val _columnIndexOfDirty: Int = getColumnIndexOrThrow(statement, "dirty")
            val _columnIndexOfNote: Int = getColumnIndexOrThrow(statement, "note")
            val _result: Invoice?
            if (statement.step()) {
                val _tmpId: String
                _tmpId = statement.getText(_columnIndexOfId)
                val _tmpType: String
                _tmpType = statement.getText(_columnIndexOfType)
                val _tmpYear: Int
                _tmpYear = statement.getLong(_columnIndexOfYear).toInt()
                val _tmpSeries: String
                _tmpSeries = statement.getText(_columnIndexOfSeries)
                val _tmpSeq: Int
                _tmpSeq = statement.getLong(_columnIndexOfSeq).toInt()
                val _tmpNumber: String
                _tmpNumber = statement.getText(_columnIndexOfNumber)
                val _tmpDate: Long
                _tmpDate = statement.getLong(_columnIndexOfDate)
                val _tmpCustomerId: String?
                if (statement.isNull(_columnIndexOfCustomerId)) {
                    _tmpCustomerId = null
                } else {
                    _tmpCustomerId = statement.getText(_columnIndexOfCustomerId)
                }
                val _tmpCustomerName: String
                _tmpCustomerName = statement.getText(_columnIndexOfCustomerName)
                val _tmpCustomerVat: String
                _tmpCustomerVat = statement.getText(_columnIndexOfCustomerVat)
                val _tmpCustomerFiscalCode: String
                _tmpCustomerFiscalCode = statement.getText(_columnIndexOfCustomerFiscalCode)
                val _tmpCustomerAddress: String
                _tmpCustomerAddress = statement.getText(_columnIndexOfCustomerAddress)
                val _tmpCustomerSdi: String
                _tmpCustomerSdi = statement.getText(_columnIndexOfCustomerSdi)
                val _tmpCustomerPec: String
                _tmpCustomerPec = statement.getText(_columnIndexOfCustomerPec)
                val _tmpCustomerPhone: String
                _tmpCustomerPhone = statement.getText(_columnIndexOfCustomerPhone)
                val _tmpCustomerEmail: String
                _tmpCustomerEmail = statement.getText(_columnIndexOfCustomerEmail)
                val _tmpNetCents: Long
                _tmpNetCents = statement.getLong(_columnIndexOfNetCents)
                val _tmpVatCents: Long
                _tmpVatCents = statement.getLong(_columnIndexOfVatCents)
                val _tmpTotalCents: Long
                _tmpTotalCents = statement.getLong(_columnIndexOfTotalCents)
                val _tmpCausale: String
                _tmpCausale = statement.getText(_columnIndexOfCausale)
                val _tmpReceiptId: String?
                if (statement.isNull(_columnIndexOfReceiptId)) {
                    _tmpReceiptId = null
                } else {
                    _tmpReceiptId = statement.getText(_columnIndexOfReceiptId)
                }
                val _tmpRelatedId: String?
                if (statement.isNull(_columnIndexOfRelatedId)) {
                    _tmpRelatedId = null
                } else {
                    _tmpRelatedId = statement.getText(_columnIndexOfRelatedId)
                }
                val _tmpRelatedNumber: String
                _tmpRelatedNumber = statement.getText(_columnIndexOfRelatedNumber)
                val _tmpRelatedDate: Long?
                if (statement.isNull(_columnIndexOfRelatedDate)) {
                    _tmpRelatedDate = null
                } else {
                    _tmpRelatedDate = statement.getLong(_columnIndexOfRelatedDate)
                }
                val _tmpSendSeq: Int
                _tmpSendSeq = statement.getLong(_columnIndexOfSendSeq).toInt()
                val _tmpFileName: String
                _tmpFileName = statement.getText(_columnIndexOfFileName)
                val _tmpXml: String
                _tmpXml = statement.getText(_columnIndexOfXml)
                val _tmpSentAt: Long?
                if (statement.isNull(_columnIndexOfSentAt)) {
                    _tmpSentAt = null
                } else {
                    _tmpSentAt = statement.getLong(_columnIndexOfSentAt)
                }
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = statement.getLong(_columnIndexOfUpdatedAt)
                val _tmpDeleted: Boolean
                val _tmp: Int
                _tmp = statement.getLong(_columnIndexOfDeleted).toInt()
                _tmpDeleted = _tmp != 0
                val _tmpDirty: Boolean
                val _tmp_1: Int
                _tmp_1 = statement.getLong(_columnIndexOfDirty).toInt()
                _tmpDirty = _tmp_1 != 0
                val _tmpNote: String
                _tmpNote = statement.getText(_columnIndexOfNote)
                // Same positional order as in invoiceLookup. A column change must be applied to
                // both lookups identically, or the two methods will build Invoices differently.
                _result = Invoice(_tmpId,_tmpType,_tmpYear,_tmpSeries,_tmpSeq,_tmpNumber,_tmpDate,_tmpCustomerId,_tmpCustomerName,_tmpCustomerVat,_tmpCustomerFiscalCode,_tmpCustomerAddress,_tmpCustomerSdi,_tmpCustomerPec,_tmpCustomerPhone,_tmpCustomerEmail,_tmpNetCents,_tmpVatCents,_tmpTotalCents,_tmpCausale,_tmpReceiptId,_tmpRelatedId,_tmpRelatedNumber,_tmpRelatedDate,_tmpSendSeq,_tmpFileName,_tmpXml,_tmpSentAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpNote)
            } else {
                _result = null
            }
            return _result
        } finally {
            // Closes the statement on every exit path, including a missing column or a failed
            // read.
            statement.close()
        }
    }

    /**
     * Collects every live invoice whose relatedId points at the given invoice id.
     */
    override suspend fun creditNotesOf(invoiceId: String): List<Invoice> {
        // Excludes soft-deleted rows and sorts by date in ascending order, so the oldest related
        // invoice comes first. Rows with equal dates have no defined order among themselves.
        val _sql: String =
                "SELECT * FROM invoices WHERE relatedId = ? AND deleted = 0 ORDER BY date"
        // Uses the same read-only, non-transactional mode as invoiceOfReceipt, and the caller
        // suspends until the list is built.
        return performSuspending(__db, true, false) { _connection ->
            creditNotesOfQuery(_sql, invoiceId, _connection)
        }
    }

/*
 * Reads rows from SQLite through Room's connection API and turns each row into an Invoice,
 * InvoiceLine or Receipt value. Each public suspend method fixes its SQL text and hands a private
 * worker to performSuspending, which runs that worker with an open connection. The worker follows
 * the same steps every time: prepare the statement, bind the single parameter at index 1, look up
 * every column index by name, step through the rows building one model per row, then close the
 * statement in a finally block. Nullable columns are checked with isNull before they are read, and
 * integer flags become Booleans by comparing them with zero. The class keeps no state besides the
 * RoomDatabase passed to its constructor.
 */
// Raw query readers that load invoices, invoice lines and dirty receipts and invoices,
// mapping each database row to its model.

    /**
     * Runs whatever SQL text the caller supplies, binds invoiceId as its only parameter and maps
     * each row to an Invoice using the invoices column set. The SQL must have exactly one
     * placeholder and must return every column named below, or the bind or an index lookup fails.
     * The caller supplies the connection, and nothing here opens a transaction or switches
     * threads.
     */
    private fun creditNotesOfQuery(
        sql: String,
        invoiceId: String,
        connection: SQLiteConnection,
    ): List<Invoice> {
        // The try that starts here ensures the close in finally runs even if a column lookup, a
        // getText call or the Invoice constructor throws partway through.
        val _stmt: SQLiteStatement = connection.prepare(sql)
        try {
            // SQLite parameter positions start at 1, so the first and only placeholder is bound at
            // index 1. The var only gives that position a name.
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, invoiceId)
            // Each index is resolved by name once, before the loop, rather than once per row, so
            // the order of columns in the result set does not matter. A missing column makes
            // getColumnIndexOrThrow throw before any row is read, and the finally block still
            // closes the statement.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
            val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
            val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
            val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
            val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
            val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
            val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
            val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
            val _columnIndexOfCustomerVat: Int = getColumnIndexOrThrow(_stmt, "customerVat")
            val _columnIndexOfCustomerFiscalCode: Int = getColumnIndexOrThrow(_stmt, "customerFiscalCode")
            val _columnIndexOfCustomerAddress: Int = getColumnIndexOrThrow(_stmt, "customerAddress")
            val _columnIndexOfCustomerSdi: Int = getColumnIndexOrThrow(_stmt, "customerSdi")
            val _columnIndexOfCustomerPec: Int = getColumnIndexOrThrow(_stmt, "customerPec")
            val _columnIndexOfCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "customerPhone")
            val _columnIndexOfCustomerEmail: Int = getColumnIndexOrThrow(_stmt, "customerEmail")
            val _columnIndexOfNetCents: Int = getColumnIndexOrThrow(_stmt, "netCents")
            val _columnIndexOfVatCents: Int = getColumnIndexOrThrow(_stmt, "vatCents")
            val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(_stmt, "totalCents")
            val _columnIndexOfCausale: Int = getColumnIndexOrThrow(_stmt, "causale")
            val _columnIndexOfReceiptId: Int = getColumnIndexOrThrow(_stmt, "receiptId")
            val _columnIndexOfRelatedId: Int = getColumnIndexOrThrow(_stmt, "relatedId")
            val _columnIndexOfRelatedNumber: Int = getColumnIndexOrThrow(_stmt, "relatedNumber")
            val _columnIndexOfRelatedDate: Int = getColumnIndexOrThrow(_stmt, "relatedDate")
            val _columnIndexOfSendSeq: Int = getColumnIndexOrThrow(_stmt, "sendSeq")
            val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
            val _columnIndexOfXml: Int = getColumnIndexOrThrow(_stmt, "xml")
            val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
            val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
            val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
            val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
            val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
            // When no row matches, this list stays empty and is returned as is, never null.
            val _result: MutableList<Invoice> = mutableListOf()
            // step moves to the next row and returns false after the last one, so the body runs
            // once per matching row, in the order the SQL produced them.
            while (_stmt.step()) {
                val _item: Invoice
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpType: String
                _tmpType = _stmt.getText(_columnIndexOfType)
                val _tmpYear: Int
                // year is stored as an integer, read as a 64-bit Long and narrowed with toInt to
                // fit the model's Int field. seq and sendSeq below take the same path.
                _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
                val _tmpSeries: String
                _tmpSeries = _stmt.getText(_columnIndexOfSeries)
                val _tmpSeq: Int
                _tmpSeq = _stmt.getLong(_columnIndexOfSeq).toInt()
                val _tmpNumber: String
                _tmpNumber = _stmt.getText(_columnIndexOfNumber)
                val _tmpDate: Long
                _tmpDate = _stmt.getLong(_columnIndexOfDate)
                // Nullable columns are checked with isNull first, so a SQL NULL becomes Kotlin
                // null instead of the empty or zero value a typed getter would give. For invoices,
                // only customerId, receiptId, relatedId, relatedDate and sentAt are handled this
                // way.
                val _tmpCustomerId: String?
                if (_stmt.isNull(_columnIndexOfCustomerId)) {
                    _tmpCustomerId = null
                } else {
                    _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
                }
                val _tmpCustomerName: String
                _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
                val _tmpCustomerVat: String
                _tmpCustomerVat = _stmt.getText(_columnIndexOfCustomerVat)
                val _tmpCustomerFiscalCode: String
                _tmpCustomerFiscalCode = _stmt.getText(_columnIndexOfCustomerFiscalCode)
                val _tmpCustomerAddress: String
                _tmpCustomerAddress = _stmt.getText(_columnIndexOfCustomerAddress)
                val _tmpCustomerSdi: String
                _tmpCustomerSdi = _stmt.getText(_columnIndexOfCustomerSdi)
                val _tmpCustomerPec: String
                _tmpCustomerPec = _stmt.getText(_columnIndexOfCustomerPec)
                val _tmpCustomerPhone: String
                _tmpCustomerPhone = _stmt.getText(_columnIndexOfCustomerPhone)
                val _tmpCustomerEmail: String
                _tmpCustomerEmail = _stmt.getText(_columnIndexOfCustomerEmail)
                val _tmpNetCents: Long
                _tmpNetCents = _stmt.getLong(_columnIndexOfNetCents)
                val _tmpVatCents: Long
                _tmpVatCents = _stmt.getLong(_columnIndexOfVatCents)
                val _tmpTotalCents: Long
                _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
                val _tmpCausale: String
                _tmpCausale = _stmt.getText(_columnIndexOfCausale)
                val _tmpReceiptId: String?
                if (_stmt.isNull(_columnIndexOfReceiptId)) {
                    _tmpReceiptId = null
                } else {
                    _tmpReceiptId = _stmt.getText(_columnIndexOfReceiptId)
                }
                val _tmpRelatedId: String?
                if (_stmt.isNull(_columnIndexOfRelatedId)) {
                    _tmpRelatedId = null
                } else {
                    _tmpRelatedId = _stmt.getText(_columnIndexOfRelatedId)
                }
                val _tmpRelatedNumber: String
                _tmpRelatedNumber = _stmt.getText(_columnIndexOfRelatedNumber)
                // When relatedDate is present it is read with getLong and kept as a full 64-bit
                // value, with no toInt narrowing like the one applied to year and seq.
                val _tmpRelatedDate: Long?
                if (_stmt.isNull(_columnIndexOfRelatedDate)) {
                    _tmpRelatedDate = null
                } else {
                    _tmpRelatedDate = _stmt.getLong(_columnIndexOfRelatedDate)
                }
                val _tmpSendSeq: Int
                _tmpSendSeq = _stmt.getLong(_columnIndexOfSendSeq).toInt()
                val _tmpFileName: String
                _tmpFileName = _stmt.getText(_columnIndexOfFileName)
                val _tmpXml: String
                _tmpXml = _stmt.getText(_columnIndexOfXml)
                // sentAt uses the same null check, so an invoice with NULL in this column reaches
                // the model with sentAt equal to null rather than the 0 that getLong yields for
                // NULL.
                val _tmpSentAt: Long?
                if (_stmt.isNull(_columnIndexOfSentAt)) {
                    _tmpSentAt = null
                } else {
                    _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
                }
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                // Flags are stored as integers, and any non-zero value counts as true. A stored 1
                // gives deleted = true, 0 gives false, and 2 would also give true.
                val _tmpDeleted: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
                _tmpDeleted = _tmp != 0
                val _tmpDirty: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
                _tmpDirty = _tmp_1 != 0
                val _tmpNote: String
                _tmpNote = _stmt.getText(_columnIndexOfNote)
                // Arguments are passed by position, so their order must match the Invoice
                // constructor's parameter order exactly. Moving one side without the other would
                // silently swap fields of the same type, such as the run of customer strings,
                // without any compile error.
                _item = Invoice(_tmpId,_tmpType,_tmpYear,_tmpSeries,_tmpSeq,_tmpNumber,_tmpDate,_tmpCustomerId,_tmpCustomerName,_tmpCustomerVat,_tmpCustomerFiscalCode,_tmpCustomerAddress,_tmpCustomerSdi,_tmpCustomerPec,_tmpCustomerPhone,_tmpCustomerEmail,_tmpNetCents,_tmpVatCents,_tmpTotalCents,_tmpCausale,_tmpReceiptId,_tmpRelatedId,_tmpRelatedNumber,_tmpRelatedDate,_tmpSendSeq,_tmpFileName,_tmpXml,_tmpSentAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpNote)
                _result.add(_item)
            }
            // A return inside try still runs the finally block, so the statement is closed before
            // the list reaches the caller.
            return _result
        } finally {
            // This runs on the normal return and on any exception alike, so each call prepares and
            // frees exactly one statement.
            _stmt.close()
        }
    }

    /**
     * Returns the lines of one invoice sorted by their position column. An invoiceId with no lines
     * yields an empty list.
     */
    override suspend fun invoiceLines(invoiceId: String): List<InvoiceLine> {
        val _sql: String = "SELECT * FROM invoice_lines WHERE invoiceId = ? ORDER BY position"
        // performSuspending is called with isReadOnly set to true and inTransaction set to false,
        // so the lambda runs as a plain read with no surrounding transaction. The lambda only
        // forwards the SQL, the id and the connection to invoiceLinesQuery.
        return performSuspending(__db, true, false) { _connection ->
            invoiceLinesQuery(_sql, invoiceId, _connection)
        }
    }

    /**
     * Maps each invoice_lines row to an InvoiceLine using the same prepare, bind, resolve, step
     * and close sequence as the invoice readers. It reads only nine columns, and none of them is
     * treated as nullable.
     */
    private fun invoiceLinesQuery(
        sql: String,
        invoiceId: String,
        connection: SQLiteConnection,
    ): List<InvoiceLine> {
        val _stmt: SQLiteStatement = connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            // invoiceId fills the single placeholder in the WHERE clause, so only lines whose
            // invoiceId equals it exactly are returned.
            _stmt.bindText(_argIndex, invoiceId)
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfInvoiceId: Int = getColumnIndexOrThrow(_stmt, "invoiceId")
            val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
            val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
            val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
            val _columnIndexOfGrossCents: Int = getColumnIndexOrThrow(_stmt, "grossCents")
            val _columnIndexOfNetCents: Int = getColumnIndexOrThrow(_stmt, "netCents")
            val _columnIndexOfVatRate: Int = getColumnIndexOrThrow(_stmt, "vatRate")
            val _columnIndexOfNature: Int = getColumnIndexOrThrow(_stmt, "nature")
            // The list stays empty when the invoice has no lines.
            val _result: MutableList<InvoiceLine> = mutableListOf()
            while (_stmt.step()) {
                val _item: InvoiceLine
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpInvoiceId: String
                _tmpInvoiceId = _stmt.getText(_columnIndexOfInvoiceId)
                val _tmpPosition: Int
                _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
                val _tmpDescription: String
                _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                val _tmpQty: Double
                // qty and vatRate are read with getDouble, so a fractional quantity such as 1.5
                // and a rate such as 22.0 keep their values. Money amounts, by contrast, stay as
                // whole cents in Long.
                _tmpQty = _stmt.getDouble(_columnIndexOfQty)
                val _tmpGrossCents: Long
                _tmpGrossCents = _stmt.getLong(_columnIndexOfGrossCents)
                val _tmpNetCents: Long
                _tmpNetCents = _stmt.getLong(_columnIndexOfNetCents)
                val _tmpVatRate: Double
                _tmpVatRate = _stmt.getDouble(_columnIndexOfVatRate)
                val _tmpNature: String
                _tmpNature = _stmt.getText(_columnIndexOfNature)
                // This is a positional constructor call, and the nine values follow the same order
                // as the column lookups above.
                _item = InvoiceLine(_tmpId,_tmpInvoiceId,_tmpPosition,_tmpDescription,_tmpQty,_tmpGrossCents,_tmpNetCents,_tmpVatRate,_tmpNature)
                _result.add(_item)
            }
            // Lines come back in ascending position whatever their storage order: rows stored with
            // positions 3, 1, 2 are returned as 1, 2, 3.
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Returns at most limit receipts whose dirty column equals 1, oldest dateTime first. Repeated
     * calls therefore keep returning the same oldest rows until their dirty value changes.
     */
    override suspend fun dirtyReceipts(limit: Int): List<Receipt> {
        val _sql: String =
                "SELECT * FROM receipts WHERE dirty = 1 ORDER BY dateTime LIMIT ?"
        // This uses the same read-only, non-transactional execution as invoiceLines, and the
        // lambda only forwards its arguments to dirtyReceiptsQuery.
        return performSuspending(__db, true, false) { _connection ->
            dirtyReceiptsQuery(_sql, limit, _connection)
        }
    }

    /**
     * Maps each receipts row to a Receipt using the shared prepare, bind, resolve, step and close
     * sequence, reading nineteen columns per row.
     */
    private fun dirtyReceiptsQuery(
        sql: String,
        limit: Int,
        connection: SQLiteConnection,
    ): List<Receipt> {
        val _stmt: SQLiteStatement = connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            // limit is widened to Long for bindLong. LIMIT 0 returns no rows, so the method
            // returns an empty list. In SQLite a negative limit means no upper bound, so -1
            // returns every dirty receipt.
            _stmt.bindLong(_argIndex, limit.toLong())
            // Column indices are resolved once here, as in the invoice readers. A receipts table
            // without any of these nineteen columns makes the call throw before the loop starts.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
            val _columnIndexOfDateTime: Int = getColumnIndexOrThrow(_stmt, "dateTime")
            val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(_stmt, "totalCents")
            val _columnIndexOfDiscountCents: Int = getColumnIndexOrThrow(_stmt, "discountCents")
            val _columnIndexOfChangeCents: Int = getColumnIndexOrThrow(_stmt, "changeCents")
            val _columnIndexOfOrderType: Int = getColumnIndexOrThrow(_stmt, "orderType")
            val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
            val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
            val _columnIndexOfDocType: Int = getColumnIndexOrThrow(_stmt, "docType")
            val _columnIndexOfVoided: Int = getColumnIndexOrThrow(_stmt, "voided")
            val _columnIndexOfVoidedAt: Int = getColumnIndexOrThrow(_stmt, "voidedAt")
            val _columnIndexOfFiscalNumber: Int = getColumnIndexOrThrow(_stmt, "fiscalNumber")
            val _columnIndexOfZNumber: Int = getColumnIndexOrThrow(_stmt, "zNumber")
            val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
            val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
            val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
            val _columnIndexOfCovers: Int = getColumnIndexOrThrow(_stmt, "covers")
            val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
            // The list stays empty when no receipt is dirty or when limit is 0.
            val _result: MutableList<Receipt> = mutableListOf()
            // Rows arrive in ascending dateTime order, which the SQL sets, and the list keeps that
            // order.
            while (_stmt.step()) {
                val _item: Receipt
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpNumber: Int
                _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
                val _tmpDateTime: Long
                _tmpDateTime = _stmt.getLong(_columnIndexOfDateTime)
                val _tmpTotalCents: Long
                _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
                val _tmpDiscountCents: Long
                _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
                val _tmpChangeCents: Long
                _tmpChangeCents = _stmt.getLong(_columnIndexOfChangeCents)
                val _tmpOrderType: String
                _tmpOrderType = _stmt.getText(_columnIndexOfOrderType)
                val _tmpLabel: String
                _tmpLabel = _stmt.getText(_columnIndexOfLabel)
                // orderId and voidedAt are the only receipt columns checked for NULL. Every other
                // text column is read directly with getText.
                val _tmpOrderId: String?
                if (_stmt.isNull(_columnIndexOfOrderId)) {
                    _tmpOrderId = null
                } else {
                    _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
                }
                val _tmpDocType: String
                _tmpDocType = _stmt.getText(_columnIndexOfDocType)
                // voided, deleted and dirty all go through the same non-zero test, each with its
                // own temporary: _tmp, _tmp_1 and _tmp_2.
                val _tmpVoided: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfVoided).toInt()
                _tmpVoided = _tmp != 0
                // voidedAt is null whenever the column holds NULL. The voided flag is read
                // separately, and nothing here checks that the two agree.
                val _tmpVoidedAt: Long?
                if (_stmt.isNull(_columnIndexOfVoidedAt)) {
                    _tmpVoidedAt = null
                } else {
                    _tmpVoidedAt = _stmt.getLong(_columnIndexOfVoidedAt)
                }
                val _tmpFiscalNumber: String
                _tmpFiscalNumber = _stmt.getText(_columnIndexOfFiscalNumber)
                val _tmpZNumber: String
                _tmpZNumber = _stmt.getText(_columnIndexOfZNumber)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                val _tmpDeleted: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
                _tmpDeleted = _tmp_1 != 0
                val _tmpDirty: Boolean
                val _tmp_2: Int
                _tmp_2 = _stmt.getLong(_columnIndexOfDirty).toInt()
                _tmpDirty = _tmp_2 != 0
                // covers is an integer column narrowed to Int, like number at the top of the row.
                val _tmpCovers: Int
                _tmpCovers = _stmt.getLong(_columnIndexOfCovers).toInt()
                val _tmpNote: String
                _tmpNote = _stmt.getText(_columnIndexOfNote)
                // This is a positional call with nineteen arguments, so their order must track the
                // Receipt constructor's parameter order exactly.
                _item = Receipt(_tmpId,_tmpNumber,_tmpDateTime,_tmpTotalCents,_tmpDiscountCents,_tmpChangeCents,_tmpOrderType,_tmpLabel,_tmpOrderId,_tmpDocType,_tmpVoided,_tmpVoidedAt,_tmpFiscalNumber,_tmpZNumber,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpCovers,_tmpNote)
                _result.add(_item)
            }
            return _result
        } finally {
            // Closes the statement on both the normal path and the exception path.
            _stmt.close()
        }
    }

    /**
     * Works like dirtyReceipts but on invoices ordered by date. With limit 2 and three dirty
     * invoices A, B and C dated from earliest to latest, the call returns A and then B.
     */
    override suspend fun dirtyInvoices(limit: Int): List<Invoice> {
        val _sql: String =
                "SELECT * FROM invoices WHERE dirty = 1 ORDER BY date LIMIT ?"
        // This runs read-only and outside a transaction, and the lambda only forwards its
        // arguments to dirtyInvoicesQuery.
        return performSuspending(__db, true, false) { _connection ->
            dirtyInvoicesQuery(_sql, limit, _connection)
        }
    }

    /**
     * The row mapping here matches creditNotesOfQuery; the only difference is that it binds a
     * Long limit instead of a text id. A change to the invoices columns or to the Invoice
     * constructor must be made in both methods.
     */
    private fun dirtyInvoicesQuery(
        sql: String,
        limit: Int,
        connection: SQLiteConnection,
    ): List<Invoice> {
        val _stmt: SQLiteStatement = connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            // The single placeholder is the LIMIT value. 0 gives an empty list and a negative
            // value removes the cap, as for receipts.
            _stmt.bindLong(_argIndex, limit.toLong())
            // These lookups name the same thirty-two columns as the reader above, in the same
            // order.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
            val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
            val _columnIndexOfSeries: Int = getColumnIndexOrThrow(_stmt, "series")
            val _columnIndexOfSeq: Int = getColumnIndexOrThrow(_stmt, "seq")
            val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
            val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
            val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
            val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
            val _columnIndexOfCustomerVat: Int = getColumnIndexOrThrow(_stmt, "customerVat")
            val _columnIndexOfCustomerFiscalCode: Int = getColumnIndexOrThrow(_stmt, "customerFiscalCode")
            val _columnIndexOfCustomerAddress: Int = getColumnIndexOrThrow(_stmt, "customerAddress")
            val _columnIndexOfCustomerSdi: Int = getColumnIndexOrThrow(_stmt, "customerSdi")
            val _columnIndexOfCustomerPec: Int = getColumnIndexOrThrow(_stmt, "customerPec")
            val _columnIndexOfCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "customerPhone")
            val _columnIndexOfCustomerEmail: Int = getColumnIndexOrThrow(_stmt, "customerEmail")
            val _columnIndexOfNetCents: Int = getColumnIndexOrThrow(_stmt, "netCents")
            val _columnIndexOfVatCents: Int = getColumnIndexOrThrow(_stmt, "vatCents")
            val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(_stmt, "totalCents")
            val _columnIndexOfCausale: Int = getColumnIndexOrThrow(_stmt, "causale")
            val _columnIndexOfReceiptId: Int = getColumnIndexOrThrow(_stmt, "receiptId")
            val _columnIndexOfRelatedId: Int = getColumnIndexOrThrow(_stmt, "relatedId")
            val _columnIndexOfRelatedNumber: Int = getColumnIndexOrThrow(_stmt, "relatedNumber")
            val _columnIndexOfRelatedDate: Int = getColumnIndexOrThrow(_stmt, "relatedDate")
            val _columnIndexOfSendSeq: Int = getColumnIndexOrThrow(_stmt, "sendSeq")
            val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
            val _columnIndexOfXml: Int = getColumnIndexOrThrow(_stmt, "xml")
            val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
            val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
            val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
            val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
            val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
            // The list stays empty when no invoice is dirty.
            val _result: MutableList<Invoice> = mutableListOf()
            // Each step yields the next invoice in ascending date order. The loop ends after the
            // last row or after limit rows, whichever comes first.
            while (_stmt.step()) {
                val _item: Invoice
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                val _tmpType: String
                _tmpType = _stmt.getText(_columnIndexOfType)
                val _tmpYear: Int
                _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
                val _tmpSeries: String
                _tmpSeries = _stmt.getText(_columnIndexOfSeries)
                val _tmpSeq: Int
                _tmpSeq = _stmt.getLong(_columnIndexOfSeq).toInt()
                val _tmpNumber: String
                _tmpNumber = _stmt.getText(_columnIndexOfNumber)
                val _tmpDate: Long
                _tmpDate = _stmt.getLong(_columnIndexOfDate)
                val _tmpCustomerId: String?
                if (_stmt.isNull(_columnIndexOfCustomerId)) {
                    _tmpCustomerId = null
                } else {
                    _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
                }
                val _tmpCustomerName: String
                _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
                val _tmpCustomerVat: String
                _tmpCustomerVat = _stmt.getText(_columnIndexOfCustomerVat)
                val _tmpCustomerFiscalCode: String
                _tmpCustomerFiscalCode = _stmt.getText(_columnIndexOfCustomerFiscalCode)
                val _tmpCustomerAddress: String
                _tmpCustomerAddress = _stmt.getText(_columnIndexOfCustomerAddress)
                val _tmpCustomerSdi: String
                _tmpCustomerSdi = _stmt.getText(_columnIndexOfCustomerSdi)
                val _tmpCustomerPec: String
                _tmpCustomerPec = _stmt.getText(_columnIndexOfCustomerPec)
                val _tmpCustomerPhone: String
                _tmpCustomerPhone = _stmt.getText(_columnIndexOfCustomerPhone)
                val _tmpCustomerEmail: String
                _tmpCustomerEmail = _stmt.getText(_columnIndexOfCustomerEmail)
                val _tmpNetCents: Long
                _tmpNetCents = _stmt.getLong(_columnIndexOfNetCents)
                val _tmpVatCents: Long
                _tmpVatCents = _stmt.getLong(_columnIndexOfVatCents)
                val _tmpTotalCents: Long
                _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
                val _tmpCausale: String
                _tmpCausale = _stmt.getText(_columnIndexOfCausale)
                // receiptId is nullable, so an invoice whose receiptId column holds NULL keeps
                // receiptId as null in the model.
                val _tmpReceiptId: String?
                if (_stmt.isNull(_columnIndexOfReceiptId)) {
                    _tmpReceiptId = null
                } else {
                    _tmpReceiptId = _stmt.getText(_columnIndexOfReceiptId)
                }
                val _tmpRelatedId: String?
                if (_stmt.isNull(_columnIndexOfRelatedId)) {
                    _tmpRelatedId = null
                } else {
                    _tmpRelatedId = _stmt.getText(_columnIndexOfRelatedId)
                }
                val _tmpRelatedNumber: String
                _tmpRelatedNumber = _stmt.getText(_columnIndexOfRelatedNumber)
                val _tmpRelatedDate: Long?
                if (_stmt.isNull(_columnIndexOfRelatedDate)) {
                    _tmpRelatedDate = null
                } else {
                    _tmpRelatedDate = _stmt.getLong(_columnIndexOfRelatedDate)
                }
                val _tmpSendSeq: Int
                _tmpSendSeq = _stmt.getLong(_columnIndexOfSendSeq).toInt()
                val _tmpFileName: String
                _tmpFileName = _stmt.getText(_columnIndexOfFileName)
                val _tmpXml: String
                _tmpXml = _stmt.getText(_columnIndexOfXml)
                val _tmpSentAt: Long?
                if (_stmt.isNull(_columnIndexOfSentAt)) {
                    _tmpSentAt = null
                } else {
                    _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
                }
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                // deleted and dirty use the same non-zero test as the other readers. Because the
                // query keeps only rows where dirty equals 1, every invoice returned here has
                // dirty set to true.
                val _tmpDeleted: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
                _tmpDeleted = _tmp != 0
                val _tmpDirty: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfDirty).toInt()
                _tmpDirty = _tmp_1 != 0
                val _tmpNote: String
                _tmpNote = _stmt.getText(_columnIndexOfNote)
                // The arguments are in the same positional order as the Invoice call in
                // creditNotesOfQuery, and both must match the constructor's parameter order.
                _item = Invoice(_tmpId,_tmpType,_tmpYear,_tmpSeries,_tmpSeq,_tmpNumber,_tmpDate,_tmpCustomerId,_tmpCustomerName,_tmpCustomerVat,_tmpCustomerFiscalCode,_tmpCustomerAddress,_tmpCustomerSdi,_tmpCustomerPec,_tmpCustomerPhone,_tmpCustomerEmail,_tmpNetCents,_tmpVatCents,_tmpTotalCents,_tmpCausale,_tmpReceiptId,_tmpRelatedId,_tmpRelatedNumber,_tmpRelatedDate,_tmpSendSeq,_tmpFileName,_tmpXml,_tmpSentAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpNote)
                _result.add(_item)
            }
            return _result
        } finally {
            // Frees the statement whether the loop finished or a getter threw.
            _stmt.close()
        }
    }

/*
 * Gives the point-of-sale app its database access through Room and SQLite. Suspend methods run one
 * statement each: they mark, move or delete order lines, soft-delete products, detach printers
 * from centers, and read aggregates used for invoice numbering and counting dirty documents. The
 * Flow methods build their SQL up front and re-run the query whenever one of their listed tables
 * is invalidated, emitting a freshly mapped list each time. Every method uses the single
 * RoomDatabase held by the class and opens and closes its own prepared statement, so no call order
 * between methods is needed.
 */
/*
 * Implements PosDao. The constructor parameter is copied into the private field by the init block
 * at the end of the class, so every method reads the same database instance.
 */

  /**
   * Flags every line of the order as sent to the kitchen. It runs as a write inside a transaction
   * (read-only false, transaction true). An order with no lines matches no rows and changes
   * nothing.
   */
  override suspend fun markSent(orderId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE order_lines SET sentToKitchen = 1 WHERE orderId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, orderId)
      // For an UPDATE, step executes the statement. Its boolean result is ignored because no rows
      // come back.
      _stmt.step()
    }
  }

  /**
   * Physically removes all lines of the order. This differs from deleteProductsOf, which keeps
   * rows and only flags them.
   */
  override suspend fun deleteLinesOf(orderId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM order_lines WHERE orderId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, orderId)
      _stmt.step()
    }
  }

  /**
   * Reassigns every line of one order to another in a single UPDATE. For example, moveLines("A",
   * "B") turns all rows with orderId A into orderId B and leaves rows already on B untouched.
   */
  override suspend fun moveLines(fromOrderId: String, toOrderId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE order_lines SET orderId = ? WHERE orderId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The SET placeholder comes first in the SQL, so the target id must be bound to index 1 and
      // the source id to index 2. Swapping them would move the lines the opposite way.
      _stmt.bindText(_argIndex, toOrderId)
      _argIndex = 2
      _stmt.bindText(_argIndex, fromOrderId)
      _stmt.step()
    }
  }

  /**
   * Soft-deletes every product in the category. Each row is kept, with deleted and dirty set to 1
   * and updatedAt set to the caller's ts. Rows already deleted get their timestamp overwritten
   * again.
   */
  override suspend fun deleteProductsOf(categoryId: String, ts: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET deleted = 1, dirty = 1, updatedAt = ? WHERE categoryId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 2
      _stmt.bindText(_argIndex, categoryId)
      _stmt.step()
    }
  }

  /**
   * Clears printerId on every center that points at this printer. Those centers are marked dirty
   * and stamped with ts, so the change shows up like any other local edit.
   */
  override suspend fun detachPrinter(printerId: String, ts: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE centers SET printerId = NULL, updatedAt = ?, dirty = 1 WHERE printerId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 2
      _stmt.bindText(_argIndex, printerId)
      _stmt.step()
    }
  }

  /**
   * Returns one entry per (year, series) pair, holding the highest seq seen for it. For example,
   * rows (y, A, 3), (y, A, 5), (y, B, 1) give (y, A, 5) and (y, B, 1). An empty invoices table
   * yields an empty list.
   */
  override suspend fun invoiceSeqs(): List<InvoiceSeq> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT year, series, MAX(seq) AS seq FROM invoices GROUP BY year, series"
    _connection.prepare(_sql).use { _stmt ->
      val _result: MutableList<InvoiceSeq> = mutableListOf()
      while (_stmt.step()) {
        val _item: InvoiceSeq
        val _tmpYear: Int
        // Columns are read by position in SELECT order (year, series, seq), and the stored
        // integers are converted to Int.
        _tmpYear = _stmt.getLong(0).toInt()
        val _tmpSeries: String
        _tmpSeries = _stmt.getText(1)
        val _tmpSeq: Int
        _tmpSeq = _stmt.getLong(2).toInt()
        _item = InvoiceSeq(_tmpYear,_tmpSeries,_tmpSeq)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * COALESCE turns the NULL that MAX gives on an empty table into 0, so the result is 0 when no
   * invoice exists. The 0 in the else branch mirrors that if no row is produced.
   */
  override suspend fun lastSendSeq(): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COALESCE(MAX(sendSeq), 0) FROM invoices"
    _connection.prepare(_sql).use { _stmt ->
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _tmp
      } else  {
        0
      }
    }
  }

  /**
   * Gives the highest seq for one year and series, or 0 if none exists there. For example, with
   * seqs 3 and 5 stored for that pair the result is 5.
   */
  override suspend fun lastInvoiceSeq(year: Int, series: String): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COALESCE(MAX(seq), 0) FROM invoices WHERE year = ? AND series = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Index 1 binds the year and index 2 binds the series, matching the order of the WHERE
      // clause.
      _stmt.bindLong(_argIndex, year.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, series)
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _tmp
      } else  {
        0
      }
    }
  }

  /**
   * Adds two scalar subqueries in one statement. For example, 2 dirty receipts and 3 dirty
   * invoices give 5, and empty tables give 0.
   */
  override suspend fun dirtyDocCount(): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT (SELECT COUNT(*) FROM receipts WHERE dirty = 1) + (SELECT COUNT(*) FROM invoices WHERE dirty = 1)"
    _connection.prepare(_sql).use { _stmt ->
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _tmp
      } else  {
        0
      }
    }
  }

  /**
   * Emits the full stock_levels table and emits again each time that table is invalidated. Because
   * the query is SELECT *, columns are located by name, and getColumnIndexOrThrow fails if one is
   * missing.
   */
  public override fun stockLevels(): Flow<List<StockLevel>> {
    val _sql: String = "SELECT * FROM stock_levels"
    return createFlow(__db, false, arrayOf("stock_levels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even if mapping throws, because this path does not
      // use use.
      try {
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfMinLevel: Int = getColumnIndexOrThrow(_stmt, "minLevel")
        val _columnIndexOfStockSince: Int = getColumnIndexOrThrow(_stmt, "stockSince")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _result: MutableList<StockLevel> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockLevel
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpQuantity: Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          val _tmpMinLevel: Double?
          if (_stmt.isNull(_columnIndexOfMinLevel)) {
            _tmpMinLevel = null
          } else {
            _tmpMinLevel = _stmt.getDouble(_columnIndexOfMinLevel)
          }
          val _tmpStockSince: Long
          _tmpStockSince = _stmt.getLong(_columnIndexOfStockSince)
          val _tmpVersion: Long
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
          _item = StockLevel(_tmpProductId,_tmpQuantity,_tmpMinLevel,_tmpStockSince,_tmpVersion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Collects receipt lines with a product from receipts that are neither voided nor deleted and
   * dated at or after since. A receipt qualifies if it is dirty or its id is in ids. The SQL is
   * built once, outside the flow, with one placeholder per id.
   */
  override fun unsentStockLines(since: Long, ids: List<String>): Flow<List<StockMoveRow>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT l.productId AS productId, l.qty AS qty, l.isReturn AS isReturn, r.dateTime AS dateTime FROM receipt_lines l JOIN receipts r ON r.id = l.receiptId WHERE l.productId IS NOT NULL AND r.voided = 0 AND r.deleted = 0 AND r.dateTime >= ? AND (r.dirty = 1 OR r.id IN (")
    val _inputSize: Int = ids.size
    // One "?" is added per id. For example, two ids give "IN (?,?)", so since binds to index 1 and
    // the ids bind to 2 and 3.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append("))")
    val _sql: String = _stringBuilder.toString()
    // Both joined tables are listed, so a change to either one re-runs the query.
    return createFlow(__db, false, arrayOf("receipt_lines", "receipts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, since)
        _argIndex = 2
        // The ids are bound in list order starting at index 2, matching the placeholders appended
        // earlier. The same binding is repeated on every re-run.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<StockMoveRow> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: StockMoveRow
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(0)
          val _tmpQty: Double
          _tmpQty = _stmt.getDouble(1)
          val _tmpIsReturn: Boolean
          // isReturn is stored as an integer, and any nonzero value maps to true.
          _tmpIsReturn = _stmt.getLong(2).toInt() != 0
          val _tmpDateTime: Long
          _tmpDateTime = _stmt.getLong(3)
          _item_1 = StockMoveRow(_tmpProductId,_tmpQty,_tmpIsReturn,_tmpDateTime)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists every order line that has a product. The dateTime column is the constant 0 so that the
   * rows fit StockMoveRow alongside the receipt-based queries.
   */
  public override fun openStockLines(): Flow<List<StockMoveRow>> {
    val _sql: String =
        "SELECT productId AS productId, qty AS qty, isReturn AS isReturn, 0 AS dateTime FROM order_lines WHERE productId IS NOT NULL"
    return createFlow(__db, false, arrayOf("order_lines")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<StockMoveRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockMoveRow
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(0)
          val _tmpQty: Double
          _tmpQty = _stmt.getDouble(1)
          val _tmpIsReturn: Boolean
          _tmpIsReturn = _stmt.getLong(2).toInt() != 0
          val _tmpDateTime: Long
          _tmpDateTime = _stmt.getLong(3)
          _item = StockMoveRow(_tmpProductId,_tmpQty,_tmpIsReturn,_tmpDateTime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Takes receipt lines whose receipt has a row in order_quotas and is neither voided nor deleted.
   * A receipt with several quota rows contributes its lines once per match. All three tables are
   * watched.
   */
  public override fun quotaStockLines(): Flow<List<StockMoveRow>> {
    val _sql: String =
        "SELECT rl.productId AS productId, rl.qty AS qty, rl.isReturn AS isReturn, 0 AS dateTime FROM receipt_lines rl JOIN order_quotas q ON q.receiptId = rl.receiptId JOIN receipts r ON r.id = rl.receiptId WHERE rl.productId IS NOT NULL AND r.voided = 0 AND r.deleted = 0"
    return createFlow(__db, false, arrayOf("receipt_lines", "order_quotas", "receipts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<StockMoveRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockMoveRow
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(0)
          val _tmpQty: Double
          _tmpQty = _stmt.getDouble(1)
          val _tmpIsReturn: Boolean
          _tmpIsReturn = _stmt.getLong(2).toInt() != 0
          val _tmpDateTime: Long
          _tmpDateTime = _stmt.getLong(3)
          _item = StockMoveRow(_tmpProductId,_tmpQty,_tmpIsReturn,_tmpDateTime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fetches a batch of stock moves whose sentAt is NULL and whose error column matches the empty
   * literal. Moves come oldest dateTime first, at most limit rows, as a read-only snapshot outside
   * a transaction.
   */
  override suspend fun pendingStockMoves(limit: Int): List<StockMoveOut> = performSuspending(__db, true, false) { _connection ->
    val _sql: String =
        "SELECT * FROM stock_moves_out WHERE sentAt IS NULL AND error = '' ORDER BY dateTime LIMIT ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The limit is bound before the column lookups. Column names are available from the prepared
      // statement without stepping it.
      _stmt.bindLong(_argIndex, limit.toLong())
      val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
      val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
      val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
      val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
      val _columnIndexOfSubReason: Int = getColumnIndexOrThrow(_stmt, "subReason")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfDateTime: Int = getColumnIndexOrThrow(_stmt, "dateTime")
      val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
      val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
      val _result: MutableList<StockMoveOut> = mutableListOf()
      while (_stmt.step()) {
        val _item: StockMoveOut
        val _tmpExternalId: String
        _tmpExternalId = _stmt.getText(_columnIndexOfExternalId)
        val _tmpProductId: String
        _tmpProductId = _stmt.getText(_columnIndexOfProductId)
        val _tmpReason: String
        _tmpReason = _stmt.getText(_columnIndexOfReason)
        val _tmpQty: Double
        _tmpQty = _stmt.getDouble(_columnIndexOfQty)
        val _tmpSubReason: String
        _tmpSubReason = _stmt.getText(_columnIndexOfSubReason)
        val _tmpNote: String
        _tmpNote = _stmt.getText(_columnIndexOfNote)
        val _tmpDateTime: Long
        _tmpDateTime = _stmt.getLong(_columnIndexOfDateTime)
        // sentAt is nullable. Every row this query returns has a NULL here, but the mapping stays
        // the same as in stockMovesOut.
        val _tmpSentAt: Long?
        if (_stmt.isNull(_columnIndexOfSentAt)) {
          _tmpSentAt = null
        } else {
          _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
        }
        val _tmpError: String
        _tmpError = _stmt.getText(_columnIndexOfError)
        _item =
            StockMoveOut(_tmpExternalId,_tmpProductId,_tmpReason,_tmpQty,_tmpSubReason,_tmpNote,_tmpDateTime,_tmpSentAt,_tmpError)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Streams every outbound stock move, sent or not, ordered by dateTime. The list is emitted again
   * whenever stock_moves_out changes.
   */
  public override fun stockMovesOut(): Flow<List<StockMoveOut>> {
    val _sql: String = "SELECT * FROM stock_moves_out ORDER BY dateTime"
    return createFlow(__db, false, arrayOf("stock_moves_out")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfExternalId: Int = getColumnIndexOrThrow(_stmt, "externalId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfSubReason: Int = getColumnIndexOrThrow(_stmt, "subReason")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDateTime: Int = getColumnIndexOrThrow(_stmt, "dateTime")
        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
        val _columnIndexOfError: Int = getColumnIndexOrThrow(_stmt, "error")
        val _result: MutableList<StockMoveOut> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockMoveOut
          val _tmpExternalId: String
          _tmpExternalId = _stmt.getText(_columnIndexOfExternalId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpQty: Double
          _tmpQty = _stmt.getDouble(_columnIndexOfQty)
          val _tmpSubReason: String
          _tmpSubReason = _stmt.getText(_columnIndexOfSubReason)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpDateTime: Long
          _tmpDateTime = _stmt.getLong(_columnIndexOfDateTime)
          val _tmpSentAt: Long?
          if (_stmt.isNull(_columnIndexOfSentAt)) {
            _tmpSentAt = null
          } else {
            _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
          }
          val _tmpError: String
          _tmpError = _stmt.getText(_columnIndexOfError)
          _item =
              StockMoveOut(_tmpExternalId,_tmpProductId,_tmpReason,_tmpQty,_tmpSubReason,_tmpNote,_tmpDateTime,_tmpSentAt,_tmpError)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Streams all settings rows and re-emits them on any change to the settings table. settingRows
   * does the same mapping as a single read.
   */
  public override fun settings(): Flow<List<Setting>> {
    val _sql: String = "SELECT * FROM settings"
    return createFlow(__db, false, arrayOf("settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _result: MutableList<Setting> = mutableListOf()
        while (_stmt.step()) {
          val _item: Setting
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpValue: String
          _tmpValue = _stmt.getText(_columnIndexOfValue)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDirty: Boolean
          // dirty is stored as an integer, and any nonzero value maps to true.
          _tmpDirty = _stmt.getLong(_columnIndexOfDirty).toInt() != 0
          val _tmpVersion: Long
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
          _item = Setting(_tmpKey,_tmpValue,_tmpUpdatedAt,_tmpDirty,_tmpVersion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives a one-time snapshot of the settings table with the same column mapping as settings(). It
   * does not observe later changes.
   */
  override suspend fun settingRows(): List<Setting> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM settings"
    _connection.prepare(_sql).use { _stmt ->
      val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
      val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
      val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
      val _result: MutableList<Setting> = mutableListOf()
      while (_stmt.step()) {
        val _item: Setting
        val _tmpKey: String
        _tmpKey = _stmt.getText(_columnIndexOfKey)
        val _tmpValue: String
        _tmpValue = _stmt.getText(_columnIndexOfValue)
        val _tmpUpdatedAt: Long
        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
        val _tmpDirty: Boolean
        _tmpDirty = _stmt.getLong(_columnIndexOfDirty).toInt() != 0
        val _tmpVersion: Long
        _tmpVersion = _stmt.getLong(_columnIndexOfVersion)
        _item = Setting(_tmpKey,_tmpValue,_tmpUpdatedAt,_tmpDirty,_tmpVersion)
        _result.add(_item)
      }
      _result
    }
  }

/*
 * Runs write-only SQL against the point-of-sale database: each suspend method issues one DELETE or
 * UPDATE on orders, receipts, invoices, payments, stock levels or outgoing stock moves. Every
 * method passes a block to performSuspending on the shared RoomDatabase as a writable call inside
 * a transaction. The block prepares the statement, binds arguments by position, steps it once and
 * closes it through use. Receipt and invoice edits stamp updatedAt and set dirty; the matching
 * sent methods clear dirty only when that stamp is unchanged, so callers must pass back the exact
 * updatedAt they sent. Each call is its own transaction, so a sequence of calls is not atomic.
 */

    override suspend fun deleteQuotasOf(orderId: String) {
    // The flags ask for a writable connection and a transaction, so a failing statement leaves no
    // partial delete.
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM order_quotas WHERE orderId = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        // A single step runs a DML statement to completion; no rows are read back, and an unknown
        // orderId simply deletes nothing.
        _stmt.step()
      }
    }
  }

  override suspend fun relinkReceipts(from: String, to: String?) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE receipts SET orderId = ? WHERE orderId = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        // A null target binds SQL NULL, which detaches the receipts from any order instead of
        // moving them.
        if (to == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, to)
        }
        _argIndex = 2
        // The source is always bound as text, and "orderId = ?" is never true for NULL, so
        // receipts that are already unlinked are never relinked by this call.
        _stmt.bindText(_argIndex, from)
        _stmt.step()
      }
    }
  }

  override suspend fun setCalledCourse(orderId: String, course: Int) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE orders SET calledCourse = ? WHERE id = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        // The Int course is widened to Long because integer binding only takes Long.
        _stmt.bindLong(_argIndex, course.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, orderId)
        _stmt.step()
      }
    }
  }

  override suspend fun setCourseCount(orderId: String, count: Int) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE orders SET courseCount = ? WHERE id = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, count.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, orderId)
        _stmt.step()
      }
    }
  }

    override suspend fun deleteReceiptLines(receiptId: String) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM receipt_lines WHERE receiptId = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, receiptId)
        _stmt.step()
      }
    }
  }

  override suspend fun deletePayments(receiptId: String) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM payments WHERE receiptId = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, receiptId)
        _stmt.step()
      }
    }
  }

  override suspend fun deleteInvoiceLines(invoiceId: String) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM invoice_lines WHERE invoiceId = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, invoiceId)
        _stmt.step()
      }
    }
  }

  /**
   * Every payment row of the receipt with the given method gets the same ref, since the WHERE has
   * no narrower key.
   */
  override suspend fun setPaymentRef(
    receiptId: String,
    method: String,
    ref: String,
  ) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE payments SET ref = ? WHERE receiptId = ? AND method = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ref)
        _argIndex = 2
        _stmt.bindText(_argIndex, receiptId)
        _argIndex = 3
        _stmt.bindText(_argIndex, method)
        _stmt.step()
      }
    }
  }

  override suspend fun setReceiptNote(
    receiptId: String,
    note: String,
    ts: Long,
  ) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE receipts SET note = ?, updatedAt = ?, dirty = 1 WHERE id = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, note)
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 3
        _stmt.bindText(_argIndex, receiptId)
        _stmt.step()
      }
    }
  }

  override suspend fun setInvoiceNote(
    invoiceId: String,
    note: String,
    ts: Long,
  ) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE invoices SET note = ?, updatedAt = ?, dirty = 1 WHERE id = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, note)
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 3
        _stmt.bindText(_argIndex, invoiceId)
        _stmt.step()
      }
    }
  }

  /**
   * The one ts is bound twice, so voidedAt and updatedAt always end up equal after voiding.
   */
  override suspend fun voidReceipt(receiptId: String, ts: Long) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE receipts SET voided = 1, voidedAt = ?, updatedAt = ?, dirty = 1 WHERE id = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 3
        _stmt.bindText(_argIndex, receiptId)
        _stmt.step()
      }
    }
  }

    /**
     * No WHERE clause: every payment row is removed. The clear methods do not order themselves, so
     * the caller decides the sequence across payments, lines and receipts.
     */
    override suspend fun clearPayments() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM payments"
      _connection.prepare(_sql).use { _stmt ->
        _stmt.step()
      }
    }
  }

  override suspend fun clearReceiptLines() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM receipt_lines"
      _connection.prepare(_sql).use { _stmt ->
        _stmt.step()
      }
    }
  }

  override suspend fun clearReceipts() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM receipts"
      _connection.prepare(_sql).use { _stmt ->
        _stmt.step()
      }
    }
  }

  /**
   * Compare-and-clear: dirty drops to 0 only if updatedAt still equals the sent value. Example:
   * sent with updatedAt 100, then a note edit at 150 sets updatedAt to 150, so receiptSent(id,
   * 100) matches no row and the receipt stays dirty.
   */
  override suspend fun receiptSent(id: String, updatedAt: Long) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE receipts SET dirty = 0 WHERE id = ? AND updatedAt = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _stmt.step()
      }
    }
  }

  /**
   * Same compare-and-clear as receiptSent, applied to invoices.
   */
  override suspend fun invoiceSent(id: String, updatedAt: Long) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE invoices SET dirty = 0 WHERE id = ? AND updatedAt = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _stmt.step()
      }
    }
  }

  /**
   * Sets sentAt and updatedAt to ts and marks the rows dirty, so invoiceSent(id, ts) with the same
   * ts can clear them afterwards.
   */
  override suspend fun markInvoicesSent(ids: List<String>, ts: Long) {
    return performSuspending(__db, false, true) { _connection ->
      val _stringBuilder: StringBuilder = StringBuilder()
      _stringBuilder.append("UPDATE invoices SET sentAt = ?, updatedAt = ?, dirty = 1 WHERE id IN (")
      val _inputSize: Int = ids.size
      // Appends one placeholder per id, so the placeholder count always equals ids.size and the
      // bind loop below fills them all.
      appendPlaceholders(_stringBuilder, _inputSize)
      _stringBuilder.append(")")
      val _sql: String = _stringBuilder.toString()
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        // Ids start at index 3 because the two ts values take indexes 1 and 2. For example, with
        // ids [a, b], a is bound at 3 and b at 4.
        _argIndex = 3
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      }
    }
  }

  /**
   * Rows are matched on productId, so the ids here are product ids, one placeholder each, bound
   * from index 1.
   */
  override suspend fun deleteStockLevels(ids: List<String>) {
    return performSuspending(__db, false, true) { _connection ->
      val _stringBuilder: StringBuilder = StringBuilder()
      _stringBuilder.append("DELETE FROM stock_levels WHERE productId IN (")
      val _inputSize: Int = ids.size
      appendPlaceholders(_stringBuilder, _inputSize)
      _stringBuilder.append(")")
      val _sql: String = _stringBuilder.toString()
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      }
    }
  }

  override suspend fun clearStockLevels() {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM stock_levels"
      _connection.prepare(_sql).use { _stmt ->
        _stmt.step()
      }
    }
  }

  /**
   * Sets sentAt on every listed move; at takes index 1 and the externalIds follow from index 2.
   * The error column is left as it is.
   */
  override suspend fun stockMovesSent(ids: List<String>, at: Long) {
    return performSuspending(__db, false, true) { _connection ->
      val _stringBuilder: StringBuilder = StringBuilder()
      _stringBuilder.append("UPDATE stock_moves_out SET sentAt = ? WHERE externalId IN (")
      val _inputSize: Int = ids.size
      appendPlaceholders(_stringBuilder, _inputSize)
      _stringBuilder.append(")")
      val _sql: String = _stringBuilder.toString()
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      }
    }
  }

  /**
   * Records the error text but leaves sentAt unchanged, so a rejected move is kept by
   * deleteSentStockMoves and can still be removed with deleteStockMove.
   */
  override suspend fun stockMoveRejected(id: String, error: String) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE stock_moves_out SET error = ? WHERE externalId = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, error)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      }
    }
  }

  /**
   * Removes only sent moves whose sentAt is at or before the bound. With before = 1000, a move
   * sent at 1000 is deleted, one sent at 1001 is kept, and unsent moves are never touched.
   */
  override suspend fun deleteSentStockMoves(before: Long) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM stock_moves_out WHERE sentAt IS NOT NULL AND sentAt <= ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, before)
        _stmt.step()
      }
    }
  }

  /**
   * The sentAt IS NULL guard limits this to unsent moves; for an already sent move the call
   * deletes nothing.
   */
  override suspend fun deleteStockMove(id: String) {
    return performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM stock_moves_out WHERE externalId = ? AND sentAt IS NULL"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      }
    }
  }

  /**
   * Assigns the constructor parameter to the field declared above. Every query method reads that
   * field to reach the database.
   */
  init {
    this.__db = __db
    // The ten upsert adapters pair each entity's insert adapter with its update adapter: a row
    // whose insert hits the primary key is updated instead.
    __upsertAdapterOfCategory = EntityUpsertAdapter<Category>(CategoryInsertAdapter(), CategoryUpdateAdapter())
    __upsertAdapterOfProduct = EntityUpsertAdapter<Product>(ProductInsertAdapter(), ProductUpdateAdapter())
    __upsertAdapterOfVariant = EntityUpsertAdapter<Variant>(VariantInsertAdapter(), VariantUpdateAdapter())
    __upsertAdapterOfDiningRoom = EntityUpsertAdapter<DiningRoom>(DiningRoomInsertAdapter(), DiningRoomUpdateAdapter())
    __upsertAdapterOfDiningTable = EntityUpsertAdapter<DiningTable>(DiningTableInsertAdapter(), DiningTableUpdateAdapter())
    __upsertAdapterOfReceipt = EntityUpsertAdapter<Receipt>(ReceiptInsertAdapter(), ReceiptUpdateAdapter())
    __upsertAdapterOfInvoice = EntityUpsertAdapter<Invoice>(InvoiceInsertAdapter(), InvoiceUpdateAdapter())
    __upsertAdapterOfCustomer = EntityUpsertAdapter<Customer>(CustomerInsertAdapter(), CustomerUpdateAdapter())
    __upsertAdapterOfSetting = EntityUpsertAdapter<Setting>(SettingInsertAdapter(), SettingUpdateAdapter())
    __upsertAdapterOfStockLevel = EntityUpsertAdapter<StockLevel>(StockLevelInsertAdapter(), StockLevelUpdateAdapter())
  }

  /**
   * The companion holds a helper that takes the DAO instance as an explicit parameter instead of
   * using this.
   *
   * The helpers here take all their input as parameters and read no instance field, so they can be
   * called without a DAO instance.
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

    /**
     * No type converters are registered, so every column used here maps directly to Long, Double, or
     * String reads.
     *
     * Returns an empty list: every column here is bound directly as text, Long or NULL, so no type
     * converter is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /**
     * Maps Receipt rows from caller-supplied SQL that has two placeholders, lower bound then upper
     * bound. The query must select every column named below, or the lookups throw.
     */
    private fun validReceiptsQuery(
      sql: String,
      from: Long,
      to: Long,
      _connection: SQLiteConnection,
    ): List<Receipt> {
      val _stmt: SQLiteStatement = _connection.prepare(sql)
      try {
        // Binding follows the same 1-based order as the other range helpers: from first, to
        // second.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, from)
        _argIndex = 2
        _stmt.bindLong(_argIndex, to)
        // Columns are resolved by name once, before stepping, so the SQL may return them in any
        // order.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfDateTime: Int = getColumnIndexOrThrow(_stmt, "dateTime")
        val _columnIndexOfTotalCents: Int = getColumnIndexOrThrow(_stmt, "totalCents")
        val _columnIndexOfDiscountCents: Int = getColumnIndexOrThrow(_stmt, "discountCents")
        val _columnIndexOfChangeCents: Int = getColumnIndexOrThrow(_stmt, "changeCents")
        val _columnIndexOfOrderType: Int = getColumnIndexOrThrow(_stmt, "orderType")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfDocType: Int = getColumnIndexOrThrow(_stmt, "docType")
        val _columnIndexOfVoided: Int = getColumnIndexOrThrow(_stmt, "voided")
        val _columnIndexOfVoidedAt: Int = getColumnIndexOrThrow(_stmt, "voidedAt")
        val _columnIndexOfFiscalNumber: Int = getColumnIndexOrThrow(_stmt, "fiscalNumber")
        val _columnIndexOfZNumber: Int = getColumnIndexOrThrow(_stmt, "zNumber")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
        val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_stmt, "dirty")
        val _columnIndexOfCovers: Int = getColumnIndexOrThrow(_stmt, "covers")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _result: MutableList<Receipt> = mutableListOf()
        while (_stmt.step()) {
          val _item: Receipt
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNumber: Int
          _tmpNumber = _stmt.getLong(_columnIndexOfNumber).toInt()
          val _tmpDateTime: Long
          _tmpDateTime = _stmt.getLong(_columnIndexOfDateTime)
          val _tmpTotalCents: Long
          _tmpTotalCents = _stmt.getLong(_columnIndexOfTotalCents)
          val _tmpDiscountCents: Long
          _tmpDiscountCents = _stmt.getLong(_columnIndexOfDiscountCents)
          val _tmpChangeCents: Long
          _tmpChangeCents = _stmt.getLong(_columnIndexOfChangeCents)
          val _tmpOrderType: String
          _tmpOrderType = _stmt.getText(_columnIndexOfOrderType)
          val _tmpLabel: String
          _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          // orderId and voidedAt are the nullable receipt fields. Each is tested with isNull so
          // that NULL maps to null rather than to text or 0.
          val _tmpOrderId: String?
          if (_stmt.isNull(_columnIndexOfOrderId)) {
            _tmpOrderId = null
          } else {
            _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          }
          val _tmpDocType: String
          _tmpDocType = _stmt.getText(_columnIndexOfDocType)
          val _tmpVoided: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfVoided).toInt()
          // Any nonzero stored value marks the receipt voided; only 0 leaves it false.
          _tmpVoided = _tmp != 0
          val _tmpVoidedAt: Long?
          if (_stmt.isNull(_columnIndexOfVoidedAt)) {
            _tmpVoidedAt = null
          } else {
            _tmpVoidedAt = _stmt.getLong(_columnIndexOfVoidedAt)
          }
          val _tmpFiscalNumber: String
          _tmpFiscalNumber = _stmt.getText(_columnIndexOfFiscalNumber)
          val _tmpZNumber: String
          _tmpZNumber = _stmt.getText(_columnIndexOfZNumber)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDeleted).toInt()
          _tmpDeleted = _tmp_1 != 0
          val _tmpDirty: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDirty).toInt()
          _tmpDirty = _tmp_2 != 0
          val _tmpCovers: Int
          // covers is narrowed from Long to Int and, like number, keeps only the low 32 bits.
          _tmpCovers = _stmt.getLong(_columnIndexOfCovers).toInt()
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          // The 19 values are passed by position and must follow the Receipt constructor order.
          _item =
              Receipt(_tmpId,_tmpNumber,_tmpDateTime,_tmpTotalCents,_tmpDiscountCents,_tmpChangeCents,_tmpOrderType,_tmpLabel,_tmpOrderId,_tmpDocType,_tmpVoided,_tmpVoidedAt,_tmpFiscalNumber,_tmpZNumber,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpCovers,_tmpNote)
          _result.add(_item)
        }
        return _result
      } finally {
        // Closing in finally releases the statement even when mapping a row throws.
        _stmt.close()
      }
    }
  }
}
