/*
 * Represents one task in the graph: its config, the successors it unlocks, the dependencies it
 * still waits for, and a full dependency list. execute runs a fresh instance of the body class and
 * then reports completion to the owning graph. forceFinish reports completion without running the
 * body. A finished flag guarded by the node's lock ensures only the first of these two calls
 * reaches finishTask.
 */
package com.lanvenex.cast.schedule.graph;

import android.text.TextUtils;

import com.lanvenex.cast.cotask.CoTaskBody;
import com.lanvenex.cast.cotask.CoTaskConfig;
import com.lanvenex.cast.cotask.CoTaskLogger;

import java.util.ArrayList;
import java.util.List;

public class TaskNode implements Comparable<TaskNode> {

  private final List<TaskNode> successors;
  /**
   * Shrinks as dependencies finish, and the node is ready when it is empty; dependencies keeps the
   * original list.
   */
  private final List<TaskNode> pendingDeps;
  private final List<TaskNode> dependencies;
  private CoTaskConfig config;
  private InitialTaskGroup graph;
  private boolean finished;

  TaskNode(CoTaskConfig task, InitialTaskGroup graph) {
    this.config = task;
    this.graph = graph;
    this.successors = new ArrayList<>();
    this.pendingDeps = new ArrayList<>();
    this.dependencies = new ArrayList<>();
  }

  public CoTaskConfig getConfig() {
    return config;
  }

  synchronized List<TaskNode> getPendingDeps() {
    return pendingDeps;
  }

  List<TaskNode> getSuccessors() {
    return successors;
  }

  List<TaskNode> getDependencies() {
    return dependencies;
  }

  synchronized boolean hasPendingDeps() {
    return pendingDeps.size() > 0;
  }

  boolean hasSuccessors() {
    return successors.size() > 0;
  }

  synchronized String getPendingNames() {
    return TextUtils.join(", ", pendingDeps);
  }

  public String toString() {
    return config.group + "--" + (config.bodyClass != null ? config.bodyClass.getSimpleName() : "unknown");
  }

  public void execute(Object... args) {
    if (config.bodyClass != null) {
      CoTaskLogger.info("### executing:" + config.bodyClass.getSimpleName());
      try {
        // Creates a new body instance for each run through its no-argument constructor. Any
        // exception from creating or running it is only logged, and the node still counts as
        // finished, so successors run anyway.
        CoTaskBody task = config.bodyClass.newInstance();
        task.run(args);
      } catch (Exception e) {
        CoTaskLogger.debug("can not execute task due to " + e);
      }
    }

    boolean alreadyFinished = false;
    synchronized (this) {
      alreadyFinished = this.finished;
      this.finished = true;
    }
    if (!alreadyFinished) {
      graph.finishTask(this, args);
    } else {
      CoTaskLogger.info("### aleady timeout:" + (config.bodyClass != null ? config.bodyClass.getSimpleName() : "unknown"));
    }
  }

  synchronized void onDependencyFinished(TaskNode dependency) {
    if (dependency != null) {
      pendingDeps.remove(dependency);
    }
  }

  public void forceFinish(Object... args) {
    CoTaskLogger.info("### force finished because of timeout:" + config.bodyClass.getSimpleName());
    synchronized (this) {
      if (finished) {
        return;
      }
      finished = true;
    }
    graph.finishTask(this, args);
  }

  @Override
  public int compareTo(TaskNode o) {
    // Lower priority values sort first; both posters' comparators use this ordering.
    return this.getConfig().priority - o.getConfig().priority;
  }
}
