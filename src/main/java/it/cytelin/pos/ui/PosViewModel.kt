/*
 * The sale screen's state and actions over the app's repo, sync, cloud and update managers. The
 * catalogue, the counter order's lines, its paid lines and the stock come from the DAO's flows;
 * what the screen chooses (category, price list, typed amount, selected line, split selection, edit
 * mode, the product being edited, the print preview) is Compose state. Writes to the order run one
 * at a time, in tap order, so two quick taps on a product give one line of 2.
 */
package it.cytelin.pos.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import it.cytelin.pos.PosApp
import it.cytelin.pos.core.Sync
import it.cytelin.pos.core.StockInfo
import it.cytelin.pos.core.parseEuro
import it.cytelin.pos.data.Category
import it.cytelin.pos.data.FiscalDept
import it.cytelin.pos.data.Order
import it.cytelin.pos.data.OrderLine
import it.cytelin.pos.data.Payment
import it.cytelin.pos.data.Product
import it.cytelin.pos.data.Receipt
import it.cytelin.pos.data.ReceiptLine
import it.cytelin.pos.data.VatRate
import it.cytelin.pos.data.lineTotal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Lo scontrino appena emesso, come lo mostra l'anteprima di stampa. */
data class PrintPreview(val receipt: Receipt, val lines: List<ReceiptLine>, val payments: List<Payment>, val heading: List<String>)

/**
 * The SavedStateHandle is unused: with it, the default factory takes the Application from the
 * activity's creation extras, whereas for an (Application) constructor it uses the first
 * Application it ever saw (a static), which under tests that start a new app each time is stale.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class PosViewModel(app: Application, @Suppress("unused") handle: SavedStateHandle) : AndroidViewModel(app) {
    private val pos = app as PosApp
    val repo = pos.repo
    val sync = pos.sync
    val cloud = pos.cloud
    val updates = pos.updates
    private val dao = repo.dao

    private fun <T> Flow<T>.state(initial: T): StateFlow<T> =
        stateIn(viewModelScope, SharingStarted.Eagerly, initial)

    val categories: StateFlow<List<Category>> = dao.categories().state(emptyList())
    val products: StateFlow<List<Product>> = dao.products().state(emptyList())
    val depts: StateFlow<List<FiscalDept>> = dao.fiscalDepts().state(emptyList())
    val vatRates: StateFlow<List<VatRate>> = dao.vatRates().state(emptyList())

    private val _order = MutableStateFlow<Order?>(null)
    val order: StateFlow<Order?> = _order
    val lines: StateFlow<List<OrderLine>> =
        _order.flatMapLatest { o -> if (o == null) flowOf(emptyList()) else dao.lines(o.id) }.state(emptyList())
    val paidLines: StateFlow<List<ReceiptLine>> =
        _order.flatMapLatest { o -> if (o == null) flowOf(emptyList()) else dao.paidLinesOfOrder(o.id) }.state(emptyList())
    /** Giacenze per prodotto, solo mentre il magazzino è attivo sul portale. */
    val stock: StateFlow<Map<String, StockInfo>> =
        sync.stockEnabled.flatMapLatest { on -> if (on) repo.stock() else flowOf(emptyMap()) }.state(emptyMap())

    var selectedCategoryId by mutableStateOf<String?>(null)
    var priceList by mutableIntStateOf(1)
    /** Importo digitato (euro, testo). */
    var amountText by mutableStateOf("")
    var selectedLineId by mutableStateOf<String?>(null)
        private set
    var splitMode by mutableStateOf(false)
        private set
    private val _splitSel = mutableStateMapOf<String, Double>()
    /** Quantità scelte per la parte da pagare: id riga → quantità. */
    val splitSel: Map<String, Double> get() = _splitSel
    var editMode by mutableStateOf(false)
    var editingProduct by mutableStateOf<Product?>(null)
        private set
    var preview by mutableStateOf<PrintPreview?>(null)
        private set
    /** Esito dell'ultima "Sincronizza ora" (null = nessuna). */
    var syncResult by mutableStateOf<String?>(null)
        private set
    var syncing by mutableStateOf(false)
        private set

    /** Scritture sull'ordine una alla volta, nell'ordine dei tocchi. */
    private val writes = Mutex()

    init { write { } }

    private suspend fun orderId(): String =
        (_order.value ?: repo.counterOrder().also { _order.value = it }).id

    private fun write(block: suspend (orderId: String) -> Unit): Job =
        viewModelScope.launch { writes.withLock { block(orderId()) } }

    // ---------- Vendita ----------

    /** Codice letto dallo scanner: vende il prodotto con quel codice a barre; false se sconosciuto. */
    fun scanBarcode(code: String): Boolean {
        val p = products.value.firstOrNull { it.barcode.isNotEmpty() && it.barcode == code } ?: return false
        addProduct(p)
        return true
    }

    fun vatOf(d: FiscalDept): VatRate? = vatRates.value.firstOrNull { it.id == d.vatId }

    fun addProduct(p: Product) {
        val list = priceList
        write { repo.addProduct(it, p, list) }
    }

    /** Vende l'importo digitato sul reparto; senza importo non fa nulla. */
    fun sellDept(d: FiscalDept, description: String = "") {
        val cents = parseEuro(amountText)?.takeIf { it > 0 } ?: return
        amountText = ""
        write { repo.addDeptSale(it, d, cents, description) }
    }

    /** Prodotti il cui nome, codice o codice a barre contiene [query]. */
    fun search(query: String): List<Product> {
        val q = query.trim()
        return products.value.filter {
            it.name.contains(q, ignoreCase = true) || it.code.toString().contains(q) || it.barcode.contains(q)
        }
    }

    fun selectLine(l: OrderLine) {
        selectedLineId = if (selectedLineId == l.id) null else l.id
    }

    fun deleteLine(l: OrderLine) {
        if (selectedLineId == l.id) selectedLineId = null
        write { repo.deleteLine(l) }
    }

    fun updateLine(l: OrderLine) {
        write { repo.updateLine(l) }
    }

    fun addSubtotal() {
        write { repo.addSubtotal(it) }
    }

    fun total(lines: List<OrderLine>): Long = lines.sumOf { lineTotal(it) }

    // ---------- Pagamento e conto diviso ----------

    /** Chiude l'ordine in uno scontrino; l'importo digitato è il contante dato (per il resto). */
    fun pay() {
        val given = parseEuro(amountText)
        write { id ->
            val r = repo.pay(id, given) ?: return@write
            amountText = ""
            selectedLineId = null
            showPreview(r)
        }
    }

    fun startSplit() { _splitSel.clear(); splitMode = true }

    fun cancelSplit() { _splitSel.clear(); splitMode = false }

    fun splitAdd(line: OrderLine) {
        _splitSel[line.id] = minOf((_splitSel[line.id] ?: 0.0) + 1, line.qty)
    }

    fun splitRemove(line: OrderLine) {
        val q = maxOf((_splitSel[line.id] ?: 0.0) - 1, 0.0)
        if (q > 0) _splitSel[line.id] = q else _splitSel.remove(line.id)
    }

    /** Paga le quantità scelte; il resto dell'ordine resta aperto. Senza scelta non fa nulla. */
    fun payPart() {
        val sel = _splitSel.filterValues { it > 0 }
        if (sel.isEmpty()) return
        write { id ->
            val r = repo.payPart(id, sel) ?: return@write
            _splitSel.clear()
            showPreview(r)
        }
    }

    private suspend fun showPreview(r: Receipt) {
        val settings = repo.settingsMap()
        // The company_ settings that are set, in the order Sync.STORE_SETTINGS lists them (name first).
        val heading = Sync.STORE_SETTINGS.filter { it.startsWith("company_") }.mapNotNull { settings[it] }
        preview = PrintPreview(r, dao.receiptLines(r.id), dao.payments(r.id), heading.filter { it.isNotBlank() })
    }

    fun closePreview() { preview = null }

    // ---------- Modifica ----------

    /** Sposta la categoria [from] prima di quella in [to] (indici della riga) e salva le posizioni. */
    fun reorderCategories(from: Int, to: Int) {
        val list = categories.value.toMutableList()
        if (from !in list.indices || to !in list.indices || from == to) return
        val target = list[to]
        val moved = list.removeAt(from)
        list.add(list.indexOf(target), moved)
        viewModelScope.launch { repo.reorderCategories(list) }
    }

    fun reorderProducts(list: List<Product>) {
        viewModelScope.launch { repo.reorderProducts(list) }
    }

    fun editProduct(p: Product) { editingProduct = p }

    fun closeEditor() { editingProduct = null }

    fun saveProduct(p: Product) {
        editingProduct = null
        viewModelScope.launch { repo.saveProduct(p) }
    }

    // ---------- Altro ----------

    fun refreshSync() {
        viewModelScope.launch { withContext(Dispatchers.IO) { sync.refreshView() } }
    }

    /** Un giro manuale; il suo errore (o l'esito) resta in syncResult. */
    fun syncNow() = runSync { sync.sync(manual = true) }

    /** Prima sincronizzazione: copia del portale (true) o unione (false). */
    fun chooseFirstSync(portal: Boolean) = runSync { sync.chooseFirstSync(portal) }

    private fun runSync(round: suspend () -> String?) {
        if (syncing) return
        syncing = true
        viewModelScope.launch {
            val err = withContext(Dispatchers.IO) { runCatching { round() }.getOrElse { it.message ?: it.javaClass.simpleName } }
            syncResult = err ?: "Sincronizzazione completata"
            syncing = false
        }
    }
}
