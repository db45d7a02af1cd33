/*
 * Plain holder for one tips entry's text, icon, kind and duration, plus a list of Region start-end
 * pairs; all fields are public and set directly.
 */
package com.camera.function.main.guide.tips;

import com.camera.function.main.guide.base.BaseItem;

import java.util.List;

public class TipsItem extends BaseItem {

    public static class Region {
        public int start;
        public int end;

    }

    public String[] steps;
    public String iconPath;
    public String title;
    public String subtitle;

    public List<Region> regions;

    public int kind;
    public int duration;
}
