/*
 * Collects seek bar settings through chained setters and hands them to the BubbleSeekBar given to
 * its package-private constructor when apply is called. The fields have package access, so code in
 * this package can read them directly. Each setter shown only assigns fields and returns this for
 * chaining.
 */
package com.camera.function.main.ui.seekbar;

public class ConfigBuilder
{
    private BubbleSeekBar seekBar;
    boolean alwaysShowBubble;
    int bubbleBackgroundColor;
    int bubbleSize;
    int bubbleTextColor;
    int bubbleTextPadding;
    int bubbleTextSize;
    long animationDuration;
    int secondTrackSize;
    boolean showThumbText;
    float max;
    int sectionTextColor;
    boolean showProgress;
    float min;
    boolean scaleThumb;
    boolean showSectionMarks;
    boolean showSectionText;
    int sectionTextPosition;
    int trackColor;
    int secondTrackColor;
    int thumbColor;
    int trackHeight;
    int thumbRadius;
    int thumbSize;
    int thumbTextSize;
    int textColor;
    long touchDelay;
    boolean touchToSeek;
    float progress;
    boolean autoAdjustSectionMark;
    int sectionCount;
    boolean hideBubble;
    boolean hasSection;
    boolean isRtl;
    boolean isReversed;

    ConfigBuilder(BubbleSeekBar bubbleSeekBar) {seekBar = bubbleSeekBar;}

    /**
     * Also resets progress to the new minimum, so call setProgress after setMin if a different
     * starting value is wanted.
     */
    public ConfigBuilder setMin(float minimum) {
        min = minimum;
        progress = minimum;
        return this;
    }

    public ConfigBuilder setSecondTrackSize(int size) {
        secondTrackSize = size;
        return this;
    }

    /**
     * Nothing reaches the seek bar until this runs, and the builder's fields stay set for further
     * changes and another apply.
     */
    public void apply() {
        seekBar.applyConfig(this);
    }

    public ConfigBuilder enableThumbText() {
        showThumbText = true;
        return this;
    }

    public ConfigBuilder setMax(float maximum) {
        max = maximum;
        return this;
    }

    public ConfigBuilder setSectionTextColor(int color) {
        sectionTextColor = color;
        return this;
    }

    public ConfigBuilder enableProgress() {
        showProgress = true;
        return this;
    }

    public ConfigBuilder setProgress(float progress) {
        this.progress = progress;
        return this;
    }

    public ConfigBuilder hideBubbleEnabled() {
        hideBubble = true;
        return this;
    }
}
