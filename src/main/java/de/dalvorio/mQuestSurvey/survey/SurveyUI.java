/*
 * Sets the integer codes for survey view types and user actions, plus keyboard delay constants.
 * Static checks use an element's type, its choice type and its e-ticket setting to decide whether
 * it needs the soft keyboard or a text input. A display-size check decides whether the no-extract
 * input UI applies. Callers compare the codes by value, so each family must keep its numbers
 * unique.
 */
package de.dalvorio.mQuestSurvey.survey;

import android.content.Context;
import android.graphics.Point;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.QuestionType;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

public class SurveyUI {
	/**
	 * Every VIEW_TYPE code is distinct from the others. The hundreds digit mostly groups related
	 * views, though the notification codes 103 to 107 sit among the question codes.
	 */
	public static final int VIEW_TYPE_NONE = 99;

	//-- question
	public static final int VIEW_TYPE_QUESTION_TEXT = 101;
	public static final int VIEW_TYPE_QUESTION_HTML_TEXT = 102;

	//-- input as text
	public static final int VIEW_TYPE_TEXT_INPUT = 201;
	public static final int VIEW_TYPE_OPTICAL_CODE = 202;
	public static final int VIEW_TYPE_AZTEC_SCAN = 203;
	public static final int VIEW_TYPE_OPEN_MAP = 204;

	//-- input group as number
	public static final int VIEW_TYPE_NUMBER_INPUT = 301;
	public static final int VIEW_TYPE_SEEK_BAR_INPUT = 302;
	public static final int VIEW_TYPE_DATE_PICKER_INPUT = 303;
	public static final int VIEW_TYPE_TIME_PICKER_INPUT = 304;

	//-- highlight
	public static final int VIEW_TYPE_SINGLE_CHOICE = 401;
	public static final int VIEW_TYPE_IMAGE_MAP = 402;
	public static final int VIEW_TYPE_MCMS_HEADER = 403;

	//-- multi choice input group
	public static final int VIEW_TYPE_MULTI_CHOICE = 501;

	//-- rank choice input group
	public static final int VIEW_TYPE_RANK_CHOICE = 601;
	public static final int VIEW_TYPE_RANK_INFO = 602;

	//-- pic description input group
	public static final int VIEW_TYPE_DRAG_AND_DROP = 801;

	// -- notification
	public static final int VIEW_TYPE_CODED_ANSWER_CHOICE = 103;
	public static final int VIEW_TYPE_ADDITIONAL_TEXT_INPUT = 107;
	public static final int VIEW_TYPE_CHAPTER_NAVIGATION = 105;
	public static final int VIEW_TYPE_COMPOSITE_VALIDATION = 104;
	public static final int VIEW_TYPE_DYNAMIC_CHAPTER_NAVIGATION = 106;

	//-- general
	public static final int VIEW_TYPE_SEPARATOR = 9001;
	public static final int VIEW_TYPE_IMAGE = 9002;
	public static final int VIEW_TYPE_SINGLE_TEXT_VIEW = 9003;
	public static final int VIEW_TYPE_SINGLE_BUTTON = 9004;

	//-- media file processing
	public static final int VIEW_TYPE_MEDIA_INFO = 701;
	public static final int VIEW_TYPE_MEDIA_AUDIO = 702;
	public static final int VIEW_TYPE_MEDIA_PHOTO_INPUT = 703;
	public static final int VIEW_TYPE_MEDIA_PHOTO_PREVIEW = 704;
	public static final int VIEW_TYPE_MEDIA_HEATMAP_PICTURE = 705;
	public static final int VIEW_TYPE_MEDIA_NOTE_INPUT = 706;
	public static final int VIEW_TYPE_MEDIA_NOTE_CLEAR = 707;
	public static final int VIEW_TYPE_MEDIA_VIDEO_INPUT = 708;
	public static final int VIEW_TYPE_MEDIA_FILE_INPUT = 709;
	public static final int VIEW_TYPE_MEDIA_GPS_INPUT = 710;
	public static final int VIEW_TYPE_MEDIA_NFC_SCAN = 711;

	//-- USER ACTION
	public static final int USER_ACTION_NONE = 99;
	public static final int USER_ACTION_QUICK_CLICK_VIA_KEYBOARD = 101;
	public static final int USER_ACTION_DELETE_INPUT = 102;
	
	// -- none ui elements
	public static final int SHOW_KEYBOARD_DELAY = 150;
	public static final int HIDE_KEYBOARD_DELAY = 300;
	

	public static boolean surveyElementUsesKeyboard(ISurveyElement element) {
		// Gives true only for UI-type elements that are not set to read an e-ticket and whose
		// choice type is not one of the excluded values.
		boolean isEtixket = ElementPropertiesReader.isReadETicketEnable(element);
		// choice types 19, 25, 26 and 28 need no keyboard
		return QuestionType.isTypeUI(element.getType())
				&& !isEtixket
				&& element.getChoiceType() != 19
				&& element.getChoiceType() != 25
				&& element.getChoiceType() != 26
				&& element.getChoiceType() != 28;
	}

	public static boolean surveyElementUsesInputText(ISurveyElement element) {
		// Because && binds tighter than ||, this means type 3, or type 4 with a choice type other
		// than 19, or an MC type whose question allows added choices. For example, type 4 with
		// choice type 19 gives false. The IQuestion cast runs only after isTypeMC is true.
		return element.getType() == 3
				|| element.getType() == 4
				&& element.getChoiceType() != 19
				|| QuestionType.isTypeMC(element.getType())
				&& ((IQuestion) element).isAddchoiceallowed();
	}

	/**
	 * This is compared with the smaller side of the display, not only its height.
	 */
	public static int MIN_DISPLAY_HEIGHT = 480;
	public static boolean applyNoExtractUI(Context context){
		Point point = Screen.getDisplaySize(context);
		// For a 1280x720 display the smaller side is 720, and 720 > 480 gives true. For 800x480
		// the smaller side equals 480, so the result is false.
		return Math.min(point.x, point.y) > MIN_DISPLAY_HEIGHT;
	}
}
