/*
 * The department grid (DeptGridItemContent tiles, sorted by number): a tap sells the typed amount on
 * that department (DeptGridSellAction); a long press opens the "Vendita con descrizione" dialog, which
 * asks for a description and the amount.
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import it.cytelin.pos.data.FiscalDept

/**
 * Sorting is remembered per depts list instance, and the withTextState holder is handed to every
 * tile unchanged, so a long-pressed department set in one tile opens the dialog that the caller
 * shows.
 */
@Composable
fun DeptGrid(modifier: Modifier, vm: PosViewModel, depts: List<FiscalDept>, spec: SizeSpec, withTextState: MutableState<FiscalDept?>) {
    // Re-sorted only when a different depts list arrives; the order comes from
    // DeptNumberComparator.
    val sorted = remember(depts) { depts.sortedWith(DeptNumberComparator()) }
    val rates by vm.vatRates.collectAsState()   // the tiles draw vm.vatOf: redrawn when the rates change
    LazyVerticalGrid(columns = GridCells.Adaptive(minSize = 130.dp), modifier = modifier, contentPadding = PaddingValues(4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Items are keyed by department id, so tiles keep their identity when the list changes,
        // and every tile spans one cell; key(rates) discards and rebuilds each tile's content
        // whenever a new rates list is collected.
        items(count = sorted.size, key = DeptGridKeyLookup({ it.id }, sorted),
            span = DeptGridSpanLookup({ _, _ -> GridItemSpan(1) }, sorted),
            contentType = DeptGridContentType(DeptGridDefaultKey, sorted)) { i ->
            key(rates) { DeptGridItemContent(sorted, spec, vm, withTextState)(this, i) }
        }
    }
}

/** Tocco su un reparto: vende l'importo digitato su quel reparto. */
class DeptGridSellAction(private val vm: PosViewModel, private val d: FiscalDept) : () -> Unit {
    /**
     * Calls the one-argument sellDept, so no description is passed; only the dialog supplies one.
     */
    override fun invoke() = vm.sellDept(d)
}

/** Vendita sul reparto [d] con una descrizione e l'importo. */
@Composable
fun DeptTextDialog(vm: PosViewModel, d: FiscalDept, onClose: () -> Unit) {
    var description by remember { mutableStateOf("") }
    // Seeded once from vm.amountText when the dialog first composes; later changes to
    // vm.amountText are not picked up while it stays open.
    var amount by remember { mutableStateOf(vm.amountText) }
    // Confirm writes the edited amount back to vm.amountText before calling sellDept, so the sale
    // reads the dialog's amount; dismissing or Annulla leaves vm.amountText as it was.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Vendita con descrizione") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("${d.number} ${d.name}")
                OutlinedTextField(value = description, onValueChange = { description = it }, label = { Text("Descrizione") }, singleLine = true)
                // The decimal keyboard is only a hint; the text is not checked here and reaches
                // vm.amountText as typed.
                OutlinedTextField(value = amount, onValueChange = { amount = it }, label = { Text("Importo") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
            }
        },
        confirmButton = { TextButton(onClick = { vm.amountText = amount; vm.sellDept(d, description); onClose() }) { Text("Vendi") } },
        dismissButton = { TextButton(onClick = onClose) { Text("Annulla") } }
    )
}
