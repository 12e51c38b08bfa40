/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.lanvenex.aiagent.base.ui.widget;

public interface SafeInvalidateContainer {
}
