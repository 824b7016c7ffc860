// Stand-in for the host platform's operation pipeline. It loads the bills, creates the plug-ins
// registered in operations.properties for "entity.operationKey", runs their validators (a bill
// with an error is left out), then the transaction events around the operation's own effect
// (audit sets billstatus "C", unaudit "A"; every operation stores the bills). A plug-in's
// exception ends the operation with its message.
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Runs a whole operation in one call on copies loaded from the in-memory tables, and reports
 * plug-in and validator failures through the returned result instead of throwing them.
 */
public class OperationServiceHelper {
    private static final Properties REGISTRY = new Properties();

    static {
        try (InputStream in = OperationServiceHelper.class.getResourceAsStream("/operations.properties")) {
            REGISTRY.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The option is ignored here, whereas the platform reads its settings.
     */
    public static OperationResult executeOperate(String operationKey, String entity, Object[] pks, OperateOption option) {
        OperationResult result = new OperationResult();
        List<DynamicObject> bills = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(pk, entity);
            if (bill != null) {
                bills.add(bill);
            }
        }
        try {
            List<AbstractOperationServicePlugIn> plugIns = createPlugIns(entity + "." + operationKey, result);
            AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.onPreparePropertys(new PreparePropertysEventArgs());
                plugIn.onAddValidators(validatorsArgs);
            }
            for (AbstractValidator validator : validatorsArgs.getValidators()) {
                ExtendedDataEntity[] dataEntities = bills.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
                for (ValidationErrorInfo error : validator.run(operationKey, dataEntities)) {
                    result.addErrorInfo(error);
                    bills.removeIf(bill -> String.valueOf(bill.getPkValue()).equals(String.valueOf(error.getPkValue())));
                }
            }
            if (bills.isEmpty()) {
                return result;
            }
            DynamicObject[] dataEntities = bills.toArray(new DynamicObject[0]);
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, dataEntities));
            }
            for (DynamicObject bill : dataEntities) {
                if ("audit".equals(operationKey)) {
                    bill.set("billstatus", "C");
                } else if ("unaudit".equals(operationKey)) {
                    bill.set("billstatus", "A");
                }
            }
            // There is no transaction: if a plug-in throws in endOperationTransaction, the bills
            // stored here stay stored, whereas the platform would roll the save back.
            SaveServiceHelper.save(dataEntities);
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.endOperationTransaction(new EndOperationTransactionArgs(operationKey, dataEntities));
            }
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, dataEntities));
            }
        } catch (RuntimeException e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    private static List<AbstractOperationServicePlugIn> createPlugIns(String key, OperationResult result) {
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (String className : REGISTRY.getProperty(key, "").split(",")) {
            if (className.trim().isEmpty()) {
                continue;
            }
            try {
                AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class.forName(className.trim()).newInstance();
                plugIn.setOperationResult(result);
                plugIns.add(plugIn);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("插件无法创建：" + className, e);
            }
        }
        return plugIns;
    }
}
