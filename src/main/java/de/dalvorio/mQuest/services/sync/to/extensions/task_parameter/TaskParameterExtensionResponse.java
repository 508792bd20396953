package de.dalvorio.mQuest.services.sync.to.extensions.task_parameter;

import java.util.HashMap;

/**
 * Transport object of the task parameter response to parse from JSON.
 *
 */
public class TaskParameterExtensionResponse extends HashMap<String, Object> {
  // no further implementation needed, only needs to be a map
}
