/*
 * Enums that name statistics targets as a three-level tree: each page may list modules, and each
 * module lists its submodules, with a string name at every level. Only pages offer a lookup,
 * finding a child module by its name.
 */
package com.lanvenex.cast.framework.core.stats;

public class StatConstants {

    public enum Page {

        PAGE_MAIN_ACTIVITY("MainActivity", null),
        PAGE_H5_PAGE_ACTIVITY("H5PageActivity", null)
        ;

        public final String name;
        public final Module[] modules;

        Page(String name, Module[] modules) {
            this.name = name;
            this.modules = modules;
        }

        /**
         * Scans the whole array without stopping, so if two modules shared a name the last one
         * would win; returns null when no module matches or when the page has no modules, as both
         * current pages do.
         */
        public Module getModule(String name){
            Module m = null;
            if(null != modules){
                for(Module e : modules){
                    if(e.name.equals(name)){
                        m = e;
                    }
                }
            }
            return m;
        }
    }

    public enum Module {

        MODULE_DUMMY("module_dummy", new SubModule[]{
                SubModule.SUB_MODULE_DUMMY
        }),;

        public final String name;
        public final SubModule[] subModules;

        Module(String name, SubModule[] subModules) {
            this.name = name;
            this.subModules = subModules;
        }
    }

    public enum SubModule {

        SUB_MODULE_DUMMY("sub_module_dummy"),
        ;

        public final String name;

        SubModule(String name) {
            this.name = name;
        }
    }
}
