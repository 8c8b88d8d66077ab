package com.meltevo.util.log;

import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil {

    private static Logger  m_file_logger   = null;
    private static int     m_file_limit    = 1024 * 100 ;
    private static int     m_file_rotate   = 10 ;


    public static synchronized void init(String filePath) {
        init(filePath, m_file_limit, m_file_rotate);
    }

    public static synchronized void init(String filePath, int nMaxSizeKb, int nrotate) {
        clean();

        if(filePath== null || filePath.length() == 0)
            return ;

        m_file_logger = Logger.getLogger( LogUtil.class.getName());
        m_file_logger.setLevel(Level.INFO);

        int nsize = m_file_limit*1024;
        if(nMaxSizeKb > 0 )
        {
            nsize = nMaxSizeKb*1024;
        }

        int nr = m_file_rotate;
        if(nrotate > 0)
        {
            nr = nrotate;
        }

        FileHandler fh = null;
        try
        {
            fh = new FileHandler(filePath, nsize, nr,true);
            fh.setEncoding("UTF-8");
        }
        catch(Exception e)
        {
            return;
        }

        fh.setFormatter(new CustomFormatter());

        m_file_logger.setUseParentHandlers(false);
        m_file_logger.addHandler(fh);
    }

    public static synchronized void clean() {
        if(m_file_logger != null)
        {
            for(Handler h : m_file_logger.getHandlers())
            {
                h.close();
                m_file_logger.removeHandler(h);
            }
            m_file_logger = null;
        }
    }

    public static void info(String msg) {
        if(m_file_logger != null)
        {
            m_file_logger.log(Level.INFO, msg);
        }
    }

    public static void warn(String msg) {
        if(m_file_logger != null)
        {
            m_file_logger.log(Level.WARNING, msg);
        }
    }

    public static void error(String msg) {
        if(m_file_logger != null)
        {
            m_file_logger.log(Level.SEVERE, msg);
        }
    }

    public static void debug(String msg) {
        if(m_file_logger != null)
        {
            m_file_logger.log(Level.FINE, msg);
        }
    }


    public static synchronized Logger getFileLogger() {
        return  m_file_logger;
    }

    public static void main(String[] args) {
        LogUtil.init("d:/svsc.log");
        for(int i=0; i< 10; i++) {
            LogUtil.info("我被记录了吗?");
        }
    }

}
