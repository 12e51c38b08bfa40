/*
 * Pairs a task node with the arguments it runs with; both posters queue these jobs and pass args
 * on to the node.
 */
package com.lanvenex.cast.schedule.job;

import com.lanvenex.cast.schedule.graph.TaskNode;

public class CoCallJob {
  public final TaskNode node;
  public final Object[] args;

  public CoCallJob(TaskNode taskNode, Object... args) {
    node = taskNode;
    this.args = args;
  }

  @Override
  public String toString() {
    return "CoCallJob{" +
        "taskNode=" + node +
        '}';
  }
}
