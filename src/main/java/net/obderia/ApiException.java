/*
 * Runtime exception that carries an optional numeric code and its own copy of the message.
 * setErrorMessage can replace that copy without changing getMessage.
 */
package net.obderia;

public class ApiException extends RuntimeException {
    private int code;
    private String message;

    /**
     * Leaves code at 0 and the error message null.
     */
    public ApiException() {
        super();
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return this.message;
    }

    public void setErrorMessage(String errorMessage) {
        this.message = errorMessage;
    }

    public ApiException(String message) {
        super(message);
        this.message = message;
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
