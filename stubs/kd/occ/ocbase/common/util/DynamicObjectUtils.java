// Stand-in for the base library: null-safe reads of a DynamicObject's properties.
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectUtils {
    public static String getString(DynamicObject object, String name) {
        String value = object == null ? null : object.getString(name);
        return value == null ? "" : value;
    }

    public static long getLong(DynamicObject object, String name) {
        return object == null ? 0L : object.getLong(name);
    }

    public static boolean getBoolean(DynamicObject object, String name) {
        return object != null && object.getBoolean(name);
    }

    public static long getPkValue(DynamicObject object) {
        return getLong(object, "id");
    }
}
