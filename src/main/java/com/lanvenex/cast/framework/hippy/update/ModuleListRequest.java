/*
 * Wraps the list of module names to check for updates as a pipeline request that carries no
 * listener of its own.
 */
package com.lanvenex.cast.framework.hippy.update;

import com.lanvenex.cast.base.utils.pipeline.Request;
import com.lanvenex.cast.base.utils.pipeline.RequestListener;

import java.util.List;

public class ModuleListRequest implements Request {
    private List<String> bundleList;

    public ModuleListRequest(List<String> moduleList) {
        // Only null is rejected; an empty list passes, and the list is stored by reference, not
        // copied.
        if (moduleList == null) {
            throw new IllegalStateException("bundle list can not be empty");
        }
        bundleList = moduleList;
    }

    public List<String> getBundleList() {
        return bundleList;
    }

    @Override
    public RequestListener getPipelineListener() {
        return null;
    }
}
