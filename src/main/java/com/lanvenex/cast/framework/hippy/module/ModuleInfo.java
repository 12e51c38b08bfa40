/*
 * Holds one Hippy module's name, version, bundle path and two flags, with value equality and
 * hashing over every field except the bundle path.
 */
package com.lanvenex.cast.framework.hippy.module;

import android.text.TextUtils;

import com.lanvenex.cast.base.utils.HashCodeUtils;
import androidx.annotation.Keep;

import java.io.Serializable;

/***
 * Hippy Module 信息
 */
@Keep
public class ModuleInfo implements Serializable {
    //模块版本号缺省值
    public static final int VERSION_DEFAULT = 0;

    String bundlePath;
    String moduleName;
    int version;
    boolean isPlugin;
    boolean waitRefresh;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check, rather than instanceof, means a subclass instance never equals a
        // plain ModuleInfo.
        if (o == null || ModuleInfo.class != o.getClass()) return false;

        ModuleInfo that = (ModuleInfo) o;

        // bundlePath is not compared, so two records that differ only in path are equal; hashCode
        // combines the same four fields, which keeps the two methods consistent.
        return version == that.version && isPlugin == that.isPlugin && waitRefresh == that.waitRefresh && TextUtils.equals(moduleName, that.moduleName);
    }

    @Override
    public String toString() {
        return "ModuleInfo{" +
                "moduleName='" + moduleName + '\'' +
                ", version=" + version +
                ", bundlePath='" + bundlePath + '\'' +
                ", isPlugin=" + isPlugin +
                ", waitRefresh=" + waitRefresh +
                '}';
    }

    @Override
    public int hashCode() {
        return HashCodeUtils.combineHash(moduleName, version, isPlugin, waitRefresh);
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getVersion() {
        return version;
    }

    public String getBundlePath() {
        return bundlePath;
    }

    public boolean isPlugin() {
        return isPlugin;
    }

    public boolean isWaitRefresh() {
        return waitRefresh;
    }

    public boolean isValid() {
        // VERSION_DEFAULT (0) fails this test, so a record whose version was never set is invalid
        // even when it has a name.
        return !TextUtils.isEmpty(moduleName) && version > 0;
    }
}
