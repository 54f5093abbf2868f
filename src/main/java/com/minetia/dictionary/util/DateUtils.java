package com.minetia.dictionary.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date as preference keys. Each counter has its own key (scans, flashcard coins, share
 * coins, homework bonus), so a new day starts every counter from nothing.
 */
public class DateUtils {

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Key of today's scan count.
     */
    public static String getNowDateString() {
        return today();
    }

    /**
     * Key of the coins earned by flashcard study today.
     */
    public static String getFlashcardNowDate() {
        return "flashcard_" + today();
    }

    /**
     * Key of the coins earned by sharing today.
     */
    public static String getShareNowDate() {
        return "share_" + today();
    }

    /**
     * Key of today's homework bonus.
     */
    public static String getDashBoardNowDate() {
        return "dashboard_" + today();
    }
}
