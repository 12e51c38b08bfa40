package com.lanvenex.cast.framework.hippy.update;

class UpdateHelper {
}
