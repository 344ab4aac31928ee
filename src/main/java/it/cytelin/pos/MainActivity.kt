/*
 * Hosts the point-of-sale UI in one Compose activity and feeds keyboard-wedge scanner input to the
 * view model. Every key press goes through dispatchKeyEvent before Compose sees it. Printable
 * characters are handed to the BarcodeReader with their event time, and an Enter, Tab or numpad
 * Enter asks the reader for a finished code, which the view model may accept. onCreate keeps the
 * screen on and lays a one-time splash over the root screen, tracked by a process-wide flag.
 */
package it.cytelin.pos

import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import it.cytelin.pos.core.BarcodeReader
import it.cytelin.pos.ui.EsysTheme
import it.cytelin.pos.ui.PosViewModel

class MainActivity : ComponentActivity() {
    private val vm: PosViewModel by viewModels()
    /**
     * The reader belongs to this activity instance, so any buffered input is lost when the
     * activity is recreated.
     */
    private val barcode = BarcodeReader()

    /**
     * Lo scanner in modalità tastiera invia i caratteri come pressioni di tasto
     * seguite da un Enter/Tab. Le intercettiamo PRIMA che Compose le veda: se il
     * codice letto viene accettato l'evento è consumato; altrimenti passa avanti.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Only key-down events count. Characters in 33..126 (printable ASCII without space)
            // are fed to the reader but still reach super, so a focused text field receives them
            // too.
            when (event.keyCode) {
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                    val code = barcode.onEnter(event.eventTime)
                    // The terminator is consumed only when the view model accepts the code. A null
                    // or rejected code lets Enter/Tab reach Compose as usual.
                    if (code != null && vm.scanBarcode(code)) return true
                }
                else -> event.unicodeChar.takeIf { it in 33..126 }?.let { barcode.onChar(it.toChar(), event.eventTime) }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Schermo sempre acceso.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContent {
            EsysTheme {
                // Splash solo al primo avvio del processo, sopra la schermata principale.
                var showSplash by remember { mutableStateOf(!MainActivity.splashShown) }
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    PosRoot()
                    if (showSplash) {
                        SplashScreen(onFinished = { showSplash = false; MainActivity.splashShown = true })
                    }
                }
            }
        }
    }

    companion object {
        /** Splash già mostrata in questa vita del processo (non a ogni rotazione). */
        @JvmField
        var splashShown = false
    }
}

internal val moreIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Menu, contentDescription = "Altro")
}

internal val moreLabel: @Composable () -> Unit = {
    Text("Altro", fontSize = 10.sp, maxLines = 1)
}

/**
 * The RowScope receiver lets this lambda fill a button's content slot.
 */
internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Chiudi")
}

internal val printPreviewTitle: @Composable () -> Unit = {
    Text("Anteprima di stampa")
}

internal val menuIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Menu, contentDescription = "Menu")
}

internal val moreMenuLabel: @Composable () -> Unit = {
    Text("Altro (sincronizza, versione)")
}

/**
 * A null description marks the icon as decorative, leaving its meaning to the label beside it.
 */
internal val moreMenuIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Menu, contentDescription = null)
}
