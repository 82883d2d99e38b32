/*
 * Stand-in for the operator's SMS billing SDK (sms.pay.core.SmsAgent), which no registry serves.
 * It answers as a phone with no billing service: no operator type, no service info, no order.
 * SmsPurchase then keeps the pay points of /payPoint.txt. Nothing here marks anything paid.
 */
package sms.pay.core;

import javax.microedition.midlet.MIDlet;

public class SmsAgent {
    /** No billing service on this phone: neither of the operator types SmsPurchase rewrites. */
    public static final int NO_OPERATOR = -1;

    public SmsAgent(MIDlet midlet) {
    }

    public static int getOperatorType() {
        return NO_OPERATOR;
    }

    public static String[] getServiceInfo(int type) {
        return null;
    }

    public static String getProvinceCode() {
        return null;
    }

    public static String getOperatorCode() {
        return null;
    }

    public static String getDeviceId() {
        return null;
    }

    public static String getSimNumber() {
        return null;
    }

    public static String getAppVersion() {
        return null;
    }

    /** No billing service: no order. */
    public String[] getOrder(int feeType, int appId) {
        return null;
    }
}
