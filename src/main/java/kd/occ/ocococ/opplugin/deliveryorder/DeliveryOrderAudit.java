/*
 * Runs after a delivery order's audit transaction. Each audited order whose bill type number is
 * one of two listed values is pushed to a sales outbound bill through AutoPushHelper. The push is
 * skipped when the first entry's core bill is flagged as an opening bill. Push failures are logged
 * and added to the operation result as warning entries, not thrown. onPreparePropertys loads the
 * fields these steps read, and onAddValidators registers DeliveryOrderValidator for the
 * receiving-customer check.
 */
package kd.occ.ocococ.opplugin.deliveryorder;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocococ.business.push.AutoPushHelper;

/**
 * 发货单审核
 */
public class DeliveryOrderAudit extends AbstractOperationServicePlugIn {

    /**
     * Source and target entity keys handed to the push helper, which is always called with the
     * "audit" operation key.
     */
    private final static String SOURCE_ENTITY = "ocococ_deliveryorder";
    private final static String TARGET_ENTITY = "im_saloutbill";
    private static Log logger = LogFactory.getLog(DeliveryOrderAudit.class);
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("billtype");
        e.getFieldKeys().add("distributionmode");//配送方式
        e.getFieldKeys().add("reccustomer");//收货客户
        e.getFieldKeys().add("deliveryallstatus");//发货状态
        e.getFieldKeys().add("entryentity.material");//物料
        e.getFieldKeys().add("entryentity.deliveryserialnumber");//发货序次
        e.getFieldKeys().add("entryentity.corebillid");//核心单据id
        e.getFieldKeys().add("entryentity.corebillentity");//核心单据

    }
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] deliveryorders = e.getDataEntities();
        // A null or empty batch has nothing to push.
        if(deliveryorders == null || deliveryorders.length <=0)return;

        for(DynamicObject deliveryorder : deliveryorders){
            DynamicObject  billType= deliveryorder.getDynamicObject("billtype");
            String billtypenumber =  billType.getString("number");
            // Only the two bill type numbers below lead to a push; any other number matches no
            // case and the order is left alone.
            switch (billtypenumber) {
                case "ocococ_deliveryorder_RD_S":
                case "ocococ_deliveryorder_RR_N":
                        deliveryOrderAutoPush(deliveryorder, billtypenumber);
                    break;
            }
        }

    }

    /**
     * Pushes one order and, when the helper returns null or an unsuccessful result, builds a
     * message and records it as a warning on this operation's result, so the loop goes on to the
     * next order.
     */
    private void deliveryOrderAutoPush(DynamicObject deliveryorder, String billtypenumber) {
        if(!checkIsNeedPush(deliveryorder)) return;
        OperationResult opResult = AutoPushHelper.autoPushBill(deliveryorder.getPkValue(),SOURCE_ENTITY,TARGET_ENTITY,"audit");
        // On a null result the message is a fixed text with the bill number. Otherwise it collects
        // all error and validation infos, then the interaction context's simple message. Only if
        // both give nothing does it use the result's general message. For example, a result with
        // no infos and no context yields just getMessage().
        if(opResult==null||!opResult.isSuccess()){
            StringBuilder errorMessage = new StringBuilder();
            if (opResult == null) {
                errorMessage.append(String.format("发货单%s下推失败:null", DynamicObjectUtils.getString(deliveryorder, "billno")));
            } else {
                if (!CollectionUtils.isEmpty(opResult.getAllErrorOrValidateInfo())) {
                    errorMessage.append(ObjectUtils.nullSafeToString(opResult.getAllErrorOrValidateInfo()));
                }
                if(opResult.getInteractionContext()!=null){
                    errorMessage.append(opResult.getInteractionContext().getSimpleMessage());
                }
                if(errorMessage.length() == 0){
                    errorMessage.append(opResult.getMessage());
                }
            }
            logger.info(errorMessage.toString());
            // Warning level, keyed by the order's primary key so the entry is tied to this order;
            // the row and column indexes are zero.
            ValidationErrorInfo info = new ValidationErrorInfo("", DynamicObjectUtils.getPkValue(deliveryorder), 0, 0,  "errorCode_0","", errorMessage.toString(), ErrorLevel.Warning);
            this.getOperationResult().addErrorInfo(info);
        }
    }

    /**
     * 判断是否需要下推出库单，核心订单是期初单据的不需要下推出库单
     */
    private boolean checkIsNeedPush(DynamicObject deliveryorder) {
        // Only the first entry's core bill is looked up, and its answer decides for the whole
        // order.
        DynamicObjectCollection entryEntity = deliveryorder.getDynamicObjectCollection("entryentity");
        if(!CollectionUtils.isEmpty(entryEntity)){
            long coreBillId = DynamicObjectUtils.getLong(entryEntity.get(0), "corebillid");
            String coreBillEntity = DynamicObjectUtils.getString(entryEntity.get(0), "corebillentity");
            // A core bill id of zero or less, or an empty entity name, skips the lookup and the
            // order is pushed. Otherwise isinitbill is queried by id from the entity named in
            // corebillentity. A true value stops the push.
            if(coreBillId > 0 && StringUtils.isNotEmpty(coreBillEntity)){
                QFilter qFilter = new QFilter("id", "=", coreBillId);
                DynamicObject saleOrder = QueryServiceHelper.queryOne(coreBillEntity, "isinitbill", qFilter.toArray());
                boolean isInitBill = DynamicObjectUtils.getBoolean(saleOrder, "isinitbill");
                if(isInitBill)return false;
            }
        }
        return true;
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Registers the receiving-customer check on the operation this plugin is bound to.
        e.addValidator(new DeliveryOrderValidator());
    }
}
