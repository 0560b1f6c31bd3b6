/*
 * Loads config.properties from the context class loader once, when the class is initialised, into
 * a shared Properties; getProperty returns null for an absent key.
 */
package com.dalrezo.util;

import java.io.InputStream;
import java.util.Properties;

public class SysConfig {
    private static Properties prop = new Properties();

    static {
        loadPropData();
    }

    public static String getProperty(String key){
        return prop.getProperty(key);
    }
    public static void loadPropData(){
        try {
            // Clearing first makes a repeat call drop keys removed from the file.
            prop.clear();
            // config.properties must be on the classpath.
            InputStream in=Thread.currentThread().getContextClassLoader().getResource("config.properties").openStream();
            prop.load(in);
            in.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
