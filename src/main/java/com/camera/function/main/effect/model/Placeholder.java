/*
 * An empty class with no fields or methods, so its instances carry no state.
 */
package com.camera.function.main.effect.model;

public class Placeholder {
}
