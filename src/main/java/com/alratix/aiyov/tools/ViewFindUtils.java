package com.alratix.aiyov.tools;

import android.view.View;

/**
 * findViewById without the cast at the call site.
 */
public class ViewFindUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, int id) {
        return (T) root.findViewById(id);
    }
}
