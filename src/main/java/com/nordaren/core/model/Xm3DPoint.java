/*
 * Plain mutable holder of three integer coordinates, each starting at 0, with getters, setters and
 * a toString for logging.
 */
package com.nordaren.core.model;

/**
 * 云台坐标
 */
public class Xm3DPoint {
    private int x;
    private int y;
    private int z;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    @Override
    public String toString() {
        // Prints all three values, e.g. Xm3DPoint{x=1, y=2, z=3}.
        return "Xm3DPoint{" +
                "x=" + x +
                ", y=" + y +
                ", z=" + z +
                '}';
    }
}
