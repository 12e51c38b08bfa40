/*
 * A greenDAO property converter that stores a list of VipInfo as a single JSON string column and
 * rebuilds it on load. When the JSON cannot be parsed into an array, the list loads as null.
 */
package com.lanvenex.cast.framework.core.account.login;

import com.lanvenex.cast.base.utils.JsonUtils;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.Arrays;
import java.util.List;

public class VipInfoConverter implements PropertyConverter<List<VipInfo>, String> {
    @Override
    public List<VipInfo> convertToEntityProperty(String s) {
        // Arrays.asList wraps the parsed array in a fixed-size list, so adding or removing entries
        // on a loaded list throws UnsupportedOperationException.
        VipInfo[] infos = JsonUtils.fromJson(s, VipInfo[].class);
        if (null != infos) {
            return Arrays.asList(infos);
        }
        return null;
    }

    @Override
    public String convertToDatabaseValue(List<VipInfo> vipInfos) {
        return JsonUtils.toJson(vipInfos);
    }
}
