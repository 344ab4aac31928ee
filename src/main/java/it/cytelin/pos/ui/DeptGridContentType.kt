/*
 * Maps a grid index to contentType's value for that department, with null passed through
 * unchanged.
 */
package it.cytelin.pos.ui

import it.cytelin.pos.data.FiscalDept

class DeptGridContentType(private val contentType: (FiscalDept) -> Any?, private val items: List<FiscalDept>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
