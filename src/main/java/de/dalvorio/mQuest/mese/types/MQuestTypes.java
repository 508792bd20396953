/*
 * Shared constants for the survey code, held as public static fields with no behaviour: text
 * property keys, global variable and settings keys, delimiters, default and maximum precision
 * values, product ids, element and composite event codes, and template list names. Every member
 * except the data export password field is final. The int, char, long and String ones are
 * compile-time constants that Java copies into each class reading them, so a changed value reaches
 * a caller only after that caller is recompiled. The device key array is built from three of the
 * key constants, so changing one of those keys changes the array too.
 */
package de.dalvorio.mQuest.mese.types;

public class MQuestTypes {
	
	public static final int LOOP_ID_OFFSET = 1000000;
	
	// Special chapter id used whenever we need an id for the root chapter (which is not present in the XML in form of a
	// dedicated chapter)
	public static final int ROOT_CHAPTER_ID = 0;
	
	public static final String QNNAIRE_VERSION_DELIM = " - V";
	
	/**
	 * Shares its value ';' with MULTIPHOTO_RESPONSE_DELIM, but the two are separate constants, so
	 * changing one leaves the other as it is.
	 */
	public final static String MCMS_RESPONSE_CODE_DELIM = ";";
	
	public final static String MULTIPHOTO_RESPONSE_DELIM = ";";
	
	/**
	 * Most text property keys below are snake_case, but the export document title, fonts and
	 * footer keys are camelCase, so each key must be used exactly as written.
	 */
	public final static String TEXT_PROPERTY_CANCEL_SURVEY_LABEL = "cancel_survey_label";
	
	public final static String TEXT_PROPERTY_CANCEL_SURVEY_MESSAGE = "cancel_survey_message";
	
	public final static String TEXT_PROPERTY_QUESTION_PHOTO_MARKER_TEXT = "question_photo_marker_text";
	
	public final static String TEXT_PROPERTY_QUESTIONNAIRE_CATEGORY = "category_title";
	
	public final static String TEXT_PROPERTY_QUESTIONNAIRE_NOTES_TITLE = "questioning_notes_title";
	
	public final static String TEXT_PROPERTY_QUESTIONNAIRE_EXPORT_DOCUMENT_TITLE = "exportDocumentTitle";
	
	public final static String TEXT_PROPERTY_SURVEY_NFC_START_SCAN = "survey_nfc_start_scan";
	
	public final static String TEXT_PROPERTY_SURVEY_NFC_SCAN_AGAIN = "survey_nfc_scan_again";
	
	public final static String TEXT_PROPERTY_SURVEY_NFC_DELETE_SCAN = "survey_nfc_delete_scan";
	
	public final static String TEXT_PROPERTY_SURVEY_NFC_LAST_SCAN = "survey_nfc_last_scan";
	
	/**
	 * Ends in '_id_' as a prefix, so appending a loop id of 7 would give
	 * 'compare_matrix_label_for_loop_with_id_7'.
	 */
	public static final String TEXT_PROPERTY_COMPARE_LOOP_LABEL_PREFIX = "compare_matrix_label_for_loop_with_id_";
	
	public static final String TEXT_PROPERTY_ANDROID_FONTS = "androidFonts";
	
	public static final String TEXT_PROPERTY_QUESTIONING_FOOTER_TEXT = "questioningFooterText";
	
	public final static String PHONENUMBER_KEY = "phonenumber";
	
	/**
	 * For UIN, interviewer and ADDDATA the default equals the matching maximum below (16, 30, 25),
	 * while UIT (255 of 10000) and optical code (255 of 1000) start well under theirs.
	 */
	public static final int DEFAULT_PRECISION_VALUE_UIN = 16;
	
	public static final int DEFAULT_PRECISION_VALUE_UIT = 255;
	
	public static final int DEFAULT_PRECISION_VALUE_INTERVIEWER = 30;
	
	public static final int DEFAULT_PRECISION_VALUE_OPTICAL_CODE = 255;
	
	public static final int DEFAULT_PRECISION_VALUE_CANCELED_QUESTIONING = 1;
	
	public static final int DEFAULT_PRECISION_VALUE_ADDDATA = 25;

	public static final int MAX_PRECISION_VALUE_ADDDATA = 25;

	public static final int MAX_PRECISION_VALUE_UIN = 16;

	/**
	 * A separate limit from MAX_PRECISION_VALUE_UIN: 1000 here against 16 there, so the two must
	 * not be swapped.
	 */
	public static final int MAX_PRECISION_VALUE_UIN_EDITOR = 1000;

	public static final int MAX_PRECISION_VALUE_UIT = 10000;

	public static final int MAX_PRECISION_VALUE_OPTICAL_CODE = 1000;

	public static final int MAX_PRECISION_VALUE_INTERVIEWER = 30;

	public static final int CONFIGURATOR_PRODUCT_ID = 3;

	public static final int DEVELOPMENT_PRODUCT_ID = -1;

	public static final int STANDARD_PRODUCT_ID = 0;

	public static final int TRAFFIC_PRODUCT_ID = 1;
	
	/**
	 * These element type codes are their own scheme; in QuestionType 1 and 2 mean MCSS and MCMS
	 * and chapter codes start above 100, so values from the two sets must not be compared.
	 */
	public static final int QUESTIONNAIRE_ELEMENT_TYPE_QUESTION = 1;
	
	public static final int QUESTIONNAIRE_ELEMENT_TYPE_CHAPTER = 2;
	
	public static final String QNNAIRE_DOWNLOAD_INCOMPLETE = "QNNAIRE_DOWNLOAD_INCOMPLETE";
	
	public static final String DEFAULT_MANDATOR = "default";
	
	public static final String INTERVIEWER = "Interviewer";
	
	public static final String POLARITY_SEPARATOR = "@@@";
	
	public static final String POLARITY_REPLACE_SEPARATOR = " - ";
	
	public static final String DOC_TITLE_SEPARATOR = " / ";
	
	public static final char LOCALE_SEPARATOR = '_';
	
	public static final char LOCALE_SEPARATOR_HYPHEN = '-';
	
	public static final String INITIAL_DOWNLOAD_DONE_KEY = "initialDownloadDone";
	
	public static final String PROVIDING_QNNAIRE_HOST_KEY = "ProvidingHost";
	
	public static final String PROVIDING_QNNAIRE_PORT_KEY = "ProvidingPort";
	
	public static final String PROVIDING_QNNAIRE_CODE_KEY = "ProvidingCode";
	
	public static final String PROPERTIES_KEY_RESULT_UPLOAD_AFTER_QNING = "resultUploadAfterQning";
	
	public static final int UPDATEEXITCODE = 1234;
	
	/**
	 * Most global variable names begin with 'gv', but the device id is 'DeviceID' and the model
	 * and vendor keys are plain lower-case words.
	 */
	public static final String QUESTIONING_USER_GV = "gvUser";
	
	public static final String QUESTIONING_LANG_GV = "gvLang";
	
	public static final String QUESTIONING_REFERENCE_CODE_GV = "gvRefCode";
	
	public static final String QUESTIONING_CHAPTER_GLOBAL_ROTATION_SCHEDULE_GV = "gvRotation";
	
	public static final String DEVICE_ID_GV = "DeviceID";
	
	public static final String DEVICE_MODEL_KEY = "model";
	
	public static final String DEVICE_VENDOR_KEY = "vendor";
	
	public static final String GV_SURVEY_PRESET_CONTEXT = "gvPresetCtx";
	
	public static final String GV_ACE_STORE = "gvAceStore";
	
	public static final String GV_ACE_TIMERS = "gvAceTimers";
	
	public static final String GV_EXPRESSION_ERROR_AT = "gvExpressionErrorAt";
	
	public static final String SURVEY_PRESET_CONTEXT_PRESET = "preset";
	
	public static final String SURVEY_PRESET_CONTEXT_NONE = "none";
	
	public static final int MAX_DEVICE_ID_LENGTH = 10;
	
	// Keys of the device related global variables
	public static final String[] CONSTANT_GV_KEYS = { MQuestTypes.DEVICE_ID_GV, MQuestTypes.DEVICE_MODEL_KEY, MQuestTypes.DEVICE_VENDOR_KEY };
	
	public static final String MACL_EXTENSION = "macl";
	
	public static final String WM5_STD_HOST = "169.254.2.2";
	
	/**
	 * The default UIN choice scale runs from 0 to 10, the widest allowed from -1000000 to 1000000,
	 * symmetric about zero; MAX_SCALE_VALUE_UIN is a separate limit of 14.
	 */
	public static final int MAX_SCALE_VALUE_UIN = 14;
	
	public static final int MAX_VALUE_DEFAULT_UIN_SCALE_CHOICETYPE = 10;
	
	public static final int MIN_VALUE_DEFAULT_UIN_SCALE_CHOICETYPE = 0;
	
	public static final int MAX_VALUE_MAX_UIN_SCALE_CHOICETYPE = 1000000;
	
	public static final int MIN_VALUE_UIN_SCALE_CHOICETYPE = -1000000;
	
	public static final long INCL_ANSWER_SPLIT_NUMBER = 1000L;
	
	public static final char DATEDELIM = '.';
	
	/**
	 * Composite action event codes lie between 120 and 126 but are not consecutive, so compare
	 * against these names rather than ranges.
	 */
	public static final int COMPOSITE_ACTION_EVENT_NONE = 120;
	
	public static final int COMPOSITE_ACTION_EVENT_NONE_REMAIN_FILTERED = 121;
	
	public static final int COMPOSITE_ACTION_EVENT_ADD = 123;
	
	public static final int COMPOSITE_ACTION_EVENT_REMOVE = 124;
	
	public static final int COMPOSITE_ACTION_EVENT_POPUP = 125;
	
	public static final int COMPOSITE_ACTION_EVENT_NONE_HIDDEN_ELEMENT = 126;
	
	/**
	 * The separator value is spelled 'seperator', and any lookup by this key must use that same
	 * spelling.
	 */
	public static final String VELOCITY_QUESTWRAPPER_LIST = "questWrapperList";
	
	public static final String VELOCITY_ADDDATAWRAPPER_LIST = "addDataWrapperList";
	
	public static final String VELOCITY_GLOBALVARWRAPPER_LIST = "globalVarWrapperList";
	
	public static final String VELOCITY_SEPERATOR = "seperator";
	
	/**
	 * The six column keys that follow start with an underscore, unlike the category prefix and the
	 * left and right button keys.
	 */
	public final static String TEXT_PROPERTY_TRAFFIC_CATEGORY_PREFIX = "traffic_category_";
	
	public final static String TEXT_PROPERTY_TRAFFIC_COUNT_BUTTON_1_LABEL = "_column_1_button";
	
	public final static String TEXT_PROPERTY_TRAFFIC_COUNT_BUTTON_2_LABEL = "_column_2_button";
	
	public final static String TEXT_PROPERTY_TRAFFIC_COUNT_BUTTON_3_LABEL = "_column_3_button";
	
	public final static String TEXT_PROPERTY_TRAFFIC_COUNT_COLUMN_1_LABEL = "_column_1_title";
	
	public final static String TEXT_PROPERTY_TRAFFIC_COUNT_COLUMN_2_LABEL = "_column_2_title";
	
	public final static String TEXT_PROPERTY_TRAFFIC_COUNT_COLUMN_3_LABEL = "_column_3_title";
	
	public final static String TEXT_PROPERTY_TRAFFIC_LEFT_COUNT_BUTTON_LABEL = "traffic_left_count_button_label";
	
	public final static String TEXT_PROPERTY_TRAFFIC_RIGHT_COUNT_BUTTON_LABEL = "traffic_right_count_button_label";

	/**
	 * Default password for data exports
	 */
	public static String defaultDataExportEncryptionPassword = "EXPORT_PASSWORD_PLACEHOLDER";
}
