/*
 * Runs delivery order operations through the plugins and checks the stored results. The operations
 * are audit, unaudit, confirmdelivery, sign and confirmreceive. Each test builds its order with
 * deliveryOrder: it saves a three-row retail bill and an order whose two rows reference the first
 * two retail rows. assertWritten checks that a status reached the order, its source's head and
 * only the referenced source rows. The bill type number decides the behaviour: "_RD_S" audits push
 * a sales outbound and "_XX" audits do not. "_RR_N" is the return type, whose confirmreceive
 * pushes one.
 */
package kd.occ.ocococ.opplugin;

import static kd.occ.ocococ.opplugin.Bills.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class DeliveryOrderTest {
    /**
     * The fixed status ids that Bills.deliveryStatuses stores; confirmdelivery is expected to
     * write DELIVERED and confirmreceive RECEIVED.
     */
    private static final long DELIVERED = 1026079259451832320L;
    private static final long RECEIVED = 1026080809389766656L;

    /** 已审核的发货单，两条分录指向一张零售单的前两行（第三行无引用） */
    private static DynamicObject deliveryOrder(String billTypeNumber, Object... fields) {
        DynamicObject source = bill("ocococ_retailbill");
        DynamicObject[] sourceRows = {row(source, "entryentity"), row(source, "entryentity"), row(source, "entryentity")};
        save(source);
        // The defaults are billstatus "C" and a mode with the exempt id. The fields applied next
        // can override both, e.g. "A" for the audit tests.
        DynamicObject order = bill("ocococ_deliveryorder", "billstatus", "C", "billtype", billType(billTypeNumber),
                "distributionmode", bill("ocococ_distributionmode", "id", EXEMPT_MODE));
        with(order, fields);
        // Only two of the three source rows are referenced, which leaves the third for
        // assertWritten's null check.
        for (int i = 0; i < 2; i++) {
            row(order, "entryentity", "srcbillentity", "ocococ_retailbill", "srcbilleid", source.getPkValue(), "srcbillentryid", sourceRows[i].getPkValue());
        }
        return save(order);
    }

    /** 发货单及其来源单的表头和被引用的行都写上了状态，来源单未被引用的行不写 */
    private static void assertWritten(DynamicObject order, String headField, String entryField, Object value, String orderStatus) {
        DynamicObject stored = reload(order);
        DynamicObject source = BusinessDataServiceHelper.loadSingle(stored.getDynamicObjectCollection("entryentity").get(0).get("srcbilleid"), "ocococ_retailbill");
        for (DynamicObject bill : new DynamicObject[]{stored, source}) {
            // pkOrValue lets a status record compare by its pk (e.g. DELIVERED), while text
            // statuses like "D" compare directly.
            assertEquals(value, pkOrValue(bill.get(headField)));
            assertEquals(orderStatus, bill.getString("orderstatus"));
            assertEquals(value, pkOrValue(bill.getDynamicObjectCollection("entryentity").get(0).get(entryField)));
            assertEquals(value, pkOrValue(bill.getDynamicObjectCollection("entryentity").get(1).get(entryField)));
        }
        assertNull(source.getDynamicObjectCollection("entryentity").get(2).get(entryField));
    }

    private static Object pkOrValue(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Test
    void auditPushesAndAuditsSalesOutbound() {
        // Overriding billstatus to "A" makes the audit move it to "C", and the pushed outbound is
        // itself audited to "C".
        DynamicObject order = deliveryOrder("ocococ_deliveryorder_RD_S", "billstatus", "A");

        assertTrue(run("audit", order).isSuccess());

        assertEquals("C", reload(order).getString("billstatus"));
        DynamicObject outbound = pushedFrom(order, "im_saloutbill");
        assertEquals("C", outbound.getString("billstatus"));
    }

    @Test
    void auditNeedsCustomerUnlessModeIsExemptAndSkipsOtherTypesAndInitialCoreBills() {
        // A mode without the exempt id requires reccustomer. The refusal arrives as validation
        // info, and the bill stays "A".
        DynamicObject noCustomer = deliveryOrder("ocococ_deliveryorder_RD_S", "billstatus", "A", "distributionmode", bill("ocococ_distributionmode"));
        OperationResult refused = run("audit", noCustomer);
        assertFalse(refused.isSuccess());
        assertEquals("请输入收货客户。", refused.getAllErrorOrValidateInfo().get(0).getMessage());
        assertEquals("A", reload(noCustomer).getString("billstatus"));
        // Adding reccustomer under the same non-exempt mode lets the audit succeed.
        DynamicObject withCustomer = deliveryOrder("ocococ_deliveryorder_RD_S", "distributionmode", bill("ocococ_distributionmode"), "reccustomer", bill("bd_customer"));
        assertTrue(run("audit", withCustomer).isSuccess());

        // An "_XX" type audits successfully but pushes no sales outbound.
        DynamicObject otherType = deliveryOrder("ocococ_deliveryorder_XX");
        assertTrue(run("audit", otherType).isSuccess());
        assertNull(pushedFrom(otherType, "im_saloutbill"));

        DynamicObject initBill = save(bill("ocococ_saleorder", "isinitbill", true));
        DynamicObject fromInitBill = deliveryOrder("ocococ_deliveryorder_RR_N");
        // The rows are changed after deliveryOrder has saved the order, so it is saved again
        // before the run; run works from the store. An entry whose core bill is an initial bill
        // means no outbound is pushed.
        fromInitBill.getDynamicObjectCollection("entryentity").get(0).set("corebillentity", "ocococ_saleorder");
        fromInitBill.getDynamicObjectCollection("entryentity").get(0).set("corebillid", initBill.getPkValue());
        assertTrue(run("audit", save(fromInitBill)).isSuccess());
        assertNull(pushedFrom(fromInitBill, "im_saloutbill"));
    }

    @Test
    void unauditIsRefusedOnceAnythingIsDelivered() {
        DynamicObject delivered = deliveryOrder("ocococ_deliveryorder_RD_S");
        // The quantity is text, and 0.5 is enough to refuse. This message comes on
        // result.getMessage, not in the validation info.
        delivered.getDynamicObjectCollection("entryentity").get(1).set("deliveredqty", "0.5");
        OperationResult refused = run("unaudit", save(delivered));
        assertFalse(refused.isSuccess());
        assertEquals("已发货数量大于0,不允许反审核", refused.getMessage());
        assertEquals("C", reload(delivered).getString("billstatus"));

        DynamicObject notDelivered = deliveryOrder("ocococ_deliveryorder_RD_S");
        // One row is zero and the other is unset; neither counts as delivered, so unaudit returns
        // the bill to "A".
        notDelivered.getDynamicObjectCollection("entryentity").get(0).set("deliveredqty", BigDecimal.ZERO);
        assertTrue(run("unaudit", save(notDelivered)).isSuccess());
        assertEquals("A", reload(notDelivered).getString("billstatus"));
    }

    @Test
    void confirmDeliveryWritesDeliveredStatus() {
        // The status records must be stored first, because the test expects their pks to be
        // written.
        deliveryStatuses();
        DynamicObject order = deliveryOrder("ocococ_deliveryorder_RD_S");

        assertTrue(run("confirmdelivery", order).isSuccess());

        assertWritten(order, "deliveryallstatus", "deliverystatus", DELIVERED, "B");
    }

    @Test
    void signWritesSignStatus() {
        DynamicObject order = deliveryOrder("ocococ_deliveryorder_RD_S");

        assertTrue(run("sign", order).isSuccess());

        // Sign writes the text "D" into the sign fields and also sets orderstatus "D".
        assertWritten(order, "signallstatus", "signstatus", "D", "D");
    }

    @Test
    void confirmReceiveNeedsReturnReceiptStatusAndPushesReturnOrders() {
        deliveryStatuses();
        // The stored DELIVERED status has isreturnreceipt false, so confirmreceive is refused and
        // orderstatus stays unset.
        DynamicObject notReturnable = deliveryOrder("ocococ_deliveryorder_RR_N", "deliveryallstatus", BusinessDataServiceHelper.loadSingle(DELIVERED, "ococic_deliverstatus"));
        OperationResult refused = run("confirmreceive", notReturnable);
        assertFalse(refused.isSuccess());
        assertEquals("只有发货状态退货允许入库的订单才允许确认收货。", refused.getAllErrorOrValidateInfo().get(0).getMessage());
        assertNull(reload(notReturnable).get("orderstatus"));

        // A status with isreturnreceipt true is accepted. Afterwards the head holds RECEIVED
        // instead of it, orderstatus is "G", and an audited outbound has been pushed.
        DynamicObject order = deliveryOrder("ocococ_deliveryorder_RR_N", "deliveryallstatus", save(bill("ococic_deliverstatus", "isreturnreceipt", true)));
        assertTrue(run("confirmreceive", order).isSuccess());
        assertWritten(order, "deliveryallstatus", "deliverystatus", RECEIVED, "G");
        assertEquals("C", pushedFrom(order, "im_saloutbill").getString("billstatus"));
    }
}
