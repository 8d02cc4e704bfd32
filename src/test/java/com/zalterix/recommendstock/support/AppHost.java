/*
 * Runs the app once from its launcher into the main tabs as a JUnit test. It restores the
 * preferences saved by the previous run before the start and saves them again after it. Old
 * screenshots under target/screens are deleted first, so only this run's remain. Each preference
 * is stored in a Properties file as a one-letter type tag, a colon and the value's text, so
 * restore can put each one back with its type.
 */
package com.zalterix.recommendstock.support;


import android.content.Context;
import android.content.SharedPreferences;

import com.zalterix.recommendstock.Tool.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (README): runs the app from its launcher into the main tabs, printing each
 * screen and writing its PNG under target/screens/. The app's preferences are kept in target/host/ from
 * one run to the next, as a phone keeps them, so a later run skips the guide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * Without this file restore does nothing, and the app starts with whatever preferences it has.
     */
    private static final File SAVED = new File("target/host/preferences.properties");

    @Test
    public void run() throws IOException {
        SharedPreferences prefs = AppRunner.app().getSharedPreferences(AppConfig.getInstance().prefsName, Context.MODE_PRIVATE);
        // Restored before anything starts, so the launch sees the last run's values, such as
        // firstOpen.
        restore(prefs);
        File[] old = new File("target/screens").listFiles();
        // listFiles returns null when the directory does not exist yet, so the null check lets a
        // first run pass.
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        AppRunner.allowStorage();
        AppRunner runner = new AppRunner();
        // startToMainTabs returns null when the chain of activities stops before the tabs; the
        // preferences are saved either way.
        if (runner.startToMainTabs() != null) {
            runner.settle(3000);
            runner.report();
        }
        save(prefs);
    }

    private static void restore(SharedPreferences prefs) throws IOException {
        if (!SAVED.exists()) {
            return;
        }
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(SAVED)) {
            saved.load(in);
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : saved.stringPropertyNames()) {
            String value = saved.getProperty(key);
            // Each value reads "<tag>:<text>", so the text starts at index 2; e.g. "i:12" is put
            // back as the int 12.
            String text = value.substring(2);
            switch (value.charAt(0)) {
                case 'b': editor.putBoolean(key, Boolean.parseBoolean(text)); break;
                case 'i': editor.putInt(key, Integer.parseInt(text)); break;
                case 'l': editor.putLong(key, Long.parseLong(text)); break;
                case 'f': editor.putFloat(key, Float.parseFloat(text)); break;
                // Tag s, and any unknown tag, falls back to a string.
                default: editor.putString(key, text);
            }
        }
        // commit writes synchronously, so the values are in place before the app is launched.
        editor.commit();
    }

    private static void save(SharedPreferences prefs) throws IOException {
        Properties saved = new Properties();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Object value = entry.getValue();
            // Any other type, such as a string set, gets tag s and is stored by its string form,
            // so restore brings it back as a plain string.
            char type = value instanceof Boolean ? 'b' : value instanceof Integer ? 'i'
                    : value instanceof Long ? 'l' : value instanceof Float ? 'f' : 's';
            saved.setProperty(entry.getKey(), type + ":" + value);
        }
        // Creates target/host/ on a first run.
        SAVED.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(SAVED)) {
            saved.store(out, "the app's preferences, kept between runs of the start command");
        }
    }
}
