/*
 * Blocks unaudit of a delivery order once any entry has a delivered quantity above zero. The field
 * is loaded in onPreparePropertys and checked at the start of the operation transaction. Throwing
 * there stops the operation at the first offending entry.
 */
package kd.occ.ocococ.opplugin.deliveryorder;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.occ.ocococ.common.util.CommonUtil;

/**
 * 发货单 反审核
 */
public class DeliveryOrderUnaudit extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("entryentity.deliveredqty");
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] bills = e.getDataEntities();
        for (DynamicObject bill : bills) {
            DynamicObjectCollection entryentity = bill.getDynamicObjectCollection("entryentity");
            for (int j = 0; j < entryentity.size(); j++) {

                // 已发货数量大于0不允许反审核
                BigDecimal deliveredqty = CommonUtil
                        .formatObjectToDecimal(entryentity.get(j).get("deliveredqty"));
                // The raw value is turned into a BigDecimal so compareTo can be used. A quantity
                // of 0.5 blocks the unaudit, while 0 passes.
                if (deliveredqty.compareTo(BigDecimal.ZERO) > 0) {
                    throw new KDBizException(new ErrorCode("DeliveryOrderUnaudit", "已发货数量大于0,不允许反审核"));
                }

            }

        }
    }


}
