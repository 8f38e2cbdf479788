/*
 * Holds one action string constant qualified by the app package.
 */
package com.alratix.aiyov.tools;

public class ServiceAction {
    public static final String ACTION_TOKEN_INVALID = "com.alratix.aiyov.ACTION_TOKEN_INVALID";
}
