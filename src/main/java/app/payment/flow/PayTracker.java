/*
 * Sends three analytics events for a payment's start, success and failure through EventFactory.
 * Each carries the same four fields: pay type, order id, price and voucher id. The failure event
 * adds the error code and message. Every call builds and sends its own record.
 */
package app.payment.flow;

import app.intermodal.event.EventFactory;
import app.intermodal.event.EventReporter.EventRecord;

public class PayTracker {

    public static void trackPay(String payType, String orderId, String price, String voucherId) {
        EventRecord eventRecord = EventFactory.create("event_intermodal_sdk_pay");
        eventRecord.put("pay_type", payType);
        eventRecord.put("pay_order_id", orderId);
        eventRecord.put("pay_price", price);
        eventRecord.put("pay_voucher_id", voucherId);
        eventRecord.send();
    }

    public static void trackPaySuccess(String payType, String orderId, String price, String voucherId) {
        EventRecord eventRecord = EventFactory.create("event_intermodal_sdk_pay_success");
        eventRecord.put("pay_type", payType);
        eventRecord.put("pay_order_id", orderId);
        eventRecord.put("pay_price", price);
        eventRecord.put("pay_voucher_id", voucherId);
        eventRecord.send();
    }

    /**
     * Unlike the other fields, errCode goes into the record as an int.
     */
    public static void trackPayFail(String payType, String orderId, String price, String voucherId, int errCode,
                                    String errMsg) {
        EventRecord eventRecord = EventFactory.create("event_intermodal_sdk_pay_fail");
        eventRecord.put("pay_type", payType);
        eventRecord.put("pay_order_id", orderId);
        eventRecord.put("pay_price", price);
        eventRecord.put("pay_voucher_id", voucherId);
        eventRecord.put("err_code", errCode);
        eventRecord.put("err_msg", errMsg);
        eventRecord.send();
    }
}
