/*
 * Holds one tag as an int type, a name and an int id; the two ints read 0 until set.
 */
package com.alratix.aiyov.bean;

public class StoreTagEntity {

    private int tagType;
    private String tagName;
    private int tagId;

    public int getTagType() {
        return tagType;
    }

    /**
     * The parameter type_id is stored into tagType unchanged.
     */
    public void setTagType(int type_id) {
        this.tagType = type_id;
    }


    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tag_name) {
        this.tagName = tag_name;
    }


    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tag_id) {
        this.tagId = tag_id;
    }

}
