/*
 * Returns null for every fiscal department, ignoring all of its fields.
 */
package it.cytelin.pos.ui

import it.cytelin.pos.data.FiscalDept

object DeptGridDefaultKey : (FiscalDept) -> Any? {

    override fun invoke(dept: FiscalDept): Any? {
        return null
    }
}
