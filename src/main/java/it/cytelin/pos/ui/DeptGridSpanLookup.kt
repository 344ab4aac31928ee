/*
 * Turns a per-department span rule into an index-based one by passing the grid scope through
 * unchanged, together with the department at that index.
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import it.cytelin.pos.data.FiscalDept

class DeptGridSpanLookup(private val span: (LazyGridItemSpanScope, FiscalDept) -> GridItemSpan,
        private val items: List<FiscalDept>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {

    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
