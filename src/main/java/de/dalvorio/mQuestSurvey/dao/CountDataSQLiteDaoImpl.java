/*
 * Persists survey rides and the per-stop counts taken during them in two tables of the traffic
 * database, which getDb fetches on each call. createRide and createCount build objects in memory
 * only. storeRide and storeCount write them as table rows with insert-or-replace, and queryRides
 * and getCounts rebuild them from those rows, so the column names used in both directions must
 * match. storeCount casts to the nested Count type, and storeRide reads the interviewer only from
 * the nested Ride type. Counts link to their ride through the unique ride id, which createRide
 * builds from the questionnaire name, the ride id and a start stamp.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;

import java.util.Vector;

/**
 * Rides and counts of traffic surveys in the traffic database
 * ({@link de.dalvorio.mQuestSurvey.dao.adapter.IMQuestSQLiteConstants#TRAFFIC_DATABASE_NAME}).
 */
public class CountDataSQLiteDaoImpl extends AbstractSQLiteDaoImpl implements ICountDataDAO {

	private static final String RIDES = SQLiteDbAccess.DB_RIDES_TABLE;
	private static final String COUNTS = SQLiteDbAccess.DB_COUNTS_TABLE;
	/**
	 * Suffixes of the count columns, in the order a category's three slots sit in Count.values, so
	 * index col names the column for values[cat * 3 + col].
	 */
	private static final String[] CAT_COLUMNS = new String[] { "out", "in", "manning" };

	/**
	 * Last stamp handed out by nextRideStart; it is static, so all instances of this DAO in the
	 * process share it.
	 */
	private static long lastRideStart;

	private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(CountDataSQLiteDaoImpl.class.getName());

	@Override
	protected IMQuestLoggingAdaptor getLogger() {
		return log;
	}

	@Override
	protected SQLiteDatabase getDb() {
		return SQLiteDbAccess.getTrafficInstance().getDatabase();
	}

	@Override
	public IRide createRide(String questionnaireName, int questionnaireVersion, long rideID, String rideName, String deviceID,
			boolean[] disturbances) {
		// The unique id joins questionnaire name, ride id and start stamp with slashes, for
		// example "Q/7/1001"; the stamp keeps two rides with the same name and ride id apart.
		Ride ride = new Ride(questionnaireName + "/" + rideID + "/" + nextRideStart(), rideID, rideName, deviceID,
				questionnaireName, questionnaireVersion);
		// Turns the disturbance flags into the 0/1 categories that storeRide later writes.
		ride.setCountCategorySelection(disturbances);
		return ride;
	}

	/**
	 * Returns the current time in milliseconds, but at least one more than the last value
	 * returned, so two rides created in the same millisecond or after the clock steps back still
	 * get different stamps: last 1000 and clock 1000 gives 1001, clock 1500 gives 1500.
	 * Class-level synchronization guards the shared static field.
	 */
	private static synchronized long nextRideStart() {
		lastRideStart = Math.max(lastRideStart + 1, System.currentTimeMillis());
		return lastRideStart;
	}

	@Override
	public void storeRide(IRide ride) {
		try {
			ContentValues values = new ContentValues();
			values.put("unique_ride_id", ride.getUniqueRideID());
			values.put("ride_id", Long.valueOf(ride.getRideID()));
			values.put("ride_name", ride.getRideName());
			values.put("device_id", ride.getDeviceID());
			values.put("questionnaire_name", ride.getQuestionnaireName());
			values.put("questionnaire_version", Integer.valueOf(ride.getQuestionnaireVersion()));
			values.put("server_side_id", Long.valueOf(ride.getServerSideID()));
			values.put("status", Integer.valueOf(ride.getStatus()));
			values.put("active", Integer.valueOf(ride.isActive() ? 1 : 0));
			values.put("current_stop_idx", Integer.valueOf(ride.getCurrentStopIdx()));
			// Only a Ride carries an interviewer; any other IRide stores null here.
			values.put("interviewer", ride instanceof Ride ? ((Ride) ride).interviewer : null);
			// The leading empty string makes + concatenate instead of add, so flags 1,0,1,0,0
			// become "10100"; queryRides reads the digits back one per position.
			values.put("categories", "" + ride.getCat1() + ride.getCat2() + ride.getCat3() + ride.getCat4() + ride.getCat5());
			// With CONFLICT_REPLACE, a row that clashes with an existing one on a unique
			// constraint replaces it, so storing a ride again updates it rather than failing.
			getDb().insertWithOnConflict(RIDES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLException e) {
			handleSQLiteException("Error storing ride " + ride.getUniqueRideID(), e);
		}
	}

	@Override
	public void deleteRide(String uniqueRideID) {
		try {
			// The ride's counts are removed along with it, matched by the same unique ride id.
			getDb().delete(COUNTS, "unique_ride_id=?", new String[] { uniqueRideID });
			getDb().delete(RIDES, "unique_ride_id=?", new String[] { uniqueRideID });
		} catch (SQLException e) {
			handleSQLiteException("Error deleting ride " + uniqueRideID, e);
		}
	}

	@Override
	public Vector getActiveRides() {
		// The active flag is stored as 1 or 0 by storeRide.
		return queryRides("active=?", new String[] { "1" });
	}

	@Override
	public Vector getAllRides(String questionnaireName) {
		return queryRides("questionnaire_name=?", new String[] { questionnaireName });
	}

	@Override
	public Vector getRides(String questionnaireName, long rideID) {
		return queryRides("questionnaire_name=? AND ride_id=?", new String[] { questionnaireName, String.valueOf(rideID) });
	}

	@SuppressWarnings("unchecked")
	private Vector queryRides(String selection, String[] args) {
		Vector rides = new Vector();
		Cursor cursor = null;
		try {
			cursor = getDb().query(RIDES, null, selection, args, null, null, "rowid");
			while (cursor.moveToNext()) {
				// ride_id and server_side_id are read as long, the other numeric columns as int.
				Ride ride = new Ride(string(cursor, "unique_ride_id"), cursor.getLong(cursor.getColumnIndexOrThrow("ride_id")),
						string(cursor, "ride_name"), string(cursor, "device_id"), string(cursor, "questionnaire_name"),
						integer(cursor, "questionnaire_version"));
				ride.setServerSideID(cursor.getLong(cursor.getColumnIndexOrThrow("server_side_id")));
				ride.setStatus(integer(cursor, "status"));
				ride.setActive(integer(cursor, "active") != 0);
				ride.setCurrentStopIdx(integer(cursor, "current_stop_idx"));
				ride.setInterviewer(string(cursor, "interviewer"));
				String categories = string(cursor, "categories");
				// Reads at most five digits, and a null or shorter string leaves the remaining
				// categories at 0. Each char minus '0' gives its digit, so "10100" sets cats to
				// 1,0,1,0,0.
				for (int i = 0; categories != null && i < categories.length() && i < 5; i++) {
					ride.cats[i] = categories.charAt(i) - '0';
				}
				rides.addElement(ride);
			}
		} catch (SQLException e) {
			handleSQLiteException("Error loading rides", e);
		} finally {
			closeCursor(cursor);
		}
		return rides;
	}

	@Override
	public ICount createCount(IRide ride, int stopIdx) {
		// The count exists only in memory until storeCount writes it.
		return new Count(ride.getUniqueRideID(), stopIdx);
	}

	@Override
	public void storeCount(ICount count) {
		try {
			ContentValues values = new ContentValues();
			// The casts require a Count made by this DAO, through createCount or getCounts; any
			// other ICount makes the cast throw ClassCastException, which this catch does not
			// cover.
			values.put("unique_ride_id", ((Count) count).uniqueRideId);
			values.put("stop_idx", Integer.valueOf(count.getStopIdx()));
			values.put("stop_id", count.getStopID());
			values.put("stop_name", count.getStopName());
			values.put("begin_time", Long.valueOf(count.getBegin()));
			values.put("end_time", Long.valueOf(count.getEnd()));
			values.put("comment", count.getComment());
			int[] cats = ((Count) count).values;
			// Writes 15 columns, cat1_out to cat5_manning; for example, cat 2 and col 1 give
			// column "cat3_in" from values[7].
			for (int cat = 0; cat < 5; cat++) {
				for (int col = 0; col < 3; col++) {
					values.put("cat" + (cat + 1) + "_" + CAT_COLUMNS[col], Integer.valueOf(cats[cat * 3 + col]));
				}
			}
			getDb().insertWithOnConflict(COUNTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (SQLException e) {
			handleSQLiteException("Error storing count of stop " + count.getStopIdx(), e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Vector getCounts(String uniqueRideID) {
		Vector counts = new Vector();
		Cursor cursor = null;
		try {
			// Rows are ordered by stop index, so counts come back in stop order whatever the order
			// they were stored in.
			cursor = getDb().query(COUNTS, null, "unique_ride_id=?", new String[] { uniqueRideID }, null, null, "stop_idx");
			while (cursor.moveToNext()) {
				Count count = new Count(uniqueRideID, integer(cursor, "stop_idx"));
				count.setStopID(string(cursor, "stop_id"));
				count.setStopName(string(cursor, "stop_name"));
				count.setBegin(cursor.getLong(cursor.getColumnIndexOrThrow("begin_time")));
				count.setEnd(cursor.getLong(cursor.getColumnIndexOrThrow("end_time")));
				count.setComment(string(cursor, "comment"));
				for (int cat = 0; cat < 5; cat++) {
					for (int col = 0; col < 3; col++) {
						// Mirrors the loop in storeCount and fills values by the same index rule.
						count.values[cat * 3 + col] = integer(cursor, "cat" + (cat + 1) + "_" + CAT_COLUMNS[col]);
					}
				}
				counts.addElement(count);
			}
		} catch (SQLException e) {
			handleSQLiteException("Error loading the counts of ride " + uniqueRideID, e);
		} finally {
			closeCursor(cursor);
		}
		return counts;
	}

	/**
	 * @param categoryIdx index (0 to 4) of the count category
	 * @return the sums of out, in and manning of the category over all stops of the ride
	 */
	@Override
	public int[] getCountCategorySums(String uniqueRideID, int categoryIdx) {
		int[] sums = new int[3];
		// An index outside 0 to 4 yields three zeros instead of reading past the 15 values.
		if (categoryIdx < 0 || categoryIdx > 4) {
			return sums;
		}
		// Loads every count of the ride and adds up the category's three slots. For index 1 and
		// two stops with out, in, manning of 2,3,1 and 1,0,4, the result is 3,3,5.
		for (Object count : getCounts(uniqueRideID)) {
			for (int col = 0; col < 3; col++) {
				sums[col] += ((Count) count).values[categoryIdx * 3 + col];
			}
		}
		return sums;
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException for a missing column rather than
	 * returning -1.
	 */
	private static String string(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	private static int integer(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

	/**
	 * A ride as stored in the rides table.
	 */
	private static class Ride implements IRide {

		private final String uniqueRideId;
		private final long rideId;
		private final String rideName;
		private final String deviceId;
		private final String questionnaireName;
		private final int questionnaireVersion;
		/**
		 * Stays -1 until a server side id is set.
		 */
		private long serverSideId = -1;
		private int status;
		private boolean active;
		private int currentStopIdx;
		private String interviewer;
		/**
		 * One 0/1 flag per count category, filled by setCountCategorySelection or, on loading,
		 * from the stored digits.
		 */
		private final int[] cats = new int[5];

		Ride(String uniqueRideId, long rideId, String rideName, String deviceId, String questionnaireName,
				int questionnaireVersion) {
			this.uniqueRideId = uniqueRideId;
			this.rideId = rideId;
			this.rideName = rideName;
			this.deviceId = deviceId;
			this.questionnaireName = questionnaireName;
			this.questionnaireVersion = questionnaireVersion;
		}

		public long getRideID() { return rideId; }
		public String getUniqueRideID() { return uniqueRideId; }
		public String getRideName() { return rideName; }
		public String getDeviceID() { return deviceId; }
		public String getQuestionnaireName() { return questionnaireName; }
		public int getQuestionnaireVersion() { return questionnaireVersion; }
		public long getServerSideID() { return serverSideId; }
		public void setServerSideID(long serverSideID) { this.serverSideId = serverSideID; }
		public int getStatus() { return status; }
		public void setStatus(int status) { this.status = status; }
		public boolean isActive() { return active; }
		public void setActive(boolean active) { this.active = active; }
		public int getCurrentStopIdx() { return currentStopIdx; }
		public void setCurrentStopIdx(int currentStopIdx) { this.currentStopIdx = currentStopIdx; }
		public void setInterviewer(String interviewer) { this.interviewer = interviewer; }

		/**
		 * A null array, or one shorter than five, gives 0 for the missing categories; true gives 1
		 * and false gives 0.
		 */
		public void setCountCategorySelection(boolean[] categories) {
			for (int i = 0; i < cats.length; i++) {
				cats[i] = categories != null && i < categories.length && categories[i] ? 1 : 0;
			}
		}

		public int getCat1() { return cats[0]; }
		public int getCat2() { return cats[1]; }
		public int getCat3() { return cats[2]; }
		public int getCat4() { return cats[3]; }
		public int getCat5() { return cats[4]; }
	}

	/**
	 * The counts of one stop of a ride: in, out and manning for each of the five categories.
	 */
	private static class Count implements ICount {

		private final String uniqueRideId;
		private final int stopIdx;
		private String stopId;
		private String stopName;
		private long begin;
		private long end;
		private String comment;
		/** Category c (0 to 4): out at 3c, in at 3c+1, manning at 3c+2. */
		private final int[] values = new int[15];

		/**
		 * All 15 values start at 0.
		 */
		Count(String uniqueRideId, int stopIdx) {
			this.uniqueRideId = uniqueRideId;
			this.stopIdx = stopIdx;
		}

		public int getStopIdx() { return stopIdx; }
		public String getStopID() { return stopId; }
		public void setStopID(String stopID) { this.stopId = stopID; }
		public String getStopName() { return stopName; }
		public void setStopName(String stopName) { this.stopName = stopName; }
		public long getBegin() { return begin; }
		public void setBegin(long begin) { this.begin = begin; }
		public long getEnd() { return end; }
		public void setEnd(long end) { this.end = end; }
		public String getComment() { return comment; }
		public void setComment(String comment) { this.comment = comment; }
		public int getCat1Out() { return values[0]; }
		public void setCat1Out(int value) { values[0] = value; }
		public int getCat1In() { return values[1]; }
		public void setCat1In(int value) { values[1] = value; }
		public int getCat1Manning() { return values[2]; }
		public void setCat1Manning(int value) { values[2] = value; }
		public int getCat2Out() { return values[3]; }
		public void setCat2Out(int value) { values[3] = value; }
		public int getCat2In() { return values[4]; }
		public void setCat2In(int value) { values[4] = value; }
		public int getCat2Manning() { return values[5]; }
		public void setCat2Manning(int value) { values[5] = value; }
		public int getCat3Out() { return values[6]; }
		public void setCat3Out(int value) { values[6] = value; }
		public int getCat3In() { return values[7]; }
		public void setCat3In(int value) { values[7] = value; }
		public int getCat3Manning() { return values[8]; }
		public void setCat3Manning(int value) { values[8] = value; }
		public int getCat4Out() { return values[9]; }
		public void setCat4Out(int value) { values[9] = value; }
		public int getCat4In() { return values[10]; }
		public void setCat4In(int value) { values[10] = value; }
		public int getCat4Manning() { return values[11]; }
		public void setCat4Manning(int value) { values[11] = value; }
		public int getCat5Out() { return values[12]; }
		public void setCat5Out(int value) { values[12] = value; }
		public int getCat5In() { return values[13]; }
		public void setCat5In(int value) { values[13] = value; }
		public int getCat5Manning() { return values[14]; }
		public void setCat5Manning(int value) { values[14] = value; }
	}
}
