/*
 * The sale screen: a top bar (menu with "Altro (sincronizza, versione)", the compact "Altro" button,
 * the edit-mode switch, the price list and "Cerca"), the receipt pane on the left (paid lines greyed,
 * then the open order's lines, the total, the typed amount and the pay/split buttons) and on the
 * right the category row, the product grid of the selected category and the department grid.
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import it.cytelin.pos.core.toEuro
import it.cytelin.pos.data.FiscalDept
import it.cytelin.pos.data.OrderLine
import it.cytelin.pos.menuIcon
import it.cytelin.pos.moreIcon
import it.cytelin.pos.moreLabel
import it.cytelin.pos.moreMenuIcon
import it.cytelin.pos.moreMenuLabel

@Composable
fun SaleScreen(vm: PosViewModel, spec: SizeSpec = SizeSpec()) {
    var showMore by remember { mutableStateOf(false) }
    var showSearch by remember { mutableStateOf(false) }
    var editLine by remember { mutableStateOf<OrderLine?>(null) }
    // This is kept as a MutableState holder, not a delegated var, so CatalogPane can set it to
    // open DeptTextDialog, and the dialog's onClose can clear it.
    val withText = remember { mutableStateOf<FiscalDept?>(null) }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        TopBar(vm, onMore = { showMore = true }, onSearch = { showSearch = true })
        Row(Modifier.fillMaxSize()) {
            // The receipt pane has a fixed 400dp width, and the catalogue takes the rest of the
            // row.
            ReceiptPane(vm, Modifier.width(400.dp).fillMaxHeight(), onEdit = { editLine = it })
            VerticalDivider()
            CatalogPane(vm, spec, withText, Modifier.weight(1f).fillMaxHeight())
        }
    }

    // The dialogs come after the Column so they are drawn over the screen. Each one shows while
    // its state is set, and closing it resets that state.
    if (showMore) MoreSheet(vm, onClose = { showMore = false })
    if (showSearch) SearchDialog(vm, onClose = { showSearch = false })
    editLine?.let { l -> LineEditDialog(vm, l, onClose = { editLine = null }) }
    withText.value?.let { d -> DeptTextDialog(vm, d, onClose = { withText.value = null }) }
    // The editor closes itself through vm.closeEditor or vm.saveProduct, and the preview through
    // closePreview, so neither needs a local flag.
    vm.editingProduct?.let { p -> ProductEditorDialog(vm, p) }
    vm.preview?.let { p -> PrintPreviewDialog(p, onClose = vm::closePreview) }
}

/**
 * The menu item and the compact "Altro" column both end in onMore. The menu collapses before the
 * sheet opens.
 */
@Composable
private fun TopBar(vm: PosViewModel, onMore: () -> Unit, onSearch: () -> Unit) {
    var menu by remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box {
            IconButton(onClick = { menu = true }, content = menuIcon)
            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                DropdownMenuItem(text = moreMenuLabel, leadingIcon = moreMenuIcon, onClick = { menu = false; onMore() })
            }
        }
        // Icon and label form one tap target for the sheet.
        Column(Modifier.clickable(onClick = onMore).padding(horizontal = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            moreIcon()
            moreLabel()
        }
        Text("ESys POS", fontWeight = FontWeight.Bold, fontSize = 18.sp)
        Spacer(Modifier.weight(1f))
        // toggleable on the whole row makes the "Modifica" label a tap target too. The Switch gets
        // a null onCheckedChange so that only the row handles the toggle.
        Row(Modifier.toggleable(value = vm.editMode, onValueChange = { vm.editMode = it }), verticalAlignment = Alignment.CenterVertically) {
            Text("Modifica")
            Switch(checked = vm.editMode, onCheckedChange = null, modifier = Modifier.padding(start = 6.dp))
        }
        // One chip per price list 1 to 3. addProduct reads priceList at tap time, so a change
        // applies only to products added afterwards.
        for (n in 1..3) FilterChip(selected = vm.priceList == n, onClick = { vm.priceList = n }, label = { Text("Listino $n") })
        OutlinedButton(onClick = onSearch) { Text("Cerca") }
    }
}

@Composable
private fun ReceiptPane(vm: PosViewModel, modifier: Modifier, onEdit: (OrderLine) -> Unit) {
    val cs = MaterialTheme.colorScheme
    val paid by vm.paidLines.collectAsState()
    val lines by vm.lines.collectAsState()
    // Paid lines are drawn greyed: the row's text colour at half strength.
    val paidCs = remember(cs) { cs.copy(onSurfaceVariant = cs.onSurfaceVariant.copy(alpha = 0.45f)) }
    Column(modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            // Paid keys get a "paid:" prefix because keys must be unique across the whole
            // LazyColumn, and the open lines below are keyed by their bare ids.
            items(count = paid.size, key = ReceiptPaneItemsKey({ "paid:" + it.id }, paid),
                contentType = ReceiptPaneItemsContentType(ReceiptPaneItemsDefaultKey, paid)) { i ->
                ReceiptPaneItemContent(paid, paidCs)(this, i)
            }
            // Open lines come after the paid ones in the same scrolling list, keyed by their ids.
            items(count = lines.size, key = { i -> lines[i].id }) { i ->
                SaleScreenReceiptPaneItemsIndexed(lines, vm, lines, { vm.selectLine(it) }, onEdit, cs)(this, i)
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Totale", fontWeight = FontWeight.Bold, fontSize = 20.sp)
            Spacer(Modifier.weight(1f))
            // The total covers only the open order's lines. Paid lines are shown but not counted.
            Text(vm.total(lines).toEuro(), fontWeight = FontWeight.Bold, fontSize = 20.sp)
        }
        // The same typed amount is the department sale amount for sellDept and the cash given for
        // pay. Each of them clears it after a sale or payment.
        OutlinedTextField(value = vm.amountText, onValueChange = { vm.amountText = it }, label = { Text("Importo") },
            singleLine = true, modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Split mode swaps the buttons. "Paga parte" does nothing with an empty selection, and
            // "Annulla" clears the selection and leaves split mode.
            if (!vm.splitMode) {
                OutlinedButton(onClick = vm::addSubtotal, modifier = Modifier.weight(1f)) { Text("Subtotale") }
                Button(onClick = vm::pay, modifier = Modifier.weight(1f)) { Text("Paga") }
                OutlinedButton(onClick = vm::startSplit, modifier = Modifier.weight(1f)) { Text("Dividi") }
            } else {
                Button(onClick = vm::payPart, modifier = Modifier.weight(1f)) { Text("Paga parte") }
                OutlinedButton(onClick = vm::cancelSplit, modifier = Modifier.weight(1f)) { Text("Annulla") }
            }
        }
    }
}

@Composable
private fun CatalogPane(vm: PosViewModel, spec: SizeSpec, withText: MutableState<FiscalDept?>, modifier: Modifier) {
    val categories by vm.categories.collectAsState()
    val products by vm.products.collectAsState()
    val depts by vm.depts.collectAsState()
    // The State itself is passed down, not its value, so the stock map is read inside ProductGrid
    // rather than here.
    val stock = vm.stock.collectAsState()
    // One drag state per list, so a tile dropped on the other list is no target.
    val rowReorder = rememberReorderState()
    val gridReorder = rememberReorderState()
    // A chosen category that no longer exists falls back to the first one, and with no categories
    // at all the id is an empty string. vm.selectedCategoryId itself is left unchanged.
    val selectedId = vm.selectedCategoryId?.takeIf { id -> categories.any { it.id == id } } ?: categories.firstOrNull()?.id ?: ""
    // The tiles are refiltered only when the catalogue or the selected id changes.
    val shown = remember(products, selectedId) { products.filter { it.categoryId == selectedId } }
    // Only categories with a non-zero colour are kept in the map.
    val catColor = remember(categories) { categories.filter { it.color != 0L }.associate { it.id to it.color } }
    Column(modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CategoryRow(vm, categories, selectedId, spec, rowReorder, vm.editMode)
        ProductGrid(Modifier.weight(1f).fillMaxWidth(), vm, shown, vm.priceList, catColor, spec, gridReorder, vm.editMode, stock)
        // The department grid's height is two tile heights from spec plus 20dp, and the product
        // grid above takes the remaining space.
        DeptGrid(Modifier.fillMaxWidth().height(spec.tileHeight * 2 + 20.dp), vm, depts, spec, withText)
    }
}
