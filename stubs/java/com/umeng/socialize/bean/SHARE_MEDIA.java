/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): the share platforms the app names.
 * Only the four platforms the app offers are here; no sharing happens on this host.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE
}
