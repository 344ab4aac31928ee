/*
 * Reads rows of the invoices table through a RoomDatabase and turns each into an Invoice. Each
 * public suspend method holds its SQL text and passes it, with the caller's key, to
 * performSuspending, which lends a connection to a private lookup method. The lookup prepares the
 * statement, binds the key, finds each column's position by name, steps to the first row and
 * copies every column into the matching Invoice constructor argument. Statements are always closed
 * in a finally block, so a failed column lookup or read still releases them. The only state the
 * methods share is __db.
 */
package it.cytelin.pos.data

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Implements PosDao. The public methods only choose the SQL and the connection mode. All
 * row-to-object mapping happens in the private lookup methods, which own their statement from
 * prepare to close.
 */
class PosDao_Impl : PosDao {
    /**
     * The database every public method hands to performSuspending, which takes a connection from
     * it for the lookup block.
     */
    private val __db: RoomDatabase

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
            creditNotesOfLookup(_sql, invoiceId, _connection)
        }
    }

}
