/*
 * After a retail bill is audited, pushes it down to a delivery order unless checkIsNeedPush rules
 * it out. Each bill is checked and pushed on its own through AutoPushHelper. A push that fails or
 * returns no result is not thrown; it is added to the operation result as a warning carrying the
 * bill's primary key and a built message. Any exception raised while checking or pushing is
 * rethrown as KDBizException with the same message, which stops processing of the remaining bills.
 */
package kd.occ.ocococ.opplugin.retail;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocococ.business.push.AutoPushHelper;

/**
 * 单据审核插件
 */
public class Audit extends AbstractOperationServicePlugIn {
    //源单标识
    private static final String SOURCE_ENTITY = "ocococ_retailbill";
    //目标单标识
    private static final String TARGET_ENTITY = "ocococ_deliveryorder";
    //日志记录
    private static Log logger = LogFactory.getLog(Audit.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("saleoption");
        e.getFieldKeys().add("entryentity.goodsid");
        e.getFieldKeys().add("entryentity.sourcebillid");
        e.getFieldKeys().add("ribilldelivery.isdelivery");
        e.getFieldKeys().add("ribilldelivery.deliveryserialnumber");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        if (dataEntities == null || dataEntities.length <= 0) {
            return;
        }
        //执行下推生成物流单
        for (DynamicObject dataEntity : dataEntities) {
            try {

                //判断是否需要下推物流单
                boolean isNeedPush = this.checkIsNeedPush(dataEntity);

                // Bills skipped here get no warning, so only bills that were actually pushed can
                // report a failure.
                if (isNeedPush) {
                    //调用自动下推
                    OperationResult opResult = AutoPushHelper.autoPushBill(dataEntity.getPkValue(), SOURCE_ENTITY, TARGET_ENTITY, "audit");
                    if (opResult == null || !opResult.isSuccess()) {
                        //记录失败原因
                        StringBuilder pushMsgBuilder = new StringBuilder();
                        // A null result has no message of its own, so the bill number is the only
                        // detail given.
                        if (opResult == null) {
                            pushMsgBuilder.append(String.format("零售单:%s 下推失败，未知原因：null", DynamicObjectUtils.getString(dataEntity, "billno")));
                        } else {
                            String errorMessage = opResult.getMessage();
                            // An empty top-level message falls back to the per-item errors, each
                            // written as its title followed by its message.
                            if (StringUtils.isEmpty(errorMessage)) {
                                // 获取下推结果错误信息
                                opResult.getAllErrorOrValidateInfo().forEach(info -> {
                                    pushMsgBuilder.append(info.getTitle()).append(info.getMessage()).append(',');
                                });
                                // Each error entry ends with a comma and the last one is dropped.
                                int lastComma = pushMsgBuilder.lastIndexOf(",");
                                if (lastComma >= 0) {
                                    pushMsgBuilder.deleteCharAt(lastComma);
                                }
                            } else {
                                pushMsgBuilder.append(errorMessage);
                            }
                        }
                        // Warning level lets the audit itself succeed while still showing why no
                        // delivery order was created.
                        ValidationErrorInfo info = new ValidationErrorInfo("", DynamicObjectUtils.getPkValue(dataEntity), 0, 0, "errorCode_0", "", pushMsgBuilder.toString(), ErrorLevel.Warning);
                        getOperationResult().addErrorInfo(info);
                    }
                }
            } catch (Exception ex) {
                // Only the message is kept, so the original exception type and stack are not
                // passed on.
                throw new KDBizException(ex.getMessage());
            }

        }
    }

    /**
     * Starts from true, so a bill with no rows, or whose first row has a source id of 0 or less,
     * is always pushed. Only the first row's source id is used to find the upstream bill.
     */
    private boolean checkIsNeedPush(DynamicObject dataEntity) {
        boolean isNeedPush = true;
        DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
        if (!CollectionUtils.isEmpty(entryentity)) {
            long sourcebillid = entryentity.get(0).getLong("sourcebillid");
            if (sourcebillid > 0) {
                String srcBillType = "";
                //销售方式：0 退货单 1 销售单
                String saleoption = dataEntity.getString("saleoption");
                DynamicObject sourceBill;
                // Any saleoption other than "1" reads the sale return order, whose type field has
                // a different key (srcbillbiztype rather than srcbiztype). Only the three listed
                // fields are loaded.
                if (saleoption.equals("1")) {
                    String selectFields = "sourcebillid,srcbiztype,srcchangeitemtype";
                    sourceBill = BusinessDataServiceHelper.loadSingle(sourcebillid, "ocpos_saleorder", selectFields);
                    srcBillType = DynamicObjectUtils.getString(sourceBill, "srcbiztype");
                } else {
                    String selectFields = "sourcebillid,srcbillbiztype,srcchangeitemtype";
                    sourceBill = BusinessDataServiceHelper.loadSingle(sourcebillid, "ocpos_saleorder_return", selectFields);
                    srcBillType = DynamicObjectUtils.getString(sourceBill, "srcbillbiztype");
                }
                // The comparison ignores case, so "h" also matches. Example: type "H" with
                // srcchangeitemtype "3" returns false, while type "H" with "2", or any other type,
                // keeps true.
                if (StringUtils.equalsIgnoreCase(srcBillType, "H")) {
                    //如果是订单，判断是否是线下单
                    String srcchangeitemtype = DynamicObjectUtils.getString(sourceBill, "srcchangeitemtype");
                    if (StringUtils.equals(srcchangeitemtype, "3")) {
                        isNeedPush = false;
                        //上游单据为线下单，不下推
                    }
                }
            }
        }
        return isNeedPush;
    }
}
