/*
 * Turns a Throwable into its printed stack trace text, and defines the unchecked error that
 * LuaMapConverter.call throws when a lua call fails.
 */
package com.netease.bugo.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorUtil {

    public static String getStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * lua 脚本错误，scriptLog 是 error_handler 给出的错误信息和调用栈
     */
    public static class ScriptError extends RuntimeException {

        private final String scriptLog;

        public ScriptError(String scriptLog) {
            // The message and getScriptLog give the same text.
            super(scriptLog);
            this.scriptLog = scriptLog;
        }

        public String getScriptLog() {
            return scriptLog;
        }
    }
}
