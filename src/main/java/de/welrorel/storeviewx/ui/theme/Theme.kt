package de.welrorel.storeviewx.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import de.welrorel.storeviewx.StoreViewXActivity

/**
 * Material theme of the module, its primary colour taken from the caller's seed colour.
 */
@Composable
fun StoreViewXTheme(content: @Composable () -> Unit) {
    val seed = runCatching { android.graphics.Color.parseColor(StoreViewXActivity.seedColor) }
        .getOrDefault(android.graphics.Color.parseColor("#FF0D5CAB"))
    MaterialTheme(colorScheme = lightColorScheme(primary = Color(seed), onPrimary = Color.White), content = content)
}
