/*
 * One product tile of the grid: the name over the tile's colour, the price at the bottom right and,
 * while stock is on, the quantity on hand at the bottom left (red when at or under its minimum).
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import it.cytelin.pos.core.StockInfo
import it.cytelin.pos.core.formatQty

@Composable
fun Tile(modifier: Modifier, name: String, priceText: String, color: Color, spec: SizeSpec, stock: StockInfo?, onClick: () -> Unit) {
    val fg = onColor(color)
    Box(modifier = modifier.height(spec.tileHeight).clip(RoundedCornerShape(10.dp)).background(color).clickable(role = Role.Button, onClick = onClick).padding(8.dp)) {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.SpaceBetween) {
            Text(text = name, color = fg, fontSize = spec.tileText, lineHeight = spec.tileText * 1.2f, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                if (stock != null) {
                    // Badge: white on red when low, else the tile's text colour on a faint veil.
                    val bg = if (stock.low) Color(0xFFD32F2F) else fg.copy(alpha = 0.18f)
                    Text(text = stock.quantity.formatQty(), color = if (stock.low) Color.White else fg, fontSize = spec.tileText * 0.8f,
                        modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(bg).padding(horizontal = 6.dp))
                }
                Spacer(Modifier.weight(1f))
                Text(text = priceText, color = fg, fontSize = spec.tileText * 0.92f, maxLines = 1)
            }
        }
    }
}
