// Stand-in for the host platform's save service: stores copies of the bills in the in-memory tables.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    public static void save(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            BusinessDataServiceHelper.table(bill.getEntityName()).put(String.valueOf(bill.getPkValue()), bill.copy());
        }
    }

    public static void update(DynamicObject[] bills) {
        save(bills);
    }
}
