/*
 * Holds one page view: its name, its order within the session, its start time in milliseconds, the
 * activity shown when it began and the name of the page before it.
 */
package com.tencent.odk.session;

public class PageRecord {


  private String pageName = "";
  /**
   * Set from SessionManager's page counter, so the first page after a new session gets 1.
   */
  private int index;
  private long time = 0;

  @SuppressWarnings("unused")
  private long extraTime = 0;


  private String activityName = "";
  private String referrerName = "";

  public PageRecord(String name) {
    this.pageName = name;
  }

  public String getPageName() {
    return pageName;
  }


  public void setIndex(int i) {
    this.index = i;
  }

  public void setTime(long t) {
    this.time = t;
  }

  public void setActivityName(String name) {
    this.activityName = name;
  }

  public long getTime() {
    return this.time;
  }

  public void setReferrerName(String name) {
    this.referrerName = name;
  }

  public int getIndex() {
    return this.index;
  }

  public String getActivityName() {
    return this.activityName;
  }

  public String getReferrerName() {
    return this.referrerName;
  }
}
