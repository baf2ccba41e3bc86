package com.engine.app_paint.paint;

import android.graphics.drawable.Drawable;

/**
 * Mutable integer point, with an optional Drawable and a size-type tag.
 */
public class IntPoint {
	public int x = 0, y = 0;
    public Drawable shape;
    public int randomSizeType=0;
    public int getRandomSizeType() {
        return randomSizeType;
    }
    public void setRandomSizeType(int type) {
        randomSizeType=type;
    }
    
    public Drawable getShape() {
        return shape;
    }
    
    public IntPoint(){
        super();
    }
    
    /**
	 * Constructs a point at (x,y) of specific randomSizeType
	 */
    public IntPoint(int x, int y, int randomSizeType) {
        this.x=x;
        this.y=y;
        this.randomSizeType=randomSizeType;
    }

	/**
	 * Constructs a point at (x,y) of specific randomSizeType with a shape
	 */
    
    public IntPoint(int x, int y, int randomSizeType, Drawable shape) {
        this.x=x;
        this.y=y;
        this.randomSizeType=randomSizeType;
        this.shape = shape;
    }

	/**
	 * Return the x
	 */
    public int getX() {
        return x;
    }
    
	/**
	 * Return the y
	 */
    public int getY() {
        return y;
    }
    
    public void setX(int newX) {
        x=newX;
    }
    
    public void setY(int newY) {
        y=newY;
    }
        
}
