/*
 * Adapts a per-product span function to the grid's index-based span callback. It looks up the
 * product at the index in items and passes the scope through unchanged.
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import it.cytelin.pos.data.Product

internal class ProductGridItemsSpan(
    private val span: Function2<LazyGridItemSpanScope, Product, GridItemSpan>,
    private val items: List<Product>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {

    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
