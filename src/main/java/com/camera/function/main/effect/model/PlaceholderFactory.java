/*
 * Hands out a fresh Placeholder instance on every call to createPlaceholder.
 */
package com.camera.function.main.effect.model;

public class PlaceholderFactory {
    public static Placeholder createPlaceholder() {
        return new Placeholder();
    }
}
