/*
 * Fetches image bytes through HttpConnet.checkGet and turns byte arrays into Drawables or Bitmaps,
 * optionally downsampled to fit a bounding box, and shrinks an existing Bitmap to a fixed fraction
 * of its size. The byte-to-bitmap helpers return null for empty input or when decoding throws or
 * runs out of memory, so callers must check the result.
 */
package com.quavinix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.quavinix.net.HttpConnet;

import java.io.ByteArrayInputStream;

public class ImageUtil {
	/**
	 * Fraction of each side kept by byteCompressBitmap; 0.3 turns a 1000x500 image into 300x150.
	 */
	private static final float SCALE = 0.3F;
	 public static byte[] getDrawable(String queryString,Context context) throws Exception{			
			return new HttpConnet().checkGet(queryString, context);
		}
	 public static Bitmap getBitmap(String queryString,Context context,int width,int height) throws Exception{			
			byte[] bytes = new HttpConnet().checkGet(queryString, context);
			return byteToBitmap(bytes,width,height);
		}
	 
	public static Drawable byteToDrawable(byte[] b) {   
		return Drawable.createFromStream(new ByteArrayInputStream(b), null);
	}
	
	public static Bitmap byteToBitmap(byte[]b,int width,int height){
		if(b!=null&&b.length!=0){

			try{		
				System.gc();
				BitmapFactory.Options option = new BitmapFactory.Options();
				// The first pass only fills outWidth and outHeight, without allocating any pixels.
				option.inJustDecodeBounds = true;				
				BitmapFactory.decodeByteArray(b, 0, b.length, option);
				int bitmap_w = option.outWidth;
				int bitmap_h = option.outHeight;				
			
				int sample = 1;
				// Doubles the sample size until both sides fit the box. For a 1000x600 source and
				// a 300x300 box, 1000/2=500 is still too wide, while 1000/4=250 and 600/4=150 both
				// fit, so sample becomes 4.
				while (bitmap_w/sample>width||bitmap_h/sample>height) 
				{
					sample=sample*2;
				}
			
				// 缩放图片，采用采样节点处理法，即在解码时就将bitmap进行缩放
				option.inSampleSize = sample;
		     	option.inJustDecodeBounds=false;
				return BitmapFactory.decodeByteArray(b, 0, b.length, option);
			}catch(OutOfMemoryError o){
				System.out.println(o.getMessage());
			}catch(Exception e){
				System.out.println(e.getMessage());
			}
		}
		return null;
	}
	
	public static Bitmap toBitmap(byte[]b){
		if(b!=null&&b.length!=0){
			try{
			return BitmapFactory.decodeByteArray(b, 0, b.length);
			}catch(OutOfMemoryError o){
				System.out.println(o.getMessage());
			}catch(Exception e){
				System.out.println(e.getMessage());
			}
		}
		return null;
	}
	
	
	public static Bitmap byteCompressBitmap(Bitmap pic){
		int width = pic.getWidth();
		int height = pic.getHeight();
		
		int newWidth = (int) (width * SCALE);
		int newHeight =(int) (height * SCALE);

 
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
 
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);// 根据缩放比例获取新的图片
 
		return Bitmap.createBitmap(pic, 0, 0, width,
				height, matrix, true);
	}

}
