/*
 * One static int shared by the whole process; it starts at 0 and is not persisted.
 */
package com.base.common.util;

/**
 * Downloads from the filter and sticker stores since the last rate prompt; the stores show the
 * prompt at 5 and reset it.
 */
public class RateCounter {
    public static int count;
}
