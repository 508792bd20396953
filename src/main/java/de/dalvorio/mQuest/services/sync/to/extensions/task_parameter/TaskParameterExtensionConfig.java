/*
 * Holds the JSON-bound settings of the task parameter sync extension, registered under the subtype
 * name "task-param", with maxCount defaulting to -1 (no limit).
 */
package de.dalvorio.mQuest.services.sync.to.extensions.task_parameter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import de.dalvorio.mQuest.services.sync.to.extensions.SyncExtensionConfig;

/**
 * Configuration of a task parameter extension.
 *
 */
@JsonTypeName(TaskParameterExtensionConfig.TYPE_NAME)
public class TaskParameterExtensionConfig extends SyncExtensionConfig {
  public static final String TYPE_NAME = "task-param";
  public static final int NO_LIMIT = -1;

  @JsonProperty("destination_key")
  private String destinationKey;

  @JsonProperty("max_count")
  private Integer maxCount = NO_LIMIT;

  public String getDestinationKey() {
    return destinationKey;
  }

  public void setDestinationKey(String destinationKey) {
    this.destinationKey = destinationKey;
  }

  public Integer getMaxCount() {
    // A null maxCount, from an explicit JSON null or setMaxCount(null), is reported as NO_LIMIT,
    // so this getter never returns null.
    return (maxCount != null) ? maxCount : NO_LIMIT;
  }

  public void setMaxCount(Integer maxCount) {
    this.maxCount = maxCount;
  }
}
