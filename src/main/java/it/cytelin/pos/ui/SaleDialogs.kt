/*
 * The sale screen's dialogs: product search (SaleScreenSearchDialogItem rows), line edit (quantity,
 * unit price, discount), product editor (name, three prices, barcode) and the print preview of the
 * receipt just issued (store heading, lines through ReceiptPaneItemContent, total, payment, change,
 * number and date).
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import it.cytelin.pos.closeButtonLabel
import it.cytelin.pos.core.formatQty
import it.cytelin.pos.core.parseEuro
import it.cytelin.pos.core.toEuro
import it.cytelin.pos.data.OrderLine
import it.cytelin.pos.data.Product
import it.cytelin.pos.printPreviewTitle
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Centesimi → testo modificabile ("1,50"). */
private fun Long.euroText(): String = BigDecimal.valueOf(this, 2).toPlainString().replace('.', ',')

/**
 * number=true only asks for a decimal keyboard and accepts any text. Each caller parses the value
 * and decides whether Save is enabled.
 */
@Composable
private fun Field(label: String, value: String, number: Boolean = false, onChange: (String) -> Unit) {
    OutlinedTextField(value = value, onValueChange = onChange, label = { Text(label) }, singleLine = true,
        keyboardOptions = if (number) KeyboardOptions(keyboardType = KeyboardType.Decimal) else KeyboardOptions.Default)
}

@Composable
fun SearchDialog(vm: PosViewModel, onClose: () -> Unit) {
    // The query lives only in this dialog and starts empty each time it opens.
    var query by remember { mutableStateOf("") }
    val products by vm.products.collectAsState()
    // The list is recomputed when the query or the catalogue changes. vm.search trims the query,
    // and an empty string is contained in every name, so with no query every product is listed.
    val found = remember(query, products) { vm.search(query) }
    val keyOf = SearchDialogItemsKey({ (it as Product).id }, found)
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Cerca prodotto") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Field("Nome, codice o codice a barre", query) { query = it }
                // The height cap keeps a long result list scrolling inside the dialog rather than
                // stretching it.
                LazyColumn(Modifier.heightIn(max = 320.dp).width(420.dp)) {
                    // When keyOf gives null, the row falls back to its index as key. Picking a
                    // product sells it at the price list in force and closes the dialog.
                    items(count = found.size, key = { i -> keyOf(i) ?: i },
                        contentType = SearchDialogItemsContentType(SearchDialogItemsDefaultKey, found)) { i ->
                        SaleScreenSearchDialogItem(found, { p -> vm.addProduct(p); onClose() }, vm.priceList)(this, i)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onClose, content = closeButtonLabel) }
    )
}

@Composable
fun LineEditDialog(vm: PosViewModel, line: OrderLine, onClose: () -> Unit) {
    // The three texts are set once from the line when the dialog enters composition. After that,
    // typing changes only these texts until Save.
    var qty by remember { mutableStateOf(line.qty.formatQty()) }
    // euroText divides by 100 with two decimals and swaps in a comma: 150 gives "1,50" and 5 gives
    // "0,05".
    var price by remember { mutableStateOf(line.unitCents.euroText()) }
    var discount by remember { mutableStateOf(line.discountCents.euroText()) }
    // Both comma and dot are accepted as the decimal separator, so "1,5" becomes 1.5. Text that is
    // not a number gives null.
    val q = qty.trim().replace(',', '.').toDoubleOrNull()
    val p = parseEuro(price)
    // A blank discount counts as zero, but the price has no such fallback.
    val d = parseEuro(discount.ifBlank { "0" })
    // Save is enabled only when the quantity is above zero and price and discount parse, which is
    // what makes the !! on its click safe. The new values go to updateLine as a copy of the line,
    // which queues the write, and the dialog closes at once.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(line.description) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Field("Quantità", qty, number = true) { qty = it }
                Field("Prezzo", price, number = true) { price = it }
                Field("Sconto", discount, number = true) { discount = it }
            }
        },
        confirmButton = {
            TextButton(enabled = q != null && q > 0 && p != null && d != null, onClick = {
                vm.updateLine(line.copy(qty = q!!, unitCents = p!!, discountCents = d!!)); onClose()
            }) { Text("Salva") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Annulla") } }
    )
}

@Composable
fun ProductEditorDialog(vm: PosViewModel, product: Product) {
    var name by remember { mutableStateOf(product.name) }
    // The three price texts are indexed 0 to 2 for price1 to price3. Each is its own state, so
    // editing one recomposes the dialog.
    val prices = remember { listOf(product.price1Cents, product.price2Cents, product.price3Cents).map { mutableStateOf(it.euroText()) } }
    var barcode by remember { mutableStateOf(product.barcode) }
    // A blank price counts as 0 cents. A price that does not parse stays null, and that keeps Save
    // disabled.
    val cents = prices.map { parseEuro(it.value.ifBlank { "0" }) }
    // Save needs a non-blank name and all three prices parsed. Name and barcode are trimmed before
    // saving.
    AlertDialog(
        onDismissRequest = vm::closeEditor,
        title = { Text("Modifica prodotto") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Field("Nome", name) { name = it }
                // The labels count from 1, matching the "Listino 1 to 3" chips in the top bar.
                prices.forEachIndexed { i, s -> Field("Prezzo ${i + 1}", s.value, number = true) { s.value = it } }
                Field("Codice a barre", barcode) { barcode = it }
            }
        },
        confirmButton = {
            TextButton(enabled = name.isNotBlank() && cents.all { it != null }, onClick = {
                vm.saveProduct(product.copy(name = name.trim(), price1Cents = cents[0]!!, price2Cents = cents[1]!!,
                    price3Cents = cents[2]!!, barcode = barcode.trim()))
            }) { Text("Salva") }
        },
        dismissButton = { TextButton(onClick = vm::closeEditor) { Text("Annulla") } }
    )
}

/**
 * The heading lines come from showPreview, which keeps the company_ settings that are set and
 * drops the blank ones. The first line is drawn in bold.
 */
@Composable
fun PrintPreviewDialog(p: PrintPreview, onClose: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    val r = p.receipt
    AlertDialog(
        onDismissRequest = onClose,
        title = printPreviewTitle,
        text = {
            Column(Modifier.width(380.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                p.heading.forEachIndexed { i, h ->
                    Text(h, Modifier.fillMaxWidth(), textAlign = TextAlign.Center, fontWeight = if (i == 0) FontWeight.Bold else FontWeight.Normal)
                }
                // The receipt's dateTime is read as epoch milliseconds and shown in Italian
                // day/month/year form.
                Text("Scontrino n. ${r.number} del ${SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ITALY).format(Date(r.dateTime))}")
                HorizontalDivider()
                // The height cap keeps long receipts scrolling inside the dialog. Rows are keyed
                // by the receipt line's id.
                LazyColumn(Modifier.heightIn(max = 300.dp)) {
                    items(count = p.lines.size, key = ReceiptPaneIndexedItemsKey({ _, l -> l.id }, p.lines),
                        contentType = ReceiptPaneIndexedItemsContentType(p.lines)) { i ->
                        ReceiptPaneItemContent(p.lines, cs)(this, i)
                    }
                }
                HorizontalDivider()
                AmountRow("Totale", r.totalCents, bold = true)
                // The CASH method is shown as "Contanti", and any other method code is shown as it
                // is stored.
                p.payments.forEach { AmountRow(if (it.method == "CASH") "Contanti" else it.method, it.amountCents) }
                // The change row is always shown, even when it is zero.
                AmountRow("Resto", r.changeCents)
            }
        },
        confirmButton = { TextButton(onClick = onClose, content = closeButtonLabel) }
    )
}

@Composable
private fun AmountRow(label: String, cents: Long, bold: Boolean = false) {
    // The label sits on the left and the amount is pushed to the right edge by the weighted
    // spacer.
    val w = if (bold) FontWeight.Bold else FontWeight.Normal
    Row(Modifier.fillMaxWidth()) {
        Text(label, fontWeight = w)
        Spacer(Modifier.weight(1f))
        Text(cents.toEuro(), fontWeight = w)
    }
}
