// Stand-in for the crash reporting service: "posting" a report keeps each of its files under
// <java.io.tmpdir>/crashhunter, with its parameters beside the first one as <file>.params.
package com.netease.androidcrashhandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class MyNetworkUtils {

    private final MyPostEntity defaultPostEntity = new MyPostEntity();

    /**
     * Parameters set here go with every report copied from it.
     */
    public MyPostEntity getDefaultPostEntity() {
        return defaultPostEntity;
    }

    public void postOtherError(MyPostEntity entity) {
        keep(entity);
    }

    public void postScriptError(MyPostEntity entity) {
        keep(entity);
    }

    void keep(MyPostEntity entity) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "crashhunter");
        dir.mkdirs();
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> param : entity.params.entrySet()) {
            params.append(param.getKey()).append('=').append(param.getValue()).append('\n');
        }
        String first = null;
        for (Map.Entry<String, String> file : entity.files.entrySet()) {
            write(new File(dir, file.getKey()), file.getValue());
            if (first == null) {
                first = file.getKey();
            }
        }
        if (first != null) {
            write(new File(dir, first + ".params"), params.toString());
        }
    }

    private static void write(File file, String content) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(String.valueOf(content).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
