/*
 * Once a retail bill has been saved, records on its upstream sale order or sale return order the
 * retail bill id and retail row id that last referenced each goods row. Fields are declared in
 * onPreparePropertys. endOperationTransaction then loads one upstream order per retail bill,
 * stamps the rows that a retail row points back to, and writes every loaded order with one update
 * call.
 */
package kd.occ.ocococ.opplugin.retail;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * 零售单保存操作执行插件
 */
public class Save extends AbstractOperationServicePlugIn {
    //销售订单-商品分录标识
    private final static String E_GOODSENTRYENTITY = "goodsentryentity";
    //销售订单-最后引用单据ID
    private final static String EF_LASTBILLID = "lastbillid";
    //销售订单-最后引用单据分录ID
    private final static String EF_LASTBILLENTRYID = "lastbillentryid";

    /**
     * endOperationTransaction reads exactly these keys plus primary keys, so any new field read
     * there needs a new key here.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // 添加要处理的字段
        e.getFieldKeys().add("saleoption");
        e.getFieldKeys().add("entryentity.sourcebillid");
        e.getFieldKeys().add("entryentity.srcbillentryid");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        if (dataEntities == null || dataEntities.length <= 0) {
            return;
        }

        DynamicObjectCollection saveSaleOrderDoc = new DynamicObjectCollection();

        for (DynamicObject dataEntity : dataEntities) {
            long id = DynamicObjectUtils.getPkValue(dataEntity);

            String saleOption = dataEntity.getString("saleoption");

            // Only "0" switches to the return order; null or any other value reads the sale order.
            String sourceBillKey = "ocpos_saleorder";
            if (StringUtils.equals(saleOption, "0")) {
                sourceBillKey = "ocpos_saleorder_return";
            }

            DynamicObjectCollection orderBillGoodsEntry = dataEntity.getDynamicObjectCollection("entryentity");
            if (orderBillGoodsEntry == null || orderBillGoodsEntry.size() == 0) {
                continue;
            }

            // The upstream order is taken from the first retail row only, and later rows' source
            // ids are not checked.
            String sourcebillid = orderBillGoodsEntry.get(0).getString("sourcebillid");
            if (StringUtils.isEmpty(sourcebillid)) {
                continue;
            }

            DynamicObject saleOrder = BusinessDataServiceHelper.loadSingle(sourcebillid, sourceBillKey);
            if (saleOrder == null) {
                continue;
            }
            DynamicObjectCollection saleOrderGoodsEntry = saleOrder.getDynamicObjectCollection(E_GOODSENTRYENTITY);

            // Example: retail bill 900 whose rows 31 and 32 point to upstream rows 5 and 6 sets
            // row 5 to 900/31 and row 6 to 900/32. Upstream row 7, which no retail row points at,
            // keeps its old values.
            for (DynamicObject saleOrderGoods : saleOrderGoodsEntry) {
                //获取商品分录标识ID
                long entryId = (long) saleOrderGoods.getPkValue();
                // 在零售单分录中查找来源于该销售订单分录的行
                DynamicObject orderBillGoods = orderBillGoodsEntry.stream().filter(entry -> entry.getLong("srcbillentryid") == entryId).findFirst().orElse(null);
                // When several retail rows carry the same srcbillentryid, findFirst uses the
                // earliest. When none does, the upstream row is skipped.
                if (orderBillGoods == null) {
                    continue;
                }

                Object orderBillGoodsEntryId = orderBillGoods.getPkValue();
                saleOrderGoods.set(EF_LASTBILLID, id);
                saleOrderGoods.set(EF_LASTBILLENTRYID, orderBillGoodsEntryId);
            }

            // The order is queued even if none of its rows changed, so every loaded order gets
            // rewritten.
            saveSaleOrderDoc.add(saleOrder);

        }

        //保存单据
        if (saveSaleOrderDoc != null && saveSaleOrderDoc.size() > 0) {
            DynamicObject[] saveObjects = new DynamicObject[saveSaleOrderDoc.size()];
            int i = 0;
            for (DynamicObject bill : saveSaleOrderDoc) {
                saveObjects[i++] = bill;
            }
            // All queued orders are written in one call, and when every bill was skipped the
            // collection is empty and no call is made.
            SaveServiceHelper.update(saveObjects);
        }
    }
}
