/*
 * Formats each log record as one line: timestamp to the millisecond, level, then the message.
 */
package com.meltevo.kgsp.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * 日志格式: 时间 级别 消息, 一条一行
 */
public class CustomFormatter extends Formatter {

    @Override
    public String format(LogRecord r) {
        // A new SimpleDateFormat per call, because that class is not thread-safe. formatMessage
        // fills in the record's parameters.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(r.getMillis()))
                + " " + r.getLevel() + " " + formatMessage(r) + System.lineSeparator();
    }
}
