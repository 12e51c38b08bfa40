/*
 * Holds the integer resource id for the app name string.
 */
package com.lanvenex.aiagent.tvnet;

public final class R$string {
  public static final int app_name=0x7f0b0020;

  private R$string() {
  }
}
