/*
 * Declares environment services on top of the questioning adaptor: backups and their restore, log
 * handling, connectivity checks, copying files and databases, storage paths, device and OS
 * information, and auth and push identifiers.
 */
package de.dalvorio.mQuest.core.adaptor;

import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface EnvAdapterInterface extends IQuestioningEnvAdaptor
{	
    public void rollingBackup();

	public String syncBackup(boolean override);

	public void clearLog();

	public boolean hasWifiConnectivity();
	
	public String[] listBackups();
	
	public String restoreBackup(String s);

	/**
	 * You can set a friendly description of the Thread here.
	 */
	public void setNameOfThread(Thread t, String info);
	
	public OutputStream getDataMoveOutputStream(File dest, boolean createOnly);

	public void copyFile(File src, File dest) throws FileNotFoundException, IOException;
	
	public void copyTrafficDatabase(File dest) throws IOException;
	
	public void copyMQuestDB(File dest) throws IOException;
	
	public void copyMQuestLog(File dest) throws IOException;
	
	/**
	 * Unlike the File overload, this one takes path strings and reports its outcome through the
	 * int return value, not through checked exceptions.
	 */
	public int copyFile(String aSrc, String aDest);
	
	public String getMQuestMediaStoragePath();

	public String getMQuestBaseStoragePath();

	public String getExternConfigPropetiesPath();

	public String getDefaultApplicationLanguage();
	
	public String getOpenIDConnectAuthToken();
	
	public String getPushIdentifier();

	public boolean isLogEmpty();

	/**
	 * Output goes into the buffer the caller supplies, since the method returns nothing.
	 */
	public void writeLogToStringBuffer(StringBuffer buffer);

	/**
	 * The two flags choose whether properties and the event log go into the named backup.
	 */
	String backupMQuestData(String backUpFileName, boolean backupMQuestProperties, boolean backupEventLog);
	
	public void restoreDatabaseBackupOnCorruption();
	
	public String getDeviceType();

	public InputStream getMediaDummy(String name);

	public String getOSVersion();

	public void copyRollingBackups(File dest) throws IOException;
	
}
