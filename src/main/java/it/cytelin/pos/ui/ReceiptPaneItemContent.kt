/*
 * Draws one receipt line of a lazy list, chosen by index, as a single row. The row shows quantity,
 * description and total, all in the onSurfaceVariant color of cs.
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import it.cytelin.pos.core.formatQty
import it.cytelin.pos.core.toEuro
import it.cytelin.pos.data.ReceiptLine

internal class ReceiptPaneItemContent(
    private val items: List<ReceiptLine>,
    private val cs: ColorScheme
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws for an index outside items.
        val line = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The fixed 40dp width lines up quantities as a column across rows, whatever formatQty
            // returns.
            Text(
                text = line.qty.formatQty(),
                modifier = Modifier.width(40.dp),
                color = cs.onSurfaceVariant
            )
            // Row measures unweighted children first, so weight 1 hands the description only the
            // width left between quantity and total. One line with an ellipsis keeps a long
            // description from wrapping or pushing the total off the row.
            Text(
                text = line.description,
                modifier = Modifier.weight(1.0f),
                color = cs.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The total, in cents, is formatted by toEuro and keeps its natural width at the row's
            // end.
            Text(
                text = line.totalCents.toEuro(),
                color = cs.onSurfaceVariant
            )
        }
    }
}
