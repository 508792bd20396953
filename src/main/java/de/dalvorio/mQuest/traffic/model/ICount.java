package de.dalvorio.mQuest.traffic.model;

/**
 * The counts of one stop of a ride: passengers in, out and on board per category (1-5).
 */
public interface ICount {

	/**
	 * @return the position of the stop on the route, from 1
	 */
	int getStopIdx();

	String getStopID();

	void setStopID(String stopID);

	String getStopName();

	void setStopName(String stopName);

	long getBegin();

	void setBegin(long begin);

	long getEnd();

	void setEnd(long end);

	String getComment();

	void setComment(String comment);

	int getCat1In();

	void setCat1In(int value);

	int getCat1Out();

	void setCat1Out(int value);

	int getCat1Manning();

	void setCat1Manning(int value);

	int getCat2In();

	void setCat2In(int value);

	int getCat2Out();

	void setCat2Out(int value);

	int getCat2Manning();

	void setCat2Manning(int value);

	int getCat3In();

	void setCat3In(int value);

	int getCat3Out();

	void setCat3Out(int value);

	int getCat3Manning();

	void setCat3Manning(int value);

	int getCat4In();

	void setCat4In(int value);

	int getCat4Out();

	void setCat4Out(int value);

	int getCat4Manning();

	void setCat4Manning(int value);

	int getCat5In();

	void setCat5In(int value);

	int getCat5Out();

	void setCat5Out(int value);

	int getCat5Manning();

	void setCat5Manning(int value);
}
