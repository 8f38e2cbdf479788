package com.alratix.aiyov.tools;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.alratix.aiyov.bean.ContactEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the device's contacts (ContactsContract phone rows) and keeps the mobile numbers: the
 * number's digits, without a leading 86 / 0086 country code, 11 digits starting with 1. "+86 138
 * 0013-8000" becomes account "13800138000". Each number appears once; a row without a name takes
 * the number as its name. No permission or no provider gives an empty list.
 */
public class PhoneHelper {

    private static final String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER};

    private Context mContext;

    public PhoneHelper(Context context) {
        this.mContext = context;
    }

    /**
     * 获取通讯录中的手机号码
     */
    public List<ContactEntity> filtPhoneNum() {
        List<ContactEntity> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PROJECTION, null, null, null);
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String account = toMobile(cursor.getString(1));
                if (account == null || !seen.add(account)) {
                    continue;
                }
                ContactEntity contactEntity = new ContactEntity();
                contactEntity.setName(TextUtils.isEmpty(name) ? account : name.trim());
                contactEntity.setAccount(account);
                list.add(contactEntity);
            }
        } catch (SecurityException e) {
            // 没有读取通讯录的权限
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    // digits only, country code cut; null unless an 11-digit number starting with 1
    private static String toMobile(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        } else if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        return digits.matches("1\\d{10}") ? digits : null;
    }
}
