package com.tencent.mtt.hippy;

import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

/**
 * Stand-in for Hippy's root view, not the real library: holds one loaded page. No page script
 * runs, so the page's part (a caller) adds its views with createView.
 */
public class HippyRootView extends FrameLayout {
    private final String name;
    private String bundleScript;

    HippyRootView(HippyInstanceContext context, String name) {
        super(context);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The text of the page's bundle as loaded, or null when none was read.
     */
    public String getBundleScript() {
        return bundleScript;
    }

    void setBundleScript(String script) {
        bundleScript = script;
    }

    /**
     * Creates a view of the named component through its controller, applies the properties and
     * adds it to this page.
     */
    public View createView(int id, String componentName, HippyMap props) throws ReflectiveOperationException {
        HippyInstanceContext context = (HippyInstanceContext) getContext();
        Class<? extends HippyViewController> controllerClass = context.getEngineContext().getControllerClass(componentName);
        if (controllerClass == null) {
            throw new IllegalArgumentException("no controller for " + componentName);
        }
        HippyViewController<?> controller = controllerClass.getDeclaredConstructor().newInstance();
        View view = controller.createView(context, id, props);
        addView(view);
        return view;
    }
}
