/*
 * Static logging helpers named by level, each taking a tag and a message; every body is empty, so
 * each call returns at once and writes nothing.
 */
package com.miverex.swaida.places.app;

/**
 * Helper class for logging.
 */
public class LogUtils {

    public static void LOGD(final String tag, String message) {
    }

    public static void LOGV(final String tag, String message) {
    }

    public static void LOGI(final String tag, String message) {
    }

    public static void LOGW(final String tag, String message) {
    }

    public static void LOGE(final String tag, String message) {
    }
}
