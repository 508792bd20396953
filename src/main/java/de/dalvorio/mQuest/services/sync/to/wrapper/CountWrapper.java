package de.dalvorio.mQuest.services.sync.to.wrapper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import de.dalvorio.mQuest.traffic.model.ICount;

/**
 * The JSON form of the counts at one stop of a ride: passengers in, out and on board (manning)
 * for each of the five categories.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class CountWrapper {

	private int stopIdx;
	private String stopID;
	private String stopName;
	private long begin;
	private long end;
	private String comment;
	private int[] in;
	private int[] out;
	private int[] manning;

	public CountWrapper(ICount count) {
		this.stopIdx = count.getStopIdx();
		this.stopID = count.getStopID();
		this.stopName = count.getStopName();
		this.begin = count.getBegin();
		this.end = count.getEnd();
		this.comment = count.getComment();
		this.in = new int[] {count.getCat1In(), count.getCat2In(), count.getCat3In(), count.getCat4In(), count.getCat5In()};
		this.out = new int[] {count.getCat1Out(), count.getCat2Out(), count.getCat3Out(), count.getCat4Out(), count.getCat5Out()};
		this.manning = new int[] {count.getCat1Manning(), count.getCat2Manning(), count.getCat3Manning(), count.getCat4Manning(),
				count.getCat5Manning()};
	}
}
