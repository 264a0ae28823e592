package com.BelneTec;

public class CUiScroll extends CUiBase
{
	/**
	 * The scroll bar being dragged; CGV.OnMessage sends it moves and the release.
	 */
	static CUiScroll g_scrollFocus= null;
	static boolean g_isNotifyUi= false;
	CUiBase m_uiNotify= null;
};
