/*
 * Pushes one source bill to a target entity; pushAndSave also saves the new bills. The helper then
 * runs one operation on all the created target bills in a single call. A failed push becomes an
 * unsuccessful OperationResult that carries only the push message, so callers always handle one
 * result type.
 */
package kd.occ.ocococ.business.push;

import java.util.Collections;

import kd.bos.entity.botp.ConvertOperationResult;
import kd.bos.entity.botp.ListSelectedRow;
import kd.bos.entity.botp.PushArgs;
import kd.bos.entity.operate.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 自动下推
 */
public class AutoPushHelper {

    /**
     * 下推并保存目标单，再对目标单执行指定操作，返回该操作的结果；下推失败时返回带下推信息的失败结果
     */
    public static OperationResult autoPushBill(Object pk, String sourceEntity, String targetEntity, String operationKey) {
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(sourceEntity);
        pushArgs.setTargetEntityNumber(targetEntity);
        // Only the single bill given by pk is pushed.
        pushArgs.setSelectedRows(Collections.singletonList(new ListSelectedRow(pk)));
        ConvertOperationResult pushResult = ConvertServiceHelper.pushAndSave(pushArgs);
        if (!pushResult.isSuccess()) {
            OperationResult failResult = new OperationResult();
            failResult.setSuccess(false);
            failResult.setMessage(pushResult.getMessage());
            return failResult;
        }
        //执行目标单操作
        return OperationServiceHelper.executeOperate(operationKey, targetEntity, pushResult.getTargetBillIds().toArray(), OperateOption.create());
    }
}
