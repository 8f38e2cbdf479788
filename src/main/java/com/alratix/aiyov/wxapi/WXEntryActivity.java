/*
 * Adds nothing of its own; all behaviour comes from the extended WXCallbackActivity.
 */
package com.alratix.aiyov.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
