/*
 * Renders one receipt row of a lazy list by index and always ends it with a divider. In split mode
 * it shows the share of the line held in vm.splitSel, or 0.0 when the line has no entry there, and
 * sends add and remove to the view model. Otherwise it shows a swipeable line row.
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import it.cytelin.pos.data.OrderLine
import it.cytelin.pos.data.isSubtotal

class SaleScreenReceiptPaneItemsIndexed(
    private val items: List<OrderLine>,
    private val vm: PosViewModel,
    private val lines: List<OrderLine>,
    private val onLineClick: (OrderLine) -> Unit,
    private val onEdit: (OrderLine) -> Unit,
    private val cs: ColorScheme
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val line = items[i]
        // In split mode each line shows how much of it goes to the current split
        if (vm.splitMode) SplitLineRow(line, vm.splitSel[line.id] ?: 0.0, { vm.splitAdd(line) }, { vm.splitRemove(line) })
        else {
            // Only subtotal lines get an amount, computed by subtotalAt from the lines list at
            // this row's index, while every other line passes 0L.
            val si: Long = (if (isSubtotal(line)) subtotalAt(lines = lines, i = i) else 0L)
            // The row is highlighted when its id equals vm.selectedLineId.
            SwipeLine(line, subtotal = si, highlighted = line.id == vm.selectedLineId,
                vm, onClick = { onLineClick(line) }, onEdit = { onEdit(line) })
        }
        HorizontalDivider(color = cs.surfaceVariant)
    }
}
