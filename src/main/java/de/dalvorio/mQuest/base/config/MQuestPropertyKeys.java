package de.dalvorio.mQuest.base.config;

import java.util.Arrays;
import java.util.List;

/**
 * Central point for keys to get properties.<br/>
 * In order to differ keys for PreferenceManager settings on
 * servers and clients the constants have the following prefix.<br/>
 * Server settings as <code>SERVER_</code> prefix and client settings as
 * <code>CLIENT_</code>.<br/>
 *
 * Due to different usage inconsistent prefixes still exist. Please try to keep
 * this key collection clear!
 */
public class MQuestPropertyKeys {

    /**
     * Category <code>key=value</code> pairs are separated by coma
     */
    public static final String QUESTIONING_CATEGORY = "category_id";
    /**
     * Every final String here is a compile-time constant, so its value is inlined into each class
     * that compiles against it. Changing a string value takes effect elsewhere only after those
     * classes are rebuilt. Renaming a constant keeps the key, but editing its string changes the
     * key itself.
     */
    public static final String QUESTIONING_ACL_NORMALIZING_RULES = "questioning_acl_normalizing_rules";

    /**
     * If nothing is entered in a numeric field and default value is defined and
     * this property is set to <code>true</code> a grid with default value will
     * be constructed.
     */
    public static final String QUESTIONING_USE_DEFAULT_VALUE_IF_NUMERIC_EMPTY = "questioning_use_default_value_if_numeric_empty";

    /** Cancel survey and continue with next one after given number of seconds */
    public static String QUESTIONING_AUTO_CANCEL_AFTER = "questioning_auto_cancel_after";

    /**
     * Cancel survey and restart with same surveyor after given number of
     * seconds
     */
    public static String QUESTIONING_AUTO_CANCEL_AND_RESTART_AFTER = "questioning_auto_cancel_and_restart_after";

    /**
     * Use this property to globally define colors for the marking photo
     * question.<br/>
     * Use normal web {@link java.awt.Color} definition<br/>
     * #<rgb-hex> or #<rgba-hex> (transparency as pre-commadecimal part in
     * hex)<br/>
     * Only: rgb(,)<br />
     * Only: rgba(,)<br />
     * Only: predefined colors<br/>
     * <p/>
     * use ; as separator. At least 2 colors have to be defined
     */
    public static final String QUESTIONING_MARKING_PHOTO_COLORS = "questioning_marking_photo_colors";
    /**
     * This key is the only element of the list below. Changing this value changes the list content
     * too. The list is built after this constant, which is already fixed at compile time, so
     * declaration order does not matter here.
     */
    public static final String QUESTIONING_I18N_SURVEY_DATASET_IDENT = "questioning_survey_dataset_ident";
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws UnsupportedOperationException
     * while set writes through to the backing array. The field is not final, so the whole list can
     * be replaced at run time. As written it holds exactly one entry:
     * "questioning_survey_dataset_ident".
     */
    public static List<String> I18N_TEXT_PROPERTIES_USED_ON_UI = Arrays
            .asList(QUESTIONING_I18N_SURVEY_DATASET_IDENT);

    /*
     * Questionnaire properties for server.
     */
    public static final String SERVER_QUESTIONNAIRE_PROPERTY_RESULTS_VIEW = "questioning_results_view";
    /**
     * The SERVER_ prefix exists only in the Java name. The key string starts with questioning_
     * like the client keys, so the string alone does not show whether a key is for the server or
     * the client.
     */
    public static final String SERVER_QUESTIONNAIRE_PROPERTY_RESULTS_AS_TRANSPOSED_VIEW = "questioning_results_transposed_view";
    public static final String SERVER_QUESTIONNAIRE_PROPERTY_EXECUTE_ON_RESULTSYNC = "questioning_execute_on_resultsync";
    public static final String SERVER_QUESTIONNAIRE_PROPERTY_PLAIN_TEXTS_ENTRIES = "questioning_export_questionnaire_plain_texts";

    /*
     * Export chapter properties.
     */
    public static final String EXPORT_CHAPTER_PROPERTY_AS_MATRIX = "export_asMatrix";
    /**
     * The key string is in camel case, unlike most keys here, and must be written exactly so.
     */
    public static final String EXPORT_CHAPTER_PROPERTY_SHOW_CHAPTER_ALWAYS = "export_showChapterAlways";

    // file name of layout transformation template file
    public static final String QUESTIONING_SURVEY_EXPORT_PDF_TEMPLATE = "questioning_survey_export_pdf_template";
    // variable name which contains the boolean value to trigger a pdf export
    public static final String QUESTIONING_SURVEY_EXPORT_PDF_TRIGGER = "questioning_survey_export_pdf_trigger_var";

    /**
     * This server-side key is declared without the SERVER_ prefix that its neighbours carry.
     */
    public static final String COMPANION_SURVEY_QUESTIONNAIRE = "questioning_companion_survey_questionnaire";


    /*
     * Questionnaire properties for client.
     */
    public static final String CLIENT_QUESTIONNAIRE_PROPERTY_MQUEST_PRODUCT = "product_name";
    /**
     * These client keys start with questioning_, while the product key above is a bare
     * product_name.
     */
    public static final String CLIENT_QUESTIONNAIRE_PROPERTY_USER_START_ENABLED = "questioning_user_start_enabled";
    public static final String CLIENT_QUESTIONNAIRE_PROPERTY_RESULT_TIME_STAMP_AFTER_FIRST_QN = "questioning_result_time_stamp_after_first_qn";
    public static final String CLIENT_QUESTIONNAIRE_PROPERTY_ADOPT_RESUTLS_ENABLE = "questioning_adopt_results_enabled";
    public static final String CLIENT_QUESTIONNAIRE_PROPERTY_NEXT_QNNAIRE_NAME = "questioning_next_qnnaire";
    public static final String CLIENT_QUESTIONNAIRE_PROPERTY_CANCEL_PW = "questioning_cancel_password";
    /**
     * This key and the next one have no questioning_ prefix in their strings, unlike the other
     * questionnaire keys in this group.
     */
    public static final String CLIENT_QUESTIONNAIRE_PROPERTY_CUSTOM_PRE_QNING_ACTION = "custom_pre_qning_action";
    public static final String CLIENT_QUESTIONNAIRE_PROPERTY_CUSTOM_POST_QNING_ACTION = "custom_post_qning_action";
    public static final String CLIENT_QUESTIONNAIRE_PROPERTY_CUSTOM_QNING_MODULE = "custom_qning_modules";

    /** [client only] Define questionnaire globally to be synced before following qnnaire is started - if the autosync setting is enabled */
    public static final String CLIENT_SYNC_BEFORE_STARTING_FOLLOW_UP_QNNAIRE_IF_AUTO_SYNC_SETTING_IS_ENABLED = "questioning_sync_before_starting_follow_up_qnnaire_if_auto_sync_setting_is_enabled";

    /**
     * Pairs with the key above. Both names tie their effect to the auto sync setting being
     * enabled.
     */
    public static final String CLIENT_ONLY_UPLOAD_RESULTS_ON_SYNC_IF_AUTO_SYNC_SETTING_IS_ENABLED = "questioning_only_upload_results_on_sync_if_auto_sync_setting_is_enabled";

    /**
     * Indicates that a questionnaire uses external resources.<br>
     * The value is defined relative to the questionnaires base directory.
     */
    public static final String CLIENT_QUESTIONNAIRE_EXTERNAL_RESOURCES_ROOT = "questioning_external_resources_root";

    /**
     * Indicates whether questionnaire contains ACLs which refer files for external resource (webserver or local
     * filesystem).
     */
    public static String ACL_WITH_EXTERNAL_RESOURCE = "acl_with_external_resource";

    /** Property key for paste inhibition */
    public static final String CLIENT_QUESTIONNAIRE_NO_TEXT_INPUT_PASTE = "questioning_no_text_input_paste";

    public static final String CLIENT_QUESTIONNAIRE_ANDROID_FORCE_NO_TEXT_SUGGESTIONS = "questioning_android_force_no_text_suggestions";

    public static final String CLIENT_QUESTIONNAIRE_FULL_SCREEN_PROJECT_DESC = "questioning_present_project_description_full_screen";

    /** Property key for acl location select - ON or OFF or ALWAYS */
    public static String CLIENT_QUESTION_ACL_LOCATION_SELECT = "questioning_question_acl_location_select";

    /**
     * Like several keys in this class, this field is not final. It is read at run time instead of
     * being inlined, and other code can reassign it.
     */
    public static String CLIENT_QUESTION_ACL_LOCATION_COL_COORDINATES = "questioning_question_acl_location_column_coordinates";

    /** Property key for acl location select column title color */
    public static String CLIENT_QUESTION_ACL_LOCATION_COL_COLOR = "questioning_question_acl_location_column_color";

    /** Property key for acl auto open grid camera */
    public static String CLIENT_QUESTION_AUTO_OPEN_GRID_CAMERA = "questioning_question_auto_open_camera";

    /** Property key for default grid camera zoom select */
    public static String CLIENT_QUESTION_GRID_CAM_ENABLE_ZOOM_SELECT = "questioning_question_grid_camera_zoom_select";

    /** Property key for default grid camera distance select */
    public static String CLIENT_QUESTION_GRID_CAM_ENABLE_DISTANCE_SELECT = "questioning_question_grid_camera_distance_select";

    /** Property key for work with custom grid camera */
    public static String CLIENT_QUESTION_DN_CUSTOM_GRID_CAMERA = "questioning_question_dn_grid_camera";

    /**
     * Property key to enable image qa in grid camera oesis client frontend
     */
    public static String CLIENT_QUESTION_GRID_CAM_ENABLE_IMAGE_QA = "questioning_question_grid_camera_image_qa";

    /** Property key for document scan */
    public static String CLIENT_QUESTION_DOCUMENT_SCAN = "questioning_question_document_scan";

    /** Property name for enabling mcms display toggle option */
    public static String CLIENT_QUESTION_MCMS_SHOW_TOGGLE = "questioning_question_mcms_show_toggle";

    /**
     * [client only] Property key whether to trim all empty and reached
     * auto-save chapters
     */
    public static final String CLIENT_QUESTIONNAIRE_TRIM_EMPTY_CHAPTERS = "questioning_trim_empty_chapters";
    /**
     * [client only] Property key to mark the questionnaire to be trimmed on
     * audit only
     */
    public static final String CLIENT_QUESTIONNAIRE_TRIM_EMPTY_CHAPTERS_DURING_AUDIT = "questioning_trim_empty_chapters_during_audit";

    public static final String CLIENT_QUESTIONNAIRE_SUPPRESS_GV_WARNING = "questioning_suppress_global_variables_warning";

    /**
     * The constant name says THIN_CLIENT, while the string uses questioning_dr_.
     */
    public static final String THIN_CLIENT_CUSTOM_STYLE = "questioning_dr_custom_style";

    public static final String CLIENT_QUESTIONNAIRE_KEEP_SYNCHRONIZED_DATA_SETS = "questioning_keep_synchronized_data_sets";

    /** question reference should be placed on external directory */
    public static final String CLIENT_QUESTION_HELP_RESOURCE_ON_EXTERNAL_STORAGE_ = "questioning_question_help_resource_on_external_storage";

    /** question help text is a resource */
    public static final String CLIENT_QUESTION_HELP_TEXT_IS_RESOURCE = "questioning_question_help_text_is_resource";

    /**
     * A property value, not a key. The name ties it to the product property whose key is
     * product_name.
     */
    public static final String PRODUCT_PROPERTY_VALUE_TRAFFIC = "traffic";

    /**
     * For question elements of type number text. Some properties get their value from a dynamic DataNeed value. The
     * following prefix can be used to define a set of properties with this behavior.
     */
    public static final String CLIENT_PROPERTY_WITH_REFERENCE_PREFIX = "questioning_ref_property_";

    /** The reference value for number input. */
    public static final String CLIENT_QUESTION_NUMBER_INPUT_REFERENCE_VALUE = CLIENT_PROPERTY_WITH_REFERENCE_PREFIX
            + "number_input_reference_value";

    public static final String CLIENT_QUESTIONNAIRE_INVERSE_PHOTO_GALLERY_ORDER = "questioning_inverse_photo_gallery_order";

    /*
     * Questionnaire properties for traffic questionnaire.
     */
    public static final String TRAFFIC_QUESTIONNAIRE_PROPERTY_TRAFFIC_MODE = "traffic_mode";

    /** property value for traffic mode qnning_standalone or countmodule_standalone */
    public static final String TRAFFIC_MODE_PROPERTY_VALUE_QUESTIONING_STANDALONE = "qnning_standalone";
    /**
     * The second value for the traffic mode key, next to qnning_standalone above. Any other value
     * matches neither constant.
     */
    public static final String TRAFFIC_MODE_PROPERTY_VALUE_COUNTMODULE_STANDALONE = "countmodule_standalone";

    public static final String TRAFFIC_QUESTIONNAIRE_PROPERTY_SEARCH_RIDE_BY_NAME = "traffic_search_ride_by_name_enabled";

    /*
     * Title page properties
     */
    public static final String BAR_BACKGROUND_COLOR = "bar_background_color";
    /**
     * The title page keys share no common prefix. The bar background colour key above belongs to
     * the same group.
     */
    public static final String TITLE_BACKGROUND_COLOR = "title_background_color";
    public static final String TITLE_FONT_COLOR = "title_font_color";

    /*
     * Chapter properties: chapter icons
     */
    public static final String CHAPTER_COMPLETE_ICON = "chapter_complete_icon";
    /**
     * These chapter icon keys have no questioning_ prefix. The questioning_chapter_*_icon keys
     * further down are separate keys and are not read in place of these.
     */
    public static final String CHAPTER_INCOMPLETE_ICON = "chapter_incomplete_icon";
    public static final String CHAPTER_OPEN_ICON = "chapter_open_icon";

    /**
     * Template keys have no questioning_ prefix. The template_context_ keys that follow share that
     * start.
     */
    public static final String CLIENT_QUESTION_TEMPLATE_ENABLED = "template_enabled";
    public static final String CLIENT_QUESTION_TEMPLATE_CONTEXT_GLOBAL_VARS = "template_context_global_variables";
    public static final String CLIENT_QUESTION_TEMPLATE_CONTEXT_ACL = "template_context_acl";
    public static final String CLIENT_QUESTION_TEMPLATE_CONTEXT_ACL_FILTER = "template_context_acl_filter";
    /**
     * Names the task parameters as a template context, alongside the global variables and ACL
     * contexts above.
     */
    public static final String CLIENT_QUESTION_TEMPLATE_CONTEXT_TASK_PARAMS = "template_context_task_parameters";
    /**
     * The sort indicator for the ACL template context uses its own key string ending in _sort_by.
     */
    public static final String CLIENT_QUESTION_TEMPLATE_CONTEXT_ACL_SORT_INDICATOR = "template_context_acl_sort_by";

    /*
     * Chapter properties.
     */
    public static final String CLIENT_CHAPTER_COMPOSITE_DATA_VERSION = "survey_data_request_version";

    /** chapter min number of dynamic iterations - used in dynamic chapters only */
    public static final String CLIENT_CHAPTER_MIN_DYNAMIC_ITERATIONS = "questioning_chapter_min_dynamic_iterations";

    /** chapter max number of dynamic iterations - used in dynamic chapters only */
    public static final String CLIENT_CHAPTER_MAX_DYNAMIC_ITERATIONS = "questioning_chapter_max_dynamic_iterations";

    /** Defines the number of lines to be displayed by default in user input question of a single chapter questionnaire */
    public static final String CLIENT_QUESTION_USER_INPUT_NUMBER_OF_LINES = "questioning_question_user_input_number_of_lines";

    /** Defines whether to use a composite chapter for data request. Can be referenced as this as well. */
    public static final String CLIENT_CHAPTER_COMPOSITE_DATA_REQUEST = "survey_data_request";
    /** Defines context provided to data request. Can be referenced by key, as value and in response as well. */
    public static final String CLIENT_QUESTION_DATA_REQUEST_CONTEXT = "survey_data_request_context";
    /** Defines element which contains (pattern for) provided context. */
    public static final String CLIENT_QUESTION_DATA_REQUEST_CONTEXT_VALUE = "survey_data_request_context_value";
    /** Defines key for provided context. */
    public static final String CLIENT_QUESTION_DATA_REQUEST_CONTEXT_KEY = "survey_data_request_context_key";
    /** Defines element which contains response (pattern) from server. */
    public static final String CLIENT_QUESTION_DATA_REQUEST_RESPONSE_ELEMENT = "survey_data_request_response";
    /** Defines key for server response. */
    public static final String CLIENT_QUESTION_DATA_REQUEST_RESPONSE_KEY = "survey_data_request_response_key";
    /** Defines whether server responses a auto proceed-instruction. */
    public static final String CLIENT_QUESTION_DATA_REQUEST_AUTO_PROCEED = "survey_data_request_option_auto_proceed";
    /** Defines whether data request shall be executed instantly after complete chapters or not. */
    public static final String CLIENT_QUESTION_DATA_REQUEST_INSTANT = "survey_data_request_option_instant";

    /** Defines path to web module - a rest endpoint. Can be referenced as this as well. */
    public static final String CLIENT_CHAPTER_COMPOSITE_DATA_REQUEST_PATH = "survey_data_request_path";
    /** Defines path to web module - a rest endpoint. Can be referenced as this as well. */
    @Deprecated
    public static final String CLIENT_CHAPTER_COMPOSITE_DATA_REQUEST_ENDPOINT = "survey_data_request_endpoint";

    /**
     * The string starts with element_, a start no other key in this class uses.
     */
    public static final String CLIENT_QUESTION_DYN_CHOICES_QEP_EXP = "element_dynamic_choices_with_qep";

    /*
     * Grid properties.
     */

    /** Defines whether ocr input is available or not */
    public static final String CLIENT_QUESTION_OCR_PHOTO_FILE = "questioning_question_ocr_photo_file";

    /** Accepted optical code scan types (non-QR codes) (comma separated set) */
    public static String CLIENT_QUESTION_ACCEPT_OPTICAL_CODE_TYPES = "questioning_question_accept_optical_code_types";

    /** Defines whether a photo should be taken instant after grid cam activation button has been pressed. */
    public static final String CLIENT_QUESTION_PHOTO_INSTANT_EDIT = "questioning_question_photo_instant_edit";

    /** Defines whether photo preview and edit is enabled */
    public static final String CLIENT_QUESTION_PHOTO_PREVIEW_CLICK_ACTION = "questioning_question_photo_preview_click_action";

    /** Defines whether a photo should be cropped instantly when taken. */
    public static final String CLIENT_QUESTION_PHOTO_INSTANT_CROP = "questioning_question_photo_instant_crop";

    /** Defines whether (faces on) photos shall be blurred */
    public static final String CLIENT_QUESTION_PHOTO_BLUR_FACES = "questioning_question_photo_blur_faces";

    /**
     * Declared next to the face blurring keys. Its string shares their questioning_question_photo_
     * start.
     */
    public static final String CLIENT_QUESTION_PHOTO_FACE_DETECTION_MIN_FACE_SIZE = "questioning_question_photo_face_detection_min_face_size";

    /** Defines the blurring diameter to blur faces on photos */
    public static final String CLIENT_QUESTION_PHOTO_USER_BLUR_SIZE = "questioning_question_photo_user_blur_size";

    /** Defines the orientation which a taken photo must have */
    public static final String CLIENT_QUESTION_PHOTO_ORIENTATION_VALIDATION = "questioning_question_photo_orientation_validation";

    /**
     * The zoom support switch and the zoom max scale key on the next line are separate keys.
     */
    public static final String CLIENT_QUESTION_ZOOM_SUPPORT = "questioning_question_zoom_support";
    public static final String CLIENT_QUESTION_ZOOM_MAX_SCALE = "questioning_question_zoom_max_scale";


    /*
     * Question properties.
     */

    /** Defines whether a question is hidden or not */
    public static final String CLIENT_QUESTION_PROPERTY_HIDDEN = "questioning_questionHidden";
    /** Defines whether a question is read-only or not */
    public static final String CLIENT_QUESTION_READ_ONLY_UI = "questioning_question_read_only";
    /**
     * The key string is matched character for character, so its spelling as shown is the key.
     */
    public static final String CLIENT_QUESTION_PROPERTY_DENY_SURVEY_TIMEOUT = "questioning_quesiton_deny_survey_timeout";

    public static final String CLIENT_QUESTION_PROPERTY_USE_FOR_COMPOSITE_DATA_QUERIES = "questioning_question_use_for_composite_data_queries";

    /** Defines whether a question is mandatory or not */
    public static final String CLIENT_QUESTION_PROPERTY_ACL_REQUIRED = "questioning_question_acl_required";

    /**
     * The extended full text search key and the plain one on line 307 are separate keys.
     */
    public static final String CLIENT_QUESTION_PROPERTY_ACL_EXTENDED_FULLTEXTSEARCH = "questioning_question_acl_extended_fulltextsearch";

    public static final String CLIENT_QUESTION_PROPERTY_ACL_FULLTEXTSEARCH = "questioning_question_acl_fulltextsearch";

    /**
     * The plain filter key and the SQL filter key on line 311 are separate keys.
     */
    public static final String CLIENT_QUESTION_PROPERTY_ACL_FILTER = "questioning_question_acl_filter";

    public static final String CLIENT_QUESTION_PROPERTY_ACL_SQL_FILTER = "questioning_question_acl_sql_filter";

    /**
     * The ACL display, hide and multi select keys share the questioning_question_acl_ start.
     */
    public static final String CLIENT_QUESTION_ACL_DISPLAY_ALL_ENTRIES_ON_INIT = "questioning_question_acl_display_all_entries_on_init";
    public static final String CLIENT_QUESTION_ACL_HIDE_SELECTED_ENTRY = "questioning_question_acl_hide_selected_entry";
    public static final String CLIENT_QUESTION_ACL_MULTI_SELECT = "questioning_question_acl_multi_select";

    /**
     * The string spells dataset as one word, while the constant name splits DATA_SET.
     */
    public static final String CLIENT_QUESTION_AVAILABLE_IN_DATA_SET_SUMMARY = "questioning_question_available_in_dataset_summary";

    /** Defines whether a question is to refresh its default value on "next" button (also w/o acknowledg) */
    public static final String CLIENT_QUESTION_PROPERTY_REFRESH_DEFAULTVALUE = "questioning_question_refresh_default_value_on_next";

    /**
     * Colour for the heatmap polygon. The marking photo polygon colour on the next line is a
     * separate key.
     */
    public static final String CLIENT_QUESTION_PROPERTY_HEATMAP_POLYGON_COLOR = "questioning_question_heatmap_polygon_color";
    /**
     * The per-question counterpart of QUESTIONING_MARKING_PHOTO_COLORS, which is defined for the
     * whole questionnaire.
     */
    public static final String CLIENT_QUESTION_PROPERTY_MARKING_PHOTO_POLYGON_COLOR = "questioning_question_marking_photo_polygon_color";
    public static final String CLIENT_QUESTION_PROPERTY_IMAGE_SOURCES = "questioning_question_image_sources";

    /**
     * Quick photo and quick click on cancel share the questioning_question_quick_ start.
     */
    public static final String CLIENT_QUESTION_PROPERTY_QUICK_PHOTO = "questioning_question_quick_photo";
    public static final String CLIENT_QUESTION_PROPERTY_QUICK_CLICK_ON_CANCEL = "questioning_question_quick_click_on_cancel";

    /** Whether question acl rows should be colored according to a cell value or not */
    public static final String CLIENT_QUESTION_ACL_ROW_COLOR_MAPPING = "questioning_question_acl_row_color_mapping";

    /** Which column holds the colors set for a specific ACL row */
    public static final String CLIENT_QUESTION_ACL_ROW_COLOR_MAPPING_COL = "questioning_question_acl_row_color_mapping_colum";

    /** Whether to parse NFC tags */
    public static final String CLIENT_QUESTION_PROPERTY_NFC_ENABLED = "questioning_question_nfc_reader";

    /**
     * The constant name and the key string differ. The string ends in eticket_code.
     */
    public static final String CLIENT_QUESTION_PROPERTY_ETICKET_OPTIONAL = "questioning_question_eticket_code";

    /** Whether to enable SingleLine UIN features */
    public static final String CLIENT_QUESTION_PROPERTY_SINGLE_LINE_UIN = "questioning_question_single_line_uin";

    /**
     * Turns on the aztec reader. Hiding the scanned value is the separate key that follows.
     */
    public static final String CLIENT_QUESTION_PROPERTY_AZTEC_SCANNER = "questioning_question_aztec_reader";

    /** Whether to hide the scanned aztec value */
    public static final String CLIENT_QUESTION_PROPERTY_AZTEC_SCANNER_HIDE_RESULT = "questioning_question_aztec_reader_hide_result";

    /**
     * The constant name and the key string differ. Searching configurations by string finds this
     * key as questioning_question_nfc_bytes_to_content.
     */
    public static final String CLIENT_QUESTION_NFC_BYTES_TO_SKIP = "questioning_question_nfc_bytes_to_content";

    /** Show scanned content */
    public static final String CLIENT_QUESTION_NFC_DISPLAY_SCANNED_CONTENT = "questioning_question_nfc_display_content";

    /** Used by GeneralNFCReader to detect NFC type */
    public static final String CLIENT_QUESTION_NFC_TAG_TYPE = "questioning_question_general_nfc_reader_tag_type";

    /** Used by GeneralNFCReader to define which ISO15693 blocks are to read */
    public static final String CLIENT_QUESTION_NFC_ISO15693_BLOCKS = "questioning_question_general_nfc_reader_iso15693_blocks";

    /**
     * Applies when a coded answer is selected while user input is present.
     */
    public static final String CLIENT_QUESTION_KEEP_USER_INPUT_ON_CODED_ANSWER_SELECTION = "questioning_question_keep_user_input_on_coded_answer_selection";

    /** Whether to read any NFC data */
    public static final String CLIENT_QUESTION_GENERAL_NFC_READER = "questioning_question_general_nfc_reader";

    /** Whether a hidden aclsplit can work as dynamic chapter prefix */
    public static final String CLIENT_QUESTION_USE_AS_DYN_CHAPTER_PREFIX = "questioning_question_use_as_dyn_chapter_prefix";

    /**
     * Marking photo keys start here. The marker colour, width, background and position keys
     * follow.
     */
    public static final String CLIENT_QUESTION_MARKING_PHOTO_REFERENCE = "questioning_question_marking_photo_reference";

    /**
     * The marking multiphoto index is a separate key from the marking photo reference above.
     */
    public static final String CLIENT_QUESTION_MARKING_MULTIPHOTO_INDEX = "questioning_question_marking_multiphoto_index";
    public static final String CLIENT_QUESTION_PHOTO_MARKER_COLOR = "questioning_question_photo_marker_color";
    public static final String CLIENT_QUESTION_PHOTO_MARKER_WIDTH = "questioning_question_photo_marker_width";
    /** Background of the label */
    public static final String CLIENT_QUESTION_PHOTO_MARKER_BACKGROUND = "questioning_question_photo_marker_background";
    /** Position of the label */
    public static final String CLIENT_QUESTION_PHOTO_MARKER_POSITION = "questioning_question_photo_marker_position";
    /**
     * Slider marker colour. It does not share the photo marker keys above.
     */
    public static final String CLIENT_QUESTION_SLIDER_MARKER_COLOR = "questioning_question_slider_marker_color";

    /*
     * Location question properties.
     */
    public static final String CLIENT_QUESTION_LOCATION_AUTO_CAPTURE = "questioning_question_location_auto_capture";
    /**
     * The location keys share the questioning_question_location_ start. Auto capture is declared
     * above this line.
     */
    public static final String CLIENT_QUESTION_LOCATION_EDIT_ENABLED = "questioning_question_location_edit_enabled";
    public static final String CLIENT_QUESTION_LOCATION_HIDE_UI = "questioning_question_location_hide_user_interface";
    /**
     * The string ends in map_zoom, without the word initial used in the constant name.
     */
    public static final String CLIENT_QUESTION_LOCATION_INITIAL_MAP_ZOOM = "questioning_question_location_map_zoom";
    public static final String CLIENT_QUESTION_LOCATION_INSTANT_EDIT = "questioning_question_location_instant_edit";

    /*
     * Drag and drop question properties. The label keys are prefixes.
     */
    public static final String CLIENT_QUESTION_DND_INCLUDED_PRESETS_TINT_COLOR = "questioning_question_dnd_included_presets_tint_color";
    /**
     * The four label keys end in an underscore because something is appended to form the full key,
     * as the group comment says. The four value keys below have no trailing underscore and are
     * used as complete keys.
     */
    public static final String QUESTION_DND_LABEL_X_MAX = "question_dnd_label_x_max_";
    public static final String QUESTION_DND_LABEL_X_MIN = "question_dnd_label_x_min_";
    public static final String QUESTION_DND_LABEL_Y_MAX = "question_dnd_label_y_max_";
    public static final String QUESTION_DND_LABEL_Y_MIN = "question_dnd_label_y_min_";
    /**
     * Complete keys, unlike the label prefixes above. Keep the two groups apart when adding axes
     * or bounds.
     */
    public static final String QUESTION_DND_VALUE_X_MAX = "question_dnd_value_x_max";
    public static final String QUESTION_DND_VALUE_X_MIN = "question_dnd_value_x_min";
    public static final String QUESTION_DND_VALUE_Y_MAX = "question_dnd_value_y_max";
    public static final String QUESTION_DND_VALUE_Y_MIN = "question_dnd_value_y_min";

    /**
     * This key and the next have no CLIENT_ prefix in their Java names. The first string also
     * lacks the questioning_ start.
     */
    public static final String QUESTION_SET_RESPONSE_TO_GLOBAL_VAR = "question_set_response_to_global_var";
    public static final String QUESTION_SPLIT_FOR_ANALYTICS_WITH_SEPARATOR = "questioning_question_split_for_analytics_with_separator";

    /**
     * The web module query, resource and response keys share the questioning_question_web_module_
     * start.
     */
    public static final String CLIENT_QUESTION_WEB_MODULE_QUERY = "questioning_question_web_module_query";
    public static final String CLIENT_QUESTION_WEB_MODULE_RESOURCE = "questioning_question_web_module_resource";
    public static final String CLIENT_QUESTION_WEB_MODULE_RESPONSE = "questioning_question_web_module_response";

    /** Allows multiple sections */
    public static final String CLIENT_QUESTION_PROPERTY_MULTIPLE_CHOICE_SECTIONS = "questioning_question_multiple_choice_sections";
    /**
     * Only the multiple choice sections key above has a doc comment. This one has its own longer
     * string.
     */
    public static final String CLIENT_QUESTION_HORIZONTAL_MULTIPLE_CHOICE_WRAP_TEXTS_LAYOUT = "questioning_question_horizontal_multiple_choice_wrap_texts_layout";

    /** Use pre-filled text input suggestions */
    public static final String CLIENT_QUESTIONNAIRE_USE_TEXT_INPUT_SUGGESTIONS = "questioning_use_text_input_suggestions";
    /**
     * Its string starts with questioning_question_, although the line above it is a
     * questionnaire-level key.
     */
    public static final String CLIENT_QUESTION_AUTO_SELECT_AND_PROCEED_WITH_ONE_OPTION = "questioning_question_auto_select_and_proceed_with_one_option";

    /**
     * [client only] Reference to questionnaire which contain important technical notes
     */
    public static final String CLIENT_QUESTIONNAIRE_SURVEY_NOTES_REFERENCE = "questioning_survey_notes_reference";

    /*
     * Questionnaire layout properties for the thin HTML5 webclient.
     */
    public static final String CLIENT_QUESTIONNAIRE_FAST_NAVIGATION_WITH_INSPECTION = "fast_navigation_with_inspection";
    /** [client only] Property key for footer text display inside the THIN HTML5 WEBCLIENT */
    public static final String CLIENT_QUESTIONNAIRE_THIN_HTML5_CLIENT_FOOTER_TEXT = "questioning_footer_text";


    /*
     * Questioning chapter properties.
     */
    public static final String CLIENT_CHAPTER_PROPERTY_PARENT_LOOP_CHAPTER_ID = "parent_loop_chapter_id";
    /**
     * A bare key with no prefix, unlike the questioning_chapter_ keys that follow. Its string is
     * short and generic, so check for clashes before reusing it.
     */
    public static final String CLIENT_CHAPTER_PROPERTY_COMPOSITE = "composite";
    /**
     * The composite matrix keys below share this string as a prefix. Each one is still a complete
     * key on its own, not a prefix to append to.
     */
    public static final String CLIENT_CHAPTER_PROPERTY_COMPOSITE_MATRIX = "questioning_chapter_composite_matrix";
    public static final String CLIENT_CHAPTER_PROPERTY_COMPOSITE_MATRIX_WITH_AUDIO = "questioning_chapter_composite_matrix_with_audio";
    public static final String CLIENT_CHAPTER_PROPERTY_COMPOSITE_MATRIX_WITH_POLARITY = "questioning_chapter_composite_matrix_with_polarity";
    public static final String CLIENT_CHAPTER_PROPERTY_COMPOSITE_MATRIX_OPTION_COMPARE = "questioning_chapter_composite_matrix_option_compare";
    public static final String CLIENT_CHAPTER_PROPERTY_COMPOSITE_MATRIX_QUESTION_COLUMN_WIDTH_PORTRAIT = "questioning_chapter_composite_matrix_question_column_width_portrait";
    public static final String CLIENT_CHAPTER_PROPERTY_COMPOSITE_MATRIX_QUESTION_COLUMN_WIDTH_LANDSCAPE = "questioning_chapter_composite_matrix_question_column_width_landscape";
    public static final String CLIENT_CHAPTER_PROPERTY_COMPOSITE_MATRIX_SEPARATE_LAST_COLUMN = "questioning_chapter_composite_matrix_separate_last_column";
    /**
     * The question composite keys up to the padding and focus options share this string as their
     * start.
     */
    public static final String CLIENT_CHAPTER_PROPERTY_QUESTION_COMPOSITE = "questioning_chapter_question_composite";
    public static final String CLIENT_CHAPTER_PROPERTY_COMPOSITE_OCR_SCANNER_ENABLED = "questioning_chapter_question_composite_ocr_scanner_enabled";
    public static final String CLIENT_CHAPTER_PROPERTY_COMPOSITE_OPTION_DATA_QUERIES = "questioning_chapter_question_composite_option_data_queries";
    public static final String CLIENT_CHAPTER_PROPERTY_QUESTION_COMPOSITE_PADDING = "questioning_chapter_question_composite_padding";
    public static final String CLIENT_CHAPTER_PROPERTY_QUESTION_COMPOSITE_FOCUS_FIRST_USER_INPUT = "questioning_chapter_question_composite_focus_first_user_input";
    /**
     * The string starts with questioning_question_, although it sits among the chapter keys.
     */
    public static final String CLIENT_QUESTION_COMPOSITE_ADHOC_EVAL = "questioning_question_composite_adhoc_evaluation";
    /** Property key for min number of sub chapters to complete */
    public static final String CLIENT_CHAPTER_MIN_NUMBER_OF_SUB_CHAPTERS_TO_COMPLETE = "questioning_chapter_min_number_of_sub_chapters_to_complete";
    /**
     * Appends state in the chapter overview. The overview text search keys follow with their own
     * questioning_chapter_overview_textsearch start.
     */
    public static final String CLIENT_CHAPTER_OVERVIEW_APPEND_STATE = "questioning_chapter_overview_append_state";

    /**
     * The text search option keys on the next two lines extend this string with
     * _option_fulltextsearch and _show_keyboard_always.
     */
    public static final String CLIENT_CHAPTER_PROPERTY_OVERVIEW_TEXT_SEARCH = "questioning_chapter_overview_textsearch";
    public static final String CLIENT_CHAPTER_PROPERTY_OVERVIEW_TEXT_SEARCH_OPTION_FULLTEXTSEARCH = "questioning_chapter_overview_textsearch_option_fulltextsearch";
    public static final String CLIENT_CHAPTER_PROPERTY_OVERVIEW_TEXT_SEARCH_SHOW_KEYBOARD_ALWAYS = "questioning_chapter_overview_textsearch_show_keyboard_always";

    /**
     * Only the first chapter of a dynamic chapter view will be executed. The first iteration of the dynamic chapter
     * will be started immediately.
     */
    public static final String CLIENT_CHAPTER_SKIP_FIRST_DYN_CHAPTER_VIEW_AND_START_ITERATION = "questioning_chapter_skip_first_dyn_chapter_view_and_start_iteration";

    /** Use chapter ace element states */
    public static final String CLIENT_CHAPTER_USE_ACE_ELEMENT_STATES = "questioning_chapter_use_ace_element_states";

    /**
     * Default dynamic chapters of a composite chapter ignore preset validation state of greater iteration and delivers
     * correct index to its validator. I.e. if this property is set to <code>true</code> a dynamic chapter will be
     * revalidated after iteration, otherwise the iteration index, number of iterations and the given record's preset
     * iteration state will be considered.
     */
    public static final String CLIENT_CHAPTER_IGNORE_PRESET_ITERATION_STATE_FOR_CHAPTER_VALIDATION = "questioning_chapter_ignore_preset_iteration_state_for_chapter_validation";

    /**
     * Property key which indicates that a composite chapter should leave when max number of iterations of a dynamic
     * chapter has been reached
     */
    public static final String CLIENT_CHAPTER_LEAVE_ON_MAX_ITERATIONS = "questioning_chapter_leave_dyn_chapter_when_max_iterations_reached";

    /** Show chapter menu on composite chapters */
    public static final String CLIENT_CHAPTER_NAVIGATION_ROOT = "questioning_chapter_navigation_root";
    /**
     * Separate from the navigation root key above. Both share the questioning_chapter_navigation_
     * start.
     */
    public static final String CLIENT_CHAPTER_NAVIGATION_BACK = "questioning_chapter_navigation_back";

    public static final String CLIENT_CHAPTER_SORT_DYNAMIC_OVERVIEW_BY_STATE = "questioning_chapter_sort_dynamic_overview_by_state";

    /**
     * Distinct from the chapter_*_icon keys under the title page group, because the strings differ
     * only by the questioning_ prefix.
     */
    public static final String CLIENT_CHAPTER_OPEN_ICON = "questioning_chapter_open_icon";
    public static final String CLIENT_CHAPTER_COMPLETE_ICON = "questioning_chapter_complete_icon";
    public static final String CLIENT_CHAPTER_INCOMPLETE_ICON = "questioning_chapter_incomplete_icon";

    /**
     * This key and the next two are separate keys with no shared switch.
     */
    public static final String CLIENT_COMPOSITE_USE_CHAPTER_TITLE = "questioning_composite_use_chapter_title";

    public static final String CLIENT_CHAPTER_PROPERTY_OVERVIEW_NO_RE_ENTER_CONFIRMATION = "questioning_chapter_overview_no_re_enter_confirmation";

    /** Defines chapter texts to be appended with current dynamic index in questionnaire overview */
    public static final String CLIENT_CHAPTER_APPEND_INDEX_TO_DYNAMIC_ITERATION_LABEL = "questioning_chapter_append_index_to_dynamic_iteration_label";

    /**
     * The strict validation key is separate from the password and simple confirmation keys that
     * follow.
     */
    public static final String CLIENT_CHAPTER_PROPERTY_STRICT_VALIDATION = "questioning_chapter_validation_strict";

    /**
     * This is the chapter-level key. The next line is the separate key for the end chapter of the
     * questionnaire.
     */
    public static final String CLIENT_CHAPTER_PROPERTY_VALIDATION_PW = "questioning_chapter_validation_password_if_incomplete";
    /**
     * Counterpart of the chapter-level key above. Setting one does not set the other.
     */
    public static final String CLIENT_QUESTIONNAIRE_END_CHAPTER_VALIDATION_PW = "questioning_end_chapter_validation_password_if_incomplete";

    /**
     * The simple incomplete confirmation key is separate from the password keys above it.
     */
    public static final String CLIENT_CHAPTER_PROPERTY_SIMPLE_INCOMPLETE_CONFIRM = "questioning_chapter_simple_incomplete_confirmation";

    /**
     * The attachment indicator option on the next line extends this string with
     * _option_attachment_indicator.
     */
    public static final String CLIENT_CHAPTER_FAST_NAVIGATION = "questioning_chapter_fast_navigation";
    public static final String CLIENT_CHAPTER_FAST_NAVIGATION_OPTION_ATTACHMENT_INDICATOR = "questioning_chapter_fast_navigation_option_attachment_indicator";
    /**
     * The constant name ends in OOC, while the string spells out
     * contains_references_out_of_context.
     */
    public static final String CLIENT_CHAPTER_HAS_REFERENCES_OOC = "questioning_chapter_contains_references_out_of_context";

    /** Defines whether a(n auto) chapter shall be run */
    public static final String CLIENT_CHAPTER_AUTO_CONDUCT = "audit_chapter_auto_conduct";

    /**
     * Carries the audit_ prefix but is declared on the outer class, not in Audit.
     */
    public static final String CLIENT_AUDIT_CONFIRM_BACK_AND_CANCEL = "audit_confirm_back_and_cancel";

    /**
     * Holds constants only. The nesting just groups the key under MQuestPropertyKeys.Qep.
     */
    public static class Qep {
        public static final String QEP_ENABLED = "qep_enabled";
    }

    /*
     * Auditing properties.
     */
    public static class Audit {

        /** Use chapters as topics for auditing */
        public static final String AUDIT_CHAPTER_TOPIC_ID = "audit_topic_id";
        /** Use chapters as test criterion for auditing */
        public static final String AUDIT_CHAPTER_TEST_CRITERION_ID = "audit_test_criterion_id";

        /** Prefilled base data register value default date/time value like either blank, now, or question element identifier */
        public static final String AUDIT_CHAPTER_OVERVIEW_PREFILL_OPTION = "audit_chapter_overview_prefill_option";

        /** template context for auditing features */
        public static final String AUDIT_CHAPTER_TEMPLATE_CONTEXT = "template_context_audit";
        /**
         * These values use hyphens, not the underscores of the property keys around them.
         * Comparisons use the exact string, so the hyphen is part of the value.
         */
        public static final String AUDIT_CHAPTER_TEMPLATE_CONTEXT_AUDIT_SCORE = "audit-score";
        public static final String AUDIT_CHAPTER_TEMPLATE_CONTEXT_TOPIC_SCORE = "topic-score";
        public static final String AUDIT_CHAPTER_TEMPLATE_CONTEXT_DEVIATION_SUMMARY = "deviation-summary";
        public static final String AUDIT_CHAPTER_TEMPLATE_CONTEXT_HELP_ADAPTIONS = "adaptions-help";
        public static final String AUDIT_CHAPTER_TEMPLATE_CONTEXT_HINT_ADAPTIONS = "adaptions-hint";

        /** defines whether a(n auto) chapter shall highlight the criterion row of a test area */
        public static final String AUDIT_CHAPTER_MARK_CRITERIA_FULFILLED_OPTION = "audit_chapter_mark_criteria_fulfilled_option";

        /** The type of the questionnaire */
        public static final String AUDIT_QUESTIONNAIRE_TYPE = "audit_questionnaire_type";
        /**
         * The help, hint and base data attachment keys each name a file. The task param key on
         * line 543 is a different kind of value.
         */
        public static final String AUDIT_QUESTIONNAIRE_HELP_ADAPTIONS_ATTACHMENT_FILE = "audit_help_adaptions_attachment_filename";
        public static final String AUDIT_QUESTIONNAIRE_HINT_ADAPTIONS_ATTACHMENT_FILE = "audit_hint_adaptions_attachment_filename";
        public static final String AUDIT_QUESTIONNAIRE_BASE_DATA_ATTACHMENT_FILE = "audit_base_data_attachment_filename";
        /**
         * Holds a key for task parameters, not a file name like the three keys above.
         */
        public static final String AUDIT_QUESTIONNAIRE_BASE_DATA_TASK_PARAM_KEY = "audit_base_data_task_param_key";

        /** Defines the error handler for expression consistency errors */
        public static final String AUDIT_EXPRESSION_CONSISTENCY_ERROR_HANDLER = "audit_expression_consistency_error_handler";

        /*
         * TODO: The next ones are client contract colors. Create dedicated properties for each client!
         */
        public static final String AUDIT_CONTRACT_STATE_COLOR_PASSED = "audit_contract_state_color_passed";
        /**
         * The contract state colours come in a passed and not passed pair. The topic colours below
         * have four states.
         */
        public static final String AUDIT_CONTRACT_STATE_COLOR_NOT_PASSED = "audit_contract_state_color_not_passed";
        /**
         * Four topic states follow: completely ok, partly ok, not ok and not determined. Each has
         * its own colour key.
         */
        public static final String AUDIT_TOPIC_CONTRACT_STATE_COLOR_OK = "audit_topic_contract_state_color_completely_ok";
        public static final String AUDIT_TOPIC_CONTRACT_STATE_COLOR_PARTLY_OK = "audit_topic_contract_state_color_partly_ok";
        public static final String AUDIT_TOPIC_CONTRACT_STATE_COLOR_NOT_OK = "audit_topic_contract_state_color_not_ok";
        public static final String AUDIT_TOPIC_CONTRACT_STATE_COLOR_NOT_DETERMINED = "audit_topic_contract_state_color_not_determined";

        /**
         * Shares the audit_test_criterion_ start with the criterion ID key and the ignore for
         * score key.
         */
        public static final String AUDIT_CHAPTER_TEST_CRITERION_CRITICAL = "audit_test_criterion_critical";

        /** Defines whether a(n auto) chapter shall ignore counting for a criterion score */
        public static final String AUDIT_CHAPTER_TEST_CRITERION_IGNORE_FOR_SCORE = "audit_test_criterion_ignore_for_score";

        /** Defines criterion marking for deviation question indicator. This is to hide deviation questions in auto assessment chapters */
        public static final String AUDIT_QUESTION_DEVIATION_INDICATOR = "audit_deviation_indicator";
        /** Defines selected answer code for deviations. */
        public static final String AUDIT_DEVIATION_INDICATOR_ANSWER_CODE_TO_MARK_CRITERIA = "audit_chapter_deviation_indicator_answer_code_to_mark_criteria";
        /** Defines selected answer code for deviation questions. This is to reassess an affected criterion element */
        public static final String AUDIT_QUESTION_DEVIATION_AFFECTED_BASE_DATA_SELECTION = "audit_deviation_affected_base_data_selection";

        /**
         * Declared next to the deviation keys. Its string starts with audit_question_.
         */
        public static final String AUDIT_QUESTION_RECOMPUTE_AFTER_ADAPTION = "audit_question_recompute_after_adaption";

        /** Defines base data for the criterion being evaluated */
        public static final String AUDIT_CHAPTER_CRITERION_BASE_DATA_IDS = "audit_criterion_base_data_ids";

        /** Defines whether a freestyle records run during first and later audits */
        public static final String AUDIT_QUESTIONNAIRE_FREESTYLERECORDS_ENABLED = "audit_questionnaire_freestyle_records_enabled";
        /** Defines whether auto fill values are enabled */
        public static final String AUDIT_AUTO_FILL_ENABLED = "audit_auto_fill_enabled";
        /**
         * Sits between the enabled switch and the value key for auto fill. All three share the
         * audit_auto_fill_ start.
         */
        public static final String AUDIT_AUTO_FILL_MODE = "audit_auto_fill_mode";
        /** Defines the value which shall be used for auto fill */
        public static final String AUDIT_AUTO_FILL_VALUE = "audit_auto_fill_value";

        /**
         * Declared in Audit, but its string starts with ace_ rather than audit_.
         */
        public static final String AUDIT_ACE_CONTAINER_CONTENT_ROOT_VARNAME = "ace_container_content_root_varname";

        // PROPERTY NAME PREFIX
        public static final String AUDIT_COMMAND_CONDITION_PREFIX = "audit_command_condition_";

        /**
         * Nested inside Audit, so this class is referenced as MQuestPropertyKeys.Audit.ACE.
         */
        public static class ACE {
            /** ACE element ID to identify data output via ACE */
            public static final String ELEMENT_ID = "ace_element_id";
            /**
             * This value mixes an underscore with camel case (elementId), unlike ELEMENT_ID above.
             * Both spellings are exact keys.
             */
            public static final String OUTPUT_ELEMENT_ID = "ace_output_elementId";
        }
    }

    /**
     * Only two traffic keys live in this nested class. The other traffic count keys are declared
     * on the outer class, so a search for traffic settings must cover both places.
     */
    public static class Traffic {

        /**
         * Use the opportunity to integrate second screen for counting (buttons and logger counter).
         */
        public static final String COUNT_SCREEN_2 = "traffic_count_screen_2";

        /**
         * Use a long press on decrement buttons to reduce number.
         */
        public static final String COUNT_SCREEN_2_LONG_PRESS_DECREMENT = "traffic_count_screen_2_long_press_to_decrement";
    }

    /**
     * The constant is named COUNT_SCREEN_SHOW_COLUMN_SUMS, but its string is only
     * traffic_column_sums.
     */
    public static final String TRAFFIC_COUNT_SCREEN_SHOW_COLUMN_SUMS = "traffic_column_sums";

    /**
     * Declared on the outer class, like the other traffic count keys here.
     */
    public static final String TRAFFIC_COUNT_VALIDATION_AT_FIRST_AND_LAST_STOP = "traffic_count_validation_at_first_and_last_stop";

    /**
     * Declared on the outer class, outside the Traffic nested class.
     */
    public static final String TRAFFIC_COUNT_LIST_ADD_EMPTY_LAST_STOP = "traffic_count_list_add_empty_last_stop";

    /**
     * Prefix of the count limit for the category with given index. The index has to be appended.
     */
    public static final String TRAFFIC_COUNT_LIMIT_CAT_ = "traffic_count_limit_cat_";

    /** Prefix of the configuration keys of traffic count categories */
    public static final String TRAFFIC_COUNT_CATEGORY_CONFIGURATION_PREFIX = "traffic_count_category_configuration_";

    /**
     * Enables category remembering in round trip tours.
     */
    public static final String TRAFFIC_COUNT_CATEGORY_REMEMBER_SELECTION = "traffic_count_category_remember_selection";

    /**
     * RGB values of round trip's category background colors. Each category choice defines a new color to change the
     * background.
     */
    public static final String TRAFFIC_COUNT_CATEGORY_SELECTED_COLORS = "traffic_count_category_selected_colors";

    /**
     * RGB values of round trip's category text colors. Each category choice defines a new text color.
     */
    public static final String TRAFFIC_COUNT_CATEGORY_SELECTED_TEXT_COLORS = "traffic_count_category_selected_text_colors";

    /** RGB of round trip's category default background color. */
    public static final String TRAFFIC_COUNT_CATEGORY_DEFAULT_COLOR = "traffic_count_category_default_color";

    /** RGB of round trip's category default text color. */
    public static final String TRAFFIC_COUNT_CATEGORY_DEFAULT_TEXT_COLOR = "traffic_count_category_default_text_color";


    /**
     * Init stop counter with 0 on second click on stop counter button.
     */
    public static final String TRAFFIC_STOP_INIT_WITH_ZERO_ON_SECOND_CLICK = "traffic_stop_init_with_zero_on_second_click";


    /**
     * Init stock up counters with "0" value after departure if it wasn't
     * clicked before.
     */
    public static final String TRAFFIC_STOP_STOCK_UP_WITH_ZERO_IF_SKIPPED = "traffic_stop_stock_up_with_zero_if_skipped";
}
