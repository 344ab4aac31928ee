/*
 * The "Altro" sheet: the sync state (SyncView), the lease check ("Cassa non attiva sul portale" and
 * the portal's message), the first-sync choice while it waits for the user, "Sincronizza ora" with
 * its outcome, the app version and, when one is ready, the update to install.
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.cytelin.pos.BuildConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val INACTIVE = "Cassa non attiva sul portale"

/**
 * The sheet and its state holder are experimental Material 3 APIs, hence the opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MoreSheet(vm: PosViewModel, onClose: () -> Unit) {
    // Keyed on Unit, this runs once each time the sheet enters composition, so every opening
    // refreshes the sync view. refreshSync does the work on the IO dispatcher, and the new view
    // arrives through the flow collected below.
    LaunchedEffect(Unit) { vm.refreshSync() }
    val view by vm.sync.view.collectAsState()
    val lease by vm.cloud.lease.collectAsState()
    val leaseMessage by vm.cloud.leaseMessage.collectAsState()
    // canSync is read again only when the lease value changes. Between lease emissions the
    // remembered result is reused.
    val active = remember(lease) { vm.cloud.canSync() }
    val update by vm.updates.available.collectAsState()
    val cs = MaterialTheme.colorScheme
    // With skipPartiallyExpanded the sheet opens at full height rather than stopping halfway. A
    // swipe down or a tap outside calls onClose, and the caller then drops the sheet from
    // composition.
    ModalBottomSheet(onDismissRequest = onClose, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Sincronizzazione", style = MaterialTheme.typography.titleLarge)
            if (!active) {
                Text(INACTIVE, color = cs.error)
                // A blank message, or one equal to INACTIVE, is skipped so the same sentence never
                // appears twice.
                if (leaseMessage.isNotBlank() && leaseMessage != INACTIVE) Text(leaseMessage)
            }
            Text(if (view.available) "Portale disponibile" else "Portale non disponibile: nuovo tentativo più tardi")
            // Date(long) takes epoch milliseconds, so lastSync is read as such. Zero or less means
            // no sync yet, and it shows "mai".
            Text("Ultima sincronizzazione: " +
                if (view.lastSync > 0) SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ITALY).format(Date(view.lastSync)) else "mai")
            Text("Da inviare: ${view.pending} record, ${view.pendingDocs} documenti")
            if (view.lastError.isNotBlank()) Text("Ultimo errore: ${view.lastError}", color = cs.error)
            if (view.rejected.isNotEmpty()) {
                Text("Rifiutati dal portale:")
                view.rejected.forEach { Text("• $it") }
            }
            // Both choices go through runSync, as "Sincronizza ora" does. They are ignored while a
            // round is already running, and their outcome or error ends up in syncResult, shown
            // below.
            if (view.waitingChoice) {
                Text("Prima sincronizzazione: il portale e questa cassa hanno già dei dati. Tenere la copia del portale o unire i due?")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { vm.chooseFirstSync(true) }) { Text("Copia del portale") }
                    OutlinedButton(onClick = { vm.chooseFirstSync(false) }) { Text("Unisci") }
                }
            }
            // syncing is Compose state set by runSync, so the button greys out for the whole round
            // and comes back when it ends. runSync also returns early if it is called while
            // syncing.
            Button(onClick = vm::syncNow, enabled = !vm.syncing) { Text("Sincronizza ora") }
            // This is null until the first manual round. After that it holds either the error
            // message or "Sincronizzazione completata". It lives in the ViewModel, so it is still
            // shown when the sheet is reopened.
            vm.syncResult?.let { Text(it) }
            HorizontalDivider()
            Text("Versione ${BuildConfig.VERSION_NAME}")
            // The install button exists only while updates.available holds a value.
            update?.let { u -> Button(onClick = { vm.updates.install() }) { Text("Installa aggiornamento ${u.version}") } }
        }
    }
}
