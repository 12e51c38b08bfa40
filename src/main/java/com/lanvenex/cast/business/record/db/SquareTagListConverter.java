/*
 * Lets greenDAO store a list of SquareTag in one string column as JSON through JsonUtils, and
 * rebuild the list when reading.
 */
package com.lanvenex.cast.business.record.db;

import com.lanvenex.cast.base.utils.JsonUtils;
import com.lanvenex.cast.business.video.model.SquareTag;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.Arrays;

public class SquareTagListConverter implements PropertyConverter<ArrayList<SquareTag>, String> {
    @Override
    public ArrayList<SquareTag> convertToEntityProperty(String s) {
        SquareTag[] tagImages;
        tagImages = JsonUtils.fromJson(s, SquareTag[].class);
        // Copies the parsed array into a resizable ArrayList. A null parse result gives a null
        // property.
        return tagImages != null ? new ArrayList<>(Arrays.asList(tagImages)) : null;
    }

    @Override
    public String convertToDatabaseValue(ArrayList<SquareTag> entityProperty) {
        return JsonUtils.toJson(entityProperty);
    }
}
