/*
 * Typography for the Material 3 theme that overrides only the large body style, plus a small gray
 * style for section headers.
 */
package de.dalvorio.mQuestSurvey.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val Typography =
    Typography(
        bodyLarge =
            TextStyle(
                fontFamily = FontFamily.Default,
                fontWeight = FontWeight.Normal,
                fontSize = 16.sp,
                letterSpacing = 0.5.sp,
                lineHeight = 24.sp
            )
    )

/**
 * An extension getter on TextStyle.Companion, so it reads as TextStyle.SectionHeader and builds a
 * new style on each access.
 */
val TextStyle.Companion.SectionHeader get() = TextStyle(color = TextSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
