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
package it.cytelin.pos.data

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

// Raw query readers that load invoices, invoice lines and dirty receipts and invoices,
// mapping each database row to its model.
class PosDao_Impl(private val __db: RoomDatabase) : PosDao {

    /**
     * Runs whatever SQL text the caller supplies, binds invoiceId as its only parameter and maps
     * each row to an Invoice using the invoices column set. The SQL must have exactly one
     * placeholder and must return every column named below, or the bind or an index lookup fails.
     * The caller supplies the connection, and nothing here opens a transaction or switches
     * threads.
     */
    private fun creditNotesOfLambda74(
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
        // forwards the SQL, the id and the connection to invoiceLinesLambda75.
        return performSuspending(__db, true, false) { _connection ->
            invoiceLinesLambda75(_sql, invoiceId, _connection)
        }
    }

    /**
     * Maps each invoice_lines row to an InvoiceLine using the same prepare, bind, resolve, step
     * and close sequence as the invoice readers. It reads only nine columns, and none of them is
     * treated as nullable.
     */
    private fun invoiceLinesLambda75(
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
        // lambda only forwards its arguments to dirtyReceiptsLambda76.
        return performSuspending(__db, true, false) { _connection ->
            dirtyReceiptsLambda76(_sql, limit, _connection)
        }
    }

    /**
     * Maps each receipts row to a Receipt using the shared prepare, bind, resolve, step and close
     * sequence, reading nineteen columns per row.
     */
    private fun dirtyReceiptsLambda76(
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
        // arguments to dirtyInvoicesLambda77.
        return performSuspending(__db, true, false) { _connection ->
            dirtyInvoicesLambda77(_sql, limit, _connection)
        }
    }

    /**
     * The row mapping here matches creditNotesOfLambda74; the only difference is that it binds a
     * Long limit instead of a text id. A change to the invoices columns or to the Invoice
     * constructor must be made in both methods.
     */
    private fun dirtyInvoicesLambda77(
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
                // creditNotesOfLambda74, and both must match the constructor's parameter order.
                _item = Invoice(_tmpId,_tmpType,_tmpYear,_tmpSeries,_tmpSeq,_tmpNumber,_tmpDate,_tmpCustomerId,_tmpCustomerName,_tmpCustomerVat,_tmpCustomerFiscalCode,_tmpCustomerAddress,_tmpCustomerSdi,_tmpCustomerPec,_tmpCustomerPhone,_tmpCustomerEmail,_tmpNetCents,_tmpVatCents,_tmpTotalCents,_tmpCausale,_tmpReceiptId,_tmpRelatedId,_tmpRelatedNumber,_tmpRelatedDate,_tmpSendSeq,_tmpFileName,_tmpXml,_tmpSentAt,_tmpUpdatedAt,_tmpDeleted,_tmpDirty,_tmpNote)
                _result.add(_item)
            }
            return _result
        } finally {
            // Frees the statement whether the loop finished or a getter threw.
            _stmt.close()
        }
    }

}
