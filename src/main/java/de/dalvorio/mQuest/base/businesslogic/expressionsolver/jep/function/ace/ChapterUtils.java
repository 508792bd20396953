/*
 * Collects chapters of a questionnaire as small maps of id and name, filtered by a caller-supplied
 * ChapterPredicate. It searches either across all chapters or along the ancestor chain of the
 * current survey element.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ChapterUtils {
  static List<Map<String, Object>> chaptersFilteredBy(IBQuestionnaire questionnaire,
      ChapterPredicate filter) {
    Hashtable<Integer, IBChapter> chapters = questionnaire.getChapters();
    List<Map<String, Object>> chapterList = new ArrayList<>();
    // Hashtable values come in no defined order, so callers should not rely on the order of the
    // list.
    for (IBChapter ch : chapters.values()) {
      if (filter.test(ch)) {
        chapterList.add(mapChapter(ch));
      }
    }
    return chapterList;
  }

  static List<Map<String, Object>> parentChapterFilteredBy(Survey survey,
      ChapterPredicate filter) throws MQuestBusinessException {
    IBQuestionnaire questionnaire = survey.getQuestionnaire();
    IBChapter chapter = questionnaire
        .getChapter(survey.state().currentSurveyElement().getParentId());

    List<Map<String, Object>> parentChapterList = new ArrayList<>();

    // The chapter holding the current element is not itself tested; only its ancestors are,
    // nearest first, until a parent id of -1 marks the root.
    while (chapter.getParentId() != -1) {
      chapter = questionnaire.getChapter(chapter.getParentId());
      if (filter.test(chapter)) {
        parentChapterList.add(mapChapter(chapter));
      }
    }

    return parentChapterList;
  }

  static Map<String, Object> mapChapter(IBChapter chapter) {
    Map<String, Object> chapterMap = new HashMap<>();
    // Only the id and name are exposed to expressions.
    chapterMap.put("id", chapter.getChapterId());
    chapterMap.put("name", chapter.getName());
    return chapterMap;
  }

  public interface ChapterPredicate {
    boolean test(IBChapter chapter);
  }
}
