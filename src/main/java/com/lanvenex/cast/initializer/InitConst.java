/*
 * Holds the constants shared by the startup code: the kinds of process an initializer can target,
 * the startup step names, and the default process list.
 */
package com.lanvenex.cast.initializer;

import java.util.Arrays;
import java.util.List;

public class InitConst {
    public enum InitProcess {
        PROCESS_MAIN,
        PROCESS_UPGRADE
    }

    public enum InitStep {
        APP_CREATE,
        SPLASH_CREATE,
        HOME_READY
    }

    /**
     * Most initializers return this list, so by default they run in both the main and the upgrade
     * process; Arrays.asList gives a fixed-size list.
     */
    public static final List<InitProcess> defaultProcesses =
            Arrays.asList(InitProcess.PROCESS_MAIN, InitProcess.PROCESS_UPGRADE);
}
