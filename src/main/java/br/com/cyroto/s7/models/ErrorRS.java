package br.com.cyroto.s7.models;

/**
 * An OTA_ErrorRS answer: the message to show and its status.
 */
public class ErrorRS {
    private String errorMessage;
    private String status;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
