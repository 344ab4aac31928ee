/*
 * Turns a per-product key function into an index-based one by looking up the product at that index
 * in items.
 */
package it.cytelin.pos.ui

import it.cytelin.pos.data.Product

internal class ProductGridItemsKey(
    private val key: Function1<Product, Any>,
    private val items: List<Product>
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
