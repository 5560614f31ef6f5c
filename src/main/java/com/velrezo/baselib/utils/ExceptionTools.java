/*
 * Turns a throwable's printed stack trace into a string by writing it through a PrintWriter into a
 * StringWriter.
 */
package com.velrezo.baselib.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception工具
 */

public class ExceptionTools {

    public static String getStackTrace(Throwable pvTh) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        try {
            pvTh.printStackTrace(printWriter);

            // The string is taken before the finally block closes the writer, and closing does not
            // change it.
            return result.toString();
        } finally {
            printWriter.close();
        }
    }


    /**
     * Same body as the Throwable overload; Java picks this one when the argument's static type is
     * Exception.
     */
    public static String getStackTrace(Exception pvEx) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        try {
            pvEx.printStackTrace(printWriter);

            return result.toString();
        } finally {
            printWriter.close();
        }
    }

}
