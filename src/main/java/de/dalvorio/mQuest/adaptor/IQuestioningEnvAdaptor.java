package de.dalvorio.mQuest.adaptor;

import de.dalvorio.mQuest.base.IElementProperties;
import de.dalvorio.mQuest.base.SurveyLanguage;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.qep.QepScriptEvaluator;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.nfunk.jep.function.PostfixMathCommandI;

/**
 * Platform dependent operations needed while questioning.
 */
public interface IQuestioningEnvAdaptor
{
	String getPrimaryColor();
	String getSecondaryColor();
	String getDefaultQuestionHeader(IMQuestPropertiesDAO mquestPropertiesDAO);

	String getDeviceId();
	String getDeviceModel();
	int getAppVersionCode();
	/**
	 * The version is available both as an int code and as a display string.
	 */
	String getAppVersion();
	String getBuildDate();

	byte getDeviceBatteryStatus();
	IElementProperties getProperties(String propertyKey);

	/**
	 * Takes the same stored response string as formatDateResponse and printableDateResponse below.
	 */
	long dateResponseToMillis(String dateResponse);

	SurveyLanguage.Locale parseLanguage(final String language);
	String formatDateTime(String format, Date date);
	String formatDateResponse(String dateResponse, String format, String defaultDateFormat);
	String printableDateResponse(String dateResponse, String dateFormatPlatform);
	// fills the platform dependent map for the defined Postfix mathematical functions
	Map<String, PostfixMathCommandI> platformFunctions(DependencyInjection injection) ;
	// gives answer, whether a String matches a regular expression pattern
	boolean matchRegEx(String value, String pattern);

	/**
	 * Output an integer or a floating point number with formatted according to the current locale.
	 *
	 * @param value an integer or a floating point number
	 * @param thousandDelimiter use separator for thousands.
	 * @param precision the number of digits after the decimal separator
	 * @return a formated number as string
	 */
	String formatNumber(Double value, boolean thousandDelimiter, int precision);

	 /**
	 * Get properties of the form "key = value" from the extern configuration
	 */
	String getExternConfigProperty(String property);
	
	
	/**
	 * get extern configuration system property
	 */
	String getSytemProperty(String property);
	
   
	/**
	 * Arguments come in day, month, year order.
	 */
	boolean isDateValid(int day, int month, int year);

	String processTemplate(DependencyInjection injection, String template, Map<String, String> variables, long timestamp);
	/**
	 * Deprecated. The overload above also receives the DependencyInjection.
	 */
	@Deprecated
	String processTemplate(String template, Map<String, String> variables, long timestamp);
	/**
	 * These act on the extern configuration that getExternConfigProperty reads from.
	 */
	void deleteExternConfiguration();
	boolean existsExternConfiguration();
	boolean isWM5Device();
	/**
	 * The Hashtable is raw, so callers must cast keys and values themselves.
	 */
	Hashtable getSupportedQuestioningCommands();
	String parseTaskDetailParameters(final String detailParameters, final Hashtable s);
	String printTaskTime(long millis, String pattern, boolean showsec);
	/**
	 * Like platformFunctions and the non-deprecated processTemplate, this needs the
	 * DependencyInjection.
	 */
	QepScriptEvaluator qepEngine(DependencyInjection injection);

	/**
	 * Create a instance of a class by parsing a JSON string.
	 *
	 * @param jsonString a string with JSON
	 * @param valueType the class of the instance to create
	 * @return the instance created from the JSON string
	 */
	public <T> T fromJson(final String jsonString, final Class<T> valueType);

	/**
	 * Create a JSON string for a given Java value.
	 *
	 * @param value to serialize
	 * @return a string with JSON
	 */
	public String toJson(final Object value);

	/**
	 * Create a instance of a class by parsing a JSON string.
	 *
	 * @param attachment a string within a collection of attachments. The expected format for an attachment is: "name.extension,unrelevant-number"
	 * @param valueType the class of the instance to create
	 * @param attachmentType identifier for the type of attachment whose value should be interpreted (e.g., text/plain)
	 * @param attachmentExtension the expected value for the attachments file extension
	 * @param attachmentIndex the attachments to ignore while searching for the relevant attachment (if there's more than one of the same type, save an array of the relevant indices in the question element)
	 * @return the instance created from the attachment's JSON
	 */
	public <T> T jsonFromAttachment(final String attachment, final Class<T> valueType, final String attachmentType, final String attachmentExtension, final int attachmentIndex);

	/**
	 * Diff two JSON serialized objects.
	 * Returns a list of operations which can be used in a json-patch call.
	 *
	 * @param response the set of values as loaded before editing
	 * @param newResponse the new values to create the diff from
	 * @return the operations to create the patch
	 */
	public List<Map<String, Object>> jsonDiff(final Map<String, Object> response, final Map<String, Object> newResponse);

	/**
	 * Adjusts the timestamp according to a specified source timezone and a destination timezone according to IANA/Olson timezone IDs
	 */
	Long convertTimestampSameLocal(long longTimestamp, String tzSurveyRal, String tzSurveyVal) ;
	
	/**
	 * Converts a string to base64.
	 *
	 * @param string to convert to a base64 string
	 * @return a string in base64 format
	 */
	public String toBase64(final String string);
	
	/**
	 * Decodes a base64 string.
	 *
	 * @param base64 string to convert
	 * @return the decoded string
	 */
	public String fromBase64(final String base64);
	
	/**
	 * Returns the grid photos as a String array in the form "{cellId, width, height, fileName}".
	 *
	 * @param response the session response containing the grid photos
	 * @return the grid photos
	 */
	public String[] getGridPhotosFromSessionResponse(final String response);

	/**
	 * Returns a calendar instance.
	 *
	 * @return the Calendar instance
	 */
	public ICalendarAdaptor getCalendarInstance();
}
