/*
 * Models one project offered for download: its name, version and a random identity, plus a
 * selection flag the UI can observe. The conflict type chooses which localized hint, if any,
 * describes the project's relation to the device.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.download.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import de.dalvorio.mQuest.base.I18NTexts

import java.util.UUID

class Project(val name: String, val version: Int, val uuid: UUID = UUID.randomUUID(), var conflict: ConflictType = ConflictType.NONE, initialChecked: Boolean = false) {

    /**
     * Backed by Compose state, so toggling it recomposes readers; conflict is a plain var, and
     * changes to it are not observed.
     */
    var checked by mutableStateOf(initialChecked)

    enum class ConflictType {
        NONE,
        SAME_VERSION_ON_DEVICE,
        DIFFERENT_VERSION_ON_DEVICE
    }

    val conflictDescription: String
        get() {
            return when (conflict) {
                ConflictType.SAME_VERSION_ON_DEVICE -> I18NTexts.getI18NText("DOWNLOAD_PROJECTS_ALREADY_ON_DEVICE")
                ConflictType.DIFFERENT_VERSION_ON_DEVICE -> I18NTexts.getI18NText("DOWNLOAD_PROJECTS_UPDATE_WITH_NEXT_SYNC")
                // No conflict gives an empty string, so callers can show no hint.
                ConflictType.NONE -> ""
            }
        }
}
