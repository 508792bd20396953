/*
 * Composable that draws the filled MoreVert Material icon, with "Menu" as its content description
 * for accessibility.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun MenuIcon() {
    Icon(Icons.Filled.MoreVert, "Menu")
}
