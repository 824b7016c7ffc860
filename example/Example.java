/*
 * Builds sample bills in the in-memory store and runs eight operations on them through the
 * operation service. It then prints each result and the fields as they were stored afterwards. The
 * helpers bill, row and with build objects from name/value pairs, and save stores them. The run
 * helper executes an operation on the stored bill by its pk. The show helper reloads the bill by
 * pk before printing, so it shows only what an operation saved. The steps depend on order: base
 * data is stored first, each bill is saved before an operation runs on it, and the delivery order
 * exists only after the retail bill's audit has pushed it.
 */
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 示例：扮演宿主平台。建立样例数据，经 OperationServiceHelper 把八个操作各执行一次，
 * 打印操作是否成功、其消息，以及从内存库读回的、操作写过的字段。
 */
public class Example {

    public static void main(String[] args) {
        // 插件读取的基础资料（固定 id 与代码一致）
        save(bill("ococic_deliverstatus", "id", 1026079259451832320L, "name", "已发货"));
        save(bill("ococic_deliverstatus", "id", 1026080809389766656L, "name", "已收货"));
        // This status has no fixed id; its isreturnreceipt true is what lets confirmreceive accept
        // the return order below, where it is the head's deliveryallstatus.
        DynamicObject returnable = save(bill("ococic_deliverstatus", "name", "退货允许入库", "isreturnreceipt", true));
        DynamicObject selfPickUp = save(bill("ocococ_distributionmode", "id", 926601071999218688L, "name", "自提"));
        DynamicObject customer = save(bill("bd_customer", "name", "样例客户"));

        // 销售订单，及由它生成的零售单和订单
        DynamicObject saleOrder = bill("ocpos_saleorder", "billno", "SO-001", "srcbiztype", "N");
        row(saleOrder, "goodsentryentity", "goods", "商品A");
        row(saleOrder, "goodsentryentity", "goods", "商品B");
        // The sale order is saved before the bills that reference it, so the save write-back can
        // load it by the sourcebillid its rows carry.
        save(saleOrder);
        DynamicObject retailBill = fromSaleOrder("ocococ_retailbill", "RB-001", saleOrder);
        retailBill.set("distributionmode", selfPickUp);
        retailBill.set("reccustomer", customer);
        save(retailBill);
        DynamicObject orderBill = save(fromSaleOrder("ocococ_order", "OB-001", saleOrder));

        // Both bills reference the same two goods rows, so after the second save the rows'
        // lastbillid and lastbillentryid point at the order bill, not at the retail bill.
        show("零售单保存", run("save", retailBill), saleOrder, "goodsentryentity.lastbillid", "goodsentryentity.lastbillentryid");
        show("订单保存", run("save", orderBill), saleOrder, "goodsentryentity.lastbillid", "goodsentryentity.lastbillentryid");
        OperationResult retailAudit = run("audit", retailBill);
        // The pushed delivery order carries the retail bill's billno, so it is found by "RB-001";
        // show reloads it by pk, so fetching only "id" is enough.
        DynamicObject deliveryOrder = QueryServiceHelper.queryOne("ocococ_deliveryorder", "id", new QFilter("billno", "=", "RB-001").toArray());
        show("零售单审核", retailAudit, retailBill, "billstatus");
        // With a null result, show prints only the title line and then the stored fields.
        show("  下推的发货单", null, deliveryOrder, "billstatus", "entryentity.srcbilleid", "entryentity.srcbillentryid");
        show("发货单确认发货", run("confirmdelivery", deliveryOrder), deliveryOrder, "deliveryallstatus", "orderstatus", "entryentity.deliverystatus");
        // The confirm-delivery write-back also reaches the source retail bill, so its head status
        // and the referenced rows now show the delivered status.
        show("  来源零售单", null, retailBill, "deliveryallstatus", "orderstatus", "entryentity.deliverystatus");
        show("发货单签收", run("sign", deliveryOrder), deliveryOrder, "signallstatus", "orderstatus", "entryentity.signstatus");

        // 退货发货单：指向零售单的分录，已发货数量 1
        DynamicObject returnOrder = bill("ocococ_deliveryorder", "billno", "RR-001", "billstatus", "A",
                "billtype", save(bill("bos_billtype", "number", "ocococ_deliveryorder_RR_N")),
                "distributionmode", selfPickUp, "reccustomer", customer, "deliveryallstatus", returnable);
        // One return row is added per retail bill row, each pointing back to that bill and that
        // row.
        for (DynamicObject retailEntry : retailBill.getDynamicObjectCollection("entryentity")) {
            row(returnOrder, "entryentity", "srcbillentity", "ocococ_retailbill", "srcbilleid", retailBill.getPkValue(),
                    "srcbillentryid", retailEntry.getPkValue(), "deliveredqty", "1");
        }
        save(returnOrder);
        show("退货发货单审核", run("audit", returnOrder), returnOrder, "billstatus");
        show("退货发货单确认收货", run("confirmreceive", returnOrder), returnOrder, "deliveryallstatus", "orderstatus", "entryentity.deliverystatus");
        // The rows carry deliveredqty 1, and DeliveryOrderTest shows an unaudit is refused once
        // any delivered quantity is above 0.
        show("退货发货单反审核", run("unaudit", returnOrder), returnOrder, "billstatus");
        // Counts the sales outbound bills that the operations above pushed into the store.
        System.out.println("生成的销售出库单：" + BusinessDataServiceHelper.table("im_saloutbill").size());
    }

    /** 由销售订单生成的单据，每个商品行一条分录 */
    private static DynamicObject fromSaleOrder(String entity, String billNo, DynamicObject saleOrder) {
        // saleoption "1" ties the save write-back to an ocpos_saleorder source. The bill type
        // number is built from the entity, e.g. "ocococ_order_STD".
        DynamicObject bill = bill(entity, "billno", billNo, "saleoption", "1",
                "billtype", save(bill("bos_billtype", "number", entity + "_STD")));
        for (DynamicObject goods : saleOrder.getDynamicObjectCollection("goodsentryentity")) {
            // The sourcebillid and srcbillentryid pair is the link that the save write-back
            // follows to the goods row.
            row(bill, "entryentity", "sourcebillid", saleOrder.getPkValue(), "srcbillentryid", goods.getPkValue());
        }
        return bill;
    }

    private static DynamicObject bill(String entity, Object... fields) {
        return with(BusinessDataServiceHelper.newDynamicObject(entity), fields);
    }

    private static DynamicObject row(DynamicObject bill, String entryName, Object... fields) {
        return with(bill.getDynamicObjectCollection(entryName).addNew(), fields);
    }

    private static DynamicObject with(DynamicObject object, Object... fields) {
        // Fields are name, value pairs. An odd count throws at fields[i + 1], a non-String name
        // throws ClassCastException, and a repeated name keeps the last value.
        for (int i = 0; i < fields.length; i += 2) {
            object.set((String) fields[i], fields[i + 1]);
        }
        return object;
    }

    private static DynamicObject save(DynamicObject bill) {
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    private static OperationResult run(String operationKey, DynamicObject bill) {
        // Only the pk is passed, so the operation works on the stored bill; changes not yet saved
        // are not seen.
        return OperationServiceHelper.executeOperate(operationKey, bill.getEntityName(), new Object[]{bill.getPkValue()}, OperateOption.create());
    }

    /** 打印操作结果，及从库中读回的字段；"分录.字段" 逐行打印 */
    private static void show(String title, OperationResult result, DynamicObject bill, String... fields) {
        StringBuilder line = new StringBuilder(title);
        if (result != null) {
            line.append(result.isSuccess() ? "：成功" : "：失败");
            if (result.getMessage() != null) {
                line.append("，").append(result.getMessage());
            }
            // Every error or validation entry is appended with its level, so warnings also show on
            // a successful result.
            result.getAllErrorOrValidateInfo().forEach(info -> line.append("，").append(info.getLevel()).append(" ").append(info.getMessage()));
        }
        System.out.println(line);
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), bill.getEntityName());
        // Reloading makes the printed values those saved by the operation, not those of the local
        // object.
        StringBuilder values = new StringBuilder("    " + stored.getEntityName() + " " + stored.getString("billno"));
        for (String field : fields) {
            String[] path = field.split("\\.");
            if (path.length == 1) {
                values.append("  ").append(field).append("=").append(text(stored.get(field)));
            } else {
                // A field "entry.field" prints one "name=value" per row, e.g. two deliverystatus
                // values for two entries. Only the first two parts of a path are used.
                stored.getDynamicObjectCollection(path[0]).forEach(row -> values.append("  ").append(field).append("=").append(text(row.get(path[1]))));
            }
        }
        System.out.println(values);
    }

    private static Object text(Object value) {
        // A reference prints its name, e.g. "已发货" for a status; a reference without a name prints
        // null.
        return value instanceof DynamicObject ? ((DynamicObject) value).getString("name") : value;
    }
}
