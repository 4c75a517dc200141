/*
 * Pairs a LibResponse status with a typed payload. Both are set only in the constructor, and with
 * no setters they are read-only afterward.
 */
package com.dravanex.blecenter.abstraction;

import com.dravanex.blecenter.exception.LibResponse;

public class ResponseData<T> {
    private LibResponse libResponse;
    private T data;

    public ResponseData(LibResponse libResponse, T data) {
        this.libResponse = libResponse;
        this.data = data;
    }

    public LibResponse getLibResponse() {
        return libResponse;
    }

    public T getData() {
        return data;
    }
}
