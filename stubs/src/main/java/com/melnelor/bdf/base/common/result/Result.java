// Stand-in for the maker's base framework library (com.melnelor.bdf).
package com.melnelor.bdf.base.common.result;

public class Result {
    private boolean success;
    private Object data;

    public Result(boolean success, Object data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }
}
