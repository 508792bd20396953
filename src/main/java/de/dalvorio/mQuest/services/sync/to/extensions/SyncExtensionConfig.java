/*
 * Reads one sync extension from JSON and lets Jackson pick the class by its type property: each
 * registered name yields its subclass, and any other or missing type yields this base class.
 * Because the type is an existing, visible property, its text also lands in the type field.
 */
package de.dalvorio.mQuest.services.sync.to.extensions;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import de.dalvorio.mQuest.services.sync.to.extensions.task_chapter_presets.TaskChapterPresetsExtensionConfig;
import de.dalvorio.mQuest.services.sync.to.extensions.task_parameter.TaskParameterExtensionConfig;

import java.util.Map;

/**
 * A data source a task loads during sync (task parameter <code>_synchronize_extensions</code>).
 * The JSON property <code>type</code> selects the kind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = SyncExtensionConfig.class)
@JsonSubTypes({
		// The accepted type values are the subclasses' TYPE_NAME constants, for example presets
		// for the chapter presets extension.
		@JsonSubTypes.Type(value = TaskChapterPresetsExtensionConfig.class, name = TaskChapterPresetsExtensionConfig.TYPE_NAME),
		@JsonSubTypes.Type(value = TaskParameterExtensionConfig.class, name = TaskParameterExtensionConfig.TYPE_NAME)})
public class SyncExtensionConfig
{
	@JsonProperty("type")
	private String type;

	@JsonProperty("source")
	private String source;

	@JsonProperty("filter")
	private Map<String, Object> filter;

	// There are no setters; Jackson fills these private fields by their property names, so
	// query_params in the JSON lands here.
	@JsonProperty("query_params")
	private Map<String, String> queryParams;

	public String getType()
	{
		return type;
	}

	public String getSource()
	{
		return source;
	}

	public Map<String, Object> getFilter()
	{
		return filter;
	}

	public Map<String, String> getQueryParams()
	{
		return queryParams;
	}
}
