package com.alratix.aiyov.network;

import java.util.List;

/**
 * Covers three result shapes: one object, no payload, or a list page with total and page passed as
 * strings.
 */
public interface onRequestHelperListener<T> {
    void onCallback(int status, String message, T mObject);
    void onVoidCallback(int status, String message);
    void onListCallback(int status, String message, List<T> model, String total, String page);
}
