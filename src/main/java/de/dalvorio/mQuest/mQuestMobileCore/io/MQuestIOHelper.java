package de.dalvorio.mQuest.mQuestMobileCore.io;

import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.EnvAdapterInterface;
import de.dalvorio.mQuest.core.io.FileCopyMasterIOException;
import de.dalvorio.mQuest.core.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Backups of the app data and the extern configuration file (a properties file at
 * {@link EnvAdapterInterface#getExternConfigPropetiesPath()} that overrides settings).
 */
public final class MQuestIOHelper {

	private MQuestIOHelper() {
	}

	/**
	 * Copies the databases, and on request the media files and the event log, into the folder
	 * <code>backupDir/backupName</code>: the files the backup restore reads back ("mQuestSurvey.db",
	 * "mquest.db", "media").
	 *
	 * @param includeMedia true to copy the media folder
	 * @param includeLog true to copy the event log
	 * @param overwrite true to write into an existing backup of that name
	 * @return the path of the backup folder
	 */
	public static String copyMQuestData(String backupDir, String backupName, boolean includeMedia, boolean includeLog, boolean overwrite)
			throws FileCopyMasterIOException {
		File target = new File(backupDir, backupName);
		if (target.exists() && !overwrite)
			throw new FileCopyMasterIOException("Backup exists: " + target, FileCopyMasterIOException.TARGET_EXISTS, null);
		if (!target.isDirectory() && !target.mkdirs())
			throw new FileCopyMasterIOException("Could not create " + target, FileCopyMasterIOException.TARGET_NOT_CREATED, null);
		EnvAdapterInterface env = AbstractEnvAdaptorFactory.getInstance();
		try {
			env.copyMQuestDB(target);
			env.copyTrafficDatabase(target);
			if (includeLog)
				env.copyMQuestLog(target);
			File media = new File(env.getMQuestMediaStoragePath());
			if (includeMedia && media.isDirectory())
				FileUtils.copyDirectory(media, new File(target, "media"), null, true);
		} catch (IOException e) {
			throw new FileCopyMasterIOException("Backup failed: " + e.getMessage(), FileCopyMasterIOException.COPY_FAILED, e);
		}
		return target.getAbsolutePath();
	}

	/**
	 * @return the value of the key in the extern configuration, null if there is none
	 */
	public static String getStringValue(String key) {
		File file = externConfiguration();
		if (file == null || !file.isFile())
			return null;
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			return null;
		}
		return properties.getProperty(key);
	}

	public static boolean existsExternConfiguration() {
		File file = externConfiguration();
		return file != null && file.isFile();
	}

	public static void deleteExternConfiguration() {
		File file = externConfiguration();
		if (file != null && file.isFile())
			file.delete();
	}

	private static File externConfiguration() {
		String path = AbstractEnvAdaptorFactory.getInstance().getExternConfigPropetiesPath();
		return path == null ? null : new File(path);
	}
}
