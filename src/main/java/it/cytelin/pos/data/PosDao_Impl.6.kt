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
package it.cytelin.pos.data

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow

/*
 * Query helpers and DAO methods that read receipts, receipt lines, customers and invoices
 * from the database.
 */
@Suppress(
    "CAST_NEVER_SUCCEEDS",
    "UNCHECKED_CAST",
    "REDUNDANT_PROJECTION",
    "REMOVE_REDUNDANT_CALLS_OF_CONVERSION_METHOD"
)
/**
 * Keeps only the database handle. Each method borrows a connection through Room for the length of
 * one call, so no statement or cursor outlives a call and instances hold no per-query state.
 */
public class PosDao_Impl(
    private val __db: RoomDatabase,
) : PosDao {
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
      invoiceQuery(_sql, id, _connection)
    }
  }

  /**
   * The helpers here take all their input as parameters and read no instance field, so they can be
   * called without a DAO instance.
   */
  public companion object {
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
