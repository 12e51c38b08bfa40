/*
 * Immutable description of how one event id is sampled. handleType selects which values apply:
 * percent for PERCENT, samplingField and requiredSuffix for SUFFIX.
 */
package com.tencent.odk.client.repository.vo;

/**
 * Sampling rule for one event id.
 */
public class SamplingRule {
    private final EventHandleType handleType;
    private final int percent;
    private final String samplingField;
    private final String requiredSuffix;

    /**
     * No values are checked here; a percent outside 0 to 100 or a null field is stored as given.
     */
    public SamplingRule(EventHandleType handleType, int percent, String samplingField, String requiredSuffix) {
        this.handleType = handleType;
        this.percent = percent;
        this.samplingField = samplingField;
        this.requiredSuffix = requiredSuffix;
    }

    public EventHandleType getHandleType() {
        return handleType;
    }

    /**
     * Share of events kept, 0 to 100.
     */
    public int getPercent() {
        return percent;
    }

    public String getSamplingField() {
        return samplingField;
    }

    public String getRequiredSuffix() {
        return requiredSuffix;
    }
}
