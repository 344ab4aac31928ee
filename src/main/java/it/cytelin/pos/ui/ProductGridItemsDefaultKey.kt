/*
 * Default key function returning null for every product, so grid items keep position-based keys.
 */
package it.cytelin.pos.ui

import it.cytelin.pos.data.Product

internal object ProductGridItemsDefaultKey : Function1<Product, Nothing?> {
    override fun invoke(item: Product): Nothing? {
        return null
    }
}
