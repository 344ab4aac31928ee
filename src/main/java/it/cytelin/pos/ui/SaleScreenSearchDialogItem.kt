/*
 * Renders one product row of the search dialog's lazy list by index. The whole row is clickable
 * and passes its product to onPick. The product name and its price for the given price list sit
 * side by side, with the price formatted as euros and set in bold.
 */
package it.cytelin.pos.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import it.cytelin.pos.core.toEuro
import it.cytelin.pos.data.Product

class SaleScreenSearchDialogItem(
    private val items: List<Product>,
    private val onPick: (Product) -> Unit,
    private val priceList: Int
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val p: Product = items[i]
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = { onPick(p) }).padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives the name all the width the price leaves free, which pushes the
            // price to the row's end.
            Text(p.name, Modifier.weight(1f))
            Text(text = p.price(priceList = priceList).toEuro(), fontWeight = FontWeight.Bold)
        }
    }
}
