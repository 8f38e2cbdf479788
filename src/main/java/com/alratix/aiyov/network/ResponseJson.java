package com.alratix.aiyov.network;

/**
 * Reply envelope without data, parsed by Gson: {"code":"0000","codeMsg":"..."}. code "0000" means
 * success; any other code comes with the server's message in codeMsg.
 */
public class ResponseJson {
    private String code;
    private String codeMsg;

    public String getCode() {
        return code;
    }

    public String getCodeMsg() {
        return codeMsg;
    }
}
