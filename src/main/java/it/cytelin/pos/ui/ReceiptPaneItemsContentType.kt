/*
 * Maps a list index to the content type that contentType gives for the receipt line at that index
 * in items.
 */
package it.cytelin.pos.ui

import it.cytelin.pos.data.ReceiptLine

internal class ReceiptPaneItemsContentType(
    private val contentType: Function1<ReceiptLine, Any?>,
    private val items: List<ReceiptLine>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
