/*
 * Returns null for every category, ignoring all of its fields.
 */
package it.cytelin.pos.ui

import it.cytelin.pos.data.Category

object CategoryRowDefaultKey : (Category) -> Any? {

    override fun invoke(category: Category): Any? {
        return null
    }
}
