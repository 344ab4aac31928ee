/*
 * Index-based key function that passes both the index and the receipt line at it to key, so keys
 * can depend on position.
 */
package it.cytelin.pos.ui

import it.cytelin.pos.data.ReceiptLine

internal class ReceiptPaneIndexedItemsKey(
    private val key: Function2<Int, ReceiptLine, Any>,
    private val items: List<ReceiptLine>
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
