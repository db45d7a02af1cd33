/*
 * Contract for adapters that free their bitmaps and references on release.
 */
package com.brinelin.imageeditlibrary.editimage.adapter2;

public interface Releasable{
    public void release();
}
