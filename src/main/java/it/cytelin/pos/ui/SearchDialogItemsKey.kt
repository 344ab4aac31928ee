/*
 * Turns a list index into a key by applying key to that item.
 */
package it.cytelin.pos.ui

class SearchDialogItemsKey(
    private val key: (element: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
