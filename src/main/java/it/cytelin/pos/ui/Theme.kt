/*
 * The app's look: EsysTheme (Material 3 light scheme in the ESys indigo), SizeSpec (tile height and
 * text size shared by the category row, product grid and department grid) and onColor (black or
 * white text, whichever reads on a given tile colour).
 */
package it.cytelin.pos.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val EsysColors = lightColorScheme(
    primary = Color(0xFF3949AB),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDDE1FF),
    onPrimaryContainer = Color(0xFF001258),
    secondary = Color(0xFF5C6BC0),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFE0E3F8),
    onSecondaryContainer = Color(0xFF181C2C),
    tertiary = Color(0xFF00897B),
    onTertiary = Color.White,
    background = Color(0xFFF6F7FB),
    surface = Color(0xFFFFFFFF),
    surfaceVariant = Color(0xFFE3E4EC),
    onSurfaceVariant = Color(0xFF45464F),
    error = Color(0xFFC62828),
    errorContainer = Color(0xFFFFDAD6),
)

@Composable
fun EsysTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = EsysColors, content = content)
}

/** Misure dei tasti: altezza e dimensione del testo. */
data class SizeSpec(val tileHeight: Dp = 76.dp, val tileText: TextUnit = 16.sp)

/** Colore del testo su uno sfondo: nero sui colori chiari, bianco sugli scuri. */
fun onColor(color: Color): Color = if (color.luminance() > 0.5f) Color.Black else Color.White
