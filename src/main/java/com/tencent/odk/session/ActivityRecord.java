/*
 * Holds an activity's class name with its resume and pause times in milliseconds; only the name is
 * read back.
 */
package com.tencent.odk.session;

public class ActivityRecord {
  private String activityName = "";
  private long resumeTime = 0;
  private long pauseTime = 0;


  public ActivityRecord(String name) {
    activityName = name;
  }

  public String getActivityName() {
    return activityName;
  }

  public void setResumeTime(long time) {
    resumeTime = time;
  }

  public void setPauseTime(long time) {
    pauseTime = time;
  }

}
