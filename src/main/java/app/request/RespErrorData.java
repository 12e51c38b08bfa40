/*
 * Mutable holder for a request error's codes, URL and message; fields start as 0 or empty, and
 * toString prints all four.
 */
package app.request;

/**
 * 错误信息
 *
 */
public class RespErrorData {

    public int errCode = 0;

    public int bizCode = 0;

    public String reqUrl = "";

    public String errMsg = "";

    @Override
    public String toString() {
        return "RespErrorData [errCode=" + errCode + ", bizCode=" + bizCode + ", reqUrl=" + reqUrl
                + ", errMsg=" + errMsg + "]";
    }
}
