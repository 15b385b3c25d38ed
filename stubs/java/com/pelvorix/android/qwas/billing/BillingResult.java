// Stand-in for the result type of the Google Play in-app billing helper, which is not available
// here: a response code (0 = OK) and a message.
package com.pelvorix.android.qwas.billing;

public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() { return response == 0; }
    public boolean isFailure() { return !isSuccess(); }
    public int getResponse() { return response; }
    public String getMessage() { return message; }

    @Override public String toString() { return "BillingResult: " + message + " (response " + response + ")"; }
}
