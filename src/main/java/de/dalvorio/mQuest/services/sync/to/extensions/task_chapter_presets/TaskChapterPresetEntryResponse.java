/*
 * Holds one preset entry of a task chapter, made of an index, label texts and parameters, and
 * turns it into a PresetEntryTransferObject. map copies the index and converts both string maps
 * through safeMap into Hashtables with every null value replaced by an empty string. mapAll
 * applies map to each element of an array.
 */
package de.dalvorio.mQuest.services.sync.to.extensions.task_chapter_presets;

import de.dalvorio.mQuest.tasks.PresetEntryTransferObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class TaskChapterPresetEntryResponse {

  private int index;
  private HashMap<String, String> label;
  private HashMap<String, String> parameters;

  public int getIndex() {
    return index;
  }

  public void setIndex(final int index) {
    this.index = index;
  }

  public Map<String, String> getLabel() {
    return label;
  }

  public void setLabel(final HashMap<String, String> label) {
    this.label = label;
  }

  public Map<String, String> getParameters() {
    return parameters;
  }

  public void setParameters(final HashMap<String, String> parameters) {
    this.parameters = parameters;
  }

  /**
   * Both label and parameters must be set before this call; a null map makes safeMap throw
   * NullPointerException.
   */
  public static PresetEntryTransferObject map(final TaskChapterPresetEntryResponse taskChapterPresetEntryResponse) {
    final PresetEntryTransferObject presetEntryTransferObject = new PresetEntryTransferObject();
    presetEntryTransferObject.setIndex(taskChapterPresetEntryResponse.getIndex());
    presetEntryTransferObject.setLabels(safeMap(taskChapterPresetEntryResponse.getLabel()));
    presetEntryTransferObject.setParameters(safeMap(taskChapterPresetEntryResponse.getParameters()));
    return presetEntryTransferObject;
  }

  /**
   * A null or empty array gives an empty result array rather than null. Otherwise the output keeps
   * the input order, one object per entry.
   */
  public static PresetEntryTransferObject[] mapAll(final TaskChapterPresetEntryResponse[] taskChapterPresetEntryResponse) {
    if (null == taskChapterPresetEntryResponse || taskChapterPresetEntryResponse.length == 0) {
      return new PresetEntryTransferObject[0];
    }
    final List<PresetEntryTransferObject> resultList = new ArrayList<PresetEntryTransferObject>();
    for (final TaskChapterPresetEntryResponse response : taskChapterPresetEntryResponse) {
      resultList.add(map(response));
    }
    return resultList.toArray(resultList.toArray(new PresetEntryTransferObject[0]));
  }

  /**
   * Hashtable does not accept null values, so each null value is stored as "". For example, {"a":
   * null, "b": "x"} becomes {"a": "", "b": "x"}.
   */
  private static Hashtable<String, String> safeMap(final Map<String, String> input) {
    final Hashtable<String, String> result = new Hashtable<String, String>();
    for (final String key : input.keySet()) {
      String value = input.get(key);
      if (value == null) {
        value = "";
      }
      result.put(key, value);
    }
    return result;
  }

}
