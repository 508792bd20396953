/*
 * Draws a settings row with a trailing Switch whose value the caller owns through checked and
 * onCheckedChange. Tapping the row or the Switch sends the flipped value to the same callback, and
 * enabled gates both.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.components

import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview

/**
 * The opt-in is needed for LocalMinimumInteractiveComponentEnforcement, which is marked
 * experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SwitchRow(
    title: String,
    subtitle: String? = null,
    enabled: Boolean = true,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // toggleable calls onCheckedChange with !checked on a row tap.
    BaseRow(
        modifier = Modifier.toggleable(
            value = checked,
            enabled = enabled,
            role = Role.Checkbox,
            onValueChange = onCheckedChange
        ),
        title = title,
        subtitle = subtitle,
        enabled = enabled,
        content = {
            // <-- HIER selektiv das mindestsize-Monitoring abschalten
            CompositionLocalProvider(
                LocalMinimumInteractiveComponentEnforcement provides false
            ) {
                // With enforcement off, the Switch is not padded out to the minimum touch size.
                Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
            }
        }
    )
}

@Preview(showBackground = true)
@Composable
fun SwitchRowPreview() {
    SwitchRow("Title", "Lorem ipsum dolor sit amet, consectetur adipiscing elit.", checked = false, onCheckedChange = {})
}
