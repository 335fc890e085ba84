/*
 * Holds an image's pixel width and height with four corner points, and can give each corner as a
 * fraction of that size. As a Parcelable, writeToParcel writes the size as an int array and then
 * the corners as an object array, and the private Parcel constructor reads them back in that same
 * order.
 */
package com.cymelia.courier.imageprocess;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

public class Bounds implements Parcelable{
	private int width;
	private int height;
	private Point ul, ur, ll, lr;
	public Bounds(int width, int height, Point ul, Point ur, Point ll, Point lr) {
		this.width = width;
		this.height = height;
		this.ul = ul;
		this.ur = ur;
		this.ll = ll;
		this.lr = lr;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public Point getULPoint() {
		return ul;
	}
	public Point getURPoint() {
		return ur;
	}
	public Point getLLPoint() {
		return ll;
	}
	public Point getLRPoint() {
		return lr;
	}	
	/**
	 * Float division: upper-left (300, 200) in a 1200 by 800 image gives (0.25, 0.25); a zero
	 * width or height gives infinity or NaN rather than an exception.
	 */
	public PointF getULPointAsRelative() {
		return new PointF((float) ul.x / width, (float) ul.y / height);
	}
	public PointF getURPointAsRelative() {
		return new PointF((float) ur.x / width, (float) ur.y / height);
	}
	public PointF getLLPointAsRelative() {
		return new PointF((float) ll.x / width, (float) ll.y / height);
	}
	public PointF getLRPointAsRelative() {
		return new PointF((float) lr.x / width, (float) lr.y / height);
	}
	
	private Bounds(Parcel in){
		// readIntArray fills an array given to it, so the array is sized 2 first; the first value
		// is the width, despite the array's name.
		int[] heightWidthArray = new int[2];
		in.readIntArray(heightWidthArray);
		this.width = heightWidthArray[0];
		this.height = heightWidthArray[1];
		
		// The points come back in the order written: ul, ur, ll, lr.
		Object[] pointArray = in.readArray(Point.class.getClassLoader());
		this.ul = ((Point)pointArray[0]);
		this.ur = ((Point)pointArray[1]);
		this.ll = ((Point)pointArray[2]);
		this.lr = ((Point)pointArray[3]);
	}
	
	public static final Parcelable.Creator<Bounds> CREATOR = new Parcelable.Creator<Bounds>() {
	    public Bounds createFromParcel(Parcel in) {
	        return new Bounds(in);
	    }

	    public Bounds[] newArray(int size) {
	        return new Bounds[size];
	    }
	};
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int[] heightWidthArray = new int[]{width, height};
		dest.writeIntArray(heightWidthArray);
		
		Object[] pointArray = new Object[]{ul, ur, ll, lr};
		dest.writeArray(pointArray);
	}
}
