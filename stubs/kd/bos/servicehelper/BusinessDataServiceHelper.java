// Stand-in for the host platform's data service: an in-memory table per entity, keyed by the pk's
// text. Loads hand out deep copies; every field is loaded, whatever field list is asked for.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {
    private static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject stored = table(entityName).get(String.valueOf(pk));
        return stored == null ? null : stored.copy();
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    /** The stored bills of one entity, in the order they were first stored. */
    public static synchronized Map<String, DynamicObject> table(String entityName) {
        return STORE.computeIfAbsent(entityName, key -> new LinkedHashMap<>());
    }
}
