/*
 * A product's stock as the grid shows it: the quantity on hand (portal level minus local sales not
 * yet counted by the portal) and the minimum level, if one is set.
 */
package it.cytelin.pos.core

data class StockInfo(val quantity: Double, val minLevel: Double?) {
    /** Sotto (o al) livello minimo. */
    val low: Boolean get() = minLevel != null && quantity <= minLevel
}
