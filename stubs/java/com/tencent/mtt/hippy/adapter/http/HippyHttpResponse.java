package com.tencent.mtt.hippy.adapter.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Hippy's HTTP response, not the real library: what goes back to the page's fetch.
 */
public class HippyHttpResponse {
    private Integer statusCode;
    private String responseMessage;
    private InputStream inputStream;
    private InputStream errorStream;
    private Map<String, List<String>> rspHeaderMap;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public InputStream getErrorStream() {
        return errorStream;
    }

    public void setErrorStream(InputStream errorStream) {
        this.errorStream = errorStream;
    }

    public Map<String, List<String>> getRspHeaderMap() {
        return rspHeaderMap;
    }

    public void setRspHeaderMap(Map<String, List<String>> rspHeaderMap) {
        this.rspHeaderMap = rspHeaderMap;
    }
}
