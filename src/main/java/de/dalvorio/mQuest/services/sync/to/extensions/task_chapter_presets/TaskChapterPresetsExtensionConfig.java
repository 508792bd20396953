package de.dalvorio.mQuest.services.sync.to.extensions.task_chapter_presets;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import de.dalvorio.mQuest.services.sync.to.extensions.SyncExtensionConfig;

/**
 * An extension that loads the preset iterations of a dynamic chapter of the task.
 */
@JsonTypeName(TaskChapterPresetsExtensionConfig.TYPE_NAME)
public class TaskChapterPresetsExtensionConfig extends SyncExtensionConfig {
  public static final String TYPE_NAME = "presets";

  @JsonProperty("var_name")
  private String varName;

  /**
   * @return the variable name of the dynamic chapter the presets belong to
   */
  public String getVarName() {
    return varName;
  }
}
