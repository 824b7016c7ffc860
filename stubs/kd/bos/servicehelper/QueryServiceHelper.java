// Stand-in for the host platform's query service: the first stored object whose properties equal
// every filter's value, compared by their text.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.table(entityName).values().stream()
                .filter(bill -> Arrays.stream(filters).allMatch(filter -> Objects.equals(
                        String.valueOf(bill.get(filter.getProperty())), String.valueOf(filter.getValue()))))
                .findFirst().map(DynamicObject::copy).orElse(null);
    }
}
