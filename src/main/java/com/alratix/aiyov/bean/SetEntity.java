package com.alratix.aiyov.bean;

/**
 * One row of a local choice list (settings, login popup): its position id and its label.
 */
public class SetEntity {
    private int id;
    private String name;

    public SetEntity(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }
}
