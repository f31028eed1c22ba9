/*
 * Stand-in for the MM SMS purchase SDK's result codes, which cannot be had here.
 */
package mm.sms.purchasesdk;

public final class PurchaseCode {
    public static final int INIT_OK = 100;
    public static final int ORDER_OK = 101;
    public static final int ORDER_OK_TIMEOUT = 102;
    public static final int BILL_CANCEL_FAIL = 103;
    public static final int BILL_NOORDER = 104;
    public static final int BILL_PAYCODE_ERR = 105;
    public static final int BILL_PAYCODE_NULL = 106;
    public static final int BILL_INVALID_SIGN = 107;
    public static final int BILL_SMS_ERR = 108;
}
