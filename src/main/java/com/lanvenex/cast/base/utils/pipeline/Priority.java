/*
 * Priority levels a pipeline run can carry; only HIGH is defined here.
 */
package com.lanvenex.cast.base.utils.pipeline;

public enum Priority {
    HIGH
}
