/*
 * Tracks a loading flag and label as Compose state, so composables that read them recompose when
 * startLoading, updateLoading or stopLoading change them.
 */
package de.dalvorio.mQuestSurvey._mq.ui.base.viewModel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import de.dalvorio.mQuest.base.I18NTexts

open class ProgressViewModel(initialLoadingState: Boolean) : ViewModel() {
    private var loading by mutableStateOf(initialLoadingState)

    var loadingLabel by mutableStateOf(I18NTexts.getI18NText("GENERIC_PLEASE_WAIT") + " ...")

    fun startLoading(label: String) {
        loading = true
        loadingLabel = label
    }

    fun isLoading(): Boolean {
        return loading
    }

    fun updateLoading(label: String) {
        loadingLabel = label
    }

    /**
     * The label is kept, so the next startLoading replaces it.
     */
    fun stopLoading() {
        loading = false
    }
}
