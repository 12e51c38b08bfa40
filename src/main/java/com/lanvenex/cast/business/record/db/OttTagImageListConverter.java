/*
 * Lets greenDAO store a list of OttTagImage in one string column as JSON through JsonUtils, and
 * rebuild the list when reading.
 */
package com.lanvenex.cast.business.record.db;

import com.lanvenex.cast.base.utils.JsonUtils;
import com.lanvenex.cast.business.video.model.OttTagImage;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.Arrays;

public class OttTagImageListConverter implements PropertyConverter<ArrayList<OttTagImage>, String> {
    @Override
    public ArrayList<OttTagImage> convertToEntityProperty(String s) {
        OttTagImage[] tagImages;
        tagImages = JsonUtils.fromJson(s, OttTagImage[].class);
        // Copies the parsed array into a new ArrayList so the list can grow. A null parse result
        // gives a null property.
        return tagImages != null ? new ArrayList<>(Arrays.asList(tagImages)) : null;
    }

    @Override
    public String convertToDatabaseValue(ArrayList<OttTagImage> ottTagImages) {
        return JsonUtils.toJson(ottTagImages);
    }
}
