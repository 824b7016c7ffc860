/*
 * Handles three operations on retail delivery orders after their transaction: confirm delivery,
 * sign and confirm receive. Each one writes new statuses to the order and its related documents
 * through DeliveryOrderWriteBackHelper. Confirm receive also pushes orders of one bill type to a
 * sales outbound bill and reports push failures as warnings. The operation key picks the branch,
 * so one plugin serves all three operations. RetailDeliveryOrderValidator is registered to check
 * confirm receive, and onPreparePropertys loads the bill type, status and source-entry fields.
 */
package kd.occ.ocococ.opplugin.deliveryorder;

import kd.bos.dataentity.entity.DynamicObject;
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
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocococ.business.push.AutoPushHelper;
import kd.occ.ocococ.business.rewrite.DeliveryOrderWriteBackHelper;

public class RetailDeliveryOrderOp extends AbstractOperationServicePlugIn {
  /**
   * Operation keys matched in afterExecuteOperationTransaction; any other key does nothing.
   */
  private static final String OP_CONFIRMDELIVERY = "confirmdelivery";
  private static final String OP_SIGN = "sign";
  private static final String OP_CONFIRMRECEIVE = "confirmreceive";
  private final static String SOURCE_ENTITY = "ocococ_deliveryorder";
  private final static String TARGET_ENTITY = "im_saloutbill";
  private static final Log logger = LogFactory.getLog(RetailDeliveryOrderOp.class);

  @Override
  public void onPreparePropertys(PreparePropertysEventArgs e) {
    super.onPreparePropertys(e);
    e.getFieldKeys().add("billtype");
    e.getFieldKeys().add("deliveryallstatus");
    e.getFieldKeys().add("signallstatus");
    e.getFieldKeys().add("entryentity.deliverystatus");
    e.getFieldKeys().add("entryentity.srcbillentity");
    e.getFieldKeys().add("entryentity.srcbillentryid");
    e.getFieldKeys().add("entryentity.srcbilleid");
    e.getFieldKeys().add("entryentity.deliverystatus");
    e.getFieldKeys().add("entryentity.signstatus");
  }

  @Override
  public void onAddValidators(AddValidatorsEventArgs e) {
    super.onAddValidators(e);
    e.addValidator(new RetailDeliveryOrderValidator());
  }

  @Override
  public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    super.afterExecuteOperationTransaction(e);
    String key = e.getOperationKey();
    DynamicObject[] bills = e.getDataEntities();
    for (DynamicObject bill : bills) {
      // A null key skips every order, since a switch on a null String would throw a
      // NullPointerException.
      if (key != null)
        switch (key) {
          case OP_CONFIRMDELIVERY:
            // A fixed deliver-status record is loaded by primary key and passed as the new
            // delivery status. The order status code becomes B.
            DynamicObject toDeliveryStatus = BusinessDataServiceHelper.loadSingle(1026079259451832320L, "ococic_deliverstatus");
            DeliveryOrderWriteBackHelper.updateDeliveryOrderAndOtherDeliveryStatus(bill, null, toDeliveryStatus);
            DeliveryOrderWriteBackHelper.updateDeliveryOrderAndOtherOrderStatus(bill, null, "B");
            break;
          case OP_SIGN:
            // Signing sets both sign status and order status to code D. No status record is loaded
            // in this branch.
            DeliveryOrderWriteBackHelper.updateDeliveryOrderAndOtherSignStatus(bill, null, "D");
            DeliveryOrderWriteBackHelper.updateDeliveryOrderAndOtherOrderStatus(bill, null, "D");
            break;
          case OP_CONFIRMRECEIVE:
            // Same pattern as confirm delivery, with a different fixed status record and order
            // status G. The push comes after both write-back calls and reports a failure only as a
            // warning.
            DynamicObject receivedDeliveryStatus = BusinessDataServiceHelper.loadSingle(1026080809389766656L, "ococic_deliverstatus");
            DeliveryOrderWriteBackHelper.updateDeliveryOrderAndOtherDeliveryStatus(bill, null, receivedDeliveryStatus);
            DeliveryOrderWriteBackHelper.updateDeliveryOrderAndOtherOrderStatus(bill, null, "G");
            autoPush(bill);
            break;
        }
    }
  }

  /**
   * Only bill type number ocococ_deliveryorder_RR_N is pushed here; any other retail type returns
   * without a push.
   */
  private void autoPush(DynamicObject deliveryOrder) {
    DynamicObject billType = deliveryOrder.getDynamicObject("billtype");
    String billTypeNumber = billType.getString("number");
    if ("ocococ_deliveryorder_RR_N".equals(billTypeNumber)) {
      OperationResult opResult = AutoPushHelper.autoPushBill(deliveryOrder.getPkValue(), SOURCE_ENTITY, TARGET_ENTITY, "audit");
      if (opResult == null || !opResult.isSuccess()) {
        StringBuilder pushMsgBuilder = new StringBuilder();
        if (opResult == null) {
          pushMsgBuilder.append(String.format("发货单:%s 下推失败，未知原因：null", DynamicObjectUtils.getString(deliveryOrder, "billno")));
        } else {
          // The message choice differs from DeliveryOrderAudit: a non-empty general message is
          // used alone. Only when it is empty are the error infos joined as title plus message,
          // each followed by a comma.
          String errorMessage = opResult.getMessage();
          if (StringUtils.isEmpty(errorMessage)) {
            opResult.getAllErrorOrValidateInfo().forEach(info -> pushMsgBuilder.append(info.getTitle()).append(info.getMessage()).append(','));
            // 去掉末尾的分隔符
            int lastComma = pushMsgBuilder.lastIndexOf(",");
            if (lastComma >= 0) {
              pushMsgBuilder.deleteCharAt(lastComma);
            }
          } else {
            pushMsgBuilder.append(errorMessage);
          }
        }
        logger.info(pushMsgBuilder.toString());
        // Recorded as a warning keyed by the order's primary key, so the confirm-receive result
        // carries the push failure without an exception.
        ValidationErrorInfo info = new ValidationErrorInfo("", DynamicObjectUtils.getPkValue(deliveryOrder), 0, 0, "errorCode_0", "", pushMsgBuilder.toString(), ErrorLevel.Warning);
        getOperationResult().addErrorInfo(info);
      }
    }
  }
}
