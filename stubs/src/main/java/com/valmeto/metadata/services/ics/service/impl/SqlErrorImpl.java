// Stand-in for the platform's service API: plain SqlError holding its message.
package com.valmeto.metadata.services.ics.service.impl;

import com.valmeto.metadata.services.ics.service.SqlError;

public class SqlErrorImpl implements SqlError {

    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "SqlError: " + errorMessage;
    }
}
