// Stand-in for the crash reporting service: one report, its parameters and its files.
package com.netease.androidcrashhandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyPostEntity {

    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, String> files = new LinkedHashMap<>();

    MyPostEntity() {
    }

    /**
     * A new report starting with the parameters and files of another one.
     */
    public MyPostEntity(MyPostEntity other) {
        params.putAll(other.params);
        files.putAll(other.files);
    }

    public void setFile(String content, String fileName, String mime) {
        files.put(fileName, content);
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }
}
