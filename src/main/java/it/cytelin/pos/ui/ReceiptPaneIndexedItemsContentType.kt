/*
 * Gives a null content type for every index, so all indexed receipt lines share one.
 */
package it.cytelin.pos.ui

import it.cytelin.pos.data.ReceiptLine

internal class ReceiptPaneIndexedItemsContentType(
    private val items: List<ReceiptLine>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
