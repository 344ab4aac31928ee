/*
 * The product grid of the selected category (ProductGridItemContent → Tile), and the two actions a
 * tile carries: a tap sells the product, or opens its editor in edit mode (productTapAction); a
 * drag in edit mode drops it before another tile and saves the new order (reorderMove).
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.cytelin.pos.core.StockInfo
import it.cytelin.pos.data.Product

@Composable
fun ProductGrid(modifier: Modifier, vm: PosViewModel, products: List<Product>, priceList: Int, catColor: Map<String, Long>,
                spec: SizeSpec, reorder: ReorderState, edit: Boolean, stock: State<Map<String, StockInfo>>) {
    LazyVerticalGrid(columns = GridCells.Adaptive(minSize = 130.dp), modifier = modifier, contentPadding = PaddingValues(4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items(count = products.size, key = ProductGridItemsKey({ it.id }, products),
            span = ProductGridItemsSpan({ _, _ -> GridItemSpan(1) }, products),
            contentType = ProductGridItemsContentType(ProductGridItemsDefaultKey, products)) { i ->
            // The shown list is also the one reordered: positions only matter within a category.
            ProductGridItemContent(products, priceList, catColor, spec, reorder, edit, vm, products, stock)(this, i)
        }
    }
}

/** Sposta il prodotto [key] prima di [before] (in fondo se null) e salva il nuovo ordine. */
fun reorderMove(vm: PosViewModel, products: List<Product>): (key: String, before: String?) -> Unit = { key, before ->
    val list = products.toMutableList()
    val moved = list.firstOrNull { it.id == key }
    if (moved != null && key != before) {
        list.remove(moved)
        val at = list.indexOfFirst { it.id == before }
        list.add(if (at >= 0) at else list.size, moved)
        vm.reorderProducts(list)
    }
}

/** Tocco su un prodotto: in modifica apre l'editor, altrimenti lo vende. */
fun Product.productTapAction(edit: Boolean, vm: PosViewModel): () -> Unit =
    if (edit) { { vm.editProduct(this) } } else { { vm.addProduct(this) } }
