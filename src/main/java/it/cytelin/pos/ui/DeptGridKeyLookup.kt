/*
 * Maps a grid index to keyItem's result for the department at that index.
 */
package it.cytelin.pos.ui

import it.cytelin.pos.data.FiscalDept

class DeptGridKeyLookup(private val keyItem: (FiscalDept) -> Any, private val items: List<FiscalDept>) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return keyItem(items[index])
    }
}
