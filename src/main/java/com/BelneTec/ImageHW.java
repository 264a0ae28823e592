package com.BelneTec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public class ImageHW
{
	static HashMap<Integer,Bitmap> g_mapBmp= new HashMap<Integer,Bitmap>();
	/**
	 * Decodes a drawable once at its own pixel size (the ui scales by CUiPic.mtxScaled) and keeps
	 * it; an id that names no drawable gives null.
	 */
	public static Bitmap GetBmp(int id)
	{
		if(!g_mapBmp.containsKey(id))
		{
			Bitmap bmp= null;
			try{
				BitmapFactory.Options opt= new BitmapFactory.Options();
				opt.inScaled= false;
				bmp= BitmapFactory.decodeResource(CGV.res, id, opt);
			}catch(Exception ex)
			{
				bmp= null;
			}
			g_mapBmp.put(id, bmp);
		}
		return g_mapBmp.get(id);
	}
};
