/*
 * Checks retail bill audit. The audit pushes a delivery order and audits it, and skips the push
 * for a source sale order the test calls offline. When the pushed order's audit is refused, the
 * refusal is passed back as a warning while the retail bill is still audited.
 */
package kd.occ.ocococ.opplugin;

import static kd.occ.ocococ.opplugin.Bills.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;

class RetailAuditTest {

    /** 零售单，分录来源于 saleOrder（可为 null） */
    private static DynamicObject retailBill(DynamicObject saleOrder, long distributionMode) {
        // The mode reference is an unsaved object; only its id matters here, EXEMPT_MODE or any
        // other value.
        DynamicObject bill = bill("ocococ_retailbill", "saleoption", "1", "billtype", billType("ocococ_retailbill_STD"),
                "distributionmode", bill("ocococ_distributionmode", "id", distributionMode));
        Object sourceBillId = saleOrder == null ? null : saleOrder.getPkValue();
        // Both rows reference the same sale order, or have a null sourcebillid when saleOrder is
        // null.
        row(bill, "entryentity", "sourcebillid", sourceBillId);
        row(bill, "entryentity", "sourcebillid", sourceBillId);
        return save(bill);
    }

    @Test
    void auditPushesAndAuditsDeliveryOrder() {
        // A source with srcbiztype "H" and srcchangeitemtype "1" under the exempt mode gets a
        // pushed, audited delivery order and no info entries.
        DynamicObject bill = retailBill(save(bill("ocpos_saleorder", "srcbiztype", "H", "srcchangeitemtype", "1")), EXEMPT_MODE);

        OperationResult result = run("audit", bill);

        assertTrue(result.isSuccess());
        assertTrue(result.getAllErrorOrValidateInfo().isEmpty());
        assertEquals("C", reload(bill).getString("billstatus"));
        DynamicObject deliveryOrder = pushedFrom(bill, "ocococ_deliveryorder");
        assertEquals("C", deliveryOrder.getString("billstatus"));
        // Pushed row i references retail row i, so rows are matched by position.
        for (int i = 0; i < 2; i++) {
            DynamicObject entry = deliveryOrder.getDynamicObjectCollection("entryentity").get(i);
            assertEquals("ocococ_retailbill", entry.get("srcbillentity"));
            assertEquals(bill.getPkValue(), entry.get("srcbilleid"));
            assertEquals(bill.getDynamicObjectCollection("entryentity").get(i).getPkValue(), entry.get("srcbillentryid"));
        }
    }

    @Test
    void offlineSourceOrderIsNotPushedAndRefusedPushIsAWarning() {
        // With srcbiztype "h" and srcchangeitemtype "3", the audit succeeds and no delivery order
        // is pushed.
        DynamicObject offline = retailBill(save(bill("ocpos_saleorder", "srcbiztype", "h", "srcchangeitemtype", "3")), EXEMPT_MODE);
        assertTrue(run("audit", offline).isSuccess());
        assertNull(pushedFrom(offline, "ocococ_deliveryorder"));

        // Mode id 1 is not exempt and no customer is set, so the pushed order's audit is refused.
        // The retail audit still succeeds with exactly one Warning, and the pushed order stays
        // "A".
        DynamicObject noCustomer = retailBill(null, 1L);
        OperationResult result = run("audit", noCustomer);
        assertTrue(result.isSuccess());
        assertEquals("C", reload(noCustomer).getString("billstatus"));
        assertEquals(1, result.getAllErrorOrValidateInfo().size());
        assertEquals(ErrorLevel.Warning, result.getAllErrorOrValidateInfo().get(0).getLevel());
        assertEquals("请输入收货客户。", result.getAllErrorOrValidateInfo().get(0).getMessage());
        assertEquals("A", pushedFrom(noCustomer, "ocococ_deliveryorder").getString("billstatus"));
    }
}
