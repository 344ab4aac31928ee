/*
 * Maps a grid index to the content type that contentType gives for the product at that index in
 * items.
 */
package it.cytelin.pos.ui

import it.cytelin.pos.data.Product

internal class ProductGridItemsContentType(
    private val contentType: Function1<Product, Any?>,
    private val items: List<Product>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
