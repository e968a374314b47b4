// Stands in for IBM Worklight's client API: why a call failed.
package com.worklight.wlclient.api;

public enum WLErrorCode {
    UNEXPECTED_ERROR, PROCEDURE_ERROR, REQUEST_TIMEOUT, CHALLENGE_HANDLING_CANCELED, UNRESPONSIVE_HOST
}
