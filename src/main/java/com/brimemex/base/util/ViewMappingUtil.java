/*
 * Fills annotated fields of a target by reflection, so an Activity or panel can bind its views in
 * one call.
 */
package com.brimemex.base.util;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 按@ViewMapping注解给字段赋值：字段取source.findViewById(id)；
 * source为Activity且target类上有@ViewMapping时，先setContentView(id)。
 */
public class ViewMappingUtil {

    public static void mapView(Object target, Object source) {
        Class<?> cls = target.getClass();
        ViewMapping layout = cls.getAnnotation(ViewMapping.class);
        // The layout is set first because findViewById on an Activity finds nothing before its
        // content exists.
        if (layout != null && source instanceof Activity) {
            ((Activity) source).setContentView(layout.id());
        }
        // getDeclaredFields covers only the target's own class, not its superclasses; an id that
        // isn't found leaves the field null.
        for (Field field : cls.getDeclaredFields()) {
            ViewMapping mapping = field.getAnnotation(ViewMapping.class);
            if (mapping == null) {
                continue;
            }
            // A source that is neither an Activity nor a View makes this cast throw
            // ClassCastException.
            View view = source instanceof Activity ? ((Activity) source).findViewById(mapping.id())
                    : ((View) source).findViewById(mapping.id());
            try {
                field.setAccessible(true);
                field.set(target, view);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
