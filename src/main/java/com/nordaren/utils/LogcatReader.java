/*
 * Runs an external command and gathers its standard output as one string. readLogcat uses logcat
 * to dump the last 500 buffered lines in threadtime format, keeping only the DEBUG tag at every
 * priority.
 */
package com.nordaren.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LogcatReader {

    public static String readLogcat() {
        String command[] = new String[]{"logcat", "-d", "-t", "500", "-v", "threadtime", "-s", "DEBUG:*"};
        String result = runCommand(command);
        return result;
    }
    /**
     * Each line is preceded by the system line separator, so non-empty output starts with one; a
     * failure or no output gives an empty string, and standard error is not read.
     */
    public static String runCommand(String[] command) {
        String result = "";
        String line = "";
        Process process = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String endl = System.getProperty("line.separator");
        try {
            process = Runtime.getRuntime().exec(command);
            isr = new InputStreamReader(process.getInputStream());
            br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                result += endl;
                result += line;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (isr != null) isr.close();
                if (br != null) br.close();
                // The process is destroyed once its output has been read or reading has failed.
                if (process != null) process.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
