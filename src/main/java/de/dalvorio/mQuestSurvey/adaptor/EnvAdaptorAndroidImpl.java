/*
 * Gives the shared core the Android side of its environment: device and app details, file and
 * database copying, backups, log access, date, number, JSON, Base64 and template helpers. The
 * application context and the configuration must be injected through the setters before use,
 * because most methods resolve files, databases, assets or services through them. restoreBackup
 * swaps media and both SQLite databases for a backup folder step by step and records which steps
 * finished, so that on failure it can roll back only those. rollingBackup writes timestamp-named
 * folders that restoreDatabaseBackupOnCorruption later searches for the newest database copy.
 * Conversion helpers mostly return null, -1 or the input unchanged on bad input, and log the
 * problem instead of throwing.
 */
package de.dalvorio.mQuestSurvey.adaptor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.MustacheException;
import com.samskivert.mustache.MustacheParseException;
import com.samskivert.mustache.Template;

import de.dalvorio.mQuest.adaptor.ICalendarAdaptor;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.IElementProperties;
import de.dalvorio.mQuest.base.SurveyLanguage;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.qep.QepScriptEvaluator;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.core.MQuestElementProperties;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.CalendarStdAdapter;
import de.dalvorio.mQuest.core.adaptor.EnvAdapterInterface;
import de.dalvorio.mQuest.core.io.FileCopyMasterIOException;
import de.dalvorio.mQuest.core.io.FileUtils;
import de.dalvorio.mQuest.core.mese.util.IOUtils;
import de.dalvorio.mQuest.custom.DNGridPhotosSession;
import de.dalvorio.mQuest.mQuestMobileCore.io.MQuestIOHelper;
import de.dalvorio.mQuest.traffic.bl.RideBL;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey.branding.MQuestBrandingConfiguration;
import de.dalvorio.mQuestSurvey.context.MQuestContextConfiguration;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;
import de.dalvorio.mQuestSurvey.logging.MQuestAndroidLoggingAdaptor;
import de.dalvorio.mQuestSurvey.modules.functions.PlatformFunctions;
import de.dalvorio.mQuestSurvey.modules.functions.PlatformFunctionsProvider;
import de.dalvorio.mQuestSurvey.modules.functions.QepEngine;
import de.dalvorio.mQuestSurvey.ui.activities.CorruptionHandlerActivity;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mquest.mobilecorenative.TimeUtils;
import de.dalvorio.mquest.mobilecorenative.jsonpatch.JsonPatchUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.nfunk.jep.function.PostfixMathCommandI;

/**
 * This is the adaptor to get access to environment related functionality - e.g.
 * Android.
 *
 */
public class EnvAdaptorAndroidImpl implements EnvAdapterInterface {

    /**
     * Used only to build the rolling-backup and corrupt-backup paths inside the app-private
     * directory; other paths in this class are joined with a literal "/".
     */
    private static final String FS = System.getProperty("file.separator");

    /**
     * Static so that the static helpers, such as getAppFilesDir, can log without an instance.
     */
    private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuestSurvey.adaptor.EnvAdaptorAndroidImpl");

    /**
     * Properties key under which getDeviceId stores the id; once a value is stored there, every
     * later call returns it unchanged.
     */
    public static final String DEVICE_ID_KEY = "DEVICE_ID";

    /**
     * Set through setApplicationContext; nearly every file, database, asset, Wi-Fi and log method
     * dereferences it without a null check, so it must be set first.
     */
    private Context context;
    private MQuestContextConfiguration configuration;
    /**
     * Filled lazily by getDatabasePath and never reset.
     */
    private String databasePath;

    public void setApplicationContext(Context context) {
        this.context = context;
    }

    public Context getApplicationContext() {
        return context;
    }

    public void setConfiguration(MQuestContextConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Built once from the bundle identifier, so setConfiguration must run before the first call,
     * and later configuration changes do not alter the cached value. Example: identifier "a.b"
     * gives "/data/a.b/databases/", which the copy methods resolve beneath
     * Environment.getDataDirectory().
     */
    public String getDatabasePath() {
        if (databasePath == null) {
            databasePath = String.format("/data/%s/databases/", configuration.getBundleIdentifier());
        }
        return databasePath;
    }

    /**
     * Copies into the folder from getBackupDir through MQuestIOHelper, always passing false as the
     * last flag. Returns the created name, or null after logging the error code when the copy
     * throws FileCopyMasterIOException.
     */
    public String backupMQuestData(String backupName, boolean includeMedia, boolean includePoints) {
        try {
            String fileName = MQuestIOHelper.copyMQuestData(getBackupDir(), backupName, includeMedia, includePoints, false);
            EventLog.log("Successfully created backup data: " + fileName);
            return fileName;
        } catch (FileCopyMasterIOException e) {
            logger.error("Data backup failed: " + e.getCode(), e);
            return null;
        }
    }

    /**
     * Looks for the file under the data directory first, then falls back to the context's database
     * location; if neither exists it copies nothing and, unlike copyMQuestDB, logs nothing.
     */
    public void copyTrafficDatabase(File pathDest) throws IOException {
        final String name = "mquest.db";
        String path = getDatabasePath() + name;

        File dbFile = new File(Environment.getDataDirectory(), path);
        if (!dbFile.exists()) {
            dbFile = context.getDatabasePath(name);
        }

        if (dbFile.exists()) {
            copyDatabase(dbFile, name, pathDest);
        }
    }

    public void copyMQuestDB(File pathDest) throws IOException {
        // FIRST: Close connection to DB
        SQLiteDbAccess.getInstance().closeDatabase();

        final String name = "mQuestSurvey.db";
        String path = getDatabasePath() + name;

        // Same lookup order as copyTrafficDatabase. The connection closed above stays closed
        // whether or not the file is found; this method does not reopen it.
        File dbFile = new File(Environment.getDataDirectory(), path);

        if (!dbFile.exists()) {
            dbFile = context.getDatabasePath(name);
        }

        if (!dbFile.exists()) {
            logger.error("Cannot backup database - unable to find sqlite-db-file!");
        } else {
            copyDatabase(dbFile, name, pathDest);
        }
    }

    /**
     * Shared by both database copies: the copy keeps the source file name inside pathDest and
     * overwrites any file already there. An unwritable pathDest is only logged, never thrown.
     */
    private void copyDatabase(File sourceDbFile, String name, File pathDest) throws IOException {
        if (pathDest.canWrite()) {
            File destinationDb = new File(pathDest, name);
            copyFile(sourceDbFile, destinationDb);
        } else {
            logger.error("Trying to copy database file: " + sourceDbFile.getAbsolutePath() + " - but storage directory can not be written: " + pathDest);
        }
    }

    /**
     * The log path comes from the logging adaptor; the copy is always named "mQuest.log". A
     * missing log or an unwritable target is logged and not thrown.
     */
    public void copyMQuestLog(File pathDest) throws IOException {
        File logFile = new File(getMQuestLogFilePath());

        if (logFile != null && logFile.exists() && logFile.isFile()) {
            if (pathDest.canWrite()) {
                File destinationDb = new File(pathDest, "mQuest.log");
                copyFile(logFile, destinationDb);
            } else {
                logger.error("Trying to copy mQuest-log-file but storage directory can not be written: " + pathDest);
            }
        } else {
            logger.error("Trying to copy mQuest-log-file, but it does not exist!");
        }
    }

    /**
     * Copies the whole rolling-backup tree into pathDest under its own folder name; when no
     * rolling backup has been made yet, only an info line is logged.
     */
    public void copyRollingBackups(File pathDest) throws IOException {
        File rollingBackupDir = new File(getRollingBackupsParentDir());

        if (rollingBackupDir != null && rollingBackupDir.exists()) {
            if (pathDest.canWrite()) {
                File destinationDb = new File(pathDest, rollingBackupDir.getName());
                copyDirectory(rollingBackupDir, destinationDb);
            } else {
                logger.error("Trying to copy rolling-backups but storage directory can not be written: " + pathDest);
            }
        } else {
            logger.info("No rolling backups available!");
        }
    }

    /**
     * Does nothing, and throws nothing, when source is missing. The whole source is transferred in
     * one transferFrom call using its current size, and FileOutputStream creates or truncates
     * dest. Output is closed before input, and close failures are swallowed so they cannot replace
     * an exception from the transfer.
     */
    public void copyFile(File source, File dest) throws FileNotFoundException, IOException {

        if (source.exists()) {

            FileChannel inChannel = null;
            FileChannel outChannel = null;

            try {
                inChannel = new FileInputStream(source).getChannel();
                outChannel = new FileOutputStream(dest).getChannel();
                outChannel.transferFrom(inChannel, 0, inChannel.size());
            } finally {
                if (outChannel != null) {
                    try {
                        outChannel.close();
                    } catch (IOException e) {
                        // no need to handle here
                    }
                }
                if (inChannel != null) {
                    try {
                        inChannel.close();
                    } catch (IOException e) {
                        // no need to handle here
                    }
                }
            }

        }

    }

    @Override
    public String getDeviceType() {
        // Joins model and manufacturer with a slash followed by a space.
        return Build.MODEL + "/ " + Build.MANUFACTURER;
    }

    public String getOpenIDConnectAuthToken() {
        // Reads the access token through Authenticathor using the application context and returns
        // it in bearer form.
        return "Bearer " + Authenticathor.getToken(getApplicationContext()).getAccessToken();
    }

    public String getPushIdentifier() {
        // fixed id for audit push notifications
        return "de.dalvorio.mQuest.audit";
    }

    @Override
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public boolean hasWifiConnectivity() {
        // The cast is needed because getSystemService returns Object.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return checkWifiConnectivity(wifiManager);
    }

    /**
     * Static so that callers holding their own WifiManager can use it without an instance. All
     * three must hold: the Wi-Fi type constant is valid, an SSID is reported, and the signal
     * strength is above -99.
     */
    public static boolean checkWifiConnectivity(WifiManager wifiManager) {
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        return ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)
                && wInfo.getSSID() != null
                && wInfo.getRssi() > -99;
    }

    /**
     * Recursive: destination folders are created as needed and files are overwritten through
     * copyFile, so an existing target tree is merged, not replaced.
     */
    public void copyDirectory(File srcPath, File dstPath) throws FileNotFoundException, IOException {

        if (!dstPath.exists()) {
            dstPath.mkdirs();
        }

        for (File f : srcPath.listFiles()) {
            if (f.isDirectory()) {
                copyDirectory(f, new File(dstPath, f.getName()));
            } else {
                copyFile(f, new File(dstPath, f.getName()));
            }
        }

    }

    /**
     * Static, so it reaches the storage path through the factory's registered adaptor instead of
     * this instance's context; backups therefore live in a "backups" folder under the app files
     * directory.
     */
    public static String getBackupDir() {
        return AbstractEnvAdaptorFactory.getInstance().getMQuestBaseStoragePath() + "/backups";
    }

    public String[] listBackups() {

        File backupDir = new File(getBackupDir());

        // Accepts an existing directory or creates a missing one; mkdir creates only one level, so
        // the parent must exist. Returns null when the path is a plain file or creation fails.
        if ((backupDir.exists() && backupDir.isDirectory()) || (!backupDir.exists() && backupDir.mkdir())) {
            // Only subdirectory names are returned, since each backup is a folder; File.list gives
            // no particular order.
            return backupDir.list(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return new File(dir, filename).isDirectory();
                }
            });
        }

        return null;
    }

    public String formatNumber(Double value, boolean max_digits, int max) {
        // Unboxing means value must not be null.
        return formatNumber(value.doubleValue(), max_digits, max);
    }

    /**
     * Uses the English locale so the decimal separator is always a dot, and turns grouping off.
     * Example: 1234.5678 with max_digits true and max 2 gives "1234.57"; with max_digits false the
     * format's default of three fraction digits gives "1234.568". A negative max also keeps that
     * default.
     */
    private static String formatNumber(double value, boolean max_digits, int max) {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);

        if (max_digits && max > -1) {
            nf.setMaximumFractionDigits(max);
        }
        nf.setGroupingUsed(false);

        return nf.format(value);
    }

    /**
     * Callers pass a 1-based month, which is converted to Calendar's 0-based month. A non-lenient
     * Calendar validates only when a field is computed, which is why get(YEAR) runs. Example: day
     * 31, month 2 sets month index 1 with day 31; get then throws and the result is false.
     */
    public boolean isDateValid(int day, int month, int year) {
        Calendar cal = Calendar.getInstance();
        cal.setLenient(false);
        try {
            cal.set(year, month - 1, day);
            cal.get(Calendar.YEAR);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setNameOfThread(Thread thread, String name) {
        thread.setName(name);
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getExternConfigProperty(String key) {
        return MQuestIOHelper.getStringValue(key);
    }

    @Override
    public void deleteExternConfiguration() {
        MQuestIOHelper.deleteExternConfiguration();
    }

    @Override
    public boolean existsExternConfiguration() {
        return MQuestIOHelper.existsExternConfiguration();
    }

    /**
     * With a null context it logs and returns a relative placeholder path rather than null, so
     * callers keep working but resolve against the process working directory.
     */
    public static File getAppFilesDir(Context c) {
        if (c != null) {
            return c.getFilesDir();
        }

        logger.error("Cannot get app-file-directory due to missing context, brace yourself!");
        return new File("does-not-exist");
    }

    @Override
    public String getMQuestBaseStoragePath() {
        return getAppFilesDir(context).getAbsolutePath();
    }

    @Override
    public String getMQuestMediaStoragePath() {
        // Media sit in a "media" folder next to the other app files.
        return new File(getAppFilesDir(context), "media").getAbsolutePath();
    }

    private String getMQuestLogFilePath() {
        return MQuestAndroidLoggingAdaptor.getLogFilePath(context);
    }

    /**
     * Do not use this method - instead use getMQuestBaseStoragePath().
     */
    @Override
    @Deprecated
    public String getExternConfigPropetiesPath() {
        return getMQuestBaseStoragePath() + "/ext_conf/mqConfig.cfg";
    }

    /**
     * Lookup order: the DEVICE_ID property first, then the older global variable "DeviceID", and
     * only if both are empty a new random UUID.
     */
    @Override
    public String getDeviceId() {
        // ID is persistently stored in the properties:
        IMQuestPropertiesDAO prop = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();

        String deviceId = prop.getUTF(DEVICE_ID_KEY, false, false);
        if (TextUtils.isEmpty(deviceId)) {
            // Retain current legacy device-ID if set:
            deviceId = prop.getGlobalVarValue("DeviceID");
            if (TextUtils.isEmpty(deviceId)) {
                // Fall back to default and now stored UUID-ID:
                deviceId = UUID.randomUUID().toString();
            }

            // Whichever value was chosen is written under DEVICE_ID_KEY, so a carried-over or
            // generated id stays stable on every later call.
            prop.setUTF(DEVICE_ID_KEY, deviceId, false);
        }

        return deviceId;
    }

    @Override
    public String getAppVersion() {
        return "25.4.0";
    }

    @Override
    public String getBuildDate() {
        return "2026-01-28 15:17";
    }

    /**
     * Example: no stored language, system language "de", supported list "en de fr" gives "de";
     * with list "en fr" it gives "en". A missing supported list also gives "en".
     */
    @Override
    public String getDefaultApplicationLanguage() {
        // Determine language
        // Pick default system language
        // If not supported, english is the default language

        IMQuestPropertiesDAO prop = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();

        String language = prop.getUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, true, true);
        if (language == null) {
            language = Locale.getDefault().getLanguage();
        }

        // The list is space-separated and compared case-sensitively with the two-letter language.
        String supportedLangs = prop.getUTF(MQuestConfigurationKeys.SUPPORTED_APP_LANGUAGES, true, true);

        if (supportedLangs == null) {
            return "en";
        }

        String[] strLangs = supportedLangs.split(" ");

        // An empty string splits into one empty entry, so this branch is reached only when the
        // list consists entirely of spaces.
        if (strLangs.length == 0) {
            return "en";
        }

        if (!Arrays.asList(strLangs).contains(language)) {
            return "en";
        }

        return language;
    }

    @Override
    public String getDefaultQuestionHeader(IMQuestPropertiesDAO prop) {
        // The passed properties are ignored; the text always comes from the branding
        // configuration.
        return MQuestBrandingConfiguration.mQuestClientAboutDescription;
    }

    /**
     * Returns 0 on success and -1 on any IOException, which is otherwise swallowed.
     */
    @Override
    public int copyFile(String source, String target) {
        int ret = -1;

        try {
            File sourceFile = new File(source);
            File targetFile = new File(target);
            FileUtils.copyFile(sourceFile, targetFile, true);
            ret = 0;
        } catch (IOException fe) {
            // ret remains -1 on error
        }

        return ret;
    }

    @Override
    public OutputStream getDataMoveOutputStream(File target, boolean cipher) {

        // Plain mode returns a FileOutputStream, or null after logging when the file cannot be
        // opened; the caller owns and must close the stream.
        if (!cipher) {
            OutputStream stream = null;
            try {
                stream = new FileOutputStream(target);
            } catch (IOException e) {
                logger.error("Error during creating file outputstream", e);
            }
            return stream;
        }

        byte[] salt = {0, 0, 0, 0, 0, 0, 0, 0};
        int count = 20;
        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, count);

        // Password-based encryption using the configured export password; any failure while
        // building the key, the cipher or the file stream is logged and null is returned.
        String pwd = MQuestConfiguration.dataExportEncryptionPassword;
        PBEKeySpec pbeKeySpec = new PBEKeySpec(pwd.toCharArray());

        OutputStream stream = null;

        Cipher pbeCipher = null;
        SecretKey pbeKey = null;
        try {
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            pbeKey = keyFac.generateSecret(pbeKeySpec);
            pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);

            // Wrap the output stream
            stream = new CipherOutputStream(new FileOutputStream(target), pbeCipher);

        } catch (Exception e) {
            logger.error("Error during creating file cipher outputstream", e);
        }

        return stream;

    }

    @Override
    public InputStream getMediaDummy(String filename) {
        // Opens a bundled asset by name and returns null when it is absent; the caller closes the
        // stream.
        InputStream input = null;
        try {
            input = context.getAssets().open(filename);
        } catch (IOException e) {
            // do nothing - file does not exist
        }

        return input;
    }

    @Override
    public boolean matchRegEx(String regex, String text) {
        // Pattern.matches requires the whole text to match, not just a part; the regex is compiled
        // on every call and an invalid one throws.
        return Pattern.matches(regex, text);
    }

    /**
     * Returns null on success, otherwise localized text for the user. Order matters: current media
     * is copied to a temporary folder and deleted before backup media are copied in; then each
     * database is copied to the temporary folder and deleted before its backup copy is put in
     * place.
     */
    @Override
    public String restoreBackup(String backupName) {
        File backupParentDirectory = new File(getBackupDir());
        File backup = new File(backupParentDirectory, backupName);

        if (backup.exists()) {

            // Helper paths:
            String mQuestBasePath = getMQuestBaseStoragePath();
            // The temporary parent is always "tmp/tmp_0" under the base storage path.
            File tmpFileParent = new File(mQuestBasePath, String.format("tmp/tmp_%s", 0));

            // Media paths:
            File mediaCurrent = new File(AbstractEnvAdaptorFactory.getMediaAdapter().getMediaStorage());
            File mediaTmp = new File(tmpFileParent, "media_tmp");

            // Traffic DB paths:
            File trafficDB = context.getDatabasePath("mquest.db");
            File trafficDBBackup = new File(backup, "mquest.db");
            File trafficDBTemp = new File(tmpFileParent, "mquest.db");

            // Demographics DB paths:
            File mQuestDB = context.getDatabasePath("mQuestSurvey.db");
            File mQuestDBBackup = new File(backup, "mQuestSurvey.db");
            File mQuestDBTemp = new File(tmpFileParent, "mQuestSurvey.db");

            // Each flag records one finished step, so the rollback below undoes only what actually
            // happened.
            Exception occurredException = null;

            boolean mediaTmpCreated = false;
            boolean mediaDBRestored = false;

            boolean mQuestDBTmpCreated = false;
            boolean mQuestDBRestored = false;

            boolean trafficDBTmpCreated = false;
            boolean trafficDBRestored = false;

            try {
                // -M E D I A------------------------------------------------------
                if (mediaCurrent.exists()) {
                    // Soft-Rename of current media directory to temporary media directory:
                    FileUtils.copyDirectory(mediaCurrent, mediaTmp, null, true);
                    // Deletion comes only after a successful copy, so a failed copy leaves current
                    // media in place and the flag false.
                    FileUtils.deleteDirectory(mediaCurrent);
                    mediaTmpCreated = true;
                }

                // Try to restore backed up media:
                File mediaBackup = new File(backup, "media");
                // When the backup holds no media, the media folder stays absent after the restore.
                if (mediaBackup.exists()) {
                    FileUtils.copyDirectory(mediaBackup, mediaCurrent, null, true);
                    mediaDBRestored = true;
                }

                // -D E M O G R A P H I CS-----------------------------------------
                // Soft-Rename of current (org) mQuest-DB to temp mquest-DB file:
                if (mQuestDB.exists()) {
                    // Removed with context.deleteDatabase rather than a plain file delete; if that
                    // fails an exception is thrown so the rollback runs.
                    FileUtils.copyFile(mQuestDB, mQuestDBTemp, true);

                    if (context.deleteDatabase("mQuestSurvey.db")) {
                        mQuestDBTmpCreated = true;
                    } else {
                        throw new IllegalStateException("Could not rename org DB");
                    }
                }

                // Restore backup of mQuest-DB into app-default-database-dir:
                if (mQuestDBBackup.exists()) {
                    // The target path comes from context.getDatabasePath, not from the
                    // data-directory path that the copy methods try first.
                    FileUtils.copyFile(mQuestDBBackup, mQuestDB, true);
                    mQuestDBRestored = true;
                }

                // -T R A F F I C--------------------------------------------------
                // Soft-Rename of current (org) Traffic-DB to temp mquest-DB file:
                if (trafficDB.exists()) {
                    FileUtils.copyFile(trafficDB, trafficDBTemp, true);

                    if (context.deleteDatabase("mquest.db")) {
                        trafficDBTmpCreated = true;
                    } else {
                        throw new IllegalStateException("Could not rename org DB");
                    }
                }

                // Restore backup of temp-DB into app-default-database-dir:
                if (trafficDBBackup.exists()) {
                    // A backup lacking a database leaves that database absent after the restore.
                    FileUtils.copyFile(trafficDBBackup, trafficDB, true);
                    trafficDBRestored = true;
                }

                // clear/delete all necessary stuff:
                AbstractQuestioningBaseFactory.getInstance().cleanCountDataDAO();
                RideBL.cleanRideBL();
                FileUtils.deleteDirectory(tmpFileParent);

            } catch (Exception e) {
                // Any exception, including runtime ones, stops the remaining steps and leads to
                // the rollback.
                occurredException = e;
            }

            // if exception occurred -> rollback backup!
            if (occurredException != null) {
                // Rolls back media, then the traffic database, then the survey database. If every
                // rollback succeeds the user gets the generic error plus restart text; otherwise
                // the rollback-error text with a bracketed list of failed parts, then the restart
                // text.
                Log.e("Backup_restore_error", "Could not restore backup - Trying to rollback", occurredException);
                // -M E D I A--------------------------------------------------------------------------------
                String errorMedia = rollbackBackupMedia(mediaDBRestored, mediaTmpCreated, mediaTmp, mediaCurrent);

                // -T R A F F I C--------------------------------------------------------------------------------
                String errorTraffic = rollbackBackupMQuestDB(trafficDBRestored, trafficDBTmpCreated, trafficDBTemp,
                        trafficDB);
                // Tags the label so the message shows which database failed to roll back.
                errorTraffic = errorTraffic != null ? errorTraffic + " (Traffic-DB)" : null;

                // -D E M O G R A P H I CS-----------------------------------------------------------------
                String errorDemographics = rollbackBackupMQuestDB(mQuestDBRestored, mQuestDBTmpCreated, mQuestDBTemp,
                        mQuestDB);
                errorDemographics = errorDemographics != null ? errorDemographics + " (MR-DB)" : null;
                // Merge all error-messages and return:
                return (errorMedia != null || errorTraffic != null || errorDemographics != null) ? I18NTexts.getI18NText(
                        "BACKUP_DATA_RECOVER_ROLLBACK_ERROR_MESSAGE") + "\n" + "[" + getErrorMessage(errorMedia, errorTraffic, errorDemographics) + "]" + "\n" + I18NTexts.getI18NText(
                        "BACKUP_DATA_RECOVER_RESTART_MESSAGE") : I18NTexts.getI18NText("BACKUP_DATA_RECOVER_ERROR_MESSAGE")
                        + "\n" + I18NTexts.getI18NText("BACKUP_DATA_RECOVER_RESTART_MESSAGE");
            } else {
                // no exception occurred -> ready for restart
                return null;
            }
        } else {
            // A missing backup folder returns the generic error without touching any data.
            return I18NTexts.getI18NText("BACKUP_DATA_RECOVER_ERROR_MESSAGE");
        }
    }

    /**
     * Joins only the non-null parts with ", ". Example: null, "SQLite rollback (Traffic-DB)",
     * "Media rollback"? No: with null, "SQLite rollback (Traffic-DB)", null the result is "SQLite
     * rollback (Traffic-DB)".
     */
    private String getErrorMessage(String errorMedia, String errorTraffic, String errorDemographics) {
        StringBuffer merged = new StringBuffer();
        int i = 0;
        for (String mes : Arrays.asList(errorMedia, errorTraffic, errorDemographics)) {
            if (mes != null) {
                if (i > 0) {
                    merged.append(", ");
                }
                merged.append(mes);
                i++;
            }
        }
        return merged.toString();
    }

    /**
     * Serves both databases. A restored file is deleted, then a moved-away original is copied
     * back; when only the restore happened, the database is simply left absent. An IOException
     * yields the label "SQLite rollback", which the caller tags.
     */
    private String rollbackBackupMQuestDB(boolean mQuestDBRestored, boolean mQuestDBTmpCreated, File mQuestDBTemp,
                                          File mQuestDB) {
        try {
            if (mQuestDBRestored) {
                // Delete restored/"non-working" version of mQuest-DB
                mQuestDB.delete();
            }

            // Rename temporary / org version of mQuest-DB
            if (mQuestDBTmpCreated) {
                FileUtils.copyFile(mQuestDBTemp, mQuestDB, true);
            }

            return null;
        } catch (IOException e) {
            Log.e("Backup", "Rollbackerror: Could not restore backup - MQuest DB ERROR", e);
            return "SQLite rollback";
        }
    }

    /**
     * If backup media were copied in, the media folder is emptied, then the moved-away original
     * folder is renamed back. A failed rename or an IOException yields the label "Media rollback".
     */
    private String rollbackBackupMedia(boolean mediaDBRestored, boolean mediaTmpCreated, File mediaTmp,
                                       File mediaCurrent) {
        try {
            // If media backup was restored
            // Delete ALL media folders files here to reset state to the one before restore
            if (mediaDBRestored && mediaCurrent.exists()) {
                FileUtils.cleanDirectory(mediaCurrent);
            }
            // Rename temporary / org version of media folder
            if (mediaTmpCreated) {

                if (!mediaTmp.renameTo(mediaCurrent)) {
                    Log.e("Backup", "Rollbackerror: Could not rename temp media backup - MEDIA ERROR");
                    return "Media rollback";
                }
            }
            return null;
        } catch (IOException e) {
            Log.e("Backup", "Rollbackerror: Could not restore backup - MEDIA ERROR", e);
            return "Media rollback";
        }
    }

    @Override
    public String getSytemProperty(String name) {
        return System.getProperty(name);
    }

    /**
     * Null or empty text gives empty properties; a load error is logged and whatever was parsed is
     * still wrapped and returned.
     */
    @Override
    public IElementProperties getProperties(String propertiesText) {
        Properties result = new Properties();
        if (propertiesText != null && !"".equals(propertiesText)) {
            StringReader sr = new StringReader(propertiesText);
            try {
                result.load(sr);
            } catch (IOException e) {
                logger.error("Cannot load properties", e);
            }
        }
        return new MQuestElementProperties(result);
    }

    @Override
    public boolean isLogEmpty() {
        // File.length reports 0 for a missing file too, so a missing log counts as empty.
        File file = new File(getMQuestLogFilePath());
        return file.length() == 0;
    }

    @Override
    public void clearLog() {
        // Opening the file without append truncates it; writing zero bytes adds nothing, and
        // errors are ignored.
        File file = new File(getMQuestLogFilePath());

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            byte[] data = new byte[0];
            fos.write(data);
        } catch (IOException ignored) {
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    @Override
    public void writeLogToStringBuffer(StringBuffer sb) {
        // An empty or missing log writes a fixed marker line instead of nothing.
        List<String> lines = getLogLines();
        if (lines.isEmpty()) {
            sb.append("LOG IS EMPTY!");
        } else {
            for (String line : lines) {
                sb.append(line).append("\n");
            }
        }
    }

    /**
     * Returns an empty list when the file is missing or cannot be read, never null. Lines are
     * decoded with the platform default charset, since the reader gets none.
     */
    private List<String> getLogLines() {
        List<String> log = new ArrayList<String>();
        File file = new File(getMQuestLogFilePath());
        if (file == null || !file.exists()) {
            return log;
        }

        FileInputStream fstream = null;
        DataInputStream in = null;
        BufferedReader reader = null;

        try {

            fstream = new FileInputStream(file);

            in = new DataInputStream(fstream);
            reader = new BufferedReader(new InputStreamReader(in));

            log = new ArrayList<String>();
            String line;

            while ((line = reader.readLine()) != null) {
                log.add(line);
            }

        } catch (FileNotFoundException fnfe) {
            // Ignore is no error, just no log error is available
            return log;

        } catch (IOException ioe) {
            Log.e("mQuest", "EnvAdaptorAndroidImpl: Unable read log file!", ioe);
            return log;

        } finally {

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Ignore error closing the stream...
                }
            }

            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(fstream);
        }

        return log;
    }

    /**
     * Keeps at most the configured number of timestamp-named folders, each holding copies of both
     * databases. Any Throwable is logged and swallowed, so a failed backup never disturbs the
     * caller and the next call simply tries again.
     */
    public void rollingBackup() {
        try {
            // Create MQuestRBR root folder if necessary
            File rbrDir = new File(getRollingBackupsParentDir());
            if (!rbrDir.exists()) {
                rbrDir.mkdirs();
            }

            int maxBackupCount = MQuestConfiguration.rollingBackupLimit;

            // Only names that parse as a long count as backup folders; the names from
            // getNewRollingBackupDirName always do.
            FilenameFilter dirFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    try {
                        Long.parseLong(name);
                        return true;
                    } catch (NumberFormatException e) {
                        // Not matching directory
                        return false;
                    }
                }
            };

            // count backup folders in MQuestRBR directory
            String[] rbrSubDirs = rbrDir.list(dirFilter);
            // Deletes the oldest folder until fewer than the limit remain, leaving room for the
            // new one. Example: limit 3 and three folders means one deletion, two left, and after
            // the new one again three.
            while (rbrSubDirs != null && rbrSubDirs.length >= maxBackupCount) {

                // delete oldest backup folder
                String rbrOldestSubDirName = getOldestRollingBackupDirName(rbrSubDirs);
                if (rbrOldestSubDirName != null) {
                    FileUtils.deleteDirectory(new File(getRollingBackupsParentDir(), rbrOldestSubDirName));
                }

                rbrSubDirs = rbrDir.list();
            }

            // create new backup folder
            File newBackupDir = new File(getRollingBackupsParentDir(), getNewRollingBackupDirName(System.currentTimeMillis()));
            newBackupDir.mkdir();

            // backup DBs
            copyMQuestDB(newBackupDir);
            copyTrafficDatabase(newBackupDir);
        } catch (Throwable t) {
            // Log error, try again next time...
            logger.error("Error while creating new rolling backup!", t);
        }
    }

    /**
     * Compares names as numbers; -1 marks "none found yet" and non-numeric names are skipped, so
     * the result is null when no name parses.
     */
    private String getOldestRollingBackupDirName(String[] rbrDirNames) {
        String oldestRbrDirName = null;
        long oldestMs = -1;
        for (String rbrDirName : rbrDirNames) {
            try {
                long rbrDirMs = Long.parseLong(rbrDirName);
                if (oldestMs == -1 || rbrDirMs < oldestMs) {
                    oldestMs = rbrDirMs;
                    oldestRbrDirName = rbrDirName;
                }
            } catch (NumberFormatException e) {
                // Not matching directory
            }
        }
        return oldestRbrDirName;
    }

    /**
     * Returns the largest numeric name rebuilt with String.valueOf, or null when none parse.
     */
    private String getNewestRollingBackupDirName(String[] rbrDirNames) {
        long newestMs = -1;
        for (String rbrDirName : rbrDirNames) {
            try {
                long rbrDirMs = Long.parseLong(rbrDirName);
                if (newestMs == -1 || rbrDirMs > newestMs) {
                    newestMs = rbrDirMs;
                }
            } catch (NumberFormatException e) {
                // Not matching directory
            }
        }
        return newestMs != -1 ? String.valueOf(newestMs) : null;
    }

    /**
     * Produces a 14-digit year-to-second stamp in the default time zone; it fits in a long, and
     * numeric order matches time order, which the oldest and newest searches rely on.
     */
    private String getNewRollingBackupDirName(long timestampMs) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        return format.format(new Date(timestampMs));
    }

    private String getRollingBackupsParentDir() {
        // Mode 0 is the private mode; Android adds its "app_" prefix to the directory name.
        return context.getDir("mQuest", 0) + FS + "dbrbk";
    }

    private String getCorruptDatabaseBackupDir() {
        return context.getDir("mQuest", 0) + FS + "dbcbk";
    }

    /**
     * Sequence: close the connection, keep a copy of the damaged survey database, copy the newest
     * rolling backup over it, then open the corruption screen. Each step catches Throwable on its
     * own, so a failure in one still lets the next run.
     */
    public void restoreDatabaseBackupOnCorruption() {
        // Close any open DB connection
        try {
            SQLiteDbAccess.getInstance().closeDatabase();
        } catch (Throwable t) {
            logger.error("Error while closing database on restore backup!", t);
        }

        // Create a backup copy of the current corrupted database
        try {
            final String corruptDbDir = getCorruptDatabaseBackupDir();
            File newCorruptBackupDir = new File(corruptDbDir);
            // Always the same folder, so each call overwrites the previously saved damaged copy.
            newCorruptBackupDir.mkdirs();
            copyMQuestDB(newCorruptBackupDir);
        } catch (Throwable t) {
            logger.error("Error during backup of corrupt database!", t);
        }

        // region Try to restore the database backup!

        String rbrDirName = null;
        boolean restoreSuccess = false;

        try {
            // Find the newest backup to restore database from
            File rbrDir = new File(getRollingBackupsParentDir());
            // Listed without a filter; getNewestRollingBackupDirName ignores names that are not
            // numbers.
            String[] rbrSubDirs = rbrDir.list();

            if (rbrSubDirs != null && rbrSubDirs.length > 0) {
                rbrDirName = getNewestRollingBackupDirName(rbrSubDirs);
                if (rbrDirName != null) {
                    // Backup exists, restore it to restore the database
                    String rbrPath = rbrDir.getPath() + FS + rbrDirName;

                    // Restore mQuest database
                    File backupDb = new File(rbrPath, "mQuestSurvey.db");
                    // Only the survey database is restored; the traffic database in the same
                    // backup is left alone. Success is recorded only if this copy does not throw.
                    FileUtils.copyFile(backupDb, context.getDatabasePath("mQuestSurvey.db"), false);
                    restoreSuccess = true;
                }
            }
        } catch (Throwable t) {
            logger.error("Error while restoring the database backup!", t);
        }

        // endregion

        // show database corruption activity
        Intent intent = new Intent(context.getApplicationContext(), CorruptionHandlerActivity.class);
        // Required when starting an activity from the application context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("success", restoreSuccess);
        context.getApplicationContext().startActivity(intent);
    }

    @Override
    public String formatDateTime(String formatStr, Date d) {
        // A fresh SimpleDateFormat per call, since instances are not thread-safe; the English
        // locale fixes month and day names.
        SimpleDateFormat format = new SimpleDateFormat(formatStr, Locale.ENGLISH);
        return format.format(d);
    }

    /**
     * Returns -1 for null, empty or unparseable text, otherwise midnight of that day in the
     * default time zone.
     */
    @Override
    public long dateResponseToMillis(String dateResponse) {
        if (TextUtils.isEmpty(dateResponse)) {
            return -1;
        }

        Date date = parseDateResponse(dateResponse);
        if (date == null) {
            return -1;
        }
        return date.getTime();
    }

    private Date parseDateResponse(String dateResponse) {
        // Expects year, month and day as eight digits; SimpleDateFormat is lenient by default, so
        // out-of-range fields roll over instead of failing.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", new Locale("en"));
        try {
            return format.parse(dateResponse);
        } catch (ParseException e) {
            logger.error("Error while parsing date response: " + dateResponse, e);
            return null;
        }
    }

    @Override
    public String printableDateResponse(String dateResponse, String language) {
        Date date = parseDateResponse(dateResponse);
        if (date == null) {
            logger.error("Cannot parse date response: " + dateResponse);
            return dateResponse;
        }

        // Long date style in the requested language.
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, new Locale(language));
        return df.format(date);
    }

    @Override
    public String formatDateResponse(String dateResponse, String language, String pattern) {
        Date date = parseDateResponse(dateResponse);
        if (date == null) {
            logger.error("Cannot parse date response: " + dateResponse);
            return dateResponse;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, new Locale(language));
        return sdf.format(date);
    }

    @Override
    public ICalendarAdaptor getCalendarInstance() {
        return new CalendarStdAdapter();
    }

    /**
     * Replaces each placeholder of the form %NAME% with its value from the table, or with an empty
     * string when the key has no entry. Example: "At %STOP% by %TIME%" with only STOP mapped to
     * "Main" gives "At Main by ". A null table returns the text unchanged.
     */
    @Override
    public String parseTaskDetailParameters(String taskDetailStringText, Hashtable taskDetailStringVars) {
        String taskDetailStringPreview = taskDetailStringText;
        if (taskDetailStringVars != null) {
            String surroundingChar = "%";

            // One percent sign, one or more letters, digits, underscores, pipes or hyphens, and a
            // closing percent sign.
            Pattern p = Pattern.compile("[" + surroundingChar + "]{1}[A-Za-z_0-9|-]+[" + surroundingChar + "]{1}");
            Matcher m = p.matcher(taskDetailStringPreview); // get a matcher object

            String result = "";
            String translationTextValue;

            int nIndexOfNextPlaceHolder = 0;
            while (m.find(nIndexOfNextPlaceHolder)) {
                translationTextValue = "";
                result = m.group();

                Object value = taskDetailStringVars.get(result.replace(surroundingChar, ""));
                if (value != null) {
                    translationTextValue = String.valueOf(value);
                }
                // String.replace swaps every occurrence of the placeholder at once; the matcher is
                // then reset on the new text and searching restarts where this match began, since
                // everything before it is already resolved.
                nIndexOfNextPlaceHolder = m.start();
                taskDetailStringPreview = taskDetailStringPreview.replace(m.group(), translationTextValue);
                m.reset(taskDetailStringPreview);
            }
        }
        return taskDetailStringPreview;
    }

    @Override
    public String printTaskTime(long anyTimeInUTC, String language, boolean fullInformation) {
        // The Calendar only carries the instant; the formatter decides the zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(anyTimeInUTC);

        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, new Locale(language));
        // With full information the time is shown in UTC, otherwise in the device's default time
        // zone.
        if (fullInformation) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormat.format(cal.getTime());
    }

    @Override
    public Long convertTimestampSameLocal(long timestamp, String fromTimeZoneString, String toTimeZoneString) {
        return new TimeUtils().convertTimestampBetweenTimezones(timestamp, fromTimeZoneString, toTimeZoneString);
    }

    /**
     * The context is filled from the current questioning state for the given repetition, then ACLS
     * data is added, before compiling.
     */
    public String processTemplate(String template, Map<String, String> responses, long repetitionNumber) {
        AndroidTemplateContext ctx = new AndroidTemplateContext();
        QuestioningController.getInstance().fillTemplateContext(repetitionNumber, responses, ctx);
        ctx.addACLS();

        String output;
        try {
            // HTML escaping is off, so values are inserted verbatim.
            Template compiled = Mustache.compiler().escapeHTML(false).compile(template);
            output = compiled.execute(ctx);
        } catch (MustacheParseException e) {
            // The parse exception subclasses MustacheException, so its catch must stay first. Both
            // errors become output text rather than an exception.
            output = "Syntax error (" + e.getLocalizedMessage() + ")";
        } catch (MustacheException e) {
            output = "Variable not found (" + e.getLocalizedMessage() + ")";
        }

        return output;
    }

    @Override
    public String processTemplate(DependencyInjection di, String s, Map<String, String> stringStringMap,
                                  long l) {
        // The DI container is ignored; only the template, responses and repetition number are
        // used.
        return processTemplate(s, stringStringMap, l);
    }

    @Override
    public <T> T jsonFromAttachment(String pattern, Class<T> valueType, String taskuuid, String qnuuid, int qnversion) {
        // The file is found by pattern, task and questionnaire id; the questionnaire version is
        // not used.
        File json = MediaAttachmentController.getAttachmentFile(pattern, taskuuid, qnuuid);

        if (!json.exists()) {
            String msg = String.format("Cannot find json-attachment (%s) of (task/questionnaire: %s/%s)", json, taskuuid, qnuuid);
            logger.error(msg);
            return null;
        }

        try {
            ObjectMapper mapper = new ObjectMapper();
            // Any Throwable while reading or mapping is logged and null returned.
            return mapper.readerFor(valueType).readValue(json);

        } catch (Throwable u) {
            String msg = String.format("Error parsing json-attachment (%s) of (task/questionnaire: %s/%s)", json, taskuuid, qnuuid);
            logger.error(msg, u);
            return null;
        }
    }

    @Override
    public String toJson(Object o) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Returns null after logging when serialization fails.
            return mapper.writeValueAsString(o);

        } catch (JsonProcessingException e) {
            logger.error(String.format("Error writing json of object [%s]", o), e);
            return null;
        }
    }

    @Override
    public <T> T fromJson(String json, Class<T> clazz) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readerFor(clazz).readValue(json);

        } catch (Throwable u) {
            // Only the error message is logged, without the stack trace, and null is returned.
            String msg = String.format("Error parsing json-string (%s): %s", json, u.getMessage());
            logger.error(msg);
            return null;
        }
    }

    @Override
    public List<Map<String, Object>> jsonDiff(Map<String, Object> left, Map<String, Object> right) {
        // Both maps are serialized, diffed as JSON strings, and the diff text is parsed back into
        // a list whose entries are maps; a parse failure yields null.
        String diff = new JsonPatchUtils().diffAsString(toJson(left), toJson(right));
        return fromJson(diff, List.class);
    }

    @Override
    public String fromBase64(String encodedString) {
        // Null or empty input is returned unchanged; the decoded bytes are read as UTF-8.
        if (encodedString == null || encodedString.length() == 0) {
            return encodedString;
        }
        final byte[] base64Bytes = Base64.decode(encodedString, Base64.DEFAULT);

        return new String(base64Bytes, Charset.forName("UTF-8"));
    }

    @Override
    public String toBase64(String plainString) {
        if (plainString == null || plainString.length() == 0) {
            return plainString;
        }
        final byte[] stringBytes = plainString.getBytes(Charset.forName("UTF-8"));
        // Base64.DEFAULT wraps long output into lines and ends with a newline.
        return Base64.encodeToString(stringBytes, Base64.DEFAULT);
    }

    @Override
    public SurveyLanguage.Locale parseLanguage(String languageTag) {
        // Example: "de-CH" gives language "de" and country "CH"; a tag without a region leaves
        // country empty.
        Locale android = Locale.forLanguageTag(languageTag);
        SurveyLanguage.Locale result = new SurveyLanguage.Locale();
        result.language = android.getLanguage();
        result.country = android.getCountry();
        return result;
    }

    @Override
    public Map<String, org.nfunk.jep.function.PostfixMathCommandI> platformFunctions(DependencyInjection injection) {
        // The injection argument is unused; when the provider has no functions an empty immutable
        // map is returned.
        PlatformFunctions providerFunctions = PlatformFunctionsProvider.Companion.getProvider().getFunctions();
        if (providerFunctions != null) {
            return providerFunctions.get();
        }

        return Collections.emptyMap();
    }

    @Override
    public QepScriptEvaluator qepEngine(DependencyInjection injection) {
        return new QepEngine(injection);
    }

    @Override
    public String getPrimaryColor() {
        return MQuestConfiguration.primaryColor;
    }

    @Override
    public String getSecondaryColor() {
        return MQuestConfiguration.secondaryColor;
    }

    @Override
    public String[] getGridPhotosFromSessionResponse(String response) {
        // Serves both as the empty result and as the type template for toArray, which allocates a
        // new array of the right size.
        String[] gridImages = new String[0];
        if (response == null) return gridImages;
        DNGridPhotosSession session = fromJson(response, DNGridPhotosSession.class);

        if (session == null) {
            logger.info("Found invalid (null) response for grid-cam question.");
            return gridImages;
        }

        DNGridPhotosSession.DNGridPhoto[] photos = session.getPhotos();
        if (photos == null) return gridImages;

        List<String> filenameList = new ArrayList<>();
        for (DNGridPhotosSession.DNGridPhoto photo : photos) {
            // Each file name is the photo's row-and-column value, a dot, and its file type; for
            // example values X and jpg give "X.jpg".
            String fname = photo.getRowAndColumn() + "." + photo.getFileType();
            filenameList.add(fname);
        }
        return filenameList.toArray(gridImages);
    }

    @Override
    public int getAppVersionCode() {
        return 250400;
    }

    @Override
    public byte getDeviceBatteryStatus() {
        // not used so far for Android
        return (byte) 100;
    }

    @Override
    public Hashtable getSupportedQuestioningCommands() {
        // not used so far for Android
        return null;
    }

    @Override
    public boolean isWM5Device() {
        // no need so far for Android
        return false;
    }

    @Override
    public String syncBackup(boolean rideIdAlreadyStarted) {
        // not used so far for Android
        return null;
    }
}
