package com.za.data;

/** The visual config server's answer: {"data": {...}}. */
public class ResultData<T> {
    private T data;

    public T getData() {
        return data;
    }
}
