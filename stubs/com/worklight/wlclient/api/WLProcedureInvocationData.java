// Stands in for IBM Worklight's client API: names an adapter procedure and its parameters.
package com.worklight.wlclient.api;

public class WLProcedureInvocationData {
    final String adapter;
    final String procedure;
    Object[] parameters = new Object[0];

    public WLProcedureInvocationData(String adapter, String procedure) {
        this.adapter = adapter;
        this.procedure = procedure;
    }

    public void setParameters(Object[] parameters) {
        this.parameters = parameters;
    }
}
