/*
 * Renders one lazy-row cell by index: it fetches the category from items and passes it, with the
 * shared selection, size, reorder and edit state, to CategoryRowCat.
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import it.cytelin.pos.data.Category

class CategoryRowItemContent(private val items: List<Category>, private val selectedId: String, private val spec: SizeSpec,
        private val reorder: ReorderState, private val edit: Boolean, private val onMove: (Int, Int) -> Unit,
        private val vm: PosViewModel) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // The trailing argument is always false.
        CategoryRowCat(selectedId, spec, reorder, edit, onMove, vm, category, false)
    }
}
