/*
 * The activity's two screens: PosRoot (the sale screen over the activity's view model) and the
 * splash, the splash drawable centred on a plain background for 1.5 s before onFinished.
 */
package it.cytelin.pos

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import it.cytelin.pos.ui.PosViewModel
import it.cytelin.pos.ui.SaleScreen
import kotlinx.coroutines.delay

@Composable
fun PosRoot() {
    // The same instance as MainActivity's `by viewModels()`: both use the activity's store.
    val vm: PosViewModel = viewModel()
    SaleScreen(vm)
}

@Composable
fun SplashScreen(onFinished: () -> Unit) {
    LaunchedEffect(Unit) { delay(1500); onFinished() }
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), contentAlignment = Alignment.Center) {
        Image(painter = painterResource(R.drawable.splash), contentDescription = "ESys POS", modifier = Modifier.size(320.dp))
    }
}
