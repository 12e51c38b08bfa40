/*
 * Builds a fixed, name-keyed table of startup task groups once, in the static initializer, and
 * serves the groups by name. Each group is made by InitialTaskGroup.createFrom from CoTaskConfig
 * entries that share the same name string. "AppInitial" has two entries and
 * "NeedPermissionInitial" has thirteen, and within each group no two entries share the same first
 * class. The map is not written after class initialization, and the JVM finishes that
 * initialization before any caller can reach getGroup.
 */
package com.lanvenex.cast.startup;

import com.lanvenex.cast.cotask.CoTaskConfig;
import com.lanvenex.cast.initializer.modules.AccountInitializer;
import com.lanvenex.cast.initializer.modules.CommInfoInitializer;
import com.lanvenex.cast.initializer.modules.ConfigInitializers;
import com.lanvenex.cast.initializer.modules.GuidInitializers;
import com.lanvenex.cast.initializer.modules.HippyInitializer;
import com.lanvenex.cast.initializer.modules.LogInitializer;
import com.lanvenex.cast.initializer.modules.NetworkInitializers;
import com.lanvenex.cast.initializer.modules.PrepareInitializer;
import com.lanvenex.cast.initializer.modules.StatInitializer;
import com.lanvenex.cast.initializer.modules.ThridPartyInitializer;
import com.lanvenex.cast.initializer.modules.UpgradeInitializer;
import com.lanvenex.cast.initializer.modules.WebViewInitializer;
import com.lanvenex.cast.schedule.graph.InitialTaskGroup;

import java.util.HashMap;
import java.util.Map;

public class InitialTaskRegistry {

    /**
     * A plain HashMap with no synchronization; every put happens inside the static block, before
     * getGroup can run.
     */
    private static final Map<String, InitialTaskGroup> groups = new HashMap();

    static {

        // 初始化应用
        register(InitialTaskGroup.createFrom(
                new CoTaskConfig("AppInitial", true, 0, 0, LogInitializer.class, PrepareInitializer.class),
                new CoTaskConfig("AppInitial", true, 0, 0, PrepareInitializer.class, null)
        ));
        // 需要权限时初始化
        register(InitialTaskGroup.createFrom(
                new CoTaskConfig("NeedPermissionInitial", false, 0L, 9, ThridPartyInitializer.class, CommInfoInitializer.class, GuidInitializers.GuidInitializer.class, AccountInitializer.class),
                new CoTaskConfig("NeedPermissionInitial", false, 0L, -1, HippyInitializer.class, CommInfoInitializer.class, ConfigInitializers.ConfigInitializer.class),
                new CoTaskConfig("NeedPermissionInitial", false, 0L, 0, UpgradeInitializer.class, CommInfoInitializer.class, AccountInitializer.class, NetworkInitializers.RequestInitializer.class),

                new CoTaskConfig("NeedPermissionInitial", true, 0L, -1, NetworkInitializers.NetworkInitializer.class, CommInfoInitializer.class, AccountInitializer.class),
                new CoTaskConfig("NeedPermissionInitial", true, 0L, 0, NetworkInitializers.RequestInitializer.class, NetworkInitializers.NetworkInitializer.class, CommInfoInitializer.class, GuidInitializers.GuidInitializer.class),
                new CoTaskConfig("NeedPermissionInitial", false, 0L, 0, GuidInitializers.GuidInitializer.class, CommInfoInitializer.class),
                new CoTaskConfig("NeedPermissionInitial", false, 0L, 0, GuidInitializers.GuidCheckInitializer.class, NetworkInitializers.RequestInitializer.class),
                new CoTaskConfig("NeedPermissionInitial", true, 0L, 10, WebViewInitializer.class, HippyInitializer.class, NetworkInitializers.NetworkInitializer.class),
                new CoTaskConfig("NeedPermissionInitial", false, 0L, 0, ConfigInitializers.ConfigInitializer.class, LogInitializer.class),
                new CoTaskConfig("NeedPermissionInitial", false, 0L, 5, ConfigInitializers.ConfigUpdateInitializer.class, NetworkInitializers.RequestInitializer.class),
                new CoTaskConfig("NeedPermissionInitial", false, 0L, 0, StatInitializer.class, CommInfoInitializer.class, GuidInitializers.GuidInitializer.class, NetworkInitializers.NetworkInitializer.class),

                new CoTaskConfig("NeedPermissionInitial", false, 0L, 0, CommInfoInitializer.class, LogInitializer.class),
                new CoTaskConfig("NeedPermissionInitial", false, 0L, 0, AccountInitializer.class, CommInfoInitializer.class)

        ));
    }

    /**
     * Private, so only the static block adds groups. A null from createFrom is skipped rather than
     * stored.
     */
    private static void register(InitialTaskGroup group) {
        if (group != null) {
            // put replaces any earlier group with the same getName(), so the last registration
            // under a name wins.
            groups.put(group.getName(), group);
        }
    }

    /**
     * Lookup is an exact, case-sensitive match on the name the group reports. An unknown name such
     * as "appinitial" returns null, as does a name whose group was skipped because createFrom
     * returned null.
     */
    public static InitialTaskGroup getGroup(String name) {
        InitialTaskGroup group = groups.get(name);
        // Both branches return the same value as groups.get(name). A null name is allowed and
        // finds nothing, since HashMap accepts null keys.
        if (group != null) {
            return group;
        }
        return null;
    }
}
