/*
 * Pair of x and y values under a fixed Integer name; only x and y change after construction,
 * through their setters.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.dto;

public class JOS_BARLW_AspectRatio {
    private final Integer name;
    Integer x;
    Integer y;

    /**
     * The int arguments are boxed into the Integer fields, so x and y start non-null.
     */
    public JOS_BARLW_AspectRatio(Integer name, int x, int y) {
        this.x = x;
        this.y = y;
        this.name = name;
    }

    public Integer getName() {
        return name;
    }

    public Integer getX() {
        return x;
    }

    public Integer getY() {
        return y;
    }
    public void setX(Integer tempX) {
        x = tempX;
    }
    public void setY(Integer tempY) {
        y = tempY;
    }
}
