package com.lanvenex.cast.framework.hippy.module;

import com.lanvenex.cast.base.utils.Keep2;

import java.util.List;

/**
 * 模块列表配置
 */
@Keep2
public class ModuleListConfig {
    List<Module> moduleList;

    /**
     * Each configured entry holds only a module name.
     */
    @Keep2
    public static class Module {
        String module;
    }
}
