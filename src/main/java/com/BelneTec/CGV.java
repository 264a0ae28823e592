/*
 * Holds the app-wide static state that the UI classes read and write directly: the map, screen and
 * scale sizes, the message being handled, the pause-aware clock, a registry of UI pages keyed by
 * flag, the page-slide transition and a queue of delayed sounds. An instance is also the root UI
 * node. OnMessage copies each event into statics before passing it to child controls, so helpers
 * such as IsMouseDown judge that event. OnPaint advances the clock, slides pages, plays due sounds
 * and ends a button's down flash. Static helpers store position, time, area and block data as
 * files in a folder under the public DCIM directory; pages must be registered with SetFlagGameData
 * before their flags reach SetFlagUiNext or SetBlendUiEffect, which call methods on the page GetUi
 * returns.
 */
package com.BelneTec;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.http.util.EncodingUtils;

/**
 * Building an instance resets the shared statics through _CheckInit, so those statics reflect
 * whichever instance was built last.
 */
public class CGV extends CUiBase {
	// **** Variable value *****************************************************
	static GoogleMap map = null;		//Google map

	//resource data
	static Resources res=null;
	
	// Event value
	static int actTouch=-1;			//touch action
	/**
	 * Point passed with the synthetic move (1) and release (-1) messages sent to focused controls.
	 */
	static Point pt0=new Point(0,0);	//zero point
	static Canvas cv=null;			//canvas
	
	//coordinates conversion(fixed map coordinate value into screen coordinate value)
	static int wDesk=0;				//desktop width
	static int hDesk=0;				//desktop height
	/**
	 * The 480x715 game area plus the hCM top offset of 85 makes a 480x800 logical screen, which
	 * fxs and fys scale to the desktop size.
	 */
	static int wGame=480;			//game area width
	static int hGame=715;			//game area height
	static int hCM = 85;			//top offset of the ui pages
	
	// Message value	
	static Point msgPt=new Point(0,0);//msg point
	/**
	 * Codes read in this class: 1 is a move, a negative value is a release, 2 and 6 count as a
	 * press, and OnPaint sends 6 when a button's down flash ends.
	 */
	static int msgMsg=0;				//msg message
	static int msgP1=0;				//msg parameter 1
	static int msgP2=0;				//msg parameter 2
	
	// Time value
	static long _timeNow = 0;		//time - now - pause time
	/**
	 * _timeNow equals this wall-clock value minus timePause; UpdateTime sets both.
	 */
	static long _timeSys = 0;		//system time
	
	//game functions
	static boolean isShowFirst=false;//show first ui
	
	//ui functions
	static int flagUiNow = -1;		//now ui
	static int flagUiNext = -1;		//next ui
	/**
	 * Parallel arrays: _aFlagUi[i] is the flag of page _aUiBase[i]; only the first _cntFlagUi
	 * entries are valid, with room for 100.
	 */
	static int _cntFlagUi = 0;
	static int[] _aFlagUi = new int[100];
	static CUiBase[] _aUiBase = new CUiBase[100];
	
	static Context _con=null;		//application context
	static MainActivity _ac=null;	//main activity
	static SysData sysData = new SysData();
	
	//pause time
	static boolean isPauseTime = false;
	/**
	 * Milliseconds added up by UpdateTime while isPauseTime is true.
	 */
	static long timePause = 0;		//pause time long
	static boolean flagGameReStart=false;//reset game flag
	static int modeTouch = 0;		//touch mode
	
	//scale
	static float fxs = 1;
	static float fys = 1;
	
	//game
	static int modeGame = 0;			//game mode
	static int levelPlayer = 0;		//player level

	static int flagCreateOK = -1;	//create flag
	
	static boolean isFocusUi=false;	//is has ui focus
	static AdView adView = null;		//ad view
	/**
	 * _CheckInit resets this, and nWet, to these out-of-range values.
	 */
	static float fvTemperature = -100000.1f;
	static int nWet = -1;
	static float fvBattery = -100000.1f;//battery value
	static int levelBattery = 0;		//battery level
	static int maxBattery = 100;
	static String strMsgShow = "";			//show msg (show on ui)
	static String strMsgNoShow = "";			//not show msg (not show on ui)
	
	static int flagGame=-1;
	static WorldFogExR wfr = null;
	/**
	 * SavePointPre writes these as degrees times 10^7; LoadPointPre sets -999999999 before
	 * parsing, so that value remains when the file has no parsable pair.
	 */
	static double m_latPre = -999999999;
	static double m_lngPre = -999999999;
	static int flagMemory = 0;
	static int flagGps = 0;
	static int flagNet = 0;
	/**
	 * 0 means not checked yet, 1 means mounted, -1 means unavailable; once -1, every storage
	 * helper returns false without checking again.
	 */
	static int flagSdcard = 0;
	static int flagGoogleMap = 0;
	static int flagGoogleService = 0;
	
	//blend ui functions
	static CTimeHW _ctimeBlendUi = new CTimeHW();
	static boolean isNeedBlendUi = true;//need blend ui
	static boolean _isBlendOn = false;	//blend on
	static boolean _isBlendRight = true;//blend direction [true:right direction][false:left direction]

	//sound functions
	static int[] _m_aIdSound = new int[100];
	/**
	 * Delayed-sound slots: _m_aIsPlayed true marks a free slot; SetSound fills one and OnPaint
	 * plays it once _timeNow reaches its time.
	 */
	static long[] _m_aTimeDelaySound = new long[100];
	static boolean[] _m_aIsPlayed = new boolean[100];
	
	//tmp data
	static Point _ptShowReturn = new Point(0, 0);
	/**
	 * Becomes 1 once LoadAreaData has gone past the step that splits the single area.w file.
	 */
	static int flagAreaFile = 0;
	/**
	 * Scratch buffer for packed block files; 1440*1280 equals 3600*512, room for one 512-byte
	 * block per cell of an area group, and LoadSys replaces it when a file is longer.
	 */
	static byte[] _abt = new byte[1440*1280];
	
	/**
	 * Only raises flagGame; a lower or equal value is ignored, and a redraw of vt0 is requested
	 * only when the value grows.
	 */
	public static void SetFlagGame(int newFlagGame){
		if( flagGame < newFlagGame ){
			flagGame = newFlagGame;
			if( _ac != null && _ac.vt0 != null ){
				_ac.vt0.postInvalidate();
			}
		}
	}
	
	/**
	 * Replaces the page of an already registered flag in place; otherwise the pair is appended at
	 * _cntFlagUi.
	 */
	public static void SetFlagGameData(int flag, CUiBase uiObject, boolean isNeedBlend){
		int i = 0;
		
		for(i = 0; i < _cntFlagUi; i++){
			if( _aFlagUi[i] == flag ){
				_aUiBase[i] = uiObject;
				break;
			}
		}
		
		// i equals _cntFlagUi only when the loop found no matching flag.
		if( i >= _cntFlagUi ){
			_aFlagUi[i] = flag;
			_aUiBase[i] = uiObject;
			_cntFlagUi++;
		}
	}
	
	/**
	 * Linear search that returns null for a flag never registered.
	 */
	public static CUiBase GetUi(int flag){
		for(int i = 0; i < _cntFlagUi; i++){
			if( _aFlagUi[i] == flag ){
				return _aUiBase[i];
			}
		}
		
		return null;
	}
	
	/**
	 * Starts the 500 ms slide only if none is running and a different page is pending; the
	 * incoming page is enabled but kept inactive until _EndBlendOn, and queued sounds are dropped.
	 */
	public static void SetBlendUiEffect(){
		 if( !_isBlendOn && flagUiNow != flagUiNext ){
			_ctimeBlendUi.Set(0, 500);
			_isBlendOn = true;
			if( flagUiNow >= 0 ) GetUi(flagUiNow).m_isActive=false;
			GetUi(flagUiNext).SetEnable(true);
			GetUi(flagUiNext).m_isActive = false;
			ClearSound();
		}
	}
	
	/**
	 * Ignored during a slide, so the target page cannot change while it moves.
	 */
	public static void SetFlagUiNext(int flagUi){
		if( !_isBlendOn && flagUiNext != flagUi ){
			flagUiNext = flagUi;
		}
	}
	
	/**
	 * The delay counts from _timeNow, so paused time is not counted; when all 100 slots are busy
	 * the sound is not queued.
	 */
	public static void SetSound(int timeDelay, int idSound){
		SoundHW.CheckPool(idSound);
		for(int idxSound=0; idxSound<100; ++idxSound){
			if( _m_aIsPlayed[idxSound] ){
				_m_aIsPlayed[idxSound] = false;
				_m_aTimeDelaySound[idxSound] = timeDelay + _timeNow;
				_m_aIdSound[idxSound] = idSound;
				break;
			}
		}
	}
	
	/**
	 * Marking every slot as played frees all slots, dropping queued sounds.
	 */
	public static void ClearSound(){
		for(int idxSound=0; idxSound<100; ++idxSound){
			_m_aIsPlayed[idxSound] = true;
		}
	}
	
//// *** Menber value ***********************************************************
	//backgroup ui
	CUiPic picBack=new CUiPic(R.drawable.back1);
	
//// *** Menber function ********************************************************
	public CGV(){
		_CheckInit();
		CUiButton._m_ctimeFlash.m_isNoPause = true;
		
		//scale
		if( wDesk != wGame ){
			// For example a 720 px wide desktop gives fxs = 720 / 480 = 1.5.
			fxs = (float)wDesk / (float)wGame;
		}
		// The height is compared with game area plus top offset: 1200 px tall gives fys = 1200 /
		// 800 = 1.5.
		if( hDesk != hGame + hCM ){
			fys = (float)hDesk / (float)(hGame + hCM);
		}
		// mtxScaled is static on CUiPic, so the scale applies to every picture.
		CUiPic.mtxScaled.reset();
		CUiPic.mtxScaled.postScale(fxs, fys);

		ReSet();
	}
	public void _CheckInit(){
		// Resets event, page and pause state; _cntFlagUi = 0 empties the page registry without
		// clearing the arrays, whose entries get overwritten as pages register again.
		actTouch=-1;
		cv=null;
		msgMsg=0;
		msgP1=0;
		msgP2=0;
		
		//ui functions
		isShowFirst = false;
		flagUiNow = -1;
		flagUiNext = -1;
		_cntFlagUi = 0;
		isPauseTime = false;
		
		//backgroup ui
		Add(picBack, 0, 0);
		
		fvTemperature = -100000.1f;
		nWet = -1;
	}
	public void ReSet(){
		isNeedBlendUi = true;
		ClearSound();
	}
	
	/**
	 * Half-open test: left and top are inside, right and bottom are not, so rect (0,0,10,10) holds
	 * (9,9) but not (10,5).
	 */
	public static boolean IsPtInRect(Point pt,Rect rt){
		return (rt.left<=pt.x&&rt.right>pt.x&&rt.top<=pt.y&&rt.bottom>pt.y);
	}
	/**
	 * True on a release (msgMsg -1) for an active button with m_flag 1 that was its parent's
	 * previous focus, while some button still holds global focus.
	 */
	public static boolean IsMouseUp(CUiButton cui){
		return (cui!=null&&cui.IsActive()&&cui._m_uiParent!=null&&cui.m_flag==1
		&&CUiButton.g_btnFocus!=null&&cui._m_uiParent.uiFocusPre==cui&&msgMsg==-1);
	}
	/**
	 * A drag-checking focused button counts as down for as long as it holds focus; otherwise the
	 * button must be its parent's focus and the message 2 or 6, and a button with m_isDownFlash is
	 * only down on 6, sent after its flash.
	 */
	public static boolean IsMouseDown(CUiButton cui){
		if(cui!=null&&cui.IsActive()&&cui._m_uiParent!=null&&cui.m_flag==1
		&&CUiButton.g_btnFocus!=null){
			if( CUiButton.g_btnFocus.m_isCheckDownMove ){
				return ( CUiButton.g_btnFocus == cui );
			}else if(cui._m_uiParent.m_uiFocus==cui&&(msgMsg==2||msgMsg==6)&&
			(!cui.m_isDownFlash||msgMsg==6)){
				return true;
			}
		}
		return false;
	}	
	/**
	 * Returns 1 right, 3 left, 2 down or 4 up (screen y grows downward), or 0; a move under 10 px
	 * on both axes or equal on both gives 0. Example: pressed at (100,100), now (115,104): x = 15,
	 * |x| > |y|, so 1.
	 */
	public static int IsDownMove(CUiButton cui){
		int direct = 0;
		if( cui != null && cui.IsActive() && cui._m_uiParent != null ){
			if(CUiButton.g_btnFocus != null && CUiButton.g_btnFocus == cui && cui.m_isCheckDownMove )
			{
				int x = msgPt.x - CUiButton.g_ptBtnDown.x;
				int y = msgPt.y - CUiButton.g_ptBtnDown.y;
				if( Math.abs(x) >= 10 || Math.abs(y) >= 10 )
				{
					if( Math.abs(x) > Math.abs(y) )
					{
						if( x > 0 ) direct = 1;
						else if ( x < 0 ) direct = 3;
					}else if ( Math.abs(x) < Math.abs(y)){
						if( y > 0 ) direct = 2;
						else if ( y < 0 ) direct = 4;
					}
				}
				
				// Once a direction is found the button gets a release and loses focus, so later
				// calls return 0 until it is pressed again.
				if( direct > 0 ){
					CUiButton.g_btnFocus.OnMessage(CGV.pt0, -1, 0, 0);
					CUiButton.g_btnFocus = null;
				}
			}
		}
		
		return direct;
	}
	/**
	 * The argument is not read; only the current message code decides.
	 */
	public static boolean IsMouseMove(CUiBase cuc){
		return (msgMsg==1);
	}
	
	/**
	 * Adds m_ptPos of the control and of each parent up the chain; the returned Point is the
	 * shared _ptShowReturn, so the next call overwrites it.
	 */
	public static Point GetShowPoint(CUiBase cu)
	{
		CUiBase cu_tmp;

		_ptShowReturn.set(cu.m_ptPos.x, cu.m_ptPos.y);  
		cu_tmp = cu._m_uiParent;
		while (cu_tmp != null) 
		{
		  _ptShowReturn.x += cu_tmp.m_ptPos.x;      
		  _ptShowReturn.y += cu_tmp.m_ptPos.y;        
		  cu_tmp = cu_tmp._m_uiParent;
		}
		 
		return _ptShowReturn;
	}
	
	/**
	 * Stores the message in the statics first, so children calling IsMouseDown and similar during
	 * super.OnMessage see this event; no event is handled while a button's down flash runs.
	 */
	public void OnMessage(Point pt, int message, int p1, int p2) {
		isFocusUi=false;
		
		//ui proc
		{
			msgPt=pt;
			msgMsg=message;
			msgP1=p1;
			msgP2=p2;
			
			if(CUiButton.g_btnFocus==null||!CUiButton._m_isDownFlashOn)
			{
				if( IsActive() )
				{
					// A move goes to the focused scroll bar first, then to its notify target with
					// g_isNotifyUi true only for that call.
					if (msgMsg == 1)
					{
						if (CUiScroll.g_scrollFocus != null)
						{
							isFocusUi=true;
							CUiScroll.g_scrollFocus.OnMessage(pt0, 1, 0, 0); 
							//send message scroll bar change
							if (CUiScroll.g_scrollFocus.m_uiNotify != null)
							{
								CUiScroll.g_isNotifyUi = true;
								CUiScroll.g_scrollFocus.m_uiNotify.OnMessage(pt0, 1, 0, 0);
								CUiScroll.g_isNotifyUi = false;
							}
						}
					}
					
					super.OnMessage(pt, message, p1, p2);
					
					// After the children handle a release, the focused button and scroll bar also
					// receive it.
					if (msgMsg < 0)
					{
						if (CUiButton.g_btnFocus != null)
						{
							CUiButton.g_btnFocus.OnMessage(pt0, -1, 0, 0);
							isFocusUi=true;
						}
						
						if (CUiScroll.g_scrollFocus != null)
						{
							CUiScroll.g_scrollFocus.OnMessage(pt0, -1, 0, 0);
							isFocusUi=true;
						}
					}
				}
			}
		}
	}
	/**
	 * Grows the target rect to hold the source rect shifted by the source position; an empty
	 * target is replaced, an empty source leaves it unchanged. Example: target (0,0,10,10), source
	 * (0,0,5,5) at (8,8) gives (0,0,13,13); returns true whenever the source is not empty.
	 */
	public static boolean CheckUiRect(CUiBase cuiTarget, CUiBase cuiSrc)
	{
		boolean isChangeTarget = false;
		
		if (cuiTarget._m_rtArea.bottom <= cuiTarget._m_rtArea.top || cuiTarget._m_rtArea.right <= cuiTarget._m_rtArea.left)
		{
			cuiTarget._m_rtArea.set(cuiSrc._m_rtArea.left + cuiSrc.m_ptPos.x, cuiSrc._m_rtArea.top + cuiSrc.m_ptPos.y, 
			cuiSrc._m_rtArea.right + cuiSrc.m_ptPos.x, cuiSrc._m_rtArea.bottom + cuiSrc.m_ptPos.y);
			isChangeTarget = true;
		}
		else
		{
			if(cuiSrc._m_rtArea.bottom > cuiSrc._m_rtArea.top && cuiSrc._m_rtArea.right > cuiSrc._m_rtArea.left)
			{
				if (cuiTarget._m_rtArea.left > cuiSrc._m_rtArea.left + cuiSrc.m_ptPos.x){
					cuiTarget._m_rtArea.left = cuiSrc._m_rtArea.left + cuiSrc.m_ptPos.x;
				}
					
				if (cuiTarget._m_rtArea.top > cuiSrc._m_rtArea.top + cuiSrc.m_ptPos.y){
					cuiTarget._m_rtArea.top = cuiSrc._m_rtArea.top + cuiSrc.m_ptPos.y;
				}
					
				if (cuiTarget._m_rtArea.right < cuiSrc._m_rtArea.right + cuiSrc.m_ptPos.x){
					cuiTarget._m_rtArea.right = cuiSrc._m_rtArea.right + cuiSrc.m_ptPos.x;
				}
					
				if (cuiTarget._m_rtArea.bottom < cuiSrc._m_rtArea.bottom + cuiSrc.m_ptPos.y){
					cuiTarget._m_rtArea.bottom = cuiSrc._m_rtArea.bottom + cuiSrc.m_ptPos.y;
				}
				
				isChangeTarget = true;
			}
		}

		return isChangeTarget;
	}
	/**
	 * Puts both pages at (0, hCM), hides the outgoing one and activates only the incoming one.
	 */
	public void _EndBlendOn(){
		if (flagUiNow != flagUiNext)
		{
			if (flagUiNow >= 0)
			{
				SetChildPos(GetUi(flagUiNow), 0, hCM);
				GetUi(flagUiNow).m_isShow = false;
			}
			
			SetChildPos(GetUi(flagUiNext), 0, hCM);
			GetUi(flagUiNext).m_isActive = true;
			
			_isBlendOn = false;
			flagUiNow = flagUiNext;
			_isBlendRight = true;
		}		
	}
	/**
	 * Switches at once with no slide, hiding and deactivating the outgoing page.
	 */
	public void _ToNextUi(){
		if (flagUiNow != flagUiNext)
		{
			ReSet();
			
			if (flagUiNow >= 0){
				GetUi(flagUiNow).m_isActive = false;
				GetUi(flagUiNow).m_isShow = false;
			}
			
			GetUi(flagUiNext).SetEnable(true);
			_isBlendRight = true;
			flagUiNow = flagUiNext;
		}		
	}
	/**
	 * While paused, each call adds the time since the previous call to timePause, so _timeNow
	 * keeps its last unpaused value; paused calls at 1000 and 1300 add 300 and leave _timeNow
	 * unchanged.
	 */
	public static void UpdateTime(){
		long timeSys = System.currentTimeMillis();
		if(isPauseTime){
			timePause += (timeSys - _timeSys);
		}
		_timeSys = timeSys;
		_timeNow = _timeSys - timePause;
	}
	
	public void OnPaint(Point pt) {
		UpdateTime();
		
		
		//effect(blend ui effect)
		if( _isBlendOn ){
			// The slide ends once the timer reaches its set time of 500 ms.
			if (_ctimeBlendUi.Get() == _ctimeBlendUi.GetSetTime())
			{
				_EndBlendOn();
			}
			else
			{
				if (_isBlendRight)
				{
					// Page 0 slides at y 0, other pages below the hCM offset. Halfway (250 of 500
					// ms) the outgoing page is at x = -480*250/500 = -240 and the incoming one at
					// 240.
					if (flagUiNow == 0){
						SetChildPos(GetUi(0), -wGame * _ctimeBlendUi.Get() / _ctimeBlendUi.GetSetTime(), 0);
					}else if (flagUiNow > 0)	{
						SetChildPos(GetUi(flagUiNow), -wGame * _ctimeBlendUi.Get() / _ctimeBlendUi.GetSetTime(), hCM);
					}
					
					SetChildPos(GetUi(flagUiNext), wGame * (_ctimeBlendUi.GetSetTime() - _ctimeBlendUi.Get()) / _ctimeBlendUi.GetSetTime(), hCM);
				}
				else
				{
					// Mirror case: the outgoing page moves right and the incoming one enters from
					// the left.
					if (flagUiNow >= 0){
						SetChildPos(GetUi(flagUiNow), wGame *  _ctimeBlendUi.Get() / _ctimeBlendUi.GetSetTime(), hCM);
					}
						
					SetChildPos(GetUi(flagUiNext), -wGame * (_ctimeBlendUi.GetSetTime() - _ctimeBlendUi.Get()) / _ctimeBlendUi.GetSetTime(), hCM);
				}
			}			
		}
		
		// Children paint after their slide positions are set for this frame.
		super.OnPaint(pt);
		//delayed sounds
		for(int idxSound=0; idxSound<100; ++idxSound){
			// The break plays at most one due sound per frame, so sounds due together play on
			// successive frames.
			if( !_m_aIsPlayed[idxSound] && _timeNow >= _m_aTimeDelaySound[idxSound] ){
				_m_aIsPlayed[idxSound] = true;
				
				//play sound
				SoundHW.Play(_m_aIdSound[idxSound]);
				break;
			}
		}
		//down flash(ui flash)
		if (CUiButton.g_btnFocus != null 
		 && CUiButton._m_isDownFlashOn && CUiButton._m_ctimeFlash.Get() == CUiButton._m_ctimeFlash.GetSetTime())
		{
			// When the flash timer expires, message 6 is sent at the press point so IsMouseDown
			// reports the flash button; it is then set to flag 2 if m_isAutoChange, else 0, and
			// loses focus.
			CUiButton._m_isDownFlashOn = false;

			OnMessage(CUiButton.g_ptBtnDown, 6, 0, 0);
			
			if (CUiButton.g_btnFocus != null){
				CUiButton.g_btnFocus.SetFlag(CUiButton.g_btnFocus.m_isAutoChange ? 2 : 0);
			}
			
			CUiButton.g_btnFocus = null;
		}
	}
	
	/**
	 * Writes "%10d,%10d" of both values times 10^7, truncated: latitude 12.5 becomes " 125000000".
	 */
	public static boolean SavePointPre()
	{
		// The same storage check opens every file helper.
		if (flagSdcard >= 0){
			flagSdcard = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ? 1 : -1;
		}	
		if (flagSdcard < 0){
			return false;
		}
		// dir 
		File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WorldFogEx");
		// check dir 
		if(file!=null&&!file.exists()){
			file.mkdir();
		}
		try {
			// file
			File fileData=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WorldFogEx/pt.w");
			//file stream
			FileOutputStream os =null;
			os=new FileOutputStream(fileData.getPath());
			if(os!=null)
			{
				// Only ASCII digits, signs, spaces and a comma, so the character count equals the
				// byte count written.
				String strData=String.format("%10d,%10d", (int)(m_latPre*10000000.0), (int)(m_lngPre*10000000.0));
				
				// write data
				os.write(strData.getBytes(),0,strData.length());
				//close stream
				os.close();
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns true even when the file is too short or has no comma; the values then stay at
	 * -999999999. False only when storage is unavailable or opening or reading fails.
	 */
	public static boolean LoadPointPre()
	{
        if (flagSdcard >= 0){
		  
				flagSdcard =(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))?1:-1;
				
        }	
		if (flagSdcard < 0){
			return false;
		}
		// dir 
		File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WorldFogEx");
		// check dir 
		if(file!=null&&!file.exists()){
			file.mkdir();
		}
				
		try {
			File fileData=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WorldFogEx/pt.w");
			//file stream
			FileInputStream is=null;
			is=new FileInputStream(fileData.getPath());
			if(is!=null){
				int len=is.available();
				m_latPre = -999999999;
				m_lngPre = -999999999;
				
				// available() is taken as the file size; fewer than 10 bytes is not parsed.
				if( len >= 10 ){
					byte [] buffer = new byte[len];
					is.read(buffer);	
					//parse "lat,lng"
					String strData=EncodingUtils.getString(buffer,"UTF-8");
					int nPos = strData.indexOf(',');
					if (nPos > 0){
						// "%10d" pads " -37000000" with a space, and atoi takes a sign only at index 0.
						m_latPre = atoi(strData.substring(0, nPos).trim()) / 10000000.0;
						m_lngPre = atoi(strData.substring(nPos + 1).trim()) / 10000000.0;
					}
				}
				is.close();	
			}	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}catch (IOException e) {
			e.printStackTrace();
			return false;
		}	
		
		return true;
	}
	
	/**
	 * Reads time%04d.w (index 7 gives time0007.w) into data, at most data.length bytes; a missing
	 * file or one under 20 bytes zero-fills data and returns false.
	 */
	public static boolean LoadTimeData(byte[] data, int idxFile)
	{
		 //check sdcard
        if (flagSdcard >= 0){
			flagSdcard = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))?1:-1;
        }	
		if (flagSdcard < 0){
			return false;
		}
        
        boolean rnt = false;
	    try {
			FileInputStream is=null;
			//dir 
			File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WorldFogEx");
			// check dir 
			if(file!=null&&!file.exists()){
				file.mkdir();
			}
			
			String strFileName = String.format("WorldFogEx/time%04d.w", idxFile);
			File fileData=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), strFileName);
			is=new FileInputStream(fileData.getPath());
			if(is!=null){	
				int len=0;
				len=is.available();
				if(len>=20){	
					is.read(data,0,Math.min(len, data.length));
					rnt = true;
				}
				is.close();
			}
        }catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}catch(IOException e)
    	{
    		e.printStackTrace();
    	}
        
        if( !rnt )
		{
        	Arrays.fill(data, (byte)0);
        	return false;
		}
		
		return true;
	}
	
	
	/**
	 * Overwrites time%04d.w with the whole buffer.
	 */
	public static boolean SaveTimeData(byte[] data, int idxFile)
	{
		//check sdcard
        if (flagSdcard >= 0){		    
			flagSdcard = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))?1:-1;
        }	
		if (flagSdcard < 0){
			return false;
		}
       
		// dir 
		File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WorldFogEx");
		// check dir 
		if(file!=null&&!file.exists()){
			file.mkdir();
		}
		// file
		FileOutputStream os =null;
		try {
			String strFileName = String.format("WorldFogEx/time%04d.w", idxFile);
			File fileData=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), strFileName);
			os=new FileOutputStream(fileData.getPath());
			if(os!=null)
			{
				// write data
				os.write(data,0,data.length);

				//close
				os.close();
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Reads the row file area%d.w (no padding) into data; a missing or under-20-byte file
	 * zero-fills data and returns false.
	 */
	public static boolean LoadAreaData(byte[] data, int idxArea)
	{        
		 //check sdcard
        if (flagSdcard >= 0){		    
			flagSdcard = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))?1:-1;
        }	
		if (flagSdcard < 0){
			return false;
		}
		
        boolean rnt = false;
	    try {
			FileInputStream is=null;
			//dir 
			File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WorldFogEx");
			// check dir 
			if(file!=null&&!file.exists()){
				file.mkdir();
			}
			
			String strFileName = String.format("WorldFogEx/area%d.w", idxArea);
			File fileData=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), strFileName);
			
			// Only tried while flagAreaFile is 0 and the requested row file is missing.
			if(flagAreaFile == 0 && !fileData.exists())
			{
				//split the old single area.w file into one area file per row
				strFileName = "WorldFogEx/area.w";
				File fileArea=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), strFileName);
				boolean isSaveOk = true;
				is=new FileInputStream(fileArea.getPath());
				if(is!=null){	
					int len=0;
					len=is.available();
					if(len >= 20){	
						// 12960000 = 18 rows x 360000 cells x 2 bytes; cell x of row y sits at
						// (y*360000 + x)*2.
						byte[] ab_area = new byte[12960000];
						is.read(ab_area,0,Math.min(len, ab_area.length));
						boolean isNeedNewFile = false;
						
						for( int y=0; y<18; ++y){
							isNeedNewFile = false;
							for( int x=0; x<360000; ++x){
								// A cell's count is hi*100 + lo from signed bytes; data is zeroed
								// at the row's first positive cell and only positive cells are
								// copied, so rows without one get no file and data must hold
								// 720000 bytes.
								if( ab_area[(y * 100 * 3600 + x)*2] * 100 + ab_area[(y * 100 * 3600 + x)*2+1] > 0 ){
									if( !isNeedNewFile ){
										isNeedNewFile = true;
										Arrays.fill(data, (byte)0);
									}
									data[x*2] = ab_area[(y * 100 * 3600 + x)*2];
									data[x*2+1] = ab_area[(y * 100 * 3600 + x)*2+1];
								}
							}
							// A row file left by an earlier, partly failed split holds newer
							// counts, so only missing rows are written.
							if( isNeedNewFile && !new File(file, String.format("area%d.w", y)).exists() ){
								isSaveOk &= SaveAreaData(data, y);
							}
						}
						flagAreaFile = 1;
					}
					is.close();
				}
				
				// area.w is kept when a row file failed to save.
				if( isSaveOk ){
					fileArea.delete();
				}
				// strFileName was reused for area.w, so the requested row name is rebuilt.
				strFileName = String.format("WorldFogEx/area%d.w", idxArea);
				fileData=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), strFileName);
			}
			
			// Reached only when nothing above threw; if opening area.w failed, flagAreaFile stays
			// 0 and a later call tries the split again.
			flagAreaFile = 1;
			
			is=new FileInputStream(fileData.getPath());
			if(is!=null){	
				int len=0;
				len=is.available();
				if(len >= 20){	
					flagAreaFile = 1;
					is.read(data,0,Math.min(len, data.length));
					rnt = true;
				}
				is.close();
			}
        }catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}catch(IOException e)
    	{
    		e.printStackTrace();
    	}
        
        if( !rnt )
		{
        	Arrays.fill(data, (byte)0);
        	return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Overwrites area%d.w with the whole buffer; the split in LoadAreaData also writes through
	 * here.
	 */
	public static boolean SaveAreaData(byte[] data, int idxArea)
	{
        //check sdcard
        if (flagSdcard >= 0){		    
			flagSdcard = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))?1:-1;
        }	
		if (flagSdcard < 0){
			return false;
		}
       
		// dir 
		File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WorldFogEx");
		// check dir 
		if(file!=null&&!file.exists()){
			file.mkdir();
		}
		// file
		FileOutputStream os =null;
		try {
			String strFileName = String.format("WorldFogEx/area%d.w", idxArea);
			File fileData=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), strFileName);
			os=new FileOutputStream(fileData.getPath());
			if(os!=null)
			{
				// write data
				os.write(data,0,data.length);

				//close
				os.close();
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Unpacks data%04d.w into dataBig at 512 bytes per cell, using group idxBig % 100 of the area
	 * row. Each cell with a nonzero count advances the block counter: counts 1..4095 copy the next
	 * file block, 4096 or more fill the cell with -1. Example: cells 0 and 3 with counts 2 and 9
	 * get blocks 0 and 1.
	 */
	public static boolean LoadSys(byte[] dataBig, int idxBig, byte[] area)
	{
        if (flagSdcard >= 0){
			flagSdcard = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))?1:-1;
        }	
        
		if (flagSdcard < 0){
			return false;
		}
		
        boolean rnt = false;
	    try {
			FileInputStream is=null;
			// Zeroing first means cells with count 0, and any failure, leave zeros.
			Arrays.fill(dataBig, (byte)0);
			
			//dir 
			File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WorldFogEx");
			// check dir 
			if(file!=null&&!file.exists()){
				file.mkdir();
			}
			
			String strFileName = String.format("WorldFogEx/data%04d.w", idxBig);
			File fileData=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), strFileName);
			is=new FileInputStream(fileData.getPath());
			if(is!=null){	
				int len=0;
				len=is.available();
				if(len>=20){	
					if( _abt.length < len ){
						_abt = new byte[len];						
					}				
					is.read(_abt,0,len);
					rnt = true;
					
					int cnt_area = 0;
					int idxArea = idxBig % 100;
					for( int x = 0; x < 60*60; ++x){
						if( area[(idxArea * 60 * 60 + x)*2] * 100 + area[(idxArea * 60 * 60 + x)*2+1] == 0 ) continue;

						if( area[(idxArea * 60 * 60 + x)*2] * 100 + area[(idxArea * 60 * 60 + x)*2+1] >= 4096 ){
							for( int k = 0; k < 512; ++k ){
								dataBig[x*512+k] = -1;
							}
							
						}else{
							for( int k = 0; k < 512; ++k ){
								dataBig[x*512+k] = _abt[cnt_area*512+k];
							}
						}
						cnt_area++;
					}
				}
				is.close();
			}
        }catch (FileNotFoundException e1) {
			e1.printStackTrace();
			rnt = false;
		}catch(IOException e)
    	{
    		e.printStackTrace();
    		rnt = false;
    	}
		
		return rnt;
	}
	
	/**
	 * Packs the 512-byte blocks of cells with counts 1..4095 from group idxBig % 100, in cell
	 * order, into _abt and writes cnt_area*512 bytes; with no such cell an empty file is written.
	 * Any exception returns false.
	 */
	public static boolean SaveSys(byte[] dataBig, int idxBig, byte[] area)
	{
        if (flagSdcard >= 0){		    
			flagSdcard = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))?1:-1;
        }	
		if (flagSdcard < 0){
			return false;
		}
       
		// dir 
		File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WorldFogEx");
		// check dir 
		if(file!=null&&!file.exists()){
			file.mkdir();
		}
		// file
		FileOutputStream os =null;
		try {
			String strFileName = String.format("WorldFogEx/data%04d.w", idxBig);
			File fileData=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), strFileName);
			os=new FileOutputStream(fileData.getPath());
			if(os!=null)
			{
				// write data
				int cnt_area = 0;
				int idxArea = idxBig % 100;
				for( int x = 0; x < 60*60; ++x){
					if( area[(idxArea * 60 * 60 + x)*2] * 100 + area[(idxArea * 60 * 60 + x)*2+1] == 0 ) continue;
					if( area[(idxArea * 60 * 60 + x)*2] * 100 + area[(idxArea * 60 * 60 + x)*2+1] >= 4096 ) continue;
					
					for( int k = 0; k < 512; ++k ){
						_abt[cnt_area*512+k] = dataBig[x*512+k];
					}
					cnt_area++;
				}
				
				if( cnt_area > 0 ){
					os.write(_abt,0,cnt_area * 512);	
				}

				//close
				os.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * A sign counts only at index 0; spaces before digits are skipped and a space after digits
	 * stops parsing; any other character returns 0. " 42" gives 42, "4 2" gives 4, "4a" gives 0;
	 * the value is clamped to Integer.MAX_VALUE before the sign.
	 */
	public static int atoi(String str)
	{
		if(str == null || str.equals("")) return 0;
	    boolean isNegative = false;
	    long nValue = 0;
	    boolean isFindNum = false;
	        
	    for(int i = 0; i < str.length(); ++i){
	    	if( i == 0 && (str.charAt(0) == '-' || str.charAt(0) == '+') ){
	    		if(str.charAt(0)=='-'){
	    			isNegative = true;
	    		}
	    	}else if(str.charAt(i) >= '0' && '9' >= str.charAt(i)){
	    		if( !isFindNum ) isFindNum = true;
	    		nValue = nValue * 10 + (str.charAt(i) - '0');
	    		if( nValue > Integer.MAX_VALUE ){
	    			nValue = Integer.MAX_VALUE;
	    			break;
	    		}
	    	}else if(str.charAt(i)==' '){
	    		if( isFindNum ) break;
	    	}else{
	    		return 0;
	    	}
	    }
	    
	    if( isNegative ){
	    	nValue *= -1;
	    }
	    
	    return (int) nValue;
	}
	
	/**
	 * Same rules as atoi, with '.' switching to fractional digits: "-3.25" gives about -3.25 in
	 * float precision; the integer part is clamped at 2147483648.
	 */
	public static float atof(String str)
	{
		if(str == null || str.equals("")) return 0;
		float fv = 0;
	    boolean isNegative = false;
	    boolean isLess10 = false;
	    float fvalue = 0;
	    float pow_value = 0.1f;
	    boolean isFindNum = false;
	        
	    for(int i = 0; i < str.length(); ++i){
	    	if( i == 0 && (str.charAt(0) == '-' || str.charAt(0) == '+') ){
	    		if(str.charAt(0)=='-'){
	    			isNegative = true;
	    		}
	    	}else if(str.charAt(i) >= '0' && '9' >= str.charAt(i)){
	    		if( !isFindNum ) isFindNum = true;
	    		if( !isLess10 ){
	    			fvalue = fvalue * 10 + (str.charAt(i) - '0');
	    			if( fvalue > 2147483648.0f ){
	    				fvalue = 2147483648.0f;
	    				break;
	    			}
	    		}else{
	    			fvalue += (str.charAt(i) - '0') * pow_value;
	    			pow_value *= 0.1f;
	    		}
	    	}else if(str.charAt(i)=='.'){
	    		isLess10 = true;
	    	}else if(str.charAt(i)==' '){
	    		if( isFindNum ) break;
	    	}else{
	    		return 0;
	    	}
	    }
	    
	    
	    if( isNegative ){
	    	fv = -1.0f * fvalue;
	    }else{
		    fv = fvalue;
	    }
	    
	    return fv;
	}
	
	/**
	 * Counts decimal digits: 0 gives 1, 12345 gives 5; any negative gives 1 because ntmp / 10 is
	 * never at least 1.
	 */
	public static int CheckNumberDigit(int n){
		int nCount = 1;
		
		int ntmp = n;
		while( ntmp / 10 >= 1 ){
			nCount++;
			ntmp /= 10;
		}
		
		return nCount;
	}
	
	/**
	 * Math.random is in [0, 1), so a positive num gives 0 to num - 1, and 0 gives 0.
	 */
	public static int Rand(int num){
		double rd = Math.random();
		return (int)(num * rd);
	}
	
	/**
	 * Returns the text between the first strPre at or after offset and the next strNext after it,
	 * or null if either is missing: ("a=<5>;", 0, "<", ">") gives "5".
	 */
	public static String GetStringData(String strData, int offset, String strPre, String strNext)
	{
		int nPos1 = strData.indexOf(strPre, offset);
		if( nPos1 >= 0 ){
			int nPos2 = strData.indexOf(strNext, nPos1 + strPre.length());
			if( nPos2 > 0 ){
				return strData.substring(nPos1 + strPre.length(), nPos2);
			}
		}
		return null;
	}
}
