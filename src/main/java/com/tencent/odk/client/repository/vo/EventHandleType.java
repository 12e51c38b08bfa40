/*
 * Two ways a SamplingRule can decide whether an event is kept.
 */
package com.tencent.odk.client.repository.vo;

/**
 * How a sampling rule filters an event: PERCENT keeps a random share of them, SUFFIX keeps those
 * whose sampling field ends with the rule's suffix.
 */
public enum EventHandleType {
    PERCENT,
    SUFFIX
}
