/*
 * Shared fixtures for the plugin tests. They build bills and rows from name/value pairs, save and
 * reload them through the service helpers, run an operation by pk, and find a pushed bill.
 * pushedFrom finds a bill by its source's billno, so bill gives each new bill a billno taken from
 * its own id.
 */
package kd.occ.ocococ.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 测试数据：单据在替身的内存库中建立，操作经注册的插件执行
 */
final class Bills {
    /**
     * The distribution mode id under which DeliveryOrderTest and RetailAuditTest expect audit to
     * pass without a receiving customer.
     */
    static final long EXEMPT_MODE = 926601071999218688L;

    /** 新单据，billno 取其 id；fields 为 字段, 值 成对 */
    static DynamicObject bill(String entity, Object... fields) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        // For example, id 7 gives "NO7". It is set before the fields are applied, so a pair in
        // fields can replace it.
        bill.set("billno", "NO" + bill.getPkValue());
        return with(bill, fields);
    }

    static DynamicObject row(DynamicObject bill, String entryName, Object... fields) {
        return with(bill.getDynamicObjectCollection(entryName).addNew(), fields);
    }

    static DynamicObject with(DynamicObject object, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            object.set((String) fields[i], fields[i + 1]);
        }
        return object;
    }

    static DynamicObject save(DynamicObject bill) {
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    static DynamicObject reload(DynamicObject bill) {
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), bill.getEntityName());
    }

    static OperationResult run(String operationKey, DynamicObject bill) {
        return OperationServiceHelper.executeOperate(operationKey, bill.getEntityName(), new Object[]{bill.getPkValue()}, OperateOption.create());
    }

    /** 由 source 下推生成的 entity 单据，没有时为 null */
    static DynamicObject pushedFrom(DynamicObject source, String entity) {
        return QueryServiceHelper.queryOne(entity, "id", new QFilter("billno", "=", source.getString("billno")).toArray());
    }

    static DynamicObject billType(String number) {
        return save(bill("bos_billtype", "number", number));
    }

    /** 插件写入的两个发货状态（固定 id），都不允许退货入库 */
    static void deliveryStatuses() {
        // DeliveryOrderTest compares written status pks against these ids, and its confirmreceive
        // refusal uses the first one as a status that is not returnable.
        save(bill("ococic_deliverstatus", "id", 1026079259451832320L, "isreturnreceipt", false));
        save(bill("ococic_deliverstatus", "id", 1026080809389766656L, "isreturnreceipt", false));
    }
}
