/*
 * PosDb's implementation, written by hand in the shape Room's compiler generates (no annotation
 * processor runs here). createAllTables makes every table the DAO SQL, the adapters and SyncStore
 * use; columns are NOT NULL unless the entity field is nullable, flags are INTEGER 0/1. The synced
 * catalogue tables and settings give every NOT NULL column a default, because a pulled row
 * (SyncStore.applyRow) writes only the columns the portal sends. The schema is the one this code
 * writes, so onValidateSchema accepts it.
 */
package it.cytelin.pos.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.Lazy
import kotlin.reflect.KClass

/**
 * Room's builder instantiates this class by name. The class supplies the open delegate, the
 * invalidation tracker and the DAO.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "RedundantVisibilityModifier", "FunctionName")
public class PosDb_Impl : PosDb() {
  /**
   * A default lazy is synchronized, so concurrent dao() calls share one PosDao_Impl. It is built
   * on the first dao() call, with this database passed in.
   */
  private val _posDao: Lazy<PosDao> = lazy {
    PosDao_Impl(this)
  }

  /**
   * The version (1) and the identity hash must stay equal to the hash written into
   * room_master_table at 354. Room compares that stored value on later opens. PosDb.create
   * registers no migrations, so raising the version needs a Migration or a destructive fallback on
   * the builder, or opening fails.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "515a3e99bd63cfc93a3771fd5e83205e", "515a3e99bd63cfc93a3771fd5e83205e") {
      // Room calls this only for a new database file. IF NOT EXISTS makes a repeated call
      // harmless. Tables are created first, then the indexes that need them, then the master
      // table.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every column other than id has a default. A pulled row that carries only, say, id and
        // rate still gets description '' and nature '', with updatedAt, deleted, dirty and version
        // at 0.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `vat_rates` (`id` TEXT NOT NULL, `rate` REAL NOT NULL DEFAULT 0, `description` TEXT NOT NULL DEFAULT '', `nature` TEXT NOT NULL DEFAULT '', `updatedAt` INTEGER NOT NULL DEFAULT 0, `deleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, `version` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `fiscal_depts` (`id` TEXT NOT NULL, `number` INTEGER NOT NULL DEFAULT 0, `name` TEXT NOT NULL DEFAULT '', `vatId` TEXT NOT NULL DEFAULT '', `updatedAt` INTEGER NOT NULL DEFAULT 0, `deleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, `version` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        // A center inserted without port or copies gets port 9100 and copies 1. printerId is
        // nullable, with no default, so it stays NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `centers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL DEFAULT '', `ip` TEXT NOT NULL DEFAULT '', `port` INTEGER NOT NULL DEFAULT 9100, `printerId` TEXT, `copies` INTEGER NOT NULL DEFAULT 1, `updatedAt` INTEGER NOT NULL DEFAULT 0, `deleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, `version` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        // Unlike the other catalogue tables, printers has no version column, and name, ip, port,
        // paperMm and position have no default. Every insert must therefore supply all five.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `printers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `ip` TEXT NOT NULL, `port` INTEGER NOT NULL, `paperMm` INTEGER NOT NULL, `position` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL DEFAULT 0, `deleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` TEXT NOT NULL, `code` INTEGER NOT NULL DEFAULT 0, `name` TEXT NOT NULL DEFAULT '', `fiscalDeptId` TEXT NOT NULL DEFAULT '', `color` INTEGER NOT NULL DEFAULT 0, `position` INTEGER NOT NULL DEFAULT 0, `centerId` TEXT, `updatedAt` INTEGER NOT NULL DEFAULT 0, `deleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, `version` INTEGER NOT NULL DEFAULT 0, `shared` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        // fiscalDeptId, color and centerId are the only nullable products columns. All the others
        // default to 0 or ''.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `products` (`id` TEXT NOT NULL, `code` INTEGER NOT NULL DEFAULT 0, `name` TEXT NOT NULL DEFAULT '', `categoryId` TEXT NOT NULL DEFAULT '', `fiscalDeptId` TEXT, `costCents` INTEGER NOT NULL DEFAULT 0, `price1Cents` INTEGER NOT NULL DEFAULT 0, `price2Cents` INTEGER NOT NULL DEFAULT 0, `price3Cents` INTEGER NOT NULL DEFAULT 0, `barcode` TEXT NOT NULL DEFAULT '', `color` INTEGER, `position` INTEGER NOT NULL DEFAULT 0, `favorite` INTEGER NOT NULL DEFAULT 0, `centerId` TEXT, `updatedAt` INTEGER NOT NULL DEFAULT 0, `deleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, `version` INTEGER NOT NULL DEFAULT 0, `shared` INTEGER NOT NULL DEFAULT 0, `localPrice` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `variants` (`id` TEXT NOT NULL, `code` INTEGER NOT NULL DEFAULT 0, `name` TEXT NOT NULL DEFAULT '', `priceCents` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT 0, `deleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, `version` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        // A room inserted without firstNumber gets 1, not 0.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `rooms` (`id` TEXT NOT NULL, `name` TEXT NOT NULL DEFAULT '', `position` INTEGER NOT NULL DEFAULT 0, `tableCount` INTEGER NOT NULL DEFAULT 0, `firstNumber` INTEGER NOT NULL DEFAULT 1, `updatedAt` INTEGER NOT NULL DEFAULT 0, `deleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, `version` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tables` (`id` TEXT NOT NULL, `number` INTEGER NOT NULL DEFAULT 0, `name` TEXT NOT NULL DEFAULT '', `roomId` TEXT, `updatedAt` INTEGER NOT NULL DEFAULT 0, `deleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, `version` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `customers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL DEFAULT '', `firstName` TEXT NOT NULL DEFAULT '', `lastName` TEXT NOT NULL DEFAULT '', `vatCountry` TEXT NOT NULL DEFAULT '', `vatNumber` TEXT NOT NULL DEFAULT '', `fiscalCode` TEXT NOT NULL DEFAULT '', `street` TEXT NOT NULL DEFAULT '', `civic` TEXT NOT NULL DEFAULT '', `cap` TEXT NOT NULL DEFAULT '', `town` TEXT NOT NULL DEFAULT '', `province` TEXT NOT NULL DEFAULT '', `country` TEXT NOT NULL DEFAULT '', `sdiCode` TEXT NOT NULL DEFAULT '', `pec` TEXT NOT NULL DEFAULT '', `phone` TEXT NOT NULL DEFAULT '', `email` TEXT NOT NULL DEFAULT '', `notes` TEXT NOT NULL DEFAULT '', `updatedAt` INTEGER NOT NULL DEFAULT 0, `deleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, `version` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        // settings is keyed by key, not id, and has no deleted column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`key` TEXT NOT NULL, `value` TEXT NOT NULL DEFAULT '', `updatedAt` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, `version` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`key`))")
        // From orders to payments, no column has a default. Every insert must bind every NOT NULL
        // column, as ReceiptInsertAdapter does for all nineteen receipt columns. orders,
        // order_lines and order_quotas carry no updatedAt, dirty or version.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `orders` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `tableId` TEXT, `label` TEXT NOT NULL, `customerName` TEXT NOT NULL, `customerAddress` TEXT NOT NULL, `customerPhone` TEXT NOT NULL, `pickupTime` TEXT NOT NULL, `status` TEXT NOT NULL, `openedAt` INTEGER NOT NULL, `calledCourse` INTEGER NOT NULL, `courseCount` INTEGER NOT NULL, `covers` INTEGER NOT NULL, `coverCounts` TEXT NOT NULL, `receiptNote` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `order_lines` (`id` TEXT NOT NULL, `orderId` TEXT NOT NULL, `productId` TEXT, `categoryId` TEXT NOT NULL, `fiscalDeptId` TEXT NOT NULL, `description` TEXT NOT NULL, `qty` REAL NOT NULL, `unitCents` INTEGER NOT NULL, `discountCents` INTEGER NOT NULL, `vatRate` REAL NOT NULL, `note` TEXT NOT NULL, `isReturn` INTEGER NOT NULL, `sentToKitchen` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `course` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `order_quotas` (`id` TEXT NOT NULL, `orderId` TEXT NOT NULL, `name` TEXT NOT NULL, `position` INTEGER NOT NULL, `amountCents` INTEGER NOT NULL, `paid` INTEGER NOT NULL, `locked` INTEGER NOT NULL, `receiptId` TEXT, PRIMARY KEY(`id`))")
        // The column order here is the order of placeholders 1 to 19 in ReceiptInsertAdapter and
        // ReceiptUpdateAdapter.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `receipts` (`id` TEXT NOT NULL, `number` INTEGER NOT NULL, `dateTime` INTEGER NOT NULL, `totalCents` INTEGER NOT NULL, `discountCents` INTEGER NOT NULL, `changeCents` INTEGER NOT NULL, `orderType` TEXT NOT NULL, `label` TEXT NOT NULL, `orderId` TEXT, `docType` TEXT NOT NULL, `voided` INTEGER NOT NULL, `voidedAt` INTEGER, `fiscalNumber` TEXT NOT NULL, `zNumber` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, `covers` INTEGER NOT NULL, `note` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `receipt_lines` (`id` TEXT NOT NULL, `receiptId` TEXT NOT NULL, `position` INTEGER NOT NULL, `productId` TEXT, `categoryId` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `fiscalDeptNumber` INTEGER NOT NULL, `fiscalDeptName` TEXT NOT NULL, `description` TEXT NOT NULL, `qty` REAL NOT NULL, `unitCents` INTEGER NOT NULL, `discountCents` INTEGER NOT NULL, `totalCents` INTEGER NOT NULL, `vatRate` REAL NOT NULL, `note` TEXT NOT NULL, `isReturn` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `payments` (`id` TEXT NOT NULL, `receiptId` TEXT NOT NULL, `method` TEXT NOT NULL, `amountCents` INTEGER NOT NULL, `ref` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // These are the thirty-two columns that InvoiceUpdateAdapter's SET list writes, in the
        // same order.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `invoices` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `year` INTEGER NOT NULL, `series` TEXT NOT NULL, `seq` INTEGER NOT NULL, `number` TEXT NOT NULL, `date` INTEGER NOT NULL, `customerId` TEXT, `customerName` TEXT NOT NULL, `customerVat` TEXT NOT NULL, `customerFiscalCode` TEXT NOT NULL, `customerAddress` TEXT NOT NULL, `customerSdi` TEXT NOT NULL, `customerPec` TEXT NOT NULL, `customerPhone` TEXT NOT NULL, `customerEmail` TEXT NOT NULL, `netCents` INTEGER NOT NULL, `vatCents` INTEGER NOT NULL, `totalCents` INTEGER NOT NULL, `causale` TEXT NOT NULL, `receiptId` TEXT, `relatedId` TEXT, `relatedNumber` TEXT NOT NULL, `relatedDate` INTEGER, `sendSeq` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `xml` TEXT NOT NULL, `sentAt` INTEGER, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `dirty` INTEGER NOT NULL, `note` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `invoice_lines` (`id` TEXT NOT NULL, `invoiceId` TEXT NOT NULL, `position` INTEGER NOT NULL, `description` TEXT NOT NULL, `qty` REAL NOT NULL, `grossCents` INTEGER NOT NULL, `netCents` INTEGER NOT NULL, `vatRate` REAL NOT NULL, `nature` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Keyed by productId, so the table holds at most one level per product. minLevel is its
        // only nullable column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stock_levels` (`productId` TEXT NOT NULL, `quantity` REAL NOT NULL, `minLevel` REAL, `stockSince` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`productId`))")
        // Keyed by externalId. error defaults to '' and sentAt is nullable.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stock_moves_out` (`externalId` TEXT NOT NULL, `productId` TEXT NOT NULL, `reason` TEXT NOT NULL, `qty` REAL NOT NULL, `subReason` TEXT NOT NULL, `note` TEXT NOT NULL, `dateTime` INTEGER NOT NULL, `sentAt` INTEGER, `error` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`externalId`))")
        // The indexes cover the per-order, per-receipt, per-invoice, per-room and per-category
        // lookup columns. No FOREIGN KEY is declared, so SQLite never cascades a delete, and child
        // rows must be removed by their own calls, such as deleteLinesOf.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_order_lines_orderId` ON `order_lines` (`orderId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_order_quotas_orderId` ON `order_quotas` (`orderId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_receipts_dateTime` ON `receipts` (`dateTime`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_receipts_orderId` ON `receipts` (`orderId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_receipt_lines_receiptId` ON `receipt_lines` (`receiptId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_payments_receiptId` ON `payments` (`receiptId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_invoices_receiptId` ON `invoices` (`receiptId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_invoice_lines_invoiceId` ON `invoice_lines` (`invoiceId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tables_roomId` ON `tables` (`roomId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_products_categoryId` ON `products` (`categoryId`)")
        // Room reads the fixed row with id 42 to find the identity hash this file was created
        // with.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '515a3e99bd63cfc93a3771fd5e83205e')")
      }

      // Room calls this for a destructive rebuild. It drops the same twenty-one tables that
      // createAllTables makes, and their indexes go with them. room_master_table is not dropped.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `vat_rates`")
        connection.execSQL("DROP TABLE IF EXISTS `fiscal_depts`")
        connection.execSQL("DROP TABLE IF EXISTS `centers`")
        connection.execSQL("DROP TABLE IF EXISTS `printers`")
        connection.execSQL("DROP TABLE IF EXISTS `categories`")
        connection.execSQL("DROP TABLE IF EXISTS `products`")
        connection.execSQL("DROP TABLE IF EXISTS `variants`")
        connection.execSQL("DROP TABLE IF EXISTS `rooms`")
        connection.execSQL("DROP TABLE IF EXISTS `tables`")
        connection.execSQL("DROP TABLE IF EXISTS `customers`")
        connection.execSQL("DROP TABLE IF EXISTS `settings`")
        connection.execSQL("DROP TABLE IF EXISTS `orders`")
        connection.execSQL("DROP TABLE IF EXISTS `order_lines`")
        connection.execSQL("DROP TABLE IF EXISTS `order_quotas`")
        connection.execSQL("DROP TABLE IF EXISTS `receipts`")
        connection.execSQL("DROP TABLE IF EXISTS `receipt_lines`")
        connection.execSQL("DROP TABLE IF EXISTS `payments`")
        connection.execSQL("DROP TABLE IF EXISTS `invoices`")
        connection.execSQL("DROP TABLE IF EXISTS `invoice_lines`")
        connection.execSQL("DROP TABLE IF EXISTS `stock_levels`")
        connection.execSQL("DROP TABLE IF EXISTS `stock_moves_out`")
      }

      // Empty, so a new database starts with no rows in any table.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // This call links the invalidation tracker to the connection. Without it, table changes
        // would not reach the Flow queries and they would not re-emit.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Reports the schema as valid without reading the file's tables. Because CREATE TABLE IF NOT
      // EXISTS never alters an existing table, a column added above reaches an existing file only
      // through a version change and a migration.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * There are no FTS shadow tables and no views. A table left off this list cannot be observed, so
   * any new table must be added here as well as to createAllTables, dropAllTables and
   * clearAllTables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "vat_rates", "fiscal_depts", "centers", "printers", "categories", "products", "variants", "rooms", "tables", "customers", "settings", "orders", "order_lines", "order_quotas", "receipts", "receipt_lines", "payments", "invoices", "invoice_lines", "stock_levels", "stock_moves_out")
  }

  /**
   * The false argument tells performClear that there are no foreign keys to defer, which matches
   * the DDL above. All twenty-one tables lose their rows, while the tables themselves remain.
   */
  public override fun clearAllTables() {
    super.performClear(false, "vat_rates", "fiscal_depts", "centers", "printers", "categories", "products", "variants", "rooms", "tables", "customers", "settings", "orders", "order_lines", "order_quotas", "receipts", "receipt_lines", "payments", "invoices", "invoice_lines", "stock_levels", "stock_moves_out")
  }

  /**
   * Keyed by PosDao, so Room can check that the converter classes PosDao_Impl reports are
   * available.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(PosDao::class, PosDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty: there are no auto-migration specs.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns no auto-migrations. With the version at 1 there is nothing to step through.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the lazily built DAO, the same instance on every call.
   */
  public override fun dao(): PosDao = _posDao.value
}
