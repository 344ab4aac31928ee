/*
 * Renders one product tile of a lazy grid, chosen by index from items. Tile receives the product's
 * name, its price from the list selected by priceList, a color, the size spec, the product's stock
 * entry and callbacks for moving and tapping it.
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import it.cytelin.pos.core.StockInfo
import it.cytelin.pos.core.toEuro
import it.cytelin.pos.data.Product

internal class ProductGridItemContent(
    private val items: List<Product>,
    private val priceList: Int,
    private val catColor: Map<String, Long>,
    private val spec: SizeSpec,
    private val reorder: ReorderState,
    private val edit: Boolean,
    private val vm: PosViewModel,
    private val products: List<Product>,
    private val stockDelegate: State<Map<String, StockInfo>>
) {

    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // Throws for an index outside items.
        val product = items[index]
        // The remember keys rebuild the move callback only when vm or products change, and the tap
        // callback only when edit, vm or the product change. Long-press reordering follows edit.
        // Reading stockDelegate.value here makes the tile recompose when the stock map changes.
        // The color comes from the product first, then from its category in catColor.
        Tile(
            modifier = Modifier
                .reorderItem(
                    state = reorder,
                    key = product.id,
                    longPressEnabled = edit,
                    onMove = remember(vm, products) { reorderMove(vm, products) }
                ),
            name = product.name,
            priceText = product.price(priceList).toEuro(),
            // Grey fallback when neither the product nor its category has a color
            color = Color(product.color ?: catColor[product.categoryId] ?: 0xFF607D8B),
            spec = spec,
            stock = stockDelegate.value[product.id],
            onClick = remember(edit, vm, product) { product.productTapAction(edit, vm) }
        )
    }
}
