/*
 * Holds the drag state shared by all rows, keeping geometry in plain fields and what rows must
 * redraw in snapshot state.
 */
package it.cytelin.pos.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

/** Stato condiviso dell'editor: posizioni per chiave + trascinamento fluido. */
class ReorderState {
    /**
     * A plain map, so bound updates never cause recomposition, and keyAt takes the first match in
     * insertion order.
     */
    internal val bounds = mutableMapOf<String, Rect>()
    var dragging by mutableStateOf<String?>(null)
        internal set
    internal var start = Offset.Zero
    var offset by mutableStateOf(Offset.Zero)
        internal set
    var target by mutableStateOf<String?>(null)
        internal set

    /** Prima riga, diversa da quella trascinata, che contiene il punto [p]. */
    internal fun keyAt(p: Offset): String? = bounds.entries
        .firstOrNull { (k, r) -> k != dragging && r.contains(p) }?.key

    /**
     * start is left as it is, because the next onDragStart overwrites it.
     */
    internal fun reset() { dragging = null; target = null; offset = Offset.Zero }
}
