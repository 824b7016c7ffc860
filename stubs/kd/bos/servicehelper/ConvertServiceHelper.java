// Stand-in for the host platform's push (conversion) service. There are no conversion rules: the
// target bill takes the source's header fields and its entry rows, each row linked back to its
// source row (srcbillentity, srcbilleid, srcbillentryid), and is saved with billstatus "A".
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.ConvertOperationResult;
import kd.bos.entity.botp.ListSelectedRow;
import kd.bos.entity.botp.PushArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ConvertServiceHelper {
    public static ConvertOperationResult pushAndSave(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        String sourceEntity = args.getSourceEntityNumber();
        for (ListSelectedRow row : args.getSelectedRows()) {
            DynamicObject source = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), sourceEntity);
            if (source == null) {
                result.fail("源单 " + sourceEntity + " " + row.getPrimaryKeyValue() + " 不存在");
                return result;
            }
            DynamicObject target = BusinessDataServiceHelper.newDynamicObject(args.getTargetEntityNumber());
            copyFields(source, target);
            target.set("billstatus", "A");
            for (DynamicObject sourceRow : source.getDynamicObjectCollection("entryentity")) {
                DynamicObject targetRow = target.getDynamicObjectCollection("entryentity").addNew();
                copyFields(sourceRow, targetRow);
                targetRow.set("srcbillentity", sourceEntity);
                targetRow.set("srcbilleid", source.getPkValue());
                targetRow.set("srcbillentryid", sourceRow.getPkValue());
            }
            SaveServiceHelper.save(new DynamicObject[]{target});
            result.getTargetBillIds().add(target.getPkValue());
        }
        return result;
    }

    private static void copyFields(DynamicObject from, DynamicObject to) {
        for (String name : from.getPropertyNames()) {
            if (!name.equals("id") && !name.equals("entryentity")) {
                to.set(name, from.get(name));
            }
        }
    }
}
