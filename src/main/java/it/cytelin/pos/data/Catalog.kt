/*
 * Catalogue and room records, one per row of vat_rates, fiscal_depts, centers, printers, categories,
 * variants, rooms, tables, customers and settings. Field order is the constructor order PosDao_Impl
 * builds them with (see Product.kt for products). Defaults let callers build new rows by name: a new
 * row gets a fresh id, updatedAt now, dirty so the sync sends it, version 0.
 */
package it.cytelin.pos.data

data class VatRate(
    val id: String = newId(),
    val rate: Double,
    val description: String = "",
    val nature: String = "",
    val updatedAt: Long = now(),
    val deleted: Boolean = false,
    val dirty: Boolean = true,
    val version: Long = 0
)

data class FiscalDept(
    val id: String = newId(),
    val number: Int,
    val name: String,
    val vatId: String,
    val updatedAt: Long = now(),
    val deleted: Boolean = false,
    val dirty: Boolean = true,
    val version: Long = 0
)

/** Centro di produzione (reparto cucina/bar); ip/port/printerId/copies sono del dispositivo. */
data class Center(
    val id: String = newId(),
    val name: String,
    val ip: String = "",
    val port: Int = 9100,
    val printerId: String? = null,
    val copies: Int = 1,
    val updatedAt: Long = now(),
    val deleted: Boolean = false,
    val dirty: Boolean = true,
    val version: Long = 0
)

/** Stampante di rete del dispositivo (non sincronizzata: niente version). */
data class NetPrinter(
    val id: String = newId(),
    val name: String,
    val ip: String = "",
    val port: Int = 9100,
    val paperMm: Int = 80,
    val position: Int = 0,
    val updatedAt: Long = now(),
    val deleted: Boolean = false,
    val dirty: Boolean = true
)

data class Category(
    val id: String = newId(),
    val code: Int = 0,
    val name: String,
    val fiscalDeptId: String = "",
    val color: Long = 0,
    val position: Int = 0,
    val centerId: String? = null,
    val updatedAt: Long = now(),
    val deleted: Boolean = false,
    val dirty: Boolean = true,
    val version: Long = 0,
    val shared: Boolean = false
)

data class Variant(
    val id: String = newId(),
    val code: Int = 0,
    val name: String,
    val priceCents: Long = 0,
    val updatedAt: Long = now(),
    val deleted: Boolean = false,
    val dirty: Boolean = true,
    val version: Long = 0
)

/** Sala: i suoi tavoli sono numerati da firstNumber per tableCount tavoli. */
data class DiningRoom(
    val id: String = newId(),
    val name: String,
    val position: Int = 0,
    val tableCount: Int = 0,
    val firstNumber: Int = 1,
    val updatedAt: Long = now(),
    val deleted: Boolean = false,
    val dirty: Boolean = true,
    val version: Long = 0
)

data class DiningTable(
    val id: String = newId(),
    val number: Int,
    val name: String = number.toString(),
    val roomId: String? = null,
    val updatedAt: Long = now(),
    val deleted: Boolean = false,
    val dirty: Boolean = true,
    val version: Long = 0
)

data class Customer(
    val id: String = newId(),
    val name: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val vatCountry: String = "",
    val vatNumber: String = "",
    val fiscalCode: String = "",
    val street: String = "",
    val civic: String = "",
    val cap: String = "",
    val town: String = "",
    val province: String = "",
    val country: String = "",
    val sdiCode: String = "",
    val pec: String = "",
    val phone: String = "",
    val email: String = "",
    val notes: String = "",
    val updatedAt: Long = now(),
    val deleted: Boolean = false,
    val dirty: Boolean = true,
    val version: Long = 0
)

/** Impostazione chiave/valore (PK = key; niente id né deleted). */
data class Setting(
    val key: String,
    val value: String = "",
    val updatedAt: Long = now(),
    val dirty: Boolean = true,
    val version: Long = 0
)
