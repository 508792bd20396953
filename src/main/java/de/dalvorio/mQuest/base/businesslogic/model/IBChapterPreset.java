package de.dalvorio.mQuest.base.businesslogic.model;

import java.util.Map;

/**
 * Preset iteration of a dynamic chapter, delivered with a task.
 */
public interface IBChapterPreset
{
	int getIndex();

	String getLabel();

	Map<String, String> getParameters();
}
