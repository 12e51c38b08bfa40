/*
 * Mutable holder for the current session, filled by SessionManager and AppPausedTask. Times are
 * epoch milliseconds, while callers store duration, elapsed, interval and sinceLast in seconds.
 * Type and state are both set to 1 when a session starts or is updated, and to 2 and 3 when the
 * app pauses.
 */
package com.tencent.odk.session;

public class SessionRecord {

  private long sessionId;
  private long uniqueId;
  private int state;
  private int type;
  private long interval;
  /**
   * Accumulated foreground seconds across pauses; AppPausedTask adds each stretch through an int
   * setter, so callers cast.
   */
  private long duration = 0;
  private long sinceLast;
  private long elapsed = 0;
  private long createTime = 0;
  /**
   * Time of the last start or update; AppPausedTask measures each foreground stretch from here.
   */
  private long updateTime = 0;

  /**
   * Set to the pause instant by AppPausedTask and used by updateSession to compute sinceLast.
   */
  private long startTime = 0;
  private long endTime = 0;

  public long getSessionId() {
    return sessionId;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setSessionId(long sessionId) {
    this.sessionId = sessionId;
  }

  public long getUniqueId() {
    return uniqueId;
  }

  public void setState(int state) {
    this.state = state;
  }

  public void setUniqueId(long uniqueId) {
    this.uniqueId = uniqueId;
  }

  public int getType() {
    return type;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public void setElapsed(long elapsed) {
    this.elapsed = elapsed;
  }

  public int getState() {
    return state;
  }

  public void setInterval(long interval) {
    this.interval = interval;
  }

  public long getDuration() {
    return duration;
  }

  public void setSinceLast(long sinceLast) {
    this.sinceLast = sinceLast;
  }

  public long getElapsed() {
    return elapsed;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public long getInterval() {
    return interval;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public long getSinceLast() {
    return sinceLast;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public long getCreateTime() {
    return createTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public long getStartTime() {
    return startTime;
  }

}
