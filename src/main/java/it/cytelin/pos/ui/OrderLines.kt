/*
 * The open order's rows in the receipt pane: SwipeLine (quantity, description, total; a subtotal
 * row shows the running subtotal; a tap selects, long press or the pencil edits, a swipe removes),
 * SplitLineRow (split mode: how much of the line goes into the part being paid) and subtotalAt.
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import it.cytelin.pos.core.formatQty
import it.cytelin.pos.core.toEuro
import it.cytelin.pos.data.OrderLine
import it.cytelin.pos.data.isSubtotal
import it.cytelin.pos.data.lineTotal

/** Subtotale progressivo alla riga [i]: la somma dei totali delle righe di vendita che la precedono. */
fun subtotalAt(lines: List<OrderLine>, i: Int): Long =
    // The same running subtotal that Repo.pay prints on the receipt.
    lines.take(i).sumOf { lineTotal(it) }

/**
 * The opt-in covers combinedClickable. subtotal is drawn only on subtotal rows, and the caller is
 * expected to pass the running sum for this row, such as the one subtotalAt gives.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SwipeLine(line: OrderLine, subtotal: Long, highlighted: Boolean, vm: PosViewModel, onClick: () -> Unit, onEdit: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // A swipe in either direction deletes the line. Any target other than Settled calls
    // deleteLine, which clears the selection if this line was selected and queues the write, and
    // the change is accepted. The row then leaves the list when the DAO flow emits without it.
    val state = rememberSwipeToDismissBoxState(confirmValueChange = { v ->
        if (v != SwipeToDismissBoxValue.Settled) vm.deleteLine(line)
        v != SwipeToDismissBoxValue.Settled
    })
    // The red background shows behind the row while it is dragged. The icon sits at the right edge
    // whichever way the swipe goes.
    SwipeToDismissBox(state = state, backgroundContent = {
        Box(Modifier.fillMaxSize().background(cs.errorContainer).padding(horizontal = 16.dp), contentAlignment = Alignment.CenterEnd) {
            // The icon is decorative, so it has no description for accessibility.
            Icon(Icons.Default.Delete, contentDescription = null, tint = cs.error)
        }
    }) {
        // A tap always reaches onClick. A long press edits only sale lines, because a null
        // onLongClick turns it off for subtotal rows.
        Row(
            modifier = Modifier.fillMaxWidth().background(if (highlighted) cs.primaryContainer else cs.surface)
                .combinedClickable(onClick = onClick, onLongClick = if (isSubtotal(line)) null else onEdit)
                .padding(start = 12.dp, end = 4.dp, top = 2.dp, bottom = 2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A subtotal row has no quantity, total or pencil. It shows only the label and the
            // amount passed in.
            if (isSubtotal(line)) {
                Text("Subtotale", modifier = Modifier.weight(1f).padding(vertical = 10.dp), fontWeight = FontWeight.Bold)
                Text(subtotal.toEuro(), fontWeight = FontWeight.Bold, modifier = Modifier.padding(end = 8.dp))
            } else {
                // The fixed 40dp width keeps the descriptions lined up from row to row, whatever
                // the quantity's length.
                Text(line.qty.formatQty(), modifier = Modifier.width(40.dp))
                // The weight gives the description whatever width is left, and the ellipsis keeps
                // the total and the pencil in view.
                Text(line.description, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                // lineTotal is the same function that subtotalAt and PosViewModel.total add up, so
                // the rows and the totals agree.
                Text(lineTotal(line).toEuro())
                // The pencil is a second way into the editor besides the long press.
                IconButton(onClick = onEdit, modifier = Modifier.size(40.dp)) {
                    Icon(Icons.Default.Edit, contentDescription = "Modifica riga")
                }
            }
        }
    }
}

/**
 * share is the quantity of this line picked so far for the part being paid. The row only reports
 * taps; any limits on the quantity are up to onAdd and onRemove.
 */
@Composable
fun SplitLineRow(line: OrderLine, share: Double, onAdd: () -> Unit, onRemove: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Subtotal rows are in bold here too, so they can still be told apart in split mode.
        Text(line.description, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis,
            fontWeight = if (isSubtotal(line)) FontWeight.Bold else FontWeight.Normal)
        // A subtotal row has nothing to pay.
        if (!isSubtotal(line)) {
            // The picked quantity is shown over the line's full quantity, both through formatQty.
            Text("${share.formatQty()} / ${line.qty.formatQty()}")
            OutlinedButton(onClick = onRemove) { Text("-") }
            OutlinedButton(onClick = onAdd) { Text("+") }
        }
    }
}
