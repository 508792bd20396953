/*
 * Builds the chapter-navigation choices with their display texts and icons. buildChapterChoice
 * fills a BChapterChoice, deriving the text, optionally with a localized state suffix, and the
 * image path from the type. The legacy overview and legacy choice helpers delegate to it. Separate
 * methods derive a label and a choice type for dynamic chapter iterations from their state and
 * type. All localized texts come from the property DAO reached through the injected dependencies.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;

import java.util.ArrayList;
import java.util.List;

public class ChapterBuilderBL {

    private final DependencyInjection di;

    public ChapterBuilderBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * The type drives both the image and, when showChapterState is set, the state label. For
     * example, type 4 with text "Intro" and showChapterState gives "Intro [complete label]" and
     * /check2.png.
     */
    public BChapterChoice buildChapterChoice(int type, int choiceId, String text, int chapterId,
            String elementProperties, boolean showChapterState) {
        final BChapterChoice choice = new BChapterChoice();
        choice.setChoiceId(choiceId);
        choice.setChapterChoiceType(type);
        choice.setChapterId(chapterId);
        choice.setElementProperties(elementProperties);
        choice.setText(prepareChapterChoiceText(text, type, showChapterState));
        choice.setImagePath(getChapterChoiceImagePath(type));
        return choice;
    }

    private String prepareChapterChoiceText(String text, int state, boolean showChapterState) {
        if (showChapterState) {
            text += " [" + getChapterStateLabel(state) + "]";
        }
        return text;
    }

    /**
     * Types 5, 6 and 7 share the partial-incomplete label and type 4 gets the complete label;
     * every other type, including 1 and 2, falls back to the open label.
     */
    private String getChapterStateLabel(int state) {
        switch (state) {
        case 5:
        case 6:
        case 7:
            return di.dao().propertyDao().getI18NText("CHAPTER_CHOICE_TYPE_PARTIAL_INCOMPLETE_LABEL");
        case 4:
            return di.dao().propertyDao().getI18NText("CHAPTER_CHOICE_TYPE_COMPLETE_LABEL");
        default:
            return di.dao().propertyDao().getI18NText("CHAPTER_CHOICE_TYPE_OPEN_LABEL");
        }
    }

    private String getChapterChoiceImagePath(int type) {
        switch (type) {
        case 1:
            return "/moveRight.png";
        case 2:
            return "/moveLeft.png";
        case 6:
        case 7:
            return "/folder_information.png";
        case 5:
            return "/folder_into_invalid.png";
        case 4:
            return "/check2.png";
        default:
            return "/folder_into.png";
        }
    }

    /**
     * Iteration states map differently from chapter choice types: state 1 gives the open label, 3
     * the complete label, and any other state the partial-incomplete label. When state display is
     * off or the iteration is null, the label is returned unchanged.
     */
    public String getDynamicIterationChoiceLabel(DynamicChapterIteration iteration, String label,
            boolean showChapterState) {
        if (!showChapterState || iteration == null) {
            return label;
        }

        switch (iteration.getIterationState()) {
        case 1:
            return getLabelWithState(label, "CHAPTER_CHOICE_TYPE_OPEN_LABEL");
        case 3:
            return getLabelWithState(label, "CHAPTER_CHOICE_TYPE_COMPLETE_LABEL");
        default:
            return getLabelWithState(label, "CHAPTER_CHOICE_TYPE_PARTIAL_INCOMPLETE_LABEL");
        }
    }

    private String getLabelWithState(String label, String localizedState) {
        return label + " [" + di.dao().propertyDao().getI18NText(localizedState) + "]";
    }

    /**
     * Starts at 12 and changes it only where a case applies. State 1 gives 13 for type 101 and
     * stays 12 otherwise. State 3 gives 9 for type 101 and 10 otherwise. Any other state gives 8
     * for type 101 and stays 12 otherwise. A null iteration throws here, unlike
     * getDynamicIterationChoiceLabel.
     */
    public int getDynamicIterationChoiceType(final DynamicChapterIteration iteration) {
        int choiceType = 12;

        switch (iteration.getIterationState()) {
        case 1:
            choiceType = (iteration.getIterationType() == 101) 
                ? 13
                : choiceType;
            break;
        case 3:
            choiceType = (iteration.getIterationType() == 101)
                ? 9
                : 10;
            break;
        default:
            if (iteration.getIterationType() == 101) {
                choiceType = 8;
            }
            break;
        }

        return choiceType;
    }
    
    /**
     * A forward entry of type 1 is always added: it points to chapterIdForward, or it has choice
     * id 0 and the finish label when that id is -1. A backward entry of type 2 is added only when
     * chapterIdLeave is not -1, so the list holds one or two items.
     */
    public List<BChapterChoice> getLegacyChapterOverviewChoices(int chapterIdForward, int chapterIdLeave) {
        final List<BChapterChoice> legacyOverviewChapterChoices = new ArrayList<BChapterChoice>();

        if (chapterIdForward != -1) {
            legacyOverviewChapterChoices
                    .add(buildLegacyChapterChoice(
                            1,
                            chapterIdForward,
                            di.dao().propertyDao()
                                    .getI18NText("OVERVIEW_CHAPTER_DEST_LEAVE_FORWARD")));
        } else {
            legacyOverviewChapterChoices.add(buildLegacyChapterChoice(
                    1,
                    0,
                    di.dao().propertyDao()
                            .getI18NText("OVERVIEW_CHAPTER_DEST_FINISH_QNING_LABEL")));
        }

        if (chapterIdLeave != -1) {
            legacyOverviewChapterChoices
                    .add(buildChapterChoice(2,
                            chapterIdLeave,
                            di.dao().propertyDao()
                                    .getI18NText("OVERVIEW_CHAPTER_DEST_LEAVE_BACKWARD"), -1, null, false));
        }

        return legacyOverviewChapterChoices;
    }

    /**
     * Legacy choices carry chapter id -1, no element properties and no state suffix in their text.
     */
    public BChapterChoice buildLegacyChapterChoice(int type, int choiceId, String text) {
        return buildChapterChoice(type, choiceId, text, -1, null, false);
    }
    
}
