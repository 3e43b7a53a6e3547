/*
 * Copies the system xdpi onto the application's display metrics and onto every DisplayMetrics held
 * in fields of the system Resources object. The first run finds those fields by reflection along
 * the class hierarchy. It caches the fields holding a non-null DisplayMetrics in the shared
 * Utils.reflectedFields, so later runs only rewrite the cached fields.
 */
package app.compat;

import app.util2.AndroidUtil;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public final class DisplayMetricsFixer implements Runnable {

    @Override
    public void run() {
        final Resources sysRes = Resources.getSystem();
        final float oldXdpi = Resources.getSystem().getDisplayMetrics().xdpi;
        sysRes.getDisplayMetrics().xdpi = oldXdpi;
        AndroidUtil.getApplication().getResources().getDisplayMetrics().xdpi = oldXdpi;
        if (Utils.reflectedFields == null) {
            // First run: collect every DisplayMetrics field along the class hierarchy and cache it
            Utils.reflectedFields = new ArrayList<>();
            Class<?> klass = sysRes.getClass();
            do {
                Field[] validFields = klass.getDeclaredFields();
                // The walk stops at the first class that declares no fields, so that class's
                // superclasses are not searched.
                if (validFields == null || validFields.length <= 0) {
                    break;
                }
                for (Field field : validFields) {
                    Class<?> type = field.getType();
                    // isAssignableFrom also passes fields declared as a supertype such as Object;
                    // a value that is not a DisplayMetrics fails the cast inside the try and is
                    // skipped.
                    if (type.isAssignableFrom(DisplayMetrics.class)) {
                        field.setAccessible(true);
                        DisplayMetrics metrics = null;
                        try {
                            metrics = (DisplayMetrics) field.get(sysRes);
                        } catch (Exception ignored) {}
                        if (metrics != null) {
                            Utils.reflectedFields.add(field);
                            metrics.xdpi = oldXdpi;
                        }
                    }
                }
                klass = klass.getSuperclass();
            } while (klass != null);
        } else {
            // Fields whose value was null on the first run were never cached and are not
            // revisited.
            for (Field field : Utils.reflectedFields) {
                try {
                    DisplayMetrics metrics = (DisplayMetrics) field.get(sysRes);
                    if (metrics != null) {
                        metrics.xdpi = oldXdpi;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
