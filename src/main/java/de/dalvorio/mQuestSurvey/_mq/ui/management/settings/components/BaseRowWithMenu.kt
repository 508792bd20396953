/*
 * Renders a settings row with a title, a description, an optional edit icon and an overflow menu
 * offering edit and delete. Every callback receives the row's title, so callers tell rows apart by
 * title. Whether the menu is open is held in local remembered state, which each menu action or
 * dismissal resets to closed.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import de.dalvorio.mQuest.base.I18NTexts

@Composable
fun BaseRowWithMenu(
    title: String, description: String,
    showEditButton: Boolean = true,
    onEditButtonClick: (String) -> Unit,
    onDeleteButtonClick: (String) -> Unit,
    onRowClick: ((String) -> Unit)? = null
) {
    // Remembered so the open flag survives recomposition; the menu starts closed.
    val menuExpanded = remember { mutableStateOf(false) }

    // Without onRowClick the clickable is disabled, so tapping the row body does nothing.
    Row(
        modifier = Modifier.clickable(
            enabled = onRowClick !== null,
            onClick = { onRowClick?.invoke(title) }
        ),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 gives the text all leftover width, pushing the buttons to the end.
        BaseRow(
            modifier = Modifier.weight(1F),
            title = title,
            subtitle = description
        )

        // Hiding this icon still leaves Edit available in the menu.
        if (showEditButton) {
            IconButton(onClick = { onEditButtonClick(title) }) { EditIcon() }
        }

        // The Box anchors the dropdown to the menu button's position.
        Box {
            IconButton(onClick = { menuExpanded.value = true }) { MenuIcon() }
            DropdownMenu(
                expanded = menuExpanded.value,
                onDismissRequest = { menuExpanded.value = false }
            ) {
                // The callback runs first, then the menu closes.
                DropdownMenuItem(
                    text = { EditLabel() },
                    onClick = {
                        onEditButtonClick(title)
                        menuExpanded.value = false
                    }
                )
                DropdownMenuItem(
                    text = { DeleteLabel() },
                    onClick = {
                        onDeleteButtonClick(title)
                        menuExpanded.value = false
                    }
                )
            }
        }
    }
}

internal fun i18n(key: String): String = I18NTexts.getI18NText(key)
