/*
 * Holds one compile-time flag, testPurchaseMode, set to false.
 */
package com.obletix.iap;

public class IapTester {

    public static final boolean testPurchaseMode = false;


}
