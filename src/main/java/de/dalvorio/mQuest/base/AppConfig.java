package de.dalvorio.mQuest.base;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.LegacyAccessCode;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds static database properties and mEnd configuration classes.
 * Through database properties the behaviour of mQuest for this dataset is configured.
 * Through mEnd configuration the default behaviour of mQuest is adapted to an organisation. This data should not be touched.
 *
 * ToDo: The settings with toggles, should receive a sensible default.
 * There should be none that depends on there is an property in the Database or not.
 */
public class AppConfig {

    private final DependencyInjection di;

    public AppConfig(DependencyInjection di) {
        this.di = di;
    }

    /**
     * Parses newline-separated key=value lines, splitting each at its first '='. For example,
     * "a=b=c" yields key "a" with value "b=c". A later duplicate key overwrites an earlier one.
     * Null or empty input returns an immutable empty map.
     */
    public static Map<String, String> parse(String properties) {
        if(properties == null || properties.length() == 0)
            return Collections.emptyMap();

        Map<String, String> result = new HashMap<String, String>();
        String[] split = properties.split("\n");

        for(int i = 0; i < split.length; ++i) {
            String property = split[i];
            int index = property.indexOf("=");
            // The key must be non-empty, so lines without '=' or starting with it, such as "=x",
            // are dropped.
            if(index > 0)
                result.put(property.substring(0, index), property.substring(index + 1));
        }

        return result;
    }

    /**
     * Get a boolean value from the database or the mEnd config.
     * The database takes priority, so you may overwrite mEnd configuration per dataset.
     *
     * @param  key          The key, required
     * @param  defaultValue The fallback
     * @param  dao          The datastorage
     * @return              The value
     */
    public static boolean get(String key, boolean defaultValue, IMQuestPropertiesDAO dao) {
        // An empty key returns the default without touching the DAO.
        if(key == null || key.length() == 0)
            return defaultValue;

        Boolean value = dao.getBoolean(key, true, true);
        // Only a null from the DAO falls back to the default; a stored false is returned as is.
        if(value != null)
            return value;

        return defaultValue;
    }


    /**
     * Get a String value from the database or the mEnd config.
     * The database takes priority, so you may overwrite mEnd configuration per dataset.
     *
     * @param  key          The key, required
     * @param  defaultValue The fallback
     * @param  dao          The datastorage
     * @return              The value
     */
    public static String get(String key, String defaultValue, IMQuestPropertiesDAO dao) {
        if(key == null || key.length() == 0)
            return defaultValue;

        String value = dao.getUTF(key, true, true);
        if(value != null)
            return value;

        return defaultValue;
    }

    public static void set(String key, String value, IMQuestPropertiesDAO dao) {
        // A null key or value is ignored and nothing is written. An empty key is still passed on,
        // unlike in get.
        if(key == null || value == null)
            return;
        dao.setUTF(key, value, true);
    }

    @Deprecated
    public boolean areChapterNavigationWarningsDisabled() {
        return AppConfig.get(MQuestConfigurationKeys.DISABLE_CHAPTER_NAV_WARNINGS, false, this.di.dao().propertyDao());
    }

    /**
     * If navigation break after a chapter,
     * when there are no questions in the next chapter.
     */
    public boolean trimEmptyChapters() {
        return AppConfig.get(MQuestConfigurationKeys.TRIM_EMPTY_CHAPTERS, false, this.di.dao().propertyDao());
    }

    /**
     * Auto append the chapter state to the tile name.
     */
    public boolean appendChapterState() {
        return AppConfig.get(MQuestConfigurationKeys.CHAPTER_OVERVIEW_APPEND_STATE, true, this.di.dao().propertyDao());
    }

    /**
     * Never returns null: a missing or empty property gives an empty array. Entries are not
     * trimmed, and String.split drops trailing empty entries, so "de;en;" gives ["de", "en"].
     */
    public static String[] preferredFormLanguages() {
        IMQuestPropertiesDAO dao = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
        String preferredLanguages = dao.getUTF(MQuestConfigurationKeys.PREFERRED_LANGUAGES, true, true);
        String[] preferredLanguagesArray = new String[0];
        if (preferredLanguages != null && preferredLanguages.length() != 0) {
            preferredLanguagesArray = preferredLanguages.split(";");
        }
        return preferredLanguagesArray;
    }

    /**
     * The static helpers read through the factory singleton's DAO, not the injected one.
     */
    public static boolean showHistoryOnStartScreen() {
        return AppConfig.get("dataset_history_on_start_screen", false, AbstractQuestioningBaseFactory
                .getInstance().getMQuestPropertiesDAO());
    }

    public static boolean canSelectConnectionConfig() {
        IMQuestPropertiesDAO dao = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
        return AppConfig.get(MQuestConfigurationKeys.CAN_SELECT_CONNECTION_CONFIG, false, dao);
    }

    public boolean doesInspection() {
        return AppConfig.get("fast_navigation_with_inspection", false, this.di.dao().propertyDao());
    }

    /**
     * The presence of any one of these keys is enough, whatever its value, even an empty one. The
     * map must not be null.
     */
    public static boolean configContainsConnectionSettings(Map<String, String> config) {
        if (config.containsKey(MQuestConfigurationKeys.GATEWAY_HOST) ||
                config.containsKey(MQuestConfigurationKeys.MANDATOR_ID) ||
                config.containsKey(MQuestConfigurationKeys.GATEWAY_USER)) {
            return true;
        }
        return false;
    }

    public static void updateColorConfigCache(IMQuestPropertiesDAO dao){
        MQuestConfiguration.updateColorCache(dao);
    }

    /**
     * Process-wide holder for a mutable config map that callers fill directly. It is created on
     * the first call to instance().
     */
    public static class Cache {

        private Cache() {
        }

        public Map<String, String> config = new HashMap<String, String>();

        private static Cache instance = null;

        public static Cache instance() {
            if (instance == null) {
                instance = new Cache();
            }
            return instance;
        }

        public void log() {
            // Nothing is logged for an empty map.
            if (config.isEmpty()) {
                return;
            }
            EventLog.logConfig(config);
        }

        public void prepareLegacyAccessCode() {
            LegacyAccessCode.apply(config);
        }

    }

    

}
