/*
 * Default key function returning null for every receipt line, so list items keep position-based
 * keys.
 */
package it.cytelin.pos.ui

import it.cytelin.pos.data.ReceiptLine

internal object ReceiptPaneItemsDefaultKey : Function1<ReceiptLine, Nothing?> {
    override fun invoke(item: ReceiptLine): Nothing? {
        return null
    }
}
