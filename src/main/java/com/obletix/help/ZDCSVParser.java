/*
 * Reads a bundled CSV asset of sound ids into a list of Integers, one number per line, through a
 * singleton that getInstance creates on its first call. Any read or parse failure is logged, and
 * the list is returned with the numbers read so far, so a bad line ends reading but keeps the
 * earlier ids.
 */
package com.obletix.help;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public final class ZDCSVParser {

    public static final String LOG_TAG = "ZDCSVParser";

    private static final String PATH_CSV_POPULAR_SOUNDS = "csv/popular_souds.csv";

    private static final String DELIMITER_SPACE = ";";

    private static final String MSG_ERROR_READING_CSV = "_error_reading_csv_file";

    private static ZDCSVParser INSTANCE;

    private ZDCSVParser() {
    }

    public static ZDCSVParser getInstance() {

        if (INSTANCE == null) {
            INSTANCE = new ZDCSVParser();
        }

        return INSTANCE;
    }

    // * Public Methods

    public List<Integer> getPopularSoundsFromCsv(Context context) {

        List<Integer> popularSounds = new LinkedList<Integer>();
        String line;

        try {
            InputStream inputStream = context.getResources().getAssets().open(PATH_CSV_POPULAR_SOUNDS);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 1024 * 16);
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    // Each line must be a bare integer; anything else throws
                    // NumberFormatException, which the outer catch handles.
                    popularSounds.add(new Integer(line));
                }
            } finally {
                // Runs even after a parse error, so the asset stream is released.
                bufferedReader.close();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, MSG_ERROR_READING_CSV);
            e.printStackTrace();
        }

        return popularSounds;
    }

}
