/*
 * Turns a per-line key function into an index-based one by looking up the receipt line at that
 * index in items.
 */
package it.cytelin.pos.ui

import it.cytelin.pos.data.ReceiptLine

internal class ReceiptPaneItemsKey(
    private val key: Function1<ReceiptLine, Any>,
    private val items: List<ReceiptLine>
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
