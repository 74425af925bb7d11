package com.za.data;

/**
 * A view's dotted class path from the window's root, with its index among same-type siblings,
 * e.g. "LinearLayout[0].Button[1]".
 */
public class ViewPath {
    private String path;
    private int index;

    public ViewPath(String path, int index) {
        this.path = path;
        this.index = index;
    }

    @Override
    public String toString() {
        return path + "[" + index + "]";
    }
}
