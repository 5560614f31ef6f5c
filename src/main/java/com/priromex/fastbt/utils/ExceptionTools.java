/*
 * Turns a throwable's stack trace into a String by printing it into a PrintWriter backed by a
 * StringWriter and returning the buffer's text. The two overloads do the same work, and an
 * Exception argument binds to the more specific one.
 */
package com.priromex.fastbt.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 产生堆栈信息的工具类
 */
public class ExceptionTools
{
    /**
     * 打印Throwable异常类型的堆栈信息
     * @return 产生的堆栈信息文本
     */
    public static String getStackTrace(Throwable e)
    {
        StringWriter sWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(sWriter);
        try
        {
            // A null argument throws NullPointerException here, and the finally block still closes
            // the writer.
            e.printStackTrace(pWriter);
            // The text is read before the finally block runs, so closing the PrintWriter afterward
            // does not change the returned value.
            return sWriter.toString();
        }
        finally
        {
            pWriter.close();
        }
    }

    /**
     * 打印Exception异常类型的堆栈信息
     * @return 产生的堆栈信息文本
     */
    public static String getStackTrace(Exception e)
    {
        StringWriter sWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(sWriter);
        try
        {
            e.printStackTrace(pWriter);
            return sWriter.toString();
        }
        finally
        {
            pWriter.close();
        }
    }
}
