/*
 * Requires a receiving customer on each delivery order whose distribution mode is set and is not
 * one of three exempt modes. Orders with no distribution mode are not checked at all.
 */
package kd.occ.ocococ.opplugin.deliveryorder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 发货单校验
 */
public class DeliveryOrderValidator extends AbstractValidator {
    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if(dataEntities == null || dataEntities.length < 1) return;

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject deliveryOrder = dataEntity.getDataEntity();
            // 配送方式
            DynamicObject distributionMode = deliveryOrder.getDynamicObject("distributionmode");
            if(distributionMode != null){
                Object pkValue= distributionMode.getPkValue();
                // The three exempt modes are matched against fixed primary-key values; the long
                // literals box to Long for nullSafeEquals.
                boolean isExemptDistributionMode = ObjectUtils.nullSafeEquals(pkValue, 926601071999218688L) || ObjectUtils.nullSafeEquals(pkValue, 1188335265681326080L)
                        || ObjectUtils.nullSafeEquals(pkValue, 926601157210585088L);

                if(!isExemptDistributionMode){
                    DynamicObject recCustomer = deliveryOrder.getDynamicObject("reccustomer");
                    // A customer whose primary key is 0L counts as missing, the same as a null
                    // reference. The error is added against this entity only.
                    if(recCustomer==null || ObjectUtils.nullSafeEquals(recCustomer.getPkValue(), 0L)){
                        addErrorMessage(dataEntity, ResManager.loadKDString("请输入收货客户。", "DeliveryOrderValidator", "occ-ocococ-opplugin"));
                    }
                }
            }

        }

    }
}
