/*
 * Mutable result record that BaseApi fills in: success flag, status code, messages and parsed
 * data.
 */
package api.request;

public class ApiResponse<T> {
    public boolean success;
    public int code;
    public String message = "";
    public String errorMessage;
    public T data;

    public ApiResponse(int type) {
    }
}
