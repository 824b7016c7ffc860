/*
 * Writes one status value onto a delivery order, onto the source bills its entries reference, and
 * onto the matching source rows, then saves them all in one update. The three public methods only
 * choose the head and row field names and hand over to updateStatus. The deliveryallstatus value
 * is a status record, while the sign and order statuses are plain strings.
 */
package kd.occ.ocococ.business.rewrite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * 发货单状态反写：写发货单及其分录的来源单据
 */
public class DeliveryOrderWriteBackHelper {

    /**
     * 发货状态：表头 deliveryallstatus，分录 deliverystatus
     */
    public static void updateDeliveryOrderAndOtherDeliveryStatus(DynamicObject deliveryOrder, DynamicObjectCollection entries, DynamicObject status) {
        updateStatus(deliveryOrder, entries, "deliveryallstatus", "deliverystatus", status);
    }

    /**
     * 签收状态：表头 signallstatus，分录 signstatus
     */
    public static void updateDeliveryOrderAndOtherSignStatus(DynamicObject deliveryOrder, DynamicObjectCollection entries, String status) {
        updateStatus(deliveryOrder, entries, "signallstatus", "signstatus", status);
    }

    /**
     * 订单状态：仅表头 orderstatus
     */
    public static void updateDeliveryOrderAndOtherOrderStatus(DynamicObject deliveryOrder, DynamicObjectCollection entries, String status) {
        // A null entryField leaves every row untouched and writes only the heads of the order and
        // its sources.
        updateStatus(deliveryOrder, entries, "orderstatus", null, status);
    }

    /**
     * entries 为空时写全部分录；无来源或来源单不存在的分录跳过
     */
    private static void updateStatus(DynamicObject deliveryOrder, DynamicObjectCollection entries, String headField, String entryField, Object status) {
        // Only null means all rows. An empty collection writes only the order head and saves only
        // the order.
        if (entries == null) {
            entries = deliveryOrder.getDynamicObjectCollection("entryentity");
        }
        // The head is set before the loop, so it is written even when no entry has a source.
        deliveryOrder.set(headField, status);
        //来源单据，按 标识#id 只加载一次
        Map<String, DynamicObject> srcBills = new LinkedHashMap<>();
        for (DynamicObject entry : entries) {
            if (entryField != null) {
                entry.set(entryField, status);
            }
            String srcBillEntity = DynamicObjectUtils.getString(entry, "srcbillentity");
            long srcBillId = DynamicObjectUtils.getLong(entry, "srcbilleid");
            // A missing entity name or a non-positive id, e.g. an unset srcbilleid read as 0,
            // means the entry has no source.
            if (StringUtils.isEmpty(srcBillEntity) || srcBillId <= 0) {
                continue;
            }
            // When loadSingle gives null, computeIfAbsent stores no mapping, so a missing bill is
            // looked up again for each entry that references it.
            DynamicObject srcBill = srcBills.computeIfAbsent(srcBillEntity + "#" + srcBillId, key -> BusinessDataServiceHelper.loadSingle(srcBillId, srcBillEntity));
            if (srcBill == null) {
                continue;
            }
            srcBill.set(headField, status);
            if (entryField != null) {
                long srcBillEntryId = DynamicObjectUtils.getLong(entry, "srcbillentryid");
                for (DynamicObject srcEntry : srcBill.getDynamicObjectCollection("entryentity")) {
                    // Only source rows whose pk equals this entry's srcbillentryid are written;
                    // unreferenced rows keep their value.
                    if (DynamicObjectUtils.getPkValue(srcEntry) == srcBillEntryId) {
                        srcEntry.set(entryField, status);
                    }
                }
            }
        }
        List<DynamicObject> saveBills = new ArrayList<>();
        saveBills.add(deliveryOrder);
        saveBills.addAll(srcBills.values());
        // The order comes first in the array, followed by the source bills in the order they were
        // first referenced.
        SaveServiceHelper.update(saveBills.toArray(new DynamicObject[0]));
    }
}
