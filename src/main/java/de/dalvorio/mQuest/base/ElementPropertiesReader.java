package de.dalvorio.mQuest.base;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.audit.AceChangelogConfig;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Miscellaneous static methods that read mESE properties from an
 *         {@link ISurveyElement} or properties string, validate the values,
 *         add defaults and types, and return them.
 */
public class ElementPropertiesReader {

    static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor(ElementPropertiesReader.class.getName());

    String propsString;

    IElementProperties props ;

    public ElementPropertiesReader( String pPropertiesString ) {
        super();
        // Parsing of the properties string is left to the questioning environment adaptor.
        props  = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getProperties( pPropertiesString );
    }

    /**
     * Both the stored value and the default are trimmed on return. Null comes back only when the
     * key is absent and the default is null.
     */
    public String getElementProperty( String pKey, String pDefaultValue ) {
    	String lTemp = props.getProperty( pKey, pDefaultValue );
        return ( lTemp  != null)? lTemp.trim(): null;
    }

    /**
     * The default applies only when the key is missing. A present value counts as true only if it
     * equals "true", ignoring case and surrounding blanks, so "yes" or "1" give false.
     */
    public boolean getElementProperty( String pKey, boolean pDefaultValue ) {
        String lTemp = props.getProperty(pKey);
        return lTemp != null ? lTemp.trim().equalsIgnoreCase("true") : pDefaultValue;
    }

    public Boolean getBooleanProperty (String pKey, Boolean pDefaultValue)
    {
    	// Same rule as the primitive overload, but a null default can make the result null.
    	String lTemp = props.getProperty(pKey);
    	return lTemp != null ? Boolean.valueOf(lTemp.trim().equalsIgnoreCase( "true" )) : pDefaultValue;
    }

    public int getElementProperty( String pKey, int pDefaultValue ) {
        int lPropVal;
        try {
            // The default goes in as a string, so a missing key parses it back. A value that is
            // not an integer, such as "12a", yields the default, while " 12 " works because the
            // string is trimmed first.
            return (Integer.parseInt( getElementProperty( pKey, String.valueOf( pDefaultValue ) ) ));
        }
        catch (NumberFormatException e) {
            lPropVal = pDefaultValue;
        }
        return lPropVal;
    }

    public float getElementProperty( String pKey, float pDefaultValue ) {
        float lPropVal;
        try {
            // Same fallback as the int overload; both "1.5" and "1e3" parse.
            return (Float.parseFloat( getElementProperty( pKey, String.valueOf( pDefaultValue ) ) ));
        }
        catch (NumberFormatException e) {
            lPropVal = pDefaultValue;
        }
        return lPropVal;
    }

    public Set getElementProperties() {
        return props.getEntries();
    }
    
    /**
     * Get all properties of an element as a map<String,String> map.
     * @param surveyElement
     * @return
     */
    public static  Map<String,String> getPropertiesMap(ISurveyElement surveyElement)
    {
        //return empty map if null
        if (surveyElement == null) { return Collections.emptyMap(); }
         return getPropertiesMap(surveyElement.getElementProperties());
         
    }
    
    /**
     * Get all properties of an element as a map<String,String> map.
     * @param element_properties value of the (nullable) database field ELEMENT_PROPERTIES
     * @return
     */
    public static  Map<String,String> getPropertiesMap(String element_properties)
    {   
         // Returns a new mutable HashMap. A key or value that is not a String makes the cast throw
         // ClassCastException.
         ElementPropertiesReader propreader = new ElementPropertiesReader(element_properties);
         Set iter_set =  propreader.getElementProperties();
         Map<String,String> mapped = new HashMap<String,String>();
         for (Iterator it = iter_set.iterator(); it.hasNext();) {
            Map.Entry mpair = (Map.Entry) it.next();
            mapped.put((String)mpair.getKey(), (String)mpair.getValue()); //should be key<string,string> already but to be on safe side
          }       
         return mapped;       
         
    }
     
    /**
     * Get all properties that have a key starting with any of the prefixes, and return them in a map.
     * @param element_properties value of the (nullable) database field ELEMENT_PROPERTIES
     * @param prefixes  variable prefix parameters. 
     * @return
     */
    public static Map<String,String> getEntriesForKeysStartingWith(String element_properties, String... prefixes)
    {
        // Returned keys keep their prefix. A key matching several prefixes is stored once, and
        // with no prefixes the result is empty.
        Map<String,String> found_entries = new HashMap<String,String>();
        //get properties
        Map<String,String> all_props = getPropertiesMap(element_properties);
        Set<String> all_keys = all_props.keySet();
        //check which have the prefix
        for (String key : all_keys) {
            for (String prefix : prefixes)
            {
                if (key.startsWith(prefix))
                {
                    found_entries.put(key, all_props.get(key));
                }
            }
        }
        return found_entries;
    }


    /**
     * Get the boolean value bound to a key
     */
    public static boolean getBoolValue(IBQuestionnaire q, String key, boolean defaultValue) {
      if(q == null) return defaultValue;
      return getBoolValue(q.getElementproperties(), key,  defaultValue);
    }


    /**
     * Get the boolean value bound to a key
     */
    public static boolean getBoolValue(ISurveyElement currentElem, String key, boolean defaultValue) {
      if(currentElem == null) return defaultValue;

      return getBoolValue(currentElem.getElementProperties(), key,  defaultValue);
    }
    
    /**
     * Get the boolean value bound to a key
     */
    public static boolean getBoolValue(String elemProps, String key, boolean defaultValue) {
      // Null properties yield the default without parsing.
      if(elemProps == null) return defaultValue;
      ElementPropertiesReader reader = new ElementPropertiesReader(elemProps );
      return reader.getElementProperty( key, defaultValue );
    }

    /**
     * Get the boolean object value bound to a key
     */
    public static Boolean getBoolObjValue(ISurveyElement currentElem, String key, Boolean defaultValue) {
        if(currentElem == null) { return defaultValue; }
        return getBoolObjValue(currentElem.getElementProperties(), key,  defaultValue);
    }


    /**
     * Get the boolean object value bound to a key
     */
    public static Boolean getBoolObjValue(String elemProps, String key, Boolean defaultValue) {
        if(elemProps == null) { return defaultValue; }
        ElementPropertiesReader reader = new ElementPropertiesReader(elemProps );
        return reader.getBooleanProperty( key, defaultValue );
    }


    public static int getIntValue(ISurveyElement currentElem, String key, int defaultValue){
        if(currentElem == null) { return defaultValue; }
        return getIntValue(currentElem.getElementProperties(), key,  defaultValue);
    }

    public static int getIntValue(String elemProps, String key, int defaultValue) {
        if(elemProps == null) { return defaultValue; }
        ElementPropertiesReader reader = new ElementPropertiesReader(elemProps );
        return reader.getElementProperty( key, defaultValue );
    }

    public static float getFloatValue(ISurveyElement currentElem, String key, float defaultValue) {
        if(currentElem == null) { return defaultValue; }
        ElementPropertiesReader reader = new ElementPropertiesReader(currentElem.getElementProperties() );
        return reader.getElementProperty( key, defaultValue);
    }

    public static String getStringValue(ISurveyElement currentElem, String key, String defaultValue) {
        if(currentElem == null) { return defaultValue; }
        ElementPropertiesReader reader = new ElementPropertiesReader(currentElem.getElementProperties() );
        return reader.getElementProperty( key, defaultValue);
    }

    public static Map<String, String> getAceOutputConfig(final ISurveyElement element) {
        if(element == null || element.getElementProperties() == null)
            return Collections.emptyMap();
        return getEntriesForKeysStartingWith(element.getElementProperties(), "ace_output_", "ace_intermediate_output_");
    }

    /**
     * Extracts the Changelog ACE configs from the Element properties of
     * an {@link ISurveyElement}
     *
     * @param element
     * @return
     */
    public static AceChangelogConfig getAceChangelogConfig(final ISurveyElement element) {
        // No element or no properties means the changelog is disabled.
        if(element == null || element.getElementProperties() == null)
            return new AceChangelogConfig(Boolean.FALSE);

        ElementPropertiesReader reader = new ElementPropertiesReader(element.getElementProperties());

        final boolean useChangelog = reader.getElementProperty("ace_changelog", false);
        // The whole string is trimmed but its parts are not, so "a, b" gives "a" and " b". A
        // missing property gives a one-element list holding an empty string, because "".split(",")
        // returns [""]. The list has a fixed size.
        final List<String> ignoreFields = Arrays.asList(reader.getElementProperty("ace_changelog_ignore_fields", "").split(","));
        final boolean excludeEmptyCreateEntries = reader.getElementProperty("ace_changelog_exclude_empty_create_entries", false);

        return new AceChangelogConfig(useChangelog, ignoreFields, excludeEmptyCreateEntries);
    }
    
    public static Map<String, String> getAceEnterActions(final ISurveyElement element) {
        if(element == null || element.getElementProperties() == null)
            return Collections.emptyMap();
        // The prefix has no trailing underscore, so any key beginning with ace_on_enter matches,
        // such as ace_on_enter_1.
        return getEntriesForKeysStartingWith(element.getElementProperties(), "ace_on_enter");
    }
    
	public static Map<String, String> getAceExitActions(final ISurveyElement element) {
        if(element == null || element.getElementProperties() == null)
            return Collections.emptyMap();
        // As with the enter actions, any key beginning with ace_on_exit matches.
        return getEntriesForKeysStartingWith(element.getElementProperties(), "ace_on_exit");
	}

    public static boolean useQep(final ISurveyElement element) {

        if (element == null)
            return false;

        return useQep(element.getElementProperties());
    }

    public static boolean useQep(final String elemProps) {
        if (elemProps == null)
            return false;
        ElementPropertiesReader reader = new ElementPropertiesReader(elemProps);
        return reader.getElementProperty("qep_enabled", false);
    }

	public static boolean isReadETicketEnable(final ISurveyElement element) {
		// Only elements of type 3 are considered. Any other type, or a null element, gives false
		// without reading properties.
		return (element == null ||element.getType() != 3
				? false : new ElementPropertiesReader(element.getElementProperties())
						.getElementProperty("questioning_question_nfc_reader", false));
	}

	public static boolean isHiddenUiQuestion(final ISurveyElement element, final DependencyInjection injection) {
		IMQuestPropertiesDAO dao = null;
		// Without injection, the factory singleton's DAO is used.
		if (injection == null) {
			dao = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		} else {
			dao = injection.dao().propertyDao();
		}
		boolean debugReveal = false;
		// The debug flag overrides every element: when it is set, nothing is reported as hidden.
		// If no DAO is available, the flag is not read.
		if (dao != null) {
			debugReveal = AppConfig.get("debug_reveal_hidden_elements", false, dao);
			if (debugReveal) {
				return false;
			}
		}
		// Only UI question types can be hidden.
		return (element == null ||  !QuestionType.isTypeUI(element.getType()) ? false
				: new ElementPropertiesReader(element.getElementProperties()).getElementProperty("questioning_questionHidden", false));
	}

	public static boolean isRefreshDefaultValueOnNextEnabled(final ISurveyElement element, int concern) {
		// Only concern 1 combined with a UI question type reads the property; every other case
		// gives false.
		return (concern != 1 ? false : (element == null ||  !QuestionType.isTypeUI(element.getType()) ? false
				: new ElementPropertiesReader(element.getElementProperties()).getElementProperty("questioning_question_refresh_default_value_on_next", false)));
	}

	public static boolean isRecomputeAfterAdaptionEnabled(final ISurveyElement elem) {

		// elem must not be null, unlike in the sibling helpers.
		return (new ElementPropertiesReader(elem.getElementProperties())
				.getElementProperty("audit_question_recompute_after_adaption", false));

	}

	public static boolean isResultStarttimeAfterFirstQn(IQuestioningState questioningState) {
		// The property is read before the state check, so questioningState and its questionnaire
		// must be non-null. The result is true only until the first question has been asked.
		return new ElementPropertiesReader(questioningState.getBQuestionnaire().getElementproperties())
				.getElementProperty("questioning_result_time_stamp_after_first_qn", false)
				&& !questioningState.isFirstQuestionAlreadyAsked();
	}

	public static String getStringValue(String elemProps, String key, String defaultValue) {
        // A null key also returns the default here, unlike in the ISurveyElement overload.
        if(elemProps == null || key == null) return defaultValue;
        ElementPropertiesReader reader = new ElementPropertiesReader(elemProps);
        return reader.getElementProperty( key, defaultValue);
    }

}
