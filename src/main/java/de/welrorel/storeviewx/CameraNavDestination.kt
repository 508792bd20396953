/*
 * Renders CameraScreen as a navigation route body, using the CameraViewModel and NavHostController
 * it was built with.
 */
package de.welrorel.storeviewx

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.welrorel.storeviewx.screens.camera.CameraScreen
import de.welrorel.storeviewx.screens.camera.CameraViewModel

internal class CameraNavDestination(private val cameraViewModel: CameraViewModel, private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        CameraScreen(cameraViewModel, navController)
    }
}
