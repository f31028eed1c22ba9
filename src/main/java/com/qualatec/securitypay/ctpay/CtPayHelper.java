/*
 * An empty final class with no fields or methods.
 */
package com.qualatec.securitypay.ctpay;

public final class CtPayHelper {

}
