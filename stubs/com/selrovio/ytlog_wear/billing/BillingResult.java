/*
 * Stand-in for the in-app billing helper and the store's billing service, which are not rebuilt
 * here; see BillingHelper.
 */
package com.selrovio.ytlog_wear.billing;

public class BillingResult {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
