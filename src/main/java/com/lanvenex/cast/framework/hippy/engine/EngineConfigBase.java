/*
 * Empty package-private class with no fields or methods.
 */
package com.lanvenex.cast.framework.hippy.engine;

class EngineConfigBase {

}
