/*
 * Holds one product record with costs and three price lists in cents, where price() picks a list's
 * price and uses price1Cents whenever the chosen list has no positive price.
 */
package it.cytelin.pos.data

data class Product(
    val id: String = newId(),
    val code: Int,
    val name: String,
    val categoryId: String,
    val fiscalDeptId: String? = null,
    val costCents: Long = 0,
    val price1Cents: Long = 0,
    val price2Cents: Long = 0,
    val price3Cents: Long = 0,
    val barcode: String = "",
    val color: Long? = null,
    val position: Int = 0,
    val favorite: Boolean = false,
    val centerId: String? = null,
    val updatedAt: Long = now(),
    val deleted: Boolean = false,
    val dirty: Boolean = true,
    val version: Long = 0,
    val shared: Boolean = false,
    val localPrice: Boolean = false
) {
    /** Restituisce il prezzo del listino [priceList] (1, 2 o 3). Se il prezzo del listino non è positivo,
     *  o il listino non è 2 o 3, ricade sul listino base. */
    fun price(priceList: Int): Long = when (priceList) {
        // With price2Cents = 0 and price1Cents = 450, price(2) returns 450, and a negative
        // price2Cents also yields 450.
        2 -> price2Cents.takeIf { it > 0 } ?: price1Cents
        3 -> price3Cents.takeIf { it > 0 } ?: price1Cents
        else -> price1Cents
    }
}
