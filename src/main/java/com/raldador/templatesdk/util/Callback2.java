package com.raldador.templatesdk.util;

public interface Callback2<T> {
    void accept(T t);
}
