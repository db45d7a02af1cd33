/*
 * Turns a comma-separated list of key=value pairs into an AnimateData object, setting one field
 * per recognised key. Pieces without '=' or with an empty value are skipped, so the matching
 * AnimateData fields keep whatever the constructor gave them.
 */
package com.facebook.adx.custom.utils;

import com.facebook.adx.commons.LogUtils;

public class DataUtils {

    public static AnimateData parseData(String spot, String dataFromAdx) {
        AnimateData animateData = new AnimateData();

        String appConfig = dataFromAdx;
        // dataFromAdx must not be null, since split is called on it directly.
        String[] config = appConfig.split(",");

        for (String c : config) {
            if (c.contains("=")) {
                // The limit of 2 splits only on the first '=', so "url=a=b" gives key "url" and
                // value "a=b".
                String[] data = c.split("=", 2);
                if (data[1].isEmpty()) continue;
                if (data[0].equals("interval")) {
                    // Integer.parseInt is not guarded, so a non-numeric value such as
                    // "interval=abc" throws NumberFormatException out of parseData. If a key
                    // repeats, the last value wins.
                    animateData.setInterval(Integer.parseInt(data[1]));
                }

                if (data[0].equals("repeat")) {
                    animateData.setRepeat(Integer.parseInt(data[1]));
                }

                if (data[0].equals("deny")) {
                    animateData.setCountries(data[1]);
                }

                if (data[0].equals("delay")) {
                    animateData.setDelay(Integer.parseInt(data[1]));
                }

                if (data[0].equals("image")) {
                    animateData.setImage(Integer.parseInt(data[1]));
                }

                if (data[0].equals("target")) {
                    animateData.setTarget(data[1]);
                }

                if (data[0].equals("name")) {
                    animateData.setName(data[1]);
                }

                if (data[0].equals("keyword")) {
                    animateData.setKeyword(data[1]);
                }

                if (data[0].equals("url")) {
                    animateData.setUrl(data[1]);
                }
                // Logged once for every piece that contains '=', whether or not its key is
                // recognised.
                LogUtils.log("#Parse => From Local");
            }

        }
        return animateData;
    }


}
