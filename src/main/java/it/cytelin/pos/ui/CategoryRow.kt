/*
 * The sale screen's category selector: a LazyRow of category chips (CategoryRowItemContent →
 * CategoryRowCat), the selected one outlined. In edit mode a chip is dragged by long press and
 * dropped before another; the row works by index, so the drop's keys become the two categories'
 * indexes in the row.
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import it.cytelin.pos.data.Category

/** Colore di una categoria; grigio se non ne ha uno. */
fun categoryColor(c: Category): Color = if (c.color != 0L) Color(c.color) else Color(0xFF607D8B)

@Composable
fun CategoryRow(vm: PosViewModel, categories: List<Category>, selectedId: String, spec: SizeSpec, reorder: ReorderState, edit: Boolean) {
    val onMove: (Int, Int) -> Unit = remember(vm) { { from, to -> vm.reorderCategories(from, to) } }
    LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), contentPadding = PaddingValues(4.dp)) {
        items(count = categories.size, key = CategoryRowKeyLookup({ it.id }, categories),
            contentType = CategoryRowContentType(CategoryRowDefaultKey, categories)) { i ->
            CategoryRowItemContent(categories, selectedId, spec, reorder, edit, onMove, vm)(this, i)
        }
    }
}

/** Una categoria della riga; [dense] la fa più bassa. */
@Composable
fun CategoryRowCat(selectedId: String, spec: SizeSpec, reorder: ReorderState, edit: Boolean, onMove: (Int, Int) -> Unit,
                   vm: PosViewModel, category: Category, dense: Boolean) {
    val selected = category.id == selectedId
    val color = categoryColor(category)
    // Keys → indexes in the row's current list (read at drop time, so always the latest order).
    val move = remember(vm, onMove) {
        { key: String, before: String? ->
            val cats = vm.categories.value
            val from = cats.indexOfFirst { it.id == key }
            val to = cats.indexOfFirst { it.id == before }
            if (from >= 0 && to >= 0) onMove(from, to)
        }
    }
    val shape = RoundedCornerShape(10.dp)
    Box(
        modifier = Modifier.reorderItem(state = reorder, key = category.id, longPressEnabled = edit, onMove = move)
            .height(if (dense) spec.tileHeight * 0.5f else spec.tileHeight * 0.7f)
            .widthIn(min = 110.dp)
            .clip(shape)
            .background(color)
            .then(if (selected) Modifier.border(4.dp, MaterialTheme.colorScheme.primary, shape) else Modifier)
            .selectable(selected = selected, onClick = { vm.selectedCategoryId = category.id })
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text = category.name, color = onColor(color), fontSize = spec.tileText,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium, maxLines = 1)
    }
}
