// Stand-in for the platform's service API: plain connection test result, successful until told otherwise.
package com.valmeto.metadata.services.ics.service.impl;

import com.valmeto.metadata.services.ics.service.ConnectionTestResult;

public class ConnectionTestResultImpl implements ConnectionTestResult {

    private boolean successful = true;
    private String state;
    private String reason;

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return successful ? "successful" : "failed: " + state + " " + reason;
    }
}
