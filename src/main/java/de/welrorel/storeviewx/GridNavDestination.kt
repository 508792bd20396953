/*
 * Renders GridScreen as a navigation route body, using the GridViewModel and NavHostController it
 * was built with.
 */
package de.welrorel.storeviewx

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.welrorel.storeviewx.screens.grid.GridScreen
import de.welrorel.storeviewx.screens.grid.GridViewModel

internal class GridNavDestination(private val gridViewModel: GridViewModel, private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        GridScreen(gridViewModel, navController)
    }
}
