/*
 * Maps question type names to int codes and back, and sorts codes and ISurveyElement objects into
 * questions, chapter overviews and categories. Question codes run from 1 to 11, skipping 6, plus
 * QUESTION_TYPE_OFFSET of 0. Chapter overview codes are CHAPTER_TYPE_OFFSET 100 plus 1 to 4, and
 * the range and list checks rely on that split. The String predicates convert the name through
 * matchType(String) and then apply the int tests. The element helpers check for null before
 * reading getType(), and getCategory combines these tests into one Category value.
 */
package de.dalvorio.mQuest.mese.types;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

/**
 * Defines values which represent question and chapter types
 */
public class QuestionType {

	public static final int UNASSIGNED = -1;

	public static final int MCSS = 1;

	public static final int MCMS = 2;

	public static final int UIT = 3;

	public static final int UIN = 4;

	public static final int NUI = 5;

	public static final int RANK = 7;

	public static final int MEDIA = 8;

	public static final int COMPOSITE = 9;
	
	public static final int HEATMAP = 10;
	
	public static final int DRAGNDROP = 11;

	/**
	 * Question codes must stay below this offset, because isSurveyElementOfTypeQuestion treats
	 * every code from 1 to 99 as a question.
	 */
	private static final int CHAPTER_TYPE_OFFSET = 100;

	private static final int QUESTION_TYPE_OFFSET = 0;

	public static final int NAV_CHAPTER_OVERVIEW = CHAPTER_TYPE_OFFSET + 1;

	public static final int NAV_CHAPTER_OVERVIEW_VALIDATION = CHAPTER_TYPE_OFFSET + 2;

	public static final int NAV_CHAPTER_OVERVIEW_END_VALIDATION = CHAPTER_TYPE_OFFSET + 3;
	
	public static final int DYNAMIC_CHAPTER_OVERVIEW = CHAPTER_TYPE_OFFSET + 4;

	/**
	 * Maps the name of a question type to its constant.
	 * @param type name of the question type
	 * @return constant of the question type, or UNASSIGNED if unknown
	 */
	public static int matchType(String type) {
		// Case-sensitive String.equals, so 'MCSS' gives UNASSIGNED and a null name throws
		// NullPointerException; chapter overview types have no name here.
		if (type.equals("mcss")) {
			return MCSS + QUESTION_TYPE_OFFSET;
		}
		if (type.equals("mcms")) {
			return MCMS + QUESTION_TYPE_OFFSET;
		}
		if (type.equals("uit")) {
			return UIT + QUESTION_TYPE_OFFSET;
		}
		if (type.equals("uin")) {
			return UIN + QUESTION_TYPE_OFFSET;
		}
		if (type.equals("nui")) {
			return NUI + QUESTION_TYPE_OFFSET;
		}
		if (type.equals("rank")) {
			return RANK + QUESTION_TYPE_OFFSET;
		}
		if (type.equals("media")) {
			return MEDIA + QUESTION_TYPE_OFFSET;
		}
		if (type.equals("composite")) {
			return COMPOSITE + QUESTION_TYPE_OFFSET;
		}
		if (type.equals("heatmap")) {
			return HEATMAP + QUESTION_TYPE_OFFSET;
		}
		if (type.equals("dragndrop")) {
			return DRAGNDROP + QUESTION_TYPE_OFFSET;
		}
		return UNASSIGNED;
	}

	/**
	 * Inverse of matchType(String) for the ten question codes; chapter codes such as 101, and
	 * UNASSIGNED, give null.
	 */
	public static String matchType(int type) {
		switch (type) {
		case MCSS + QUESTION_TYPE_OFFSET:
			return "mcss";
		case MCMS + QUESTION_TYPE_OFFSET:
			return "mcms";
		case UIT + QUESTION_TYPE_OFFSET:
			return "uit";
		case UIN + QUESTION_TYPE_OFFSET:
			return "uin";
		case NUI + QUESTION_TYPE_OFFSET:
			return "nui";
		case RANK + QUESTION_TYPE_OFFSET:
			return "rank";
		case MEDIA + QUESTION_TYPE_OFFSET:
			return "media";
		case COMPOSITE + QUESTION_TYPE_OFFSET:
			return "composite";
		case HEATMAP + QUESTION_TYPE_OFFSET:
			return "heatmap";
		case DRAGNDROP + QUESTION_TYPE_OFFSET:
			return "dragndrop";
		default:
			return null;
		}
	}

	/**
	 * 'mcss' maps to 1 and 'mcms' to 2, both true; an unknown name maps to -1 and gives false.
	 */
	public static boolean isTypeMC(String type) {
		boolean result = (matchType(type) == MCSS + QUESTION_TYPE_OFFSET || matchType(type) == MCMS + QUESTION_TYPE_OFFSET);
		return result;
	}

	public static boolean isTypeUI(String type) {
		return isTypeUI(matchType(type));
	}

	public static boolean isTypeRANK(String type) {
		return isTypeRANK(matchType(type));
	}

	public static boolean isTypeMedia(String type) {
		return isTypeMedia(matchType(type));
	}

	public static boolean isTypeHeatmap(String type) {
		return isTypeHeatmap(matchType(type));
	}
	
	public static boolean isTypeDragAndDrop(String type) {
		return isTypeDragAndDrop(matchType(type));
	}
	
	/**
	 * Only MCSS, MCMS and RANK count as having answers; DRAGNDROP is reported by
	 * hasNonIncludableAnswers instead.
	 */
	public static boolean hasAnwers(String type) {
		return hasAnwers(matchType(type));
	}
	
	public static boolean hasNonIncludableAnswers(String type) {
		return (matchType(type) == DRAGNDROP + QUESTION_TYPE_OFFSET);
	}

	public static boolean hasNonIncludableAnswers(int type) {
		return (type == DRAGNDROP + QUESTION_TYPE_OFFSET);
	}
	
	public static boolean isTypeUI(int type) {
		return (type == UIT + QUESTION_TYPE_OFFSET || type == UIN + QUESTION_TYPE_OFFSET);
	}
	
	public static boolean isTypeDragAndDrop(int type) {
		return (type == DRAGNDROP + QUESTION_TYPE_OFFSET);
	}

	public static boolean isTypeMC(int type) {
		return (type == MCSS + QUESTION_TYPE_OFFSET || type == MCMS + QUESTION_TYPE_OFFSET);
	}

	public static boolean isTypeRANK(int type) {
		return (type == RANK + QUESTION_TYPE_OFFSET);
	}

	public static boolean isTypeMedia(int type) {
		return (type == MEDIA + QUESTION_TYPE_OFFSET);
	}

	public static boolean isTypeHeatmap(int type) {
		return (type == HEATMAP + QUESTION_TYPE_OFFSET);
	}

	public static boolean hasAnwers(int type) {
		boolean result = (type == MCSS + QUESTION_TYPE_OFFSET || type == MCMS + QUESTION_TYPE_OFFSET || type == RANK + QUESTION_TYPE_OFFSET);
		return result;
	}

    /**
     * A null element gives false without calling getType().
     */
    public static boolean isSurveyElementOfTypeQuestion(ISurveyElement element) {
        return element != null && isSurveyElementOfTypeQuestion(element.getType());
    }

    /**
     * Strict bounds: 1 to 99 are questions, including COMPOSITE (9) and any unnamed code such as
     * 50, while -1, 0 and chapter codes 101 to 104 are not.
     */
    public static boolean isSurveyElementOfTypeQuestion(int type) {
        return type < CHAPTER_TYPE_OFFSET && type > QUESTION_TYPE_OFFSET;
    }

	/**
	 * Only the three navigation overviews; DYNAMIC_CHAPTER_OVERVIEW (104) is excluded here but
	 * included by isSurveyElementOfTypeChapter.
	 */
	public static boolean isSurveyElementOfTypeChapterOverview(int type) {
		return type == NAV_CHAPTER_OVERVIEW || type == NAV_CHAPTER_OVERVIEW_VALIDATION || type == NAV_CHAPTER_OVERVIEW_END_VALIDATION;
	}

	public static boolean isDynamicOverview(ISurveyElement element) {
		if (element == null)
			return false;
		return (isSurveyElementOfTypeDynamicChapterOverview(element.getType()));
	}

    public static boolean isSurveyElementOfTypeDynamicChapterOverview(int type) {
        return type == DYNAMIC_CHAPTER_OVERVIEW;
    }

	public static boolean isSurveyElementOfTypeChapter(ISurveyElement element) {
        return element != null && isSurveyElementOfTypeChapter(element.getType());
    }

	/**
	 * Lists the four chapter codes one by one instead of testing against the offset, so a new
	 * chapter code has to be added here as well.
	 */
	public static boolean isSurveyElementOfTypeChapter(int type) {
		return type == NAV_CHAPTER_OVERVIEW || type == NAV_CHAPTER_OVERVIEW_VALIDATION || type == NAV_CHAPTER_OVERVIEW_END_VALIDATION || type == DYNAMIC_CHAPTER_OVERVIEW;
	}

	/**
	 * getCategory returns UNKNOWN only for a null element.
	 */
	public enum Category {
		QUESTION,
		COMPOSITE,
		CHAPTER,
		UNKNOWN
	}
	
	/**
	 * The chapter test runs first, then the raw type is compared with COMPOSITE; all else, even -1
	 * or an unnamed code, becomes QUESTION. So 104 gives CHAPTER, 9 gives COMPOSITE and -1 gives
	 * QUESTION.
	 */
	public static Category getCategory(ISurveyElement element) {
		if (element == null)
			return Category.UNKNOWN;
		if (isSurveyElementOfTypeChapter(element.getType())) {
			return Category.CHAPTER;
		}
		else if (element.getType() == COMPOSITE) {
			return Category.COMPOSITE;
		}
		else {
			return Category.QUESTION;
		}
	}
}
