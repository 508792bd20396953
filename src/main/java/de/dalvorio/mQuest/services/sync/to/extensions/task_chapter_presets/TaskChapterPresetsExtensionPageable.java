/*
 * Jackson binding for a Page of TaskChapterPresetEntryResponse entries that ignores unknown JSON
 * properties.
 */
package de.dalvorio.mQuest.services.sync.to.extensions.task_chapter_presets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.dalvorio.mQuest.services.sync.to.extensions.Page;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskChapterPresetsExtensionPageable extends Page<TaskChapterPresetEntryResponse> {

}
