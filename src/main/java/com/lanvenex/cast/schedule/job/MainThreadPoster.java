/*
 * Singleton queue bound to the main looper that runs task jobs ordered by TaskNode priority.
 * Unlike the background poster, it schedules no timeout for its jobs.
 */
package com.lanvenex.cast.schedule.job;

import android.os.Looper;

import com.lanvenex.cast.poster.HandlerPoster;

public class MainThreadPoster extends HandlerPoster<CoCallJob> {

  private static volatile MainThreadPoster instance = null;

  public MainThreadPoster() {
    super(Looper.getMainLooper(), 10, (o1, o2) -> {
      if (o1 == null) {
        return -1;
      }
      return o1.getPayload().node.compareTo(o2.getPayload().node);
    });
  }

  public static MainThreadPoster getInstance() {
    if (instance == null) {
      synchronized (MainThreadPoster.class) {
        if (instance == null) {
          instance = new MainThreadPoster();
        }
      }
    }
    return instance;
  }

  @Override
  public void accept(CoCallJob coCallJob) {
    coCallJob.node.execute(coCallJob.args);
  }
}
