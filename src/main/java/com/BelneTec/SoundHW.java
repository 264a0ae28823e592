package com.BelneTec;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundHW
{
	static SoundPool g_pool= null;
	static SparseIntArray g_aIdPool= new SparseIntArray();
	/**
	 * Loads raw sound id into the pool once; ids below 1 are no sound.
	 */
	public static void CheckPool(int id)
	{
		if(id<1)
			return;
		if(g_pool==null)
			g_pool= new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		if(g_aIdPool.get(id,0)==0)
			g_aIdPool.put(id, g_pool.load(CGV._con, id, 1));
	}
	public static void Play(int id)
	{
		if(id<1)
			return;
		CheckPool(id);
		g_pool.play(g_aIdPool.get(id), 1, 1, 0, 0, 1);
	}
};
