package de.dalvorio.mQuest.services.sync.to.extensions.task_parameter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.dalvorio.mQuest.services.sync.to.extensions.Page;

/**
 * Holds pagination information for the task extension.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskParameterExtensionPageable extends Page<TaskParameterExtensionResponse> {

}
