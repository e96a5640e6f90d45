/*
 * Static helpers that turn a blank string, or a value equal to a given default, into null and
 * return any other value unchanged.
 */
package org.parceler.transfuse.util;

import org.parceler.apache.commons.lang.StringUtils;

public final class AnnotationUtil {

    private AnnotationUtil() {
    }

    public static String checkBlank(String string){
        return StringUtils.isBlank(string) ? null : string;
    }

    public static <T> T checkDefault(T value, T defaultValue){
        return value != null && value.equals(defaultValue) ? null : value;
    }
}
