/*
 * Turns a list index into a content type by applying contentType to that item.
 */
package it.cytelin.pos.ui

class SearchDialogItemsContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
