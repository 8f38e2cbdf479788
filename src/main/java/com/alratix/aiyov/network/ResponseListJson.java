package com.alratix.aiyov.network;

import java.util.List;

/**
 * Reply envelope with data, parsed by Gson:
 * {"code":"0000","codeMsg":"...","dataList":[...],"getType":"2","other":"..."}.
 * dataList holds the entities of type T; getType echoes the kind of page (refresh, newer, older);
 * other is a JSON text (a string) that some screens parse again into a summary entity.
 */
public class ResponseListJson<T> {
    private String code;
    private String codeMsg;
    private List<T> dataList;
    private String getType;
    private String other;

    public String getCode() {
        return code;
    }

    public String getCodeMsg() {
        return codeMsg;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public String getGetType() {
        return getType;
    }

    public String getOther() {
        return other;
    }
}
