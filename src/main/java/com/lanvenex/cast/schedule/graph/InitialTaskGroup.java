/*
 * Builds a task dependency graph from the CoTaskConfig entries of one group and schedules it. Each
 * config becomes a TaskNode keyed by its body class. Each class listed in bodyClasses becomes an
 * edge from that dependency to the task. start posts every node with no pending dependencies to
 * the main-thread or background poster, chosen by runAtUiThread. finishTask releases successors
 * whose pending lists empty, reports to the DagCallback, and fires onAllFinished once no
 * unfinished node remains.
 */
package com.lanvenex.cast.schedule.graph;

import com.lanvenex.cast.cotask.CoTaskBody;
import com.lanvenex.cast.cotask.CoTaskConfig;
import com.lanvenex.cast.cotask.CoTaskLogger;
import com.lanvenex.cast.schedule.job.BackgroundPoster;
import com.lanvenex.cast.schedule.job.CoCallJob;
import com.lanvenex.cast.schedule.job.MainThreadPoster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitialTaskGroup {

  private final Map<Class<? extends CoTaskBody>, TaskNode> nodes = new HashMap<>();
  private final Map<Class<? extends CoTaskBody>, TaskNode> nodesIndex = new HashMap<>();
  /**
   * Set by start and read by finishTask; without start, finished tasks report to nobody.
   */
  private DagCallback listener;

  private String name;

  public static InitialTaskGroup createFrom(CoTaskConfig... configs) {
    if (configs == null || configs.length == 0) {
      return null;
    }

    CoTaskLogger.error("createFrom: " + Arrays.toString(configs));
    InitialTaskGroup graph = new InitialTaskGroup();
    // The first config's group defines the graph; configs with a null or different group are left
    // out.
    graph.name = configs[0].group;
    int i;
    // 建立节点
    for (i = 0; i < configs.length; i++) {
      CoTaskConfig config = configs[i];
      if (config == null || config.group == null || !config.group.equals(graph.name)) {
        continue;
      }
      TaskNode node = new TaskNode(config, graph);
      // Keyed by body class, so a later config with the same class replaces the earlier node.
      graph.nodes.put(config.bodyClass, node);
      graph.nodesIndex.put(config.bodyClass, node);
    }

    // 计算边
    for (i = 0; i < configs.length; i++) {
      CoTaskConfig config = configs[i];
      if (config == null || config.bodyClasses == null) {
        continue;
      }
      // Each listed class is a dependency of this config's task. An edge needs both ends in this
      // group; a dependency outside it is ignored, so the task never waits for it. Example: A with
      // no deps and B listing [A] give A.successors = [B] and B.pending = [A].
      for (Class<? extends CoTaskBody> taskName : config.bodyClasses) {
        TaskNode taskNode = graph.nodes.get(config.bodyClass);
        if (taskNode == null) {
          continue;
        }
        TaskNode dependencyNode = graph.nodes.get(taskName);
        if (dependencyNode == null) {
          continue;
        }

        // build node relation
        dependencyNode.getSuccessors().add(taskNode);
        taskNode.getPendingDeps().add(dependencyNode);
        taskNode.getDependencies().add(dependencyNode);

      }
    }
    return graph;
  }

  public synchronized int size() {
    return nodes.size();
  }

  private void deliver(TaskNode taskNode, Object... args) {
    if (taskNode == null) {
      return;
    }
    boolean isUi = taskNode.getConfig().runAtUiThread;
    if (isUi) {
      CoTaskLogger.info("|------> " + taskNode + " deliver to ui poster");
      MainThreadPoster.getInstance().post(new CoCallJob(taskNode, args));
    } else {
      CoTaskLogger.info("|------> " + taskNode + " deliver to background poster");
      BackgroundPoster.getInstance().post(new CoCallJob(taskNode, args));
    }
  }

  public String getName() {
    return name;
  }

  public void start(DagCallback l, Object... args) {
    CoTaskLogger.info("start schedule :" + name);

    listener = l;

    List<TaskNode> entrances = new ArrayList<>();
    if (!nodes.isEmpty()) {
      // 找到所有的入口节点
      for (Map.Entry<Class<? extends CoTaskBody>, TaskNode> pair : new HashMap<>(nodes).entrySet()) {
        TaskNode taskNode = pair.getValue();
        if (taskNode != null && !taskNode.hasPendingDeps()) {
          // Ready nodes that unlock others are posted at once; ready leaf nodes are collected and
          // posted after the loop, so nodes with dependents are queued first.
          if (taskNode.hasSuccessors()) {
            deliver(taskNode, args);
          } else {
            entrances.add(taskNode);
          }
        }
      }
    } else {
      CoTaskLogger.info("no task to schedule in dag");
    }
    if (!entrances.isEmpty()) {
      for (int i = 0; i < (entrances.size()); i++) {
        deliver(entrances.get(i), args);
      }
    }
  }

  void finishTask(TaskNode node, Object... args) {
    if (node == null) {
      return;
    }
    CoTaskLogger.info("|--- " + node + " finished");

    List<TaskNode> successors = node.getSuccessors();
    synchronized (successors) {
      if (!successors.isEmpty()) {
        for (int i = 0; i < (successors.size()); i++) {
          TaskNode successor = successors.get(i);
          boolean ready;
          // Removal and the readiness test run under the successor's lock. When two dependencies
          // finish together, only the one that empties the pending list sees ready.
          synchronized (successor) {
            successor.onDependencyFinished(node);
            ready = !successor.hasPendingDeps();
          }
          if (ready) {
            CoTaskLogger.info("|------> " + successor + " all dependencies finish");
            deliver(successor, args);
          } else {
            CoTaskLogger.info("|------> " + successor + " still waiting for " + successor.getPendingNames());
          }
        }
      }
    }
    CoTaskLogger.info("|-----------------------------------------------------------------------------------------------/");

    if (listener != null) {
      listener.onTaskFinished(node.getConfig());
    }

    // 通知调度完成
    Class<? extends CoTaskBody> taskName = node.getConfig().bodyClass;
    if (taskName != null) {
      boolean callFinish = false;
      // Removing and testing under one lock means it is the removal of the last node that sees the
      // map empty.
      synchronized (nodes) {
        nodes.remove(taskName);
        callFinish = nodes.isEmpty();
      }
      if (callFinish && listener != null) {
        listener.onAllFinished();
      }
    }
  }
}
