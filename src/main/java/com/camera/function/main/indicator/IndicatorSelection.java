package com.camera.function.main.indicator;

/**
 * The name the mode tabs use for the camera's mode state; it is {@link IndicatorState}, so the
 * tabs and the camera read and write one index and one set of flags.
 */
public class IndicatorSelection extends IndicatorState {
}
