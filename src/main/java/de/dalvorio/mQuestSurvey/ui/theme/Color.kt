/*
 * Theme colors: primary and secondary are parsed from configured color strings when this file's
 * class loads, the rest are fixed.
 */
package de.dalvorio.mQuestSurvey.ui.theme

import androidx.compose.ui.graphics.Color

import de.dalvorio.mQuest.base.config.MQuestConfiguration

/**
 * parseColor throws IllegalArgumentException if the configured string is not a recognised color.
 */
val PrimaryColor = Color(android.graphics.Color.parseColor(MQuestConfiguration.primaryColor))
val SecondaryColor = Color(android.graphics.Color.parseColor(MQuestConfiguration.secondaryColor))
val Disabled = Color.LightGray
val TextPrimary = Color.Black
val TextSecondary = Color.Gray
