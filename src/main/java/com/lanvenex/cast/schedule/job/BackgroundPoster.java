/*
 * Singleton background queue for task jobs, ordered by a comparator that defers to TaskNode
 * priority. It runs each job's node and, for a positive timeout, schedules a forced finish.
 */
package com.lanvenex.cast.schedule.job;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 用来实现带优先级的teask后台队列
 */
public class BackgroundPoster extends com.lanvenex.cast.poster.BackgroundPoster<CoCallJob> {

  private static volatile BackgroundPoster instance = null;
  private ScheduledExecutorService executor2 = new ScheduledThreadPoolExecutor(0);

  private BackgroundPoster() {
    super(3, (o1, o2) -> {
      if (o1 == null) {
        return -1;
      }
      return o1.getPayload().node.compareTo(o2.getPayload().node);
    });
  }

  public static BackgroundPoster getInstance() {
    if (instance == null) {
      synchronized (BackgroundPoster.class) {
        if (instance == null) {
          instance = new BackgroundPoster();
        }
      }
    }
    return instance;
  }

  @Override
  public void accept(CoCallJob coCallJob) {
    long timeout = coCallJob.node.getConfig().timeout;
    if (timeout > 0) {
      // The timer starts before the body runs. If it fires first, finishTask runs while the body
      // is still executing, and the later execute call then only logs.
      executor2.schedule(() -> coCallJob.node.forceFinish(coCallJob.args), timeout, TimeUnit.MILLISECONDS);
    }
    coCallJob.node.execute(coCallJob.args);
  }
}
