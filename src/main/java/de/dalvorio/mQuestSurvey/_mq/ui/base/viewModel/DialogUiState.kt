/*
 * Holds a dialog's visibility, text and codes, defaulting both codes to -1.
 */
package de.dalvorio.mQuestSurvey._mq.ui.base.viewModel

 data class DialogUiState(
    var visible: Boolean = false,
    val title: String = "",
    val message: String = "",
    val errorCode: Int = -1,
    val type: Int = -1,
    val detailsAvailable: Boolean = false,
)
