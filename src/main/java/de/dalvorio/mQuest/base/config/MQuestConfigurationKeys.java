/*
 * Holds the string keys under which the app's settings are loaded from and saved to a property
 * store. Comments group the keys into global, general, app, server, backup and OCR areas, and the
 * nested Auth class holds the authentication keys. There are no methods and no state beyond these
 * constants; callers such as QuestServerClientSettings pass a constant to the properties DAO. The
 * string value, not the constant name, is what the store sees, so changing a value leaves settings
 * saved under the old string unreachable.
 */
package de.dalvorio.mQuest.base.config;

/**
 * Keys for platform-independent properties (settings that are not visible for the user but load/save property values)
 */
public abstract class MQuestConfigurationKeys {
    /**
     * The class is abstract and has only static members, so it cannot be created with new and is
     * used through its class name. Fields without final, like this one, are read at run time and
     * any code can reassign them. The final ones further down are compile-time constants that the
     * compiler copies into each calling class, so after changing one of those, every class that
     * uses it must be recompiled.
     */
    public static String EXT_EXPRESSION="ext_expression";
	
	/**
	 * The value ends in an underscore, like the traffic prefix keys further down, so it reads as
	 * the start of a key rather than a complete one. Keep the trailing underscore when changing
	 * it, since any key built by appending to it changes with it.
	 */
	public static String PW_ALREADY_ASKED_KEY = "PWAlreadyAsked_";
	
	//-------------------- GLOBAL --------------------
	
	
	public static String UPLOAD_ANSWER_TIMESTAMP = "uploadAnswerTimestamp";
	/**
	 * Values in this group mix camelCase and snake_case. Match the exact value, not the constant's
	 * wording, when searching stored data.
	 */
	public static String UPLOAD_RESULTS_AFTER_QNING = "uploadResultsAfterQning";
	public static String USEDEVICEIDIN_ADMIN_DIALOG = "usedeviceidinAdminDialog";
	public static String USE_NATIVE_DEVICE_ID = "useNativeDeviceId";
	public static String USE_APP_P_WIN_ADMIN_DIALOG = "useAppPWinAdminDialog";
	public static String CAN_EDIT_DEVICE_ID = "can_edit_device_id";
	/**
	 * The value spells out connection_configuration while the constant abbreviates it, so
	 * searching for the constant's wording will not find stored entries.
	 */
	public static String CAN_SELECT_CONNECTION_CONFIG = "can_select_connection_configuration";
	
		
	// --------------------- General  -----------------------------------------------------------------------------------------
	
	public static String SUPPORTED_QNING_LANGUAGES = "supported_qning_languages";
	public static String SUPPORTED_QNING_RTL_LANGUAGES = "supported_qning_rtl_languages";
	
	public static String CUSTOM_I18N_BUNDLE = "custom_language_bundle";
	
	public static String QNINGSORTMODULE="qningsortmodule";
	
	public static String LOGIN_DATA_TIMEOUT_INTERVAL_IN_MINUTES = "login_data_timeout_interval_in_minutes";
	public static String LOGIN_DATA_EXPIRES = "login_data_expires";
	public static String LOGIN_MODULES = "login_modules";

	public static String ATTACHMENT_STORAGE_CARD="attachmentStorageCard";
	public static String MEDIA_STORAGE_CARD="mediaStorageCard";
	
	public static String PREFERRED_LANGUAGES = "preferred_languages";
	
	public static String CUSTOM_MODULES = "custom_modules";
	
	public static String SUPPORTED_APP_LANGUAGES = "supported_app_languages";
	/**
	 * Both font-size values carry an android_ prefix that the constant names lack, and lookups use
	 * the prefixed strings.
	 */
	public static String DEFAULT_FONT_SIZE = "android_default_font_size";
	public static String FONT_SIZE = "android_font_size";
	public static String MIN_RESULT_AGE_IN_HOURS = "min_result_age_in_hours";
	public static String HEADER_TITLE_TYPE = "header_title_type";
	/**
	 * Constant and value use different words: APPLICATION_LANGUAGE maps to default_app_language,
	 * and QUESTIONING_LANGUAGE below maps to default_qning_language.
	 */
	public static String APPLICATION_LANGUAGE = "default_app_language";
	public static String QUESTIONING_LANGUAGE="default_qning_language" ;

	public static String TOUCH_VISUALIZATION_ENABLED = "touch_visualization_enabled";
	public static String TOUCH_VISUALIZATION_COLOR = "touch_visualization_color";
	public static String QUICK_TEST_CMD_FOR_CLIENT_ENABLED = "quick_test_cmd_for_client_enabled";
	public static String ROLLING_BACKUP_AFTER_QNING_ENABLED = "rolling_backup_after_qning_enabled";
	/**
	 * The stored key is the upper-case word UUID, not a snake_case form of the constant name.
	 */
	public static String APP_UUID_KEY = "UUID";

	public static String ADMIN_PASSWORD = "admin_password";
	public static String TRIM_EMPTY_CHAPTERS="trim_empty_chapters";

	public static String MANUAL_BACKUP_AFTER_EVERY_FINISHED_QNING="manual_backup_after_every_finished_qning";
	public static String MANUAL_BACKUP_AFTER_EVERY_FINISHED_QNING_TIME="manual_backup_after_every_finished_qning_time";

	// --------------------- Apps -----------------------------------------------------------------------------------------
	
	public static final String AUDIT_WEB_ENABLED = "audit_web_enabled";
	
	/**
	 * The push keys are final, so their strings are copied into calling classes at compile time.
	 */
	public static final String PUSH_ENABLED = "push_enabled";
	
	public static final String PUSH_HOST = "push_host";
	
	public static final String PUSH_MANDATOR = "push_mandator";
	
	public static final String PUSH_USER = "push_user";
	
	@Deprecated
	public static final String PUSH_DEVICE_TOKEN = "push_device_token";
	
	public static final String PUSH_CTX_TOKEN = "push_ctx_token";
	
	/**
	 * This key has its own string, different from the deprecated push_device_token above, so a
	 * value stored under one is never read through the other.
	 */
	public static final String FCM_PUSH_DEVICE_TOKEN = "fcm_push_device_token";

		
	public static String LAST_LOGIN_ATTEMPT_TIMESTAMP = "last_login_attempt_timestamp";

	/** Enable automatic read out with TTS (text to speech) **/
	public static String AUTOMATIC_READ_OUT = "automatic_read_out";

	public static String TASK_CATEGORY_ICON_SIZE = "task_category_icon_size";
	
	public static String TASK_CATEGORY_ICON_COLOR = "task_category_icon_color";
	
	public static String CATEGORY_CONTEXT = "category_context";

	public static String COUNTFEATURE = "countfeature";

	public static String SHOW_TASK_PARAMS = "show_task_parameters";
	
	public static String CSV_FULLTEXT_DB = "csv_fulltext_db";
	public static String INTERVIEWER_NAME_REQUIRED = "interviewernamerequired";
	public static String LINKED_ANSWER_MCMS_DELIM = "linked_answer_mcms_delim";
	
	/**
	 * The value shortens data_set to dataset, so it differs from the constant's wording.
	 */
	public static final String DATA_SET_HISTORY_ON_START_SCREEN = "dataset_history_on_start_screen";

	/**
	 * Remove all login and finished results data from the device when logging out
	 */
	public static final String DELETE_DATA_ON_LOGOUT = "delete_data_on_logout";
	
	;
	
	public static String IS_BRANDED_MQUEST = "is_branded_mquest";
	public static String START_SCREEN_USE_PREFIXED_QNINGS = "start_screen_use_prefixed_qnings";
	public static String START_SCREEN_TASK_LIST_ITEM_DESCRIPTION_LINES = "start_screen_task_list_item_description_lines";
	
	/**
	 * This is a camelCase value, unlike the snake_case keys beside it.
	 */
	public static String AUTOMATIC_LOG_UPLOAD = "automaticLogUpload";
	public static String AUTOMATIC_QS_TIMESYNC = "automatic_qs_timesync";
	
	
	public static String INTERNSTORAGE_PATHS = "internstorage_paths";
	public static String MEMORYCARD_PATHS = "memorycard_paths";

	public static String ADMIN_CMDS = "admin_cmds";
	public static String HIDE_CMDS = "hide_cmds";

	public static String QUICKCLICK_DELAY="quickclick_delay";

	public static String ALLOW_SELF_SIGNED_SSL_CERTS = "allow_self_signed_certs";

	/**
	 * Both scanner values drop the android_ prefix that the constant names carry, the reverse of
	 * the font-size keys.
	 */
	public static String ANDROID_USE_EXTERN_ZXING_SCANNER_APP = "use_extern_scanner_app";
	public static String ANDROID_USE_EXTERN_PIC2SHOP_SCANNER_APP = "use_extern_pic2shop_scanner_app";

	public static String QUESTION_ANSWER_GAP = "question_answer_gap";
	/**
	 * The value carries a _list suffix that the constant name lacks.
	 */
	public static String REGULAR_CMDS = "regular_cmds_list";

	public static String TIMEOUT_PERIOD_HTTP = "timeout_period_http";

	public static String ANDROID_QUESTIONNAIRE_CHOOSER_AS_LIST = "android_qnnaire_chooser_as_list";

	public static String QUESTIONNAIRE_SEQUENCE = "questionnaire_sequence";
	
	public static String AUTOMATIC_ACTIVE_SYNC_RESULTS_UPLOAD = "automaticActiveSyncResultsUpload";
	public static String BACKGROUND_SYNC_INTERVAL_IN_HOURS = "background_sync_interval_in_hours";
	public static String MEDIA_STORAGE = "media_storage";
	
	public static String SHOW_EMPTY_ANSWERS = "show_empty_answers";
	public static String SHOW_CLICKABLE_AREAS = "show_clickable_areas";

	// --------------------- QuestServer Settings ------------------------------------------------------------------------
	public static String LAST_FINISHED_RESULT_ID = "lastFinishedResultId";
	/**
	 * The oidc profile in QuestServerClientSettings reads this key and falls back to an empty
	 * mandator when nothing is stored.
	 */
	public static String MANDATOR_ID = "mandatorId";
	/**
	 * The value has a capital L, data_Logging, so keep that exact spelling when matching stored
	 * entries.
	 */
	public static String DATA_LOGGING = "data_Logging";
	public static String START_SCREEN_PROJECT_SEARCH = "use_start_screen_project_search";
	public static String WIDTH_OF_STORED_PICTURE = "width_of_stored_picture";
	public static String QUALITY_OF_STORED_PICTURE = "quality_of_stored_picture";
	public static String MARKING_PHOTO_COLOR_PRESET_INDEX = "marking_photo_color_preset_index";
	public static final String FAST_NAVIGATION_WITH_INSPECTION = "fast_navigation_with_inspection";

	public static String ADAPT_APP_LANG_TO_QNING_LANG = "adapt_app_lang_to_qning_lang";

	/**
	 * Name and value are identical upper-case text. This is a separate key from
	 * ADAPT_APP_LANG_TO_QNING_LANG above, so the two settings are stored independently.
	 */
	public static String CHANGE_APP_LANGUAGE_IN_ORDER_TO_QNNAIRE_LANG = "CHANGE_APP_LANGUAGE_IN_ORDER_TO_QNNAIRE_LANG";
	
	public static String START_SCREEN_TASK_LIST_SORT_INDICATOR = "start_screen_task_list_sort_indicator";
	public static final String START_SURVEY_ON_TASK_LIST_ELEMENT_CLICK = "start_survey_on_task_list_element_click";
	
	/**
	 * The stored value is show_qnnaire_version_postfix, which reorders the constant's words.
	 */
	@SuppressWarnings("javadoc")
	public static String SHOW_VERSION_POSTFIX_IN_QNNAIRE_CHOOSER= "show_qnnaire_version_postfix";
	
	public static String DATA_EXPORT_ENCRYPTION_PASSWORD = "dataExportEncryptionPassword";

	public static String NATIVE_CONNECT="native_connect";
	public static String SMARTKEYBOARD="SmartKeyboard";
	
	
	/**
	 * This value and the two INTERRUPTED_ values below keep their own casing, TrainingMode and
	 * upper case, rather than snake_case.
	 */
	public static String TRAINING_MODE="TrainingMode";

	public static String INTERRUPTED_QNNAIRE_NAME="INTERRUPTED_QNNAIRE_NAME";
	
	public static String INTERRUPTED_RESULT_ID="INTERRUPTED_RESULT_ID";
	public static String AUTO_SYNC_ON_FIRST_APP_START="auto_sync_on_first_app_start";
	
	public static String DYN_LANG_SETTING ="dynLangSetting";
	public static String DYN_LANG_WHOLE_QNING="dynLangWholeQning";
	
	public static String PRE_PROMPT_QNING_LANGUAGE="PRE_PROMPT_QNING_LANGUAGE";
	
	
	public static String AUTO_RESUME_DATA_SET_LIMIT="auto_resume_data_set_limit";
	
	/**
	 * The stored key is lastBackupProp, which does not repeat the constant's wording.
	 */
	public static String LAST_BACKUP_ASKED_TIME="lastBackupProp";
	public static String  BACKUP_DATA_CHANGE_MODE="backupDataChangeMode";

	public static String DISABLE_CHAPTER_NAV_WARNINGS="disable_chapter_nav_warnings";
	public static String RESET_INTERVIEWER_AFTER_SERIES="reset_interviewer_after_series";
	public static String BACKUP_AFTER_QN_UPDATE="backup_after_qn_update";
	/**
	 * The constant says SETTINGS_PROFILE, but the stored key is questserver_settings_profile.
	 */
	public static String SETTINGS_PROFILE="questserver_settings_profile";
	/**
	 * The oidc profile of QuestServerClientSettings reads this key and falls back to localhost
	 * when nothing is stored. It also reads GATEWAY_USER below with an empty fallback, and that
	 * constant maps to default_user, not to a gateway-prefixed string.
	 */
	public static String GATEWAY_HOST="default_service_gateway_host";
	public static String GATEWAY_PORT="default_service_gateway_port";

	public static String HOST_MAPPING="host_mapping";
	
	public static String GATEWAY_SERVLET_PATH="default_service_gateway_servletPath";
	public static String GATEWAY_PROTOCOL="default_service_gateway_protocol";
	public static String GATEWAY_USER="default_user";
	/**
	 * Like GATEWAY_USER, the value default_password has no gateway prefix. The oidc profile clears
	 * the password in memory instead of reading this key.
	 */
	public static String GATEWAY_PASSWORD="default_password";
	/**
	 * The three traffic prefix values end in an underscore, so they read as the start of a key
	 * that a caller completes. Keep the trailing underscore when changing them.
	 */
	public static String TRAFFIC_CURRENT_STOP_INDEX_PEFIX="trafficCurrentStopIndex_";
	public static String TRAFFIC_INDEX_OF_LAST_ENTERED_STOP_PREFIX="trafficIndexOfLastEnteredStop_";
	public static String TRAFFIC_INDEX_OF_LAST_EXIT_STOP_PREFIX="trafficIndexOfLastExitStop_";
	public static String TRAFFIC_FOCUS_AUTOMATICALLY_ON_NEXT_STOP_COUNT="trafficFocusAutomaticallyOnNextStopCount";
	public static String TRAFFIC_COUNT_CATEGORY_SELECTION_INDICATORS="trafficCountCategorySelectionIndicators";

	public static String CAR_CLINIC_SPLIT_COUNT="carClinicSplitCount";
	
	public static String CHAPTER_OVERVIEW_APPEND_STATE="chapter_overview_append_state";
	
	public static String CUST_QNING_CMD_ACTION_MODULE="custQningCmdActionModule";
	public static String CUST_TITLE_MODULE="custTitleModule";
	public static String CUST_ACL_MODULE="custACLModule";
	public static String CLIENT_ADMIN_INTERVIEWER_VIEW="clientAdminInterviewerView";

	
	public static String CANCEL_DISABLED="cancel_disabled";
	public static String CANCEL_DATASET_WITH_CODE_PROMPT="cancel_dataset_with_code_prompt";
	
	public static String SHOW_TOGGLE_ON_MCMS="show_toggle_on_mcms";
	
	public static String RESTORE_GLOBAL_VAR_VALUES_FROM_RESULT_ON_RESUME_DATASET="restore_global_var_values_from_result_on_resume_dataset";

	public static String OCR_ABBYY_APP_ID="ocr_abbyy_app_id";
	/**
	 * The value shortens password to pw.
	 */
	public static String OCR_ABBYY_APP_PASSWORD="ocr_abbyy_app_pw";
	
	public static String OCR_DUPLICATE_SELECT_UI="ocr_duplicate_select_ui";
	public static String OCR_IMAGE_SCALE_WIDTH="ocr_image_scale_width";

	//================== AZTEC SCANNER ================
	/** a scandit license key to scan aztec codes with scandit **/
	public static String AZTEC_SCANNER_SCANDIT_LICENCE_KEY="aztec_scanner_scandit_licence_key";
	
	//==================cloud ocr ================
	public static String OCR_CLOUD_RECOGNITION_LANGUAGES="ocr_cloud_recognition_languages";
	public static String OCR_CLOUD_IMAGE_SKEW_CORRECTION="ocr_cloud_image_skew_correction";
	/**
	 * The value reads ocr_cloud_image_rotation, spelled differently from the constant name, so
	 * match the value when searching stored data.
	 */
	public static String OCR_CLOUD_IMAGE_ROATION="ocr_cloud_image_rotation";
	public static String OCR_CLOUD_CONNECT_TIMEOUT="ocr_cloud_connect_timeout";
	public static String OCR_CLOUD_RESULT_REQUEST_ATTEMPTS="ocr_cloud_result_request_attempts";
	public static String OCR_CLOUD_RESULT_REQUEST_INTERVAL="ocr_cloud_result_request_interval";
	/**
	 * an application version must be updated to this value in order to use this app version
	 */
	public static final String MIN_APP_VERSION = "min_app_version";

	public static String IS_PRODUCTION_READY_ON_INSTALL="is_production_ready_on_install";

	public static String MENU_ITEM_LINK_URL="menu_item_link_url";
	public static String MENU_ITEM_LINK_TITLE="menu_item_link_title";


	//------------------- BACKUP -----------------
	
	public static String BACKUP_MODE="backupMode"; 
	
	
	public static String BACKUP_AFTER_EVERY_FINISH_QNING="backup_after_every_finish_qning";

	/**
	 * This is a camelCase value, like backupMode above, while the other backup keys use
	 * snake_case.
	 */
	public static String DELETEABLE_BACKUPS_DAY_DURATION="deleteableBackupsDayDuration";
	
	public static String ROLLING_BACKUP_LIMIT="rolling_backup_limit";
	
	//-----------
    public static String USE_SELECTED_LANG_IN_SURVEY_AS_DEFAULT_SURVEY_LANG="selected_lang_in_survey_is_default";

	//----------------------------------------------
	public static String EXTERNAL_SYNC_TRIGGER="external_sync_trigger";
	
	//----------------------------------------------
	public static final String QUESTIONNAIRE_UPDATES_AVAILABLE_MARKER="questionnaire_updates_available_marker";

	public static String SYNC_MEDIA_RESPONSES_ONLY_ON_WIFI_CONNECTION = "sync_media_responses_only_on_wifi_connection";
	public static String SYNC_MEDIA_ADD_PHOTO_PROCESSED_HEADER = "sync_media_add_photo_processed_header";
	
	/**
	 * Name and value are identical upper-case text, as for
	 * QNNAIRE_LOADED_BY_TASK_SHOULD_STAY_ON_DEVICE below.
	 */
	public static final String RESTART_SURVEY_ENABLED = "RESTART_SURVEY_ENABLED";
	public static final String START_SURVEY_REQUIRES_EMAIL_LOGIN = "start_survey_requires_email_login";
	public static final String QNNAIRE_LOADED_BY_TASK_SHOULD_STAY_ON_DEVICE = "QNNAIRE_LOADED_BY_TASK_SHOULD_STAY_ON_DEVICE";
	/**
	 * The value lacks the survey_ prefix of the constant name.
	 */
	public static final String SURVEY_DEBUG_REVEAL_HIDDEN_ELEMENTS = "debug_reveal_hidden_elements";
	
	
	public static final String APP_PRIMARY_COLOR="app_primary_color";
	public static final String APP_SECONDARY_COLOR="app_secondary_color";
	
	
	/**
	 * The constant says HTML view, but the stored key says ANDROID_USE_NO_WEB_VIEW, and lookups
	 * use that string.
	 */
	public static final String ANDROID_USE_NO_HTML_VIEW="ANDROID_USE_NO_WEB_VIEW";
	
	public static String ACL_HIDE_KEYBOARD_DELAY_IN_SECONDS="acl_hide_keyboard_delay_in_seconds";
	public static String ACL_MAX_CG_SIZE = "acl_max_cg_size";
	
	public static String START_SCREEN_SORT_ASC="start_screen_sort_asc";
	
	public static String START_SCREEN_SORT_BY_RESULTS="start_screen_sort_by_results";
	
	public static String CAM_STARTER_DEVICES="camStarterDevices";
	
	public static String PARTICIPATION_KEY="participation_key";

	/**
	 * The value app_password differs from ADMIN_PASSWORD's admin_password, so the two are separate
	 * settings.
	 */
	public static String APPLICATION_PASSWORD="app_password";
	/**
	 * The stored key is the capitalised word Interviewer, unlike the snake_case values around it.
	 */
	public static String USER_NAME="Interviewer";
	
	public static String USER_DID_CONFIRM_FIRST_SYNC = "user_did_confirm_first_sync";
	
	//================= Auth =====
	public static class Auth
	{
		//---------------------- OIDC
		
		public static final String OIDC_PROMPT_CFG	=	"auth_oidc_prompt_cfg";
		
		/**
		 * Auth is a static nested class reached as MQuestConfigurationKeys.Auth. All its keys are
		 * final, so they are inlined into callers. The OIDC values share an auth_ prefix that
		 * keeps them apart from the general keys.
		 */
		public static final String OIDC_SCOPE_CFG	=	"auth_oidc_scope_cfg";
		
		public static final String OIDC_KC_IDP_HINT	= "auth_oidc_kc_idp_hint";
		
		public static final String EXTERNAL_USER_AGENT	="auth_external_user_agent";
		
		public static final String AUTH_SERVER_URL_CACHE	="auth_server_url_cache";
		
		
		/** If true, remove previous email/username after logout
		 */
		public static final String CLEAR_USERNAME_ON_LOGOUT = "auth_clear_username_on_logout";
		
		
		/**
		 * Unlike the other Auth keys, this value and ACCESS_CODE below lack the auth_ prefix.
		 */
		public static final String LEGACY_ACCESS_CODE_DELIM = "access_code_delim";
		
		public static final String ACCESS_CODE = "access_code";;
		
		//------- KEYCLOAK SPECIFIC  -----
		/** RESPONSE PARAM **/
		public static final String MQKC_ACCESS_TOKEN	="mqkc_access_token";
		/** RESPONSE PARAM **/
		public static final String MQKC_ID_TOKEN	="mqkc_id_token";
		/** RESPONSE PARAM **/
		public static final String MQKC_ACCESS_TOKEN_EXPIRATION	="mqkc_access_token_expiration";
		/** RESPONSE PARAM **/
		public static final String MQKC_REFRESH_TOKEN	="mqkc_refresh_token";
		/** RESPONSE PARAM **/
		public static final String MQKC_REFRESH_TOKEN_EXPIRATION	="mqkc_refresh_token_expiration";
		
		/** RESPONSE PARAM **/
		public static final String MQKC_PREFERRED_USERNAME	="mqkc_preferred_username";
		
		/** RESPONSE PARAM, this is NOT the user identifier 
		 **/
		public static final String MQKC_SESSION_STATE	="mqkc_session_state";

		/** RESPONSE PARAM    "not-before-policy"*/
		public static final String MQKC_NOT_BEFORE_POLICY	="mqkc_not-before-policy";
		/** RESPONSE PARAM  */
		public static final String MQKC_TOKEN_TYPE	="mqkc_token_type";
		
		/** RESPONSE PARAM  */
		public static final String MQKC_SCOPE	="mqkc_scope";
		
		/** RESPONSE PARAM  */
		public static final String MQKC_ISSUER	="mqkc_issuer";
		
		
		/** RESPONSE PARAM  */
		public static final String MQKC_EXPIRES_IN	="mqkc_expires_in";
		/** RESPONSE PARAM  */
		public static final String MQKC_REFRESH_EXPIRES_IN	="mqkc_refresh_expires_in";
		/** RESPONSE PARAM  */
		public static final String MQKC_NAME	="mqkc_name";
		/** RESPONSE PARAM  */
		public static final String MQKC_EMAIL	="mqkc_email";

	}
}
