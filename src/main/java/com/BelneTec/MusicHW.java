/*
 * Holds two static boolean flags, m_isPlayBgm and m_isPlayBgmPre, both false until set.
 */
package com.BelneTec;

public class MusicHW
{
	static boolean m_isPlayBgm= false;
	static boolean m_isPlayBgmPre= false;
};
