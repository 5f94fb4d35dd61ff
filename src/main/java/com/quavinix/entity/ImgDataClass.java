/*
 * Plain holder grouping a view, a bitmap and any object.
 */
package com.quavinix.entity;

import android.graphics.Bitmap;
import android.view.View;

public class ImgDataClass {

	public View view ;
	public Bitmap uploadPho;
	public Object obj ;
	
}
