/*
 * Models a stopwatch that can be started, paused, resumed and stopped, recording each running
 * period as an Interval of epoch milliseconds. start moves an IDLE or PAUSED timer to RUNNING,
 * pause moves RUNNING to PAUSED, and stop moves the timer to STOPPED, after which start does
 * nothing. All timestamps come from the calendar captured at construction, so one instance reads
 * the same moment on every call. from and toMap convert to and from plain maps for storage, and
 * status derives start, end and durations from the intervals.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AceTimer {

  /**
   * Read on each call without being advanced; setCalendar lets a caller supply a different moment.
   */
  private Calendar calendar;
  private State state;
  private List<Interval> intervals = new ArrayList<>();

  public AceTimer(State state, List<Interval> intervals) {
    this.calendar = Calendar.getInstance();
    this.state = state;
    this.intervals = intervals;
  }

  public static AceTimer from(Map<String, Object> object) {
    // A missing state key throws NullPointerException and an unknown name throws
    // IllegalArgumentException; both propagate to the caller.
    State state = State.valueOf(object.get("state").toString());
    List<Interval> intervals = new ArrayList<>();
    Object o = object.get("intervals");
    if (o instanceof List) {
      for (Object item : (List<?>) o) {
        if (item instanceof Map) {
          Map<String, Object> interval = (Map<String, Object>) item;
          Interval intervalObj = Interval.from(interval);
          if (intervalObj != null) {
            intervals.add(intervalObj);
          }
        }
      }
    }
    return new AceTimer(state, intervals);
  }

  public AceTimer() {
    this(State.IDLE, new ArrayList<>());
  }

  void setCalendar(Calendar calendar) {
    this.calendar = calendar;
  }

  public State getState() {
    return state;
  }

  public List<Interval> getIntervals() {
    return intervals;
  }

  public void start() {
    // Starting again while RUNNING would open a second interval, so the call is ignored; a STOPPED
    // timer cannot be restarted.
    if (this.state == State.STOPPED || this.state == State.RUNNING) {
      return;
    }

    if (this.intervals == null) {
      this.intervals = new ArrayList<>();
    }

    long startTime = this.calendar.getTimeInMillis();

    // The new interval stays open, with end null, until pause or stop closes it.
    Interval interval = new Interval(startTime, null);
    this.intervals.add(interval);

    this.state = State.RUNNING;

  }

  public void pause() {
    if (this.state != State.RUNNING) {
      return;
    }

    if (intervals == null || intervals.isEmpty()) {
      return;
    }

    // Closes the open interval that the last start call added.
    intervals.get(intervals.size() - 1).end = this.calendar.getTimeInMillis();

    this.state = State.PAUSED;
  }

  public void stop() {
    if (this.state == State.STOPPED) {
      return;
    }

    // An IDLE timer that was never started stays IDLE here and does not become STOPPED.
    if (intervals == null || intervals.isEmpty()) {
      return;
    }

    Interval last = intervals.get(intervals.size() - 1);
    // From PAUSED the last interval is already closed, so its end is kept.
    if (last.end == null) {
      last.end = this.calendar.getTimeInMillis();
    }

    this.state = State.STOPPED;
  }

  public Status status() {
    // With no intervals the result is IDLE, whatever the stored state.
    if (intervals == null || intervals.isEmpty()) {
      return Status.idle();
    }

    Status status = Status.fromState(this.state);
    long now = this.calendar.getTimeInMillis();

    // Worked example: intervals [1000,3000] and [5000,open] with now 6000 give start 1000, end
    // null, durationActual 2000+1000=3000 and durationTotal 6000-1000=5000. end always takes the
    // last interval's end, so it is null while the timer runs.
    for (int i = 0; i < this.intervals.size(); i++) {
      Interval interval = this.intervals.get(i);
      if (i == 0) {
        status.start = interval.start;
      }
      status.end = interval.end;
      Long duration = interval.duration(now);
      if (duration != null) {
        status.durationActual += duration;
      }
    }

    // durationTotal is wall-clock time from the first start and includes pauses, while
    // durationActual counts only running time; if the first start is null it stays 0.
    if (status.start != null && status.end != null) {
      status.durationTotal = status.end - status.start;
    } else if (status.start != null) {
      status.durationTotal = now - status.start;
    }

    return status;
  }

  public Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<>();
    map.put("state", state.name());
    List<Map<String, Object>> intervalData = new ArrayList<>();
    if (intervals != null) {
      for (Interval interval : intervals) {
        intervalData.add(interval.toMap());
      }
    }
    map.put("intervals", intervalData);
    return map;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    AceTimer aceTimer = (AceTimer) o;
    return state == aceTimer.state && Objects.equals(intervals, aceTimer.intervals);
  }

  @Override
  public int hashCode() {
    return Objects.hash(state, intervals);
  }

  @Override
  public String toString() {
    return "AceTimer{" + "state=" + state + ", intervals=" + intervals + '}';
  }

  public enum State {
    IDLE, RUNNING, PAUSED, STOPPED
  }

  public static final class Interval {

    private Long start;
    private Long end;

    /**
     * Missing keys and values that are not Numbers become null; toMap omits null fields, so a
     * round trip keeps them null.
     */
    public static Interval from(Map<String, Object> interval) {
      Long start = null;
      Long end = null;

      Object startObject = interval.get("start");
      if (startObject instanceof Number) {
        start = ((Number) startObject).longValue();
      }

      Object endObject = interval.get("end");
      if (endObject instanceof Number) {
        end = ((Number) endObject).longValue();
      }

      return new Interval(start, end);
    }

    public Interval() {
    }

    public Interval(Long start, Long end) {
      this.start = start;
      this.end = end;
    }

    /**
     * An open interval is measured up to now; a null start gives null, which status skips.
     */
    public Long duration(Long now) {
      if (start == null) {
        return null;
      }

      if (end == null) {
        return now - start;
      }

      return end - start;
    }

    public Long getEnd() {
      return end;
    }

    public Long getStart() {
      return start;
    }

    public Map<String, Object> toMap() {
      Map<String, Object> map = new HashMap<>();
      if (start != null) {
        map.put("start", start);
      }
      if (end != null) {
        map.put("end", end);
      }
      return map;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;
      Interval interval = (Interval) o;
      return Objects.equals(start, interval.start) && Objects.equals(end, interval.end);
    }

    @Override
    public int hashCode() {
      return Objects.hash(start, end);
    }

    @Override
    public String toString() {
      return "Interval{" + "start=" + start + ", end=" + end + '}';
    }
  }

  public static final class Status {

    private State state;
    private Long start;
    private Long end;
    private Long durationTotal;
    private Long durationActual;

    public Status(State state, Long start, Long end, Long durationTotal, Long durationActual) {
      this.state = state;
      this.start = start;
      this.end = end;
      this.durationTotal = durationTotal;
      this.durationActual = durationActual;
    }

    /**
     * Used for a timer without intervals, with both durations 0.
     */
    public static Status idle() {
      return new Status(State.IDLE, null, null, 0L, 0L);
    }

    /**
     * Durations start at 0 so that status can add interval lengths to them.
     */
    public static Status fromState(State state) {
      return new Status(state, null, null, 0L, 0L);
    }

    public State getState() {
      return state;
    }

    public Long getStart() {
      return start;
    }

    public Long getEnd() {
      return end;
    }

    public Long getDurationTotal() {
      return durationTotal;
    }

    public Long getDurationActual() {
      return durationActual;
    }

    /**
     * start and end are written only when set; the two durations are always written.
     */
    public Map<String, Object> toMap() {
      Map<String, Object> map = new HashMap<>();
      map.put("state", state.name());
      if (start != null) {
        map.put("start", start);
      }
      if (end != null) {
        map.put("end", end);
      }
      map.put("durationTotal", durationTotal);
      map.put("durationActual", durationActual);
      return map;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;
      Status status = (Status) o;
      return state == status.state && Objects.equals(start, status.start) && Objects.equals(end, status.end)
          && Objects.equals(durationTotal, status.durationTotal)
          && Objects.equals(durationActual, status.durationActual);
    }

    @Override
    public int hashCode() {
      return Objects.hash(state, start, end, durationTotal, durationActual);
    }

    @Override
    public String toString() {
      return "Status{" + "state=" + state + ", start=" + start + ", end=" + end + ", durationTotal=" + durationTotal
          + ", durationActual=" + durationActual + '}';
    }

  }
}
