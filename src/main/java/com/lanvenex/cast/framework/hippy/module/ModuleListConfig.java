/*
 * Holds a list of module entries, each carrying a single module string.
 */
package com.lanvenex.cast.framework.hippy.module;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 模块列表配置
 */
@Keep
public class ModuleListConfig {
    List<Module> moduleList;

    @Keep
    public static class Module {
        String module;
    }
}
