/*
 * Holds the outcome of an API call: a success flag, a message, and a typed result that stays null
 * until setResult is called.
 */
package ng.amebo.api;

public class ApiResult<T> {
    boolean success=false;
    String message=null;
    T result=null;
    public ApiResult(boolean success, String message){
        this.success=success;
        this.message=message;
    }

    public boolean isStatus() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
