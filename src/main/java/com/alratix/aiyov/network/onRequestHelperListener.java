package com.alratix.aiyov.network;

import java.util.List;

/**
 * Covers three result shapes: one object, no payload, or a list page with the reply's getType and
 * other passed as strings.
 */
public interface onRequestHelperListener<T> {
    void onCallback(int status, String message, T object);
    void onVoidCallback(int status, String message);
    void onListCallback(int status, String message, List<T> list, String getType, String other);
}
