/*
 * Lets the rows of a list be reordered by long-press and drag, with all rows sharing one
 * ReorderState. Each row writes its root-space bounds into the state. The dragged row adds each
 * drag delta to offset, and the point start + offset is matched against the other rows to choose
 * the highlighted target. Releasing passes that target to onMove and then clears the state, while
 * cancelling only clears it.
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

/**
 * Editor di riordino con long-press + trascinamento.
 *
 * Ogni riga riporta la propria posizione (onGloballyPositioned), il drag usa l'offset cumulato e la riga
 * sotto al dito si illumina. Al rilascio, onMove(key, before) riceve la riga trascinata e quella di arrivo.
 */

/** Crea e ricorda lo stato condiviso dell'editor di riordino. */
@Composable
fun rememberReorderState(): ReorderState = remember { ReorderState() }

@Composable
fun Modifier.reorderItem(
    state: ReorderState,
    key: String,
    longPressEnabled: Boolean,
    onMove: (key: String, before: String?) -> Unit,
): Modifier {
    // Rimuove la geometria della riga quando esce dalla composizione.
    DisposableEffect(key) { onDispose { state.bounds.remove(key) } }
    // Bounds are recorded even when the row is disabled, so a disabled row can still be a drop
    // target.
    val base = onGloballyPositioned { state.bounds[key] = it.boundsInRoot() }
    // The drop calls the latest onMove through this, so a new onMove leaves the gesture block as it is.
    val move by rememberUpdatedState(onMove)
    if (!longPressEnabled) return base
    var m = base.pointerInput(key) {
        detectDragGesturesAfterLongPress(
            onDragStart = { local ->
                val r = state.bounds[key] ?: return@detectDragGesturesAfterLongPress
                state.start = r.topLeft + local
                state.offset = Offset.Zero
                state.target = null
                state.dragging = key
            },
            onDrag = { change, drag ->
                if (key == state.dragging) {
                    change.consume()
                    state.offset += drag
                    // Example: a row with top-left (0, 200) touched at (20, 30) gives start (20,
                    // 230), and a total drag of (0, 80) probes (20, 310), which picks whichever
                    // other row contains that point.
                    state.target = state.keyAt(state.start + state.offset)
                }
            },
            onDragEnd = { val to = state.target; state.reset(); if (to != null) move(key, to) },
            onDragCancel = { state.reset() },
        )
    }
    // The dragged row is drawn above its siblings and moved by offset, which is read inside the
    // layer block so that drag updates only touch the layer.
    if (key == state.dragging) {
        m = m.zIndex(1f).graphicsLayer {
            translationX = state.offset.x; translationY = state.offset.y
            scaleX = 1.06f; scaleY = 1.06f; alpha = 0.85f
        }
    } else if (key == state.target) {
        m = m.border(3.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(10.dp))
    }
    return m
}
