/*
 * Holds one exception row. id is -1 until loaded from the table, times starts at 1, lastOccurTime
 * is in milliseconds, and md5 is the key used to merge repeats.
 */
package com.tencent.odk.exception;

public class ExceptionRecord {

  private long id = -1;
  private int times = 1;
  private long lastOccurTime = 0;
  private String md5 = "";
  private String content = "";

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getLastOccurTime() {
    return lastOccurTime;
  }

  public void setLastOccurTime(long lastOccurTime) {
    this.lastOccurTime = lastOccurTime;
  }

  public String getMd5() {
    return md5;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public int getTimes() {
    return times;
  }

  public void setTimes(int times) {
    this.times = times;
  }

  @Override
  public String toString() {
    // Produces "content,md5,times" for debug logs.
    return new StringBuilder(content).append(",").append(md5).append(",").append(times).toString();
  }

}
