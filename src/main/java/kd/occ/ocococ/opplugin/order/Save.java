/*
 * After a bill is saved, writes back onto its source sale order (or sale return order) which bill
 * and which bill row last referenced each goods row. onPreparePropertys makes sure the option and
 * source link fields are loaded. endOperationTransaction then loads one source order per bill,
 * stamps the matching goods rows, and saves all changed orders in a single update call.
 */
package kd.occ.ocococ.opplugin.order;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

public class Save extends AbstractOperationServicePlugIn {
    private final static String E_GOODSENTRYENTITY = "goodsentryentity";
    private final static String EF_LASTBILLID = "lastbillid";
    private final static String EF_LASTBILLENTRYID = "lastbillentryid";

    /**
     * The three keys added here are the only bill fields endOperationTransaction reads besides
     * primary keys, so the two methods must stay in step.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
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

            // Any saleoption other than "0", including null, falls back to the sale order entity.
            String sourceBillKey = "ocpos_saleorder";
            if (StringUtils.equals(saleOption, "0")) {
                sourceBillKey = "ocpos_saleorder_return";
            }

            DynamicObjectCollection orderBillGoodsEntry = dataEntity.getDynamicObjectCollection("entryentity");
            if (orderBillGoodsEntry == null || orderBillGoodsEntry.size() == 0) {
                continue;
            }

            // Only the first row's source id chooses the order, so rows pointing at other orders
            // are not matched.
            String sourcebillid = orderBillGoodsEntry.get(0).getString("sourcebillid");
            if (StringUtils.isEmpty(sourcebillid)) {
                continue;
            }

            DynamicObject saleOrder = BusinessDataServiceHelper.loadSingle(sourcebillid, sourceBillKey);
            if (saleOrder == null) {
                continue;
            }

            DynamicObjectCollection saleOrderGoodsEntry = saleOrder.getDynamicObjectCollection(E_GOODSENTRYENTITY);


            for (DynamicObject saleOrderGoods : saleOrderGoodsEntry) {

                long entryId = (long) saleOrderGoods.getPkValue();


                // Matching is by srcbillentryid, and if two rows share it findFirst keeps the
                // earlier one. Example: bill 500 with row 11 pointing at order row 7 stamps row 7
                // with 500 and 11, while order rows no bill row points at stay unchanged.
                DynamicObject orderBillGoods = orderBillGoodsEntry.stream().filter(entry -> entry.getLong("srcbillentryid") == entryId).findFirst().orElse(null);
                if (orderBillGoods == null) {
                    continue;
                }

                Object orderBillGoodsEntryId = orderBillGoods.getPkValue();
                saleOrderGoods.set(EF_LASTBILLID, id);
                saleOrderGoods.set(EF_LASTBILLENTRYID, orderBillGoodsEntryId);
            }
            // The order is queued even when no goods row matched, so it is still resaved.
            saveSaleOrderDoc.add(saleOrder);
        }

        if (saveSaleOrderDoc != null && saveSaleOrderDoc.size() > 0) {
            DynamicObject[] saveObjects = new DynamicObject[saveSaleOrderDoc.size()];
            int i = 0;
            for (DynamicObject bill : saveSaleOrderDoc) {
                saveObjects[i++] = bill;
            }
            // All orders go out in one batch update, and nothing is written if no bill led to a
            // loaded order.
            SaveServiceHelper.update(saveObjects);
        }
    }
}
