/*
 * Checks only the confirm receive operation; other operation keys pass unchecked. For each order,
 * the delivery status record is reloaded and must have isreturnreceipt set, otherwise the order
 * gets an error.
 */
package kd.occ.ocococ.opplugin.deliveryorder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * 零售发货单校验
 */
public class RetailDeliveryOrderValidator extends AbstractValidator {
    @Override
    public void validate() {

        String key = this.getOperateKey();
        if (StringUtils.equals(key, "confirmreceive")) {
            ExtendedDataEntity[] dataEntities = this.getDataEntities();
            if (dataEntities == null || dataEntities.length < 1) return;

            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject deliveryOrder = dataEntity.getDataEntity();
                // 发货状态
                DynamicObject deliveryAllStatus = deliveryOrder.getDynamicObject("deliveryallstatus");
                // 发货状态须为退货允许入库才允许确认收货。
                if (deliveryAllStatus != null) {
                    // Reloaded by primary key so isreturnreceipt is read from the status record
                    // itself; this costs one query per order in the batch.
                    deliveryAllStatus = BusinessDataServiceHelper.loadSingle(deliveryAllStatus.getPkValue(), "ococic_deliverstatus");
                    if (!DynamicObjectUtils.getBoolean(deliveryAllStatus, "isreturnreceipt")) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("只有发货状态退货允许入库的订单才允许确认收货。", "DeliveryOrderValidator", "occ-ocococ-opplugin"));
                    }
                }
            }
        }
    }
}
