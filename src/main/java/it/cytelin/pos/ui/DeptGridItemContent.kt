/*
 * Draws one department tile in a lazy grid, picking the department from items by index. The two
 * click handlers are remembered against the department, so recomposition reuses them while it
 * stays the same. A long press only writes the department into the shared withTextState, for other
 * code to read.
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import it.cytelin.pos.core.formatRate
import it.cytelin.pos.data.FiscalDept

class DeptGridItemContent(private val items: List<FiscalDept>, private val spec: SizeSpec, private val vm: PosViewModel,
        private val withTextState: MutableState<FiscalDept?>) {

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val d = items[index]
        // click → azione del reparto sul ViewModel; tasto lungo → reparto in withText
        val color = Color(0xFF5C6BC0)
        // Both text lines share this colour, which onColor derives from the fixed tile background.
        val contentColor = onColor(color)
        val onLongClick = remember(d) { { withTextState.value = d } }
        val onClick = remember(vm, d) { DeptGridSellAction(vm, d) }

        // Clip comes before background so the fill is rounded. Clickable comes before padding so
        // the whole tile, padding included, reacts to touch.
        Box(modifier = Modifier.height(spec.tileHeight).clip(RoundedCornerShape(10.dp)).background(color).combinedClickable(onLongClick = onLongClick, onClick = onClick).padding(8.dp)) {
            Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.SpaceBetween) {
                // Joins number and name with a space, so 3 and Bar give 3 Bar. It wraps to at most
                // two lines, with line height 1.2 times the font size.
                Text(text = "${d.number} ${d.name}", color = contentColor, fontSize = spec.tileText, lineHeight = spec.tileText * 1.2f, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // When d has no VAT, the text is an empty string and the Text is still laid out.
                // Its font is 0.92 of tileText, so 20sp becomes 18.4sp, and it is right-aligned
                // across the full width.
                Text(text = vm.vatOf(d)?.let { formatRate(it.rate) } ?: "", color = contentColor, fontSize = spec.tileText * 0.92f, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.End, maxLines = 1)
            }
        }
    }
}
