package com.alratix.aiyov.tools;

import com.alratix.aiyov.bean.ContactEntity;

import java.util.Comparator;

/**
 * Orders contacts by their section letter: "@" first, "#" last, letters A-Z between. Within one
 * letter the pinyin of the name decides, so "张三" (zhangsan) comes before "周五" (zhouwu).
 */
public class PinyinComparator implements Comparator<ContactEntity> {

    @Override
    public int compare(ContactEntity o1, ContactEntity o2) {
        int byLetter = rank(o1.getSortLetters()) - rank(o2.getSortLetters());
        if (byLetter != 0) {
            return byLetter;
        }
        int byText = String.valueOf(o1.getSortLetters()).compareTo(String.valueOf(o2.getSortLetters()));
        if (byText != 0) {
            return byText;
        }
        CharacterParser parser = CharacterParser.getInstance();
        return parser.getSelling(o1.getName()).compareToIgnoreCase(parser.getSelling(o2.getName()));
    }

    // "@" 0, letters 1, "#" (and anything missing) 2
    private static int rank(String letters) {
        if ("@".equals(letters)) {
            return 0;
        }
        if (letters == null || "#".equals(letters)) {
            return 2;
        }
        return 1;
    }
}
