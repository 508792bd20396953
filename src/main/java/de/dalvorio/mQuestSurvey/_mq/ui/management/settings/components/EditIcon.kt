/*
 * Composable that draws the filled Material edit icon, with "Edit" as its content description for
 * accessibility.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun EditIcon() {
    Icon(Icons.Filled.Edit, "Edit")
}
