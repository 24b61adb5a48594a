package com.fenvano.models;

/**
 * A "redirect" document: the workflow a QR code points to.
 */
public class QrCodeResult {

    private String workflowId;

    public String getWorkflowId() {
        return workflowId;
    }
}
