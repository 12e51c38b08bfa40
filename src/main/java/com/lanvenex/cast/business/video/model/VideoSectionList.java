/*
 * Plain holder for an ordered list of VideoSection entries.
 */
package com.lanvenex.cast.business.video.model;

import java.util.ArrayList;

public class VideoSectionList {

    public ArrayList<VideoSection> sections;
}
