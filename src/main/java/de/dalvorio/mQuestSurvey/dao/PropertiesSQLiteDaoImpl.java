/*
 * Keeps settings as text key/value rows in a SQLite properties table on Android, using a new
 * PropertiesDbAdapter for each read, write or delete. Every typed getter and setter converts to or
 * from a string and goes through two private helpers: getPropertyValue reads one row, and
 * setPropertyValue updates a row and inserts one only when the update reports no change. Local
 * counters and global variables share the same table and are told apart by "LC-" and "GV-" key
 * prefixes. No method here reads the encrypt or isForeignKey flags. Database errors are logged,
 * and a SQLException is also passed to the inherited handler, so callers get null or defaults
 * instead of exceptions.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyBL;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey.adaptor.EnvAdaptorAndroidImpl;
import de.dalvorio.mQuestSurvey.dao.adapter.PropertiesDbAdapter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class PropertiesSQLiteDaoImpl extends AbstractSQLiteDaoImpl implements IMQuestPropertiesDAO
{
    private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(PropertiesSQLiteDaoImpl.class.getName());

    @Override
    protected IMQuestLoggingAdaptor getLogger()
    {
        return log;
    }

    @Override
    public String getI18NText(String key)
    {
        return I18NTexts.getI18NText(key);
    }

    /**
     * Reads the "value" column of the row that fetchProperty returns for key. The result is null
     * when no cursor comes back or when any exception occurs, because both catches only log. The
     * finally block passes the cursor to closeCursor on every path.
     */
    private String getPropertyValue(final String key)
    {
        String value = null;
        Cursor propertyCursor = null;

        try
        {
            PropertiesDbAdapter adapter = new PropertiesDbAdapter();
            adapter.open();

            propertyCursor = adapter.fetchProperty(key);
            if (propertyCursor != null)
            {
                value = propertyCursor.getString(propertyCursor.getColumnIndexOrThrow("value"));
            }
        }
        catch (SQLException sqle)
        {
            log.error("Error loading (db-fetch) property value for key: " + key, sqle);
            super.handleSQLiteException(sqle);
        }
        catch (Exception e)
        {
            log.error("Unknown error while loading property for key: " + key, e);
        }
        finally
        {
            closeCursor(propertyCursor);
        }
        return value;
    }

    private void setPropertyValue(String key, String value)
    {
        try
        {
            PropertiesDbAdapter adapter = new PropertiesDbAdapter();
            adapter.open();

            // A false update result is taken to mean no row exists for the key, so the value is
            // inserted. Errors are logged and not rethrown, so a failed write is not reported to
            // the caller.
            boolean updated = adapter.updateProperty(key, value);
            if (!updated)
            {
                adapter.insertProperty(key, value);
            }
        }
        catch (SQLException sqle)
        {
            log.error("Error updating/inserting property value for key: " + key, sqle);
            super.handleSQLiteException(sqle);
        }
        catch (Exception e)
        {
            log.error("Unknown error while setting property for key: " + key, e);
        }

    }

    @Override
    public void removeProperty(String key, boolean encrypt)
    {
        // Deletes the row for key.
        try
        {
            PropertiesDbAdapter adapter = new PropertiesDbAdapter();
            adapter.open();

            adapter.deleteProperty(key);
        }
        catch (SQLException sqle)
        {
            log.error("Error removing property for key: " + key, sqle);
            super.handleSQLiteException(sqle);
        }
        catch (Exception e)
        {
            log.error("Unknown error while removing property for key: " + key, e);
        }
    }

    @Override
    public boolean hasProperty(String key, boolean encrypt)
    {
        // A row holding a NULL value, or a failed read, counts as absent, the same as a missing
        // key.
        return (getPropertyValue(key) != null);
    }

    @Override
    public String getMandator()
    {
        String mandator = getPropertyValue(MQuestConfigurationKeys.MANDATOR_ID);
        // A missing or empty mandator id falls back to "default".
        if (mandator == null || "".equals(mandator))
        {
            mandator = "default";
        }
        return mandator;
    }

    @Override
    public boolean isSSLEnabled()
    {
        boolean isSSLEnabled = false;

        String protocol = getPropertyValue(MQuestConfigurationKeys.GATEWAY_PROTOCOL);

        if (protocol != null && !protocol.equals(""))
        {
            // Only "https" in any letter case enables SSL. For example, "HTTPS" gives true, while
            // "http" or " https" with a leading space gives false.
            if (protocol.toLowerCase().equals("https"))
            {
                isSSLEnabled = true;
            }
        }

        return isSSLEnabled;
    }

    @Override
    public int getServiceGatewayPort()
    {
        // getInt returns null for a missing, empty or non-numeric value such as "80a", and in that
        // case the configured default port string is parsed instead.
        Integer port = getInt(MQuestConfigurationKeys.GATEWAY_PORT, true, true);

        if (port != null)
        {
            return port.intValue();
        }
        return Integer.parseInt(MQuestConfiguration.defaultServiceGatewayPort);
    }

    @Override
    public String getQnnaireLanguage()
    {
        return this.getPropertyValue(MQuestConfigurationKeys.QUESTIONING_LANGUAGE);
    }

    @Override
    public String getApplicationLanguage()
    {
        String lang = this.getPropertyValue(MQuestConfigurationKeys.APPLICATION_LANGUAGE);
        // An unset or empty application language falls back to "en".
        if ((lang == null) || lang.equals(""))
        {
            lang = "en";
        }
        return lang;
    }

    @Override
    public String getInterviewer()
    {
        return this.getPropertyValue(MQuestConfigurationKeys.USER_NAME);
    }

    @Override
    public boolean isTrainingMode()
    {
        // getBoolean never returns null, because Boolean.parseBoolean maps null and anything other
        // than "true" (ignoring case) to false. So booleanValue() cannot throw here, and a missing
        // key means training mode is off.
        return getBoolean(MQuestConfigurationKeys.TRAINING_MODE, true, true).booleanValue();
    }

    @Override
    public void setLocalCount(String qnnaireName, int counter)
    {
        // Each questionnaire's counter is stored under "LC-" plus its name, for example
        // "LC-survey1". getLocalCount and removeLocalCount build the same key.
        String counterKey = "LC-" + qnnaireName;
        this.setPropertyValue(counterKey, String.valueOf(counter));
    }

    @Override
    public int getLocalCount(String qnnaireName)
    {
        String counterKey = "LC-" + qnnaireName;
        // -1 is returned when no counter is stored or the stored text is not a number.
        int result = -1;

        Integer counter = getInt(counterKey, true, true);

        if (counter != null)
        {
            result = counter.intValue();
        }
        return result;
    }

    @Override
    public void removeLocalCount(String qnnaireName)
    {
        String counterKey = "LC-" + qnnaireName;

        this.removeProperty(counterKey, true);
    }

    @Override
    public void deleteCompanionSurveyRelations(int surveyId)
    {
        String masterToCompanionKey = CompanionSurveyBL.getMasterToCompanionRelationKey(surveyId);
        String companionToMasterKey = CompanionSurveyBL.getCompanionToMasterRelationKey(surveyId);
        String companionMasterQnnaireKey = CompanionSurveyBL.getCompanionToMasterQuestionnaireRelationKey(surveyId);

        // delete all relation properties
        removeProperty(masterToCompanionKey, true);
        // The three removals run one after another. A failure in one is logged inside
        // removeProperty and does not stop the others.
        removeProperty(companionToMasterKey, true);
        removeProperty(companionMasterQnnaireKey, true);
    }

    /**
     * Builds a table from the rows fetchGlobalVariables returns and strips the three-character
     * "GV-" prefix from each key, so "GV-region" becomes "region". The result is null when no
     * cursor comes back. If an error happens mid-loop, the entries read so far are returned.
     */
    public Hashtable getGlobalVarValueConfig()
    {
        Hashtable result = null;
        Cursor cursor = null;

        try
        {
            PropertiesDbAdapter adapter = new PropertiesDbAdapter();
            adapter.open();
            cursor = adapter.fetchGlobalVariables();

            if (cursor != null)
            {
                result = new Hashtable();

                while (!cursor.isAfterLast())
                {
                    String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
                    String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));

                    // A key shorter than three characters throws StringIndexOutOfBoundsException
                    // here. The generic catch logs it and ends the loop.
                    key = key.substring("GV-".length());

                    // Hashtable rejects null values, so a row with a NULL value throws
                    // NullPointerException here and ends the loop the same way.
                    result.put(key, value);

                    cursor.moveToNext();
                }
            }
        }
        catch (SQLException sqle)
        {
            log.error("Error loading global variable value config!", sqle);
            super.handleSQLiteException(sqle);
        }
        catch (Exception e)
        {
            log.error("Unknown error while loading global variable value config!", e);
        }
        finally
        {
            closeCursor(cursor);
        }

        return result;
    }

    public String getGlobalVarValue(String key)
    {
        String value = null;

        // Uses the same "GV-" prefix that getGlobalVarValueConfig strips, so names round-trip
        // between the two methods.
        String dbKey = "GV-" + key;
        value = getPropertyValue(dbKey);

        return value;
    }

    public void setGlobalVarValue(String key, String value)
    {
        String dbKey = "GV-" + key;
        setPropertyValue(dbKey, value);
    }

    public void removeGlobalVar(String key)
    {
        String dbKey = "GV-" + key;
        removeProperty(dbKey, true);
    }

    @Override
    public String getTokenClaim(String claimName)
    {
        // Casts the environment adaptor to the Android implementation to get an application
        // context. Any other adaptor type throws ClassCastException, which is not caught here.
        EnvAdaptorAndroidImpl androidEnv = (EnvAdaptorAndroidImpl) AbstractEnvAdaptorFactory.getInstance();
        Context androidContext = androidEnv.getApplicationContext();
        return Authenticathor.getToken(androidContext).resolve(claimName);
    }

    public void setUTF(String key, String value, boolean encrypt)
    {
        // Values are stored as plain text, the same as every other setter here.
        setPropertyValue(key, value);
    }

    public String getUTF(String key, boolean encrypt, boolean isForeignKey)
    {
        return getPropertyValue(key);
    }

    public void setBoolean(String key, boolean value, boolean encrypt)
    {
        // Stored as "true" or "false", which getBoolean reads back through parseBoolean.
        setPropertyValue(key, String.valueOf(value));
    }

    public Boolean getBoolean(String key, boolean encrypt, boolean isForeignKey)
    {
        return Boolean.parseBoolean(getPropertyValue(key));
    }

    public void setInt(String key, int value, boolean encrypt)
    {
        setPropertyValue(key, String.valueOf(value));
    }

    /**
     * Returns null for missing, empty or non-numeric text. Values outside the int range, such as
     * "3000000000", also fail parseInt and give null.
     */
    public Integer getInt(String key, boolean encrypt, boolean isForeignKey)
    {
        Integer intValue = null;

        String intString = getPropertyValue(key);
        if (intString != null && intString.length() > 0)
        {
            try
            {
                intValue = Integer.parseInt(intString);
            }
            catch (NumberFormatException nfe)
            {
                // not a number: result stays null
            }
        }
        return intValue;
    }

    public void setLong(String key, long value, boolean encrypt)
    {
        setPropertyValue(key, String.valueOf(value));
    }

    /**
     * Same rules as getInt, with the long range.
     */
    public Long getLong(String key, boolean encrypt, boolean isForeignKey)
    {
        Long longValue = null;

        String longString = getPropertyValue(key);
        if (longString != null && longString.length() > 0)
        {
            try
            {
                longValue = Long.parseLong(longString);
            }
            catch (NumberFormatException nfe)
            {
                // not a number: result stays null
            }
        }
        return longValue;
    }

    public void setBooleanArray(String key, boolean[] value, boolean encrypt)
    {
        // Joins the values with single spaces, so {true, false} becomes "true false" once
        // deleteCharAt drops the trailing space. A null or empty array stores "", which
        // getBooleanArray reads back as null.
        StringBuffer boolStringBuffer = new StringBuffer();
        if (value != null && value.length > 0)
        {
            for (int i = 0; i < value.length; i++)
            {
                boolStringBuffer.append(String.valueOf(value[i]));
                boolStringBuffer.append(' ');
            }
            boolStringBuffer.deleteCharAt(boolStringBuffer.length() - 1);
        }

        setPropertyValue(key, boolStringBuffer.toString());
    }

    public boolean[] getBooleanArray(String key, boolean encrypt, boolean isForeignKey)
    {
        boolean[] booleanArray = null;

        String booleanStrings = getPropertyValue(key);
        if (booleanStrings != null && booleanStrings.length() > 0)
        {
            // Splits the stored text on spaces. parseBoolean turns each token other than "true"
            // (ignoring case) into false.
            Vector strings = StringUtil.string2Vector(booleanStrings, ' ');

            if (strings != null && !strings.isEmpty())
            {
                int size = strings.size();
                booleanArray = new boolean[size];
                for (int i = 0; i < size; i++)
                {
                    booleanArray[i] = Boolean.parseBoolean((String) strings.get(i));
                }

            }
        }
        return booleanArray;
    }

    public void setByteArray(String key, byte[] value, boolean encrypt)
    {
        // Byte arrays are not supported by this DAO. Both byte methods throw IllegalAccessError,
        // which is an Error and is not caught by handlers for Exception.
        throw new IllegalAccessError("This method has not been implemented yet for the SQLiteDao!");

    }

    public byte[] getByteArray(String key, boolean encrypt, boolean isForeignKey)
    {
        throw new IllegalAccessError("This method has not been implemented yet for the SQLiteDao!");
    }

    @Override
    public boolean isPostProcessing()
    {
        // Always reports that post-processing is off.
        return false;
    }

    @Override
    public void clear()
    {

    }

    public void storeGlobalVarsForDataMigration(Hashtable globalVarConfig)
    {
        // Each entry goes through setGlobalVarValue, so it is stored under a "GV-" key as an
        // update-or-insert. Global variables that are not in the table stay untouched. Any key or
        // value that is not a String throws ClassCastException at the casts.
        Enumeration keys = globalVarConfig.keys();
        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            String value = (String) globalVarConfig.get(key);

            setGlobalVarValue(key, value);
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void setGlobalVarConfig(Hashtable globalVarConfig)
    {
        // Stores entries the same way as storeGlobalVarsForDataMigration, but walks keySet instead
        // of keys(). Existing global variables that are missing from the map are not removed.
        Set keySet = globalVarConfig.keySet();
        Iterator iter = keySet.iterator();
        while (iter.hasNext())
        {
            String key = (String) iter.next();
            String value = (String) globalVarConfig.get(key);

            setGlobalVarValue(key, value);
        }

    }
}
