/*
 * Maps a list index to keyItem's result for the category at that index.
 */
package it.cytelin.pos.ui

import it.cytelin.pos.data.Category

class CategoryRowKeyLookup(private val keyItem: (Category) -> Any, private val items: List<Category>) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return keyItem(items[index])
    }
}
