/*
 * Holds a single text value. The field ProtocolContent is capitalised, while the accessors imply
 * the bean property protocolContent.
 */
package com.alratix.aiyov.bean;

public class ProtocolEntity {

    private String ProtocolContent;

    public void setProtocolContent(String mProtocolContent){
        ProtocolContent = mProtocolContent;
    }

    public String getProtocolContent(){
        return ProtocolContent;
    }
}
