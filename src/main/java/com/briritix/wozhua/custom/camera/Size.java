/*
 * Holds an immutable width and height with value equality and an ordering suited to sorting a set
 * of sizes.
 */
package com.briritix.wozhua.custom.camera;

/**
 * A width x height in px, ordered by area (then width).
 */
public class Size implements Comparable<Size> {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int compareTo(Size other) {
        // The areas are multiplied as long so large sizes cannot overflow int. For example,
        // 1920x1080 and 1440x1440 both give 2073600, and the width tie-break then puts 1440x1440
        // first.
        int byArea = Long.compare((long) width * height, (long) other.width * other.height);
        return byArea != 0 ? byArea : Integer.compare(width, other.width);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Size)) {
            return false;
        }
        Size size = (Size) o;
        return width == size.width && height == size.height;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so sizes that are equal always hash alike.
        return width * 31 + height;
    }
}
