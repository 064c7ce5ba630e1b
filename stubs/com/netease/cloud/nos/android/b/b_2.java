// Stand-in for the object-storage upload SDK (not in the tree; names as its callers use them): the outcome of one upload handed to the callback: a() the caller's file parameter, c() the exception.
package com.netease.cloud.nos.android.b;

public class b_2 {
    private final Object fileParam;
    private final Exception exception;

    b_2(Object fileParam, Exception exception) {
        this.fileParam = fileParam;
        this.exception = exception;
    }

    public Object a() {
        return fileParam;
    }

    public Object c() {
        return exception;
    }
}
