package de.dalvorio.mQuestSurvey.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Material 3 theme of the Compose screens: the colour scheme takes the branding colours, the
 * typography is the app's Typography.
 */
@Composable
fun MQuestTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(primary = PrimaryColor, secondary = SecondaryColor),
        typography = Typography,
        content = content
    )
}
