/*
 * Checks the save write-back. Saving a retail or order bill marks each goods row of its source
 * order that an entry references. The row gets the bill's pk as lastbillid and the entry's pk as
 * lastbillentryid. saleoption "1" links to ocpos_saleorder and "0" to ocpos_saleorder_return.
 */
package kd.occ.ocococ.opplugin;

import static kd.occ.ocococ.opplugin.Bills.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

class SaveTest {

    /** 保存后，来源订单的商品行记下引用它的单据及分录（按 srcbillentryid 对应），未引用的行不变 */
    private static void assertSaveWritesBack(String entity, String saleoption, String sourceEntity) {
        DynamicObject saleOrder = bill(sourceEntity);
        DynamicObject goods1 = row(saleOrder, "goodsentryentity");
        DynamicObject goods2 = row(saleOrder, "goodsentryentity");
        row(saleOrder, "goodsentryentity");
        save(saleOrder);
        DynamicObject bill = bill(entity, "saleoption", saleoption);
        // The entries are added in the reverse order of the goods rows, so the write-back must
        // match by srcbillentryid, not by position.
        DynamicObject entry2 = row(bill, "entryentity", "sourcebillid", saleOrder.getPkValue(), "srcbillentryid", goods2.getPkValue());
        // Here srcbillentryid is text, e.g. "12", so the write-back must match a text id as well
        // as a Long.
        DynamicObject entry1 = row(bill, "entryentity", "sourcebillid", saleOrder.getPkValue(), "srcbillentryid", goods1.getPkValue().toString());
        // The bill is saved before the run because run loads it by pk from the store.
        save(bill);

        assertTrue(run("save", bill).isSuccess());

        DynamicObjectCollection goods = reload(saleOrder).getDynamicObjectCollection("goodsentryentity");
        assertEquals(bill.getPkValue(), goods.get(0).get("lastbillid"));
        assertEquals(entry1.getPkValue(), goods.get(0).get("lastbillentryid"));
        assertEquals(bill.getPkValue(), goods.get(1).get("lastbillid"));
        assertEquals(entry2.getPkValue(), goods.get(1).get("lastbillentryid"));
        // The third goods row has no referencing entry, so it gets no lastbillid.
        assertNull(goods.get(2).get("lastbillid"));
    }

    @Test
    void retailBillSaveWritesBackToSaleOrderOrReturnOrder() {
        assertSaveWritesBack("ocococ_retailbill", "1", "ocpos_saleorder");
        assertSaveWritesBack("ocococ_retailbill", "0", "ocpos_saleorder_return");
    }

    @Test
    void orderBillSaveWritesBackToSaleOrder() {
        assertSaveWritesBack("ocococ_order", "1", "ocpos_saleorder");
    }
}
