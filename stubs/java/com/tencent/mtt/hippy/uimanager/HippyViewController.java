package com.tencent.mtt.hippy.uimanager;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyMap;

import java.lang.reflect.Method;

/**
 * Stand-in for Hippy's view controller, not the real library: creates a component's view and
 * applies the page's properties through the @HippyControllerProps methods (view, value).
 */
public abstract class HippyViewController<T extends View & HippyViewBase> {

    protected abstract View createViewImpl(Context context);

    public View createView(Context context, int id, HippyMap props) throws ReflectiveOperationException {
        View view = createViewImpl(context);
        view.setId(id);
        if (props != null) {
            for (String key : props.keySet()) {
                setProp(view, key, props.get(key));
            }
        }
        return view;
    }

    private void setProp(View view, String name, Object value) throws ReflectiveOperationException {
        for (Method method : getClass().getMethods()) {
            HippyControllerProps annotation = method.getAnnotation(HippyControllerProps.class);
            if (annotation == null || !annotation.name().equals(name) || method.getParameterTypes().length != 2) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[1];
            // A null value is passed on as is, since defaultType is never read; Hippy instead
            // applies the annotation's default value when the page clears a property.
            Object arg = value;
            if (value instanceof Number) {
                Number number = (Number) value;
                if (type == int.class || type == Integer.class) {
                    arg = number.intValue();
                } else if (type == double.class || type == Double.class) {
                    arg = number.doubleValue();
                } else if (type == float.class || type == Float.class) {
                    arg = number.floatValue();
                }
            }
            method.invoke(this, view, arg);
            return;
        }
    }
}
