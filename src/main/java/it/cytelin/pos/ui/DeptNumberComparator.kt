/*
 * Orders fiscal departments by their number, ascending, through compareValues on both numbers.
 */
package it.cytelin.pos.ui

import it.cytelin.pos.data.FiscalDept

internal class DeptNumberComparator : Comparator<FiscalDept> {
    override fun compare(o1: FiscalDept, o2: FiscalDept): Int {
        return compareValues(o1.number, o2.number)
    }
}
