/*
 * Declares the file names and version numbers of two SQLite databases.
 */
package de.dalvorio.mQuestSurvey.dao.adapter;

public interface IMQuestSQLiteConstants {
	String MR_DATABASE_NAME		= "mQuestSurvey.db";
	String TRAFFIC_DATABASE_NAME= "mquest.db";
	
	int MR_DATABASE_VERSION		= 14;
	int TRAFFIC_DATABASE_VERSION= 3;	
}
