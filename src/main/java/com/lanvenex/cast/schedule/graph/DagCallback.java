/*
 * Receives notice from a task graph as each task finishes, and once all have.
 */
package com.lanvenex.cast.schedule.graph;

import com.lanvenex.cast.cotask.CoTaskConfig;

public interface DagCallback {
  void onTaskFinished(CoTaskConfig task);

  void onAllFinished();
}
