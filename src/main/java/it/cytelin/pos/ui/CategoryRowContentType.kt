/*
 * Maps a list index to contentType's value for that category, with null passed through unchanged.
 */
package it.cytelin.pos.ui

import it.cytelin.pos.data.Category

class CategoryRowContentType(private val contentType: (Category) -> Any?, private val items: List<Category>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
