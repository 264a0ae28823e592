/*
 * Displays a map with a semi-transparent black overlay that is cleared where stored grid data
 * marks a cell, adds position markers and, from zoom 9 up to 11, labels cells with stored values.
 * ThreadMain0 sleeps 30 ms per pass and walks CGV.flagGame through a startup sequence, posting
 * each step to the UI thread; each posted runnable then sets the next value the worker waits for.
 * ViewMain0 starts that worker on its first draw and, once flagGame reaches 10000, rebuilds the
 * half-resolution pixel buffer _m_nBuf from the static arrays m_aab_area and m_aab_data when the
 * camera settles, then draws bmpFog stretched to the screen. flagMainLoop and isRunEnd coordinate
 * shutdown between the worker, mUpdateResults and onBackPressed.
 */
package com.BelneTec;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.nio.IntBuffer;
import java.util.Arrays;

/**
 * Holds the state shared by the UI thread and ThreadMain0. Map, marker and receiver calls are made
 * from runnables posted through cwjHandler or objHandler, both created on the UI thread, so the
 * worker itself only changes flags, loads area rows and requests redraws.
 */
public class MainActivity extends FragmentActivity {

    int hScreen,wScreen;
    /**
     * Run state read by the worker and the runnables: 0 before the view exists or once back has
     * been accepted, 1 and then 2 after ViewMain0 is built, -3 after the worker has left its loop
     * on its own, and -4 once the activity is finishing. The worker loops only while the value is
     * at least 1.
     */
    int flagMainLoop = 0;
    CGV gv = null;
    ViewMain0 vt0 = null;
    SurfaceHolder myholder = null;
    AdRequest adRequest = null;
    /**
     * Created in the ViewMain0 constructor but started only from the first onDraw, after onCreate
     * has assigned vt0 and set CGV.flagCreateOK, which the worker loop requires.
     */
    ThreadMain0 thread0 = null;
    /**
     * Set by onBackPressed to end the worker loop; while it is still false, onPause calls
     * WorldFogExS.SetOut.
     */
    boolean isRunEnd = false;
    /**
     * Handler bound to the UI thread in onCreate; the worker loop stops if it is null because
     * every step it posts goes through it.
     */
    Handler cwjHandler = null;
    /**
     * Ad reload handshake: -1 means idle. When it is 1, the worker sets 2 and posts
     * mUpdateResults, which reloads the banner for any value above 0 and resets it to -1.
     */
    int flagNeedReLoadAd = -1;
    int flagNeedDraw = -1;

    /**
     * 1 once ViewMain0 has built thread0, 2 after onDraw has started it; the check in onDraw keeps
     * Thread.start from being called a second time, which would throw IllegalThreadStateException.
     */
    int flagThread = -1;

    /**
     * Created on the first valid fix for their index in UpdateGPSData and only moved afterwards.
     */
    Marker markerGPSNow = null;
    Marker markerNetNow = null;
    Marker markerGsmNow = null;

    /**
     * Static, so the arrays outlive one activity instance and RunStart zero-fills them instead of
     * allocating again. Five slots of 1843200 bytes each, one tenth-degree latitude row apiece:
     * 3600 blocks of 512 bytes, each block 64 rows of 8 bytes of bits.
     */
    static byte[][] m_aab_data=null;
    /**
     * 18 areas of 100 tenth-degree rows by 3600 columns, two bytes per cell (100 × 3600 × 2 =
     * 720000), so together they cover latitudes -90 to 90.
     */
    static byte[][] m_aab_area=null;
    /**
     * File index held by each m_aab_data slot. onCreate sets all five to -1, so an empty slot
     * never matches a real index; with the default 0 a request for file 0 would hit an unloaded
     * slot.
     */
    int[] an_map_data=new int[5];
    /**
     * Slot last written by GetMapData; starting at -1 makes the first miss use slot 0.
     */
    int idx_map_use=-1;
    /**
     * ARGB pixels for a half-width by half-height image, indexed row * (wDesk / 2) + column,
     * copied into bmpFog after each rebuild.
     */
    int[] _m_nBuf = null;
    Bitmap bmpFog = null;

    /**
     * The three paints share size, style, anti-aliasing and centred alignment and differ only in
     * colour; onDraw picks one per label from its day count.
     */
    Paint m_pntShow = new Paint();
    Paint m_pntShow2 = new Paint();
    Paint m_pntShow3 = new Paint();
    /**
     * Line spacing and text size for the cell labels; onCreate sets both from the screen width and
     * a rebuild at zoom 9 or 10 resizes them from the cell size.
     */
    int hSpaceShowDate = 0;
    int sizeShowDate = 0;
    /**
     * Restarted in onDraw whenever the top-left map corner moves; a rebuild is considered only on
     * a later frame where the corner is unchanged and its Get() equals its set time.
     */
    CTimeHW ctimeUpdate = new CTimeHW(0,300);

    /**
     * Makes UpdateGPSData centre the camera on the first successful fix only.
     */
    boolean isFirstGetGPS = true;

    private Handler autoFocusHandler;
    /**
     * Built by RunStart and consumed by RunStart2; the flagGame sequence (200 before 400)
     * guarantees the filter exists before registration.
     */
    IntentFilter ifilter= null;

    //// allocate data buffers
    private Runnable RunStart = new Runnable()
    {
        @Override
        public void run() {
            // Posted by the worker at flagGame 1, which it has already moved to 100 so it is
            // posted once. The arrays need 5 × 1843200 plus 18 × 720000 bytes, about 22 MB, before
            // the pixel buffer and bitmap. An OutOfMemoryError sets flagMemory to -1, which skips
            // area loading at state 300 and makes onDraw show the memory message; the state still
            // advances to 200.
            try{
                if (m_aab_data == null)
                {
                    m_aab_data = new byte[5][1843200];
                }
                else{
                    for(int i=0;i<5;i++)
                        Arrays.fill(m_aab_data[i], (byte)0);
                }

                if (m_aab_area == null)
                {
                    m_aab_area = new byte[18][720000];
                }
                else{
                    for(int i=0;i<18;i++)
                        Arrays.fill(m_aab_area[i], (byte)0);
                }

                // Buffer and bitmap are half the screen in each direction, so each entry covers a
                // 2 × 2 block of screen pixels once mtxFogScaled stretches it. Example: a 1080 ×
                // 1920 screen gives 540 × 960 = 518400 ints.
                _m_nBuf = new int[CGV.wDesk/2*CGV.hDesk/2];
                bmpFog = Bitmap.createBitmap(CGV.wDesk/2,CGV.hDesk/2, Bitmap.Config.ARGB_8888);
                // Fills the whole overlay with semi-transparent black (alpha 0x88) so the map is
                // covered until the first rebuild overwrites the cells.
                Arrays.fill(_m_nBuf, 0x88000000);
                bmpFog.copyPixelsFromBuffer(IntBuffer.wrap(_m_nBuf));

                // Reached only when every allocation above has succeeded.
                CGV.flagMemory=1;

            }catch(OutOfMemoryError ex)
            {
                CGV.flagMemory=-1;
            }

            // Built outside the try so RunStart2 has a filter even after an allocation failure.
            ifilter= new IntentFilter();
            ifilter.addAction("android.intent.action.BOOT_COMPLETED");
            ifilter.addAction("android.intent.action.USER_PRESENT");

            // Next tick the worker sees 200 and posts RunStart4.
            CGV.SetFlagGame(200);
        }
    };
    private Runnable RunStart2 = new Runnable()
    {
        @Override
        public void run() {
            // Posted at flagGame 400. CGV.wfr is static, so a receiver from an earlier activity
            // instance may still exist; it is unregistered first, and any exception, such as the
            // IllegalArgumentException for a receiver not registered with this context, is
            // ignored.
            if(CGV.wfr !=null)
            {
                try{
                    unregisterReceiver(CGV.wfr);
                }catch(Exception ex)
                {
                    ;
                }
            }
            CGV.wfr=new WorldFogExR();
            try{
                // A failed registration is ignored too, and the state still advances to 500.
                registerReceiver(CGV.wfr, ifilter);
            }catch(Exception ex)
            {
                ;
            }

            CGV.SetFlagGame(500);
        }
    };
    private Runnable RunStart3 = new Runnable()
    {
        @Override
        public void run() {
            // Posted at flagGame 500. The service is started only when isServiceRunning reports it
            // absent. An OutOfMemoryError leaves flagGame at 501, so the startup sequence halts
            // there.
            try{
                boolean isRunService=WorldFogExR.isServiceRunning(CGV._ac, WorldFogExS.class.getName());

                if(!isRunService)
                {
                    Intent myServiceIntent = new Intent(CGV._ac, WorldFogExS.class);
                    startService(myServiceIntent);
                }

                CGV.SetFlagGame(600);
            }
            catch(OutOfMemoryError ex) {
                CGV.flagMemory = -1;
            }
        }
    };
    private Runnable RunStart4 = new Runnable()
    {
        @Override
        public void run() {
            try{
                // Posted at flagGame 201. A null map sets flagGoogleMap to -1 and returns with
                // flagGame left at 201, so the sequence stops and onDraw reports the missing map.
                CGV.map = ((SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map2))
                        .getMap();

                if (CGV.map == null) {
                    CGV.flagGoogleMap=-1;
                    return;
                }
                CGV.flagGoogleMap=1;

                CGV.LoadPointPre();

                // set view pre position
                if(CGV.m_latPre>-999999999 && CGV.m_lngPre >-999999999)
                {
                    // Values at or below -999999999 mean no earlier point was loaded, leaving the
                    // camera where the map put it.
                    CGV.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(CGV.m_latPre,CGV.m_lngPre), 10));
                }
            }
            catch(Exception ex) {
                // Any exception here only queues a message; flagGame stays at 201, so later steps
                // never run.
                CGV.strMsgShow = ex.getMessage();
                return;
            }

            if (CGV.map != null)
            {
                // Each camera change requests a redraw so onDraw can compare the new top-left
                // corner and restart the settle timer.
                CGV.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        vt0.postInvalidate();
                    }
                });

                // The worker then loads all 18 area rows on its own thread before moving on to
                // 400.
                CGV.SetFlagGame(300);
            }
        }
    };

    ///////  service used vars
    double[] m_aLatPre = new double[]{-99999999, -99999999};
    /**
     * Saved positions 0 and 1 at the last redraw request, compared by UpdateGPSData. The starting
     * values make the first check find a change unless the saved values are exactly these.
     */
    double[] m_aLngPre = new double[]{-99999999, -99999999};

    /**
     * Created during activity construction on the UI thread; carries the checkNotification polling
     * chain.
     */
    private Handler  objHandler = new Handler();
    /**
     * Forces one rebuild even when the camera has not moved; set by UpdateGPSData and state 10000,
     * cleared when a rebuild starts.
     */
    Boolean isReDraw = false;

    private Runnable checkNotification = new Runnable() {
        @Override
        public void run() {
            // A negative run state means the activity is ending, so the chain stops without
            // polling.
            if(flagMainLoop<0) return;

            UpdateGPSData();
            // Only raises flagGame; later values such as 800 or 10000 are left alone.
            if(CGV.flagGame<700)
                CGV.SetFlagGame(700);
            // Reposts itself every 5 seconds while running and not paused. Pausing breaks the
            // chain, and onResume or state 10000 starts it again.
            if(flagMainLoop>0 && !isPause)
                objHandler.postDelayed(checkNotification, 5 * 1000);
        }
    };
    ////////////
    Runnable mUpdateResults = new Runnable() {
        @Override
        public void run() {
            // Shows a queued message as a toast and clears it so the same text is not shown again
            // on the next post.
            if(CGV.strMsgShow!=null && CGV.strMsgShow.length()>0)
            {
                Toast.makeText(CGV._con, CGV.strMsgShow, Toast.LENGTH_LONG).show();
                CGV.strMsgShow = "";
            }
            // -3 means the worker left its loop on its own. Dropping the static arrays frees their
            // memory, and onBackPressed, seeing -3, calls WorldFogExS.SetOut and finishes the
            // activity.
            if(flagMainLoop==-3)
            {
                m_aab_data = null;
                m_aab_area = null;
                CGV._ac.onBackPressed();
            }
            else if(flagNeedReLoadAd>0)
            {
                // Create an ad request.
                CGV.adView.loadAd(new AdRequest.Builder().build());
                flagNeedReLoadAd=-1;
            }
        }
    };

    boolean isPause=false;
    /**
     * Restarted by OnMessage on each forwarded touch. The worker's idle branch redraws only when
     * its Get() equals its set time, and onTouchEvent uses the same test to forward repeated
     * actions of the same kind.
     */
    CTimeHW ctimeMessage = new CTimeHW(0,15*2);

    public class ThreadMain0 extends Thread{

        /**
         * Throttles message posts: a pending message is posted only when Get() equals the set
         * time, and Set() then restarts it. SetRunTime(GetSetTime()) before the loop lets the
         * first message through.
         */
        CTimeHW timeMsg = new CTimeHW(0,200*30);
        @Override
        public void run()
        {
            boolean isMsgTime=false;
            timeMsg.SetRunTime(timeMsg.GetSetTime());

            // Runs while creation has finished, the view exists, the run state is 1 or more, back
            // has not been accepted and the UI handler exists; any of these failing ends the
            // worker.
            while(CGV.flagCreateOK>0 && vt0 !=null && flagMainLoop>=1 && isRunEnd==false && cwjHandler!=null) {
                try {
                    // One pass per 30 ms handles at most one branch of the chain below, in
                    // priority order: pending message, startup step, ad reload, then the idle
                    // redraw.
                    sleep(30);

                    if (CGV.strMsgShow != null && CGV.strMsgShow.length() > 0 && timeMsg.Get() == timeMsg.GetSetTime()) {
                        timeMsg.Set();
                        cwjHandler.post(mUpdateResults);
                    } else if (CGV.flagGame == 1) {
                        // Each step first moves flagGame to an intermediate value (here 100) so
                        // the next pass does not post the same runnable again while it waits on
                        // the UI thread; the runnable sets the next real state.
                        CGV.SetFlagGame(100);
                        cwjHandler.post(RunStart);
                    }
                    else if (CGV.flagGame == 200) {
                        CGV.SetFlagGame(201);
                        cwjHandler.post(RunStart4);
                    }
                    else if (CGV.flagGame == 300) {
                        // Area rows are loaded here on the worker thread rather than posted, and
                        // only when RunStart allocated the arrays; either way the state moves to
                        // 400.
                        CGV.SetFlagGame(301);

                        if(CGV.flagMemory > 0) {
                            for(int i=0;i<18;i++)
                            {
                                CGV.LoadAreaData( m_aab_area[i],i);
                            }
                        }
                        CGV.SetFlagGame(400);
                    }
                    else if (CGV.flagGame == 400) {
                        CGV.SetFlagGame(401);
                        cwjHandler.post(RunStart2);
                    }
                    else if (CGV.flagGame == 500) {
                        CGV.SetFlagGame(501);
                        cwjHandler.post(RunStart3);
                    }
                    else if (CGV.flagGame == 600) {
                        // checkNotification runs a first GPS update and raises flagGame to 700,
                        // which the next pass turns into 800.
                        CGV.SetFlagGame(601);
                        objHandler.post(checkNotification);
                    }
                    else if (CGV.flagGame == 700) {
                        CGV.SetFlagGame(800);
                    }
                    else if (CGV.flagGame == 10000) {
                        // State 10000 restarts position polling and forces one overlay rebuild;
                        // moving to 10001 stops this branch from repeating.
                        objHandler.post(checkNotification);
                        CGV.SetFlagGame(10001);
                        isReDraw = true;
                    }
                    else if (flagNeedReLoadAd == 1) {
                        // Setting 2 first keeps this branch from posting again before
                        // mUpdateResults has reloaded the ad.
                        flagNeedReLoadAd = 2;
                        cwjHandler.post(mUpdateResults);
                    }
                    else if (flagMainLoop <= 0 || flagMainLoop == 2) {
                        // Idle branch, reached in practice with flagMainLoop at 2 once startup is
                        // done: updates CGV time and redraws when ctimeMessage's Get() equals its
                        // set time, which also gives onDraw frames while the camera is still.
                        CGV.UpdateTime();

                        isMsgTime=false;
                        if (ctimeMessage.Get() == ctimeMessage.GetSetTime())
                            isMsgTime = true;

                        if (isMsgTime == true) {
                            vt0.postInvalidate();
                        }
                    }
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // -4 means onBackPressed or onDestroy is already finishing. Otherwise -3 makes
            // mUpdateResults release the buffers and leave.
            if(flagMainLoop>-4) {
                // Posting mUpdateResults with -3 lets the UI thread release the arrays and finish
                // through onBackPressed.
                flagMainLoop = -3;
                if (cwjHandler != null)
                    cwjHandler.post(mUpdateResults);
            }
        }
    }

    /**
     * Overlay view added above the layout content. Its onDraw starts the worker, rebuilds and
     * draws the overlay and labels and paints the CGV UI; the Get*Data helpers give onDraw cached
     * rows keyed by grid coordinates.
     */
    public class ViewMain0 extends View {
        CGameOption ui2 = null;
        CTimeHW ctimeLoading = new CTimeHW();
        /**
         * Top-left map corner at the last rebuild; a difference from the current corner counts as
         * a pan.
         */
        LatLng latlng0 = new LatLng(0,0);
        /**
         * Top-left corner seen on the previous frame; the settle timer restarts whenever the
         * corner differs from it.
         */
        LatLng latlngPre = new LatLng(0,0);
        /**
         * Camera of the last rebuild. Its zoom chooses the label size and layout, and a rotated
         * camera is moved back to it.
         */
        CameraPosition cpPre = new CameraPosition(latlng0, 0, 0, 0);

        /**
         * ptMainTouch holds the latest raw touch; ptDrawTouch is the point last forwarded, so
         * OnMessage forwards only changes.
         */
        Point ptMainTouch = new Point(-1,-1);
        Point ptDrawTouch = new Point(-1,-1);
        /**
         * 2 for down, 1 for move, -1 for up, as set in onTouchEvent.
         */
        int actMainTouch = -1;
        Rect rtCvLock=new Rect();
        /**
         * mtxFogScaled stretches the half-size bitmap to the screen; mtxScaled0 stays the identity
         * for labels and messages.
         */
        Matrix mtxFogScaled = new Matrix();
        Matrix mtxScaled0 = new Matrix();
        /**
         * Label slots: aptShowDate holds the screen position, aptShowCheck the grid cell (x, y) of
         * each label. A cell of (-1, -1) ends the list, so drawing stops at the first unused slot.
         */
        Point[] aptShowDate = new Point[1000];
        Point[] aptShowCheck = new Point[1000];
        /**
         * Parallel to the label slots: the values read from bytes 0-3, 8-11 and 4-7 of the cell's
         * time record.
         */
        int[] atimeShow = new int[1000];
        int[] atime0Show = new int[1000];
        int[] adaysShow = new int[1000];
        /**
         * Cache of 50 time rows, each 3600 cells × 12 bytes = 43200 bytes, about 2.2 MB in all.
         */
        byte[][] m_aabTimeData = new byte[50][10800*4];
        /**
         * Row index held by each time slot; -1 marks an empty slot, and idx_time_use is the slot
         * last written.
         */
        int[] aidx_time_data = new int[50];
        int idx_time_use = -1;
        /**
         * Reused for touches scaled by fxs and fys so OnMessage allocates no point per event.
         */
        Point ptTrans = new Point();

        public ViewMain0(Context context) {
            super(context);

            // -1 marks an empty time slot so no row index can match before it is loaded.
            for(int i=0;i<50;i++)
                aidx_time_data[i]= -1;

            for(int i=0;i<1000;i++)
            {
                aptShowDate[i] = new Point();
                aptShowCheck[i]= new Point(-1,-1);
            }

            gv = new CGV();
            flagMainLoop = 1;
            ui2 = new CGameOption();
            gv.Add(ui2, 0, CGV.hCM);

            CGV.isNeedBlendUi=false;
            CGV.SetFlagUiNext(0);
            CGV._timeSys = System.currentTimeMillis();
            CGV._timeNow = CGV._timeSys;

            ctimeLoading.Set(0, 2000);
            ctimeLoading.m_isNoPause=true;

            // Scale from the half-size buffer back to the screen. Example: width 1080 gives 1080 /
            // 540 = 2.0; an odd width 1081 gives 1081 / 540 ≈ 2.0019, so the stretched bitmap
            // still reaches the right edge.
            mtxFogScaled.setScale((float)CGV.wDesk/(CGV.wDesk/2),(float)CGV.hDesk/(CGV.hDesk/2));

            // Value 2 selects the worker's idle branch once startup is done.
            flagMainLoop = 2;
            CGV.flagGame=-1;
            // The thread is only built here; onDraw starts it, after onCreate has set vt0 and
            // CGV.flagCreateOK.
            thread0 = new ThreadMain0();
            flagThread=1;
            CGV.SetFlagGame(0);
        }




        /**
         * All 18 areas stay resident, so nothing is evicted; a row is reloaded only when
         * WorldFogExS has flagged it, and the flag is cleared before the reload.
         */
        public byte[] GetMapArea(int idxArea)
        {
            if (WorldFogExS.aisNeedReGetArea[idxArea] == true) {
                WorldFogExS.aisNeedReGetArea[idxArea] = false;
                CGV.LoadAreaData(m_aab_area[idxArea], idxArea);
            }
            return m_aab_area[idxArea];
        }

        /**
         * Five-slot cache of m_aab_data keyed by file index. A hit reloads only when WorldFogExS
         * flagged that file; a miss overwrites the next slot in rotation, not the least recently
         * used. Example: after files A to E fill slots 0-4, file F replaces A in slot 0 even if A
         * was just read.
         */
        public byte[] GetMapData(int idxFile)
        {
            for(int i=0;i<5;i++)
            {
                if(an_map_data[i]==idxFile)
                {
                    if (WorldFogExS.isNeedReGetData[idxFile] == true) {
                        WorldFogExS.isNeedReGetData[idxFile] = false;

                        // The area row is refreshed first because LoadSys takes it as input for
                        // the file.
                        GetMapArea(idxFile / 100);
                        CGV.LoadSys(m_aab_data[i], idxFile, m_aab_area[(idxFile/100)]);
                    }
                    return m_aab_data[i];
                }
            }

            // Miss path: same area refresh, then the rotating slot is loaded and tagged with its
            // new file index.
            GetMapArea( idxFile/100);
            idx_map_use=(idx_map_use+1)%5;

            CGV.LoadSys( m_aab_data[idx_map_use], idxFile,  m_aab_area[(idxFile/100)]);
            an_map_data[idx_map_use]=idxFile;
            return m_aab_data[idx_map_use];
        }

        /**
         * Fifty-slot rotating cache of time rows keyed by row index y, filled the same way as
         * GetMapData.
         */
        public byte[] _GetTimeData(int y)
        {
            for(int i=0;i<50;i++)
            {
                if(aidx_time_data[i]==y)
                {
                    if (WorldFogExS.aisNeedReGetTime[y] == true) {
                        WorldFogExS.aisNeedReGetTime[y] = false;
                        CGV.LoadTimeData( m_aabTimeData[i],y);
                    }

                    return m_aabTimeData[i];
                }
            }

            // A fresh load already reads current data, so a pending reload flag for this row is
            // cleared first.
            WorldFogExS.aisNeedReGetTime[y]=false;
            idx_time_use=(idx_time_use+1)%50;

            CGV.LoadTimeData( m_aabTimeData[idx_time_use], y);
            aidx_time_data[idx_time_use] = y;

            return m_aabTimeData[idx_time_use];
        }

        /**
         * Each cell record is 12 bytes starting at x * 12; this reads bytes 0-3 as a big-endian
         * int. Example: x = 2 reads bytes 24-27, and bytes 00 01 02 03 give 0x00010203 = 66051.
         */
        public int GetTimeData (int x, int y)
        {
            byte[] pdata = _GetTimeData(y);
            int n =
                    (pdata[x * 12 + 0] & 0xFF) << 24 |
                            (pdata[x * 12 + 1] & 0xFF) << 16 |
                            (pdata[x * 12 + 2] & 0xFF) << 8 |
                            (pdata[x * 12 + 3] & 0xFF) << 0;
            return n;
        }
        /**
         * Reads bytes 8-11 of the same 12-byte record as a big-endian int.
         */
        public int GetTime0Data (int x, int y)
        {
            byte[] pdata = _GetTimeData(y);
            int n =
                    (pdata[x * 12 + 8] & 0xFF) << 24 |
                            (pdata[x * 12 + 9] & 0xFF) << 16 |
                            (pdata[x * 12 + 10] & 0xFF) << 8 |
                            (pdata[x * 12 + 11] & 0xFF) << 0;
            return n;
        }

        /**
         * Reads bytes 4-7 of the 12-byte record as a big-endian int, shown by onDraw as a day
         * count.
         */
        public int GetDayData (int x, int y)
        {
            byte[] pdata = _GetTimeData(y);
            int n =
                    (pdata[x * 12 + 4] & 0xFF) << 24 |
                            (pdata[x * 12 + 5] & 0xFF) << 16 |
                            (pdata[x * 12 + 6] & 0xFF) << 8 |
                            (pdata[x * 12 + 7] & 0xFF) << 0;
            return n;
        }

        @Override
        public void onDraw(Canvas canvas) {
            int i,j;

            // The worker starts on the first draw, once the view is attached and onCreate has
            // finished; flagGame 1 makes its first step post RunStart.
            if(flagThread==1)
            {
                CGV.SetFlagGame(1);
                flagThread=2;
                thread0.start();
            }
            CGV.cv=canvas;
            CGV.cv.restore();

            // Screen rows are handled in 300-pixel bands: only the band's corners are projected to
            // coordinates, and every sample inside is interpolated linearly, avoiding a projection
            // call per pixel.
            int hSpace0=300;
            // The overlay is rebuilt only after the state has reached 10000; before that the
            // initial uniform fill is drawn as it is.
            if (CGV.flagGame >= 10000 ) {

                CameraPosition cpNow = CGV.map.getCameraPosition();
                Projection pNow = CGV.map.getProjection();

                Point ptTmp = new Point(0,0);
                LatLng ll0 = pNow.fromScreenLocation(ptTmp);
                boolean isCheckUpdate=false;

                // A zoom change past 18 is pulled back to 18, the deepest level a rebuild accepts.
                if (cpPre.zoom != cpNow.zoom) {
                    if(cpNow.zoom>18)
                        CGV.map.moveCamera(CameraUpdateFactory.zoomTo(18));
                    latlng0 = ll0;
                }

                // Any corner movement restarts the settle timer and skips the rebuild on this
                // frame; only a frame with an unchanged corner can pass.
                if ((latlngPre.latitude != ll0.latitude ||
                        latlngPre.longitude != ll0.longitude)) {
                    latlngPre = ll0;
                    ctimeUpdate.Set();
                }
                else
                {
                    if (ctimeUpdate.Get() == ctimeUpdate.GetSetTime())
                        isCheckUpdate=true;
                }

                // A recompute needs the view to have been still long enough, the buffers and fog
                // bitmap allocated and zoom at most 18. It also needs a reason: a service request,
                // isReDraw, or a zoom or corner change since the last recompute.
                if ((isCheckUpdate==true)&&
                        (m_aab_data != null) && cpNow.zoom<=18.01f && m_aab_area!=null && bmpFog!=null &&
                        (WorldFogExS.isNeedUpdateShow==true ||
                                (isReDraw==true||
                                        cpPre.zoom != cpNow.zoom ||
                                        latlng0.latitude != ll0.latitude ||
                                        latlng0.longitude != ll0.longitude))) {
                    // Rows run along screen lines of constant coordinate only without rotation; a
                    // rotated camera is moved back to the camera of the last rebuild, and the
                    // buffer is left as it is.
                    if (cpNow.bearing == 0) {
                        WorldFogExS.isNeedUpdateShow=false;
                        isReDraw = false;

                        int n2=0;
                        latlng0=ll0;

                        // Top-right corner; together with ll0 it bounds the first band.
                        ptTmp.x=CGV.wDesk;
                        ptTmp.y=0;
                        LatLng ll1 = pNow.fromScreenLocation(ptTmp);

                        LatLng ll2 = ll0;
                        LatLng ll3 = ll0;

                        byte[] pdata=null;
                        int idxFile=-1;

                        int x=0;
                        int xPre=-1;

                        int y=0;
                        int yPre=-1;

                        int v=-1;
                        int u=0;
                        // Smallest on-screen cell size in pixels over all bands, starting from a
                        // value larger than any screen so the first band sets it.
                        int wSquare=99999999;
                        byte[] ab;
                        double x0,xe,y0=0,ye=0;
                        int n=0;

                        // Clearing every check point empties the label list, so labels are dropped
                        // when the zoom no longer produces them.
                        for(i=0;i<1000;i++)
                        {
                            aptShowCheck[i].set(-1,-1);
                        }
                        // Reset high so the smallest cell width found among the labels can replace
                        // it.
                        sizeShowDate=99999;
                        // Below zoom 11 each cell is a tenth of a degree read from the area rows
                        // with graded alpha; from zoom 11 each cell is 1/640 degree read as one
                        // bit from m_aab_data.
                        if(cpNow.zoom<11) {
                            for (int h = 1; h < CGV.hDesk; h+=2) {
                                // True at the top of each band (h = 1, 301, 601, ...). The
                                // previous band's bottom corners become the new top corners, and
                                // the bottom corners are projected 300 pixels lower.
                                if (h % hSpace0 == 1) {
                                    if (h > 1) {
                                        ll0 = ll2;
                                        ll1 = ll3;
                                    }

                                    ptTmp.x = 0;
                                    ptTmp.y = h - 1 + hSpace0;
                                    ll2 = pNow.fromScreenLocation(ptTmp);
                                    ptTmp.x = CGV.wDesk;
                                    ptTmp.y = h - 1 + hSpace0;
                                    ll3 = pNow.fromScreenLocation(ptTmp);

                                    // Band top and bottom latitude in tenth-degree units from -90,
                                    // so latitude 25.0 gives 1150.
                                    y0=(ll0.latitude + 90) * 10;
                                    ye=(ll2.latitude + 90) * 10;
                                    // When the left edge is east of 0 and the right edge west of
                                    // it, the view crosses 180 degrees, so 360 is added to the
                                    // right longitude to keep the width positive.
                                    if(ll0.longitude>0.0 && ll1.longitude<0.0) {
                                        if (wSquare > (CGV.wDesk / ((ll1.longitude + 360 - ll0.longitude) * 10)))
                                            wSquare = (int) (CGV.wDesk / ((ll1.longitude + 360 - ll0.longitude) * 10));
                                        if (wSquare > (CGV.wDesk / ((ll3.longitude + 360 - ll2.longitude) * 10)))
                                            wSquare = (int) (CGV.wDesk / ((ll3.longitude + 360 - ll2.longitude) * 10));
                                    }
                                    else
                                    {
                                        // Pixels per tenth-degree cell. Example: 5 degrees of
                                        // longitude across 1080 pixels gives 1080 / 50 = 21.6,
                                        // kept as 21 when smaller than the current value.
                                        if (wSquare > (CGV.wDesk / ((ll1.longitude -  ll0.longitude) * 10)))
                                            wSquare = (int) (CGV.wDesk / ((ll1.longitude - ll0.longitude) * 10));
                                        if (wSquare > (CGV.wDesk / ((ll3.longitude - ll2.longitude) * 10)))
                                            wSquare = (int) (CGV.wDesk / ((ll3.longitude - ll2.longitude) * 10));
                                    }
                                    if (wSquare > (hSpace0 / ((ll0.latitude - ll2.latitude) * 10)))
                                        wSquare = (int) (hSpace0 / ((ll0.latitude - ll2.latitude) * 10));
                                    if (wSquare > (hSpace0 / ((ll1.latitude - ll3.latitude) * 10)))
                                        wSquare = (int) (hSpace0 / ((ll1.latitude - ll3.latitude) * 10));
                                }

                                // The top 50 screen rows are not rebuilt on this path and keep
                                // their previous buffer values.
                                if (h<50)
                                    continue;

                                // Latitude interpolated inside the band, in tenth degrees.
                                // Example: top 25.3, bottom 25.0, h % 300 = 150 gives 25.15, so dy
                                // = 1151.5 and y = 1151.
                                double dy = (ll0.latitude + 90 + ((ll2.latitude - ll0.latitude) * (h%hSpace0) / hSpace0)) * 10;
                                y = (int) dy;

                                if (yPre != y)
                                    yPre = y;

                                // Row start and end columns in tenth degrees from -180, with the
                                // right edge shifted by 360 across 180 degrees. Example: left 170
                                // and right -170 give x0 = 3500 and xe = 3700.
                                if (ll0.longitude > 0.0 && ll1.longitude < 0.0) {
                                    x0 = (ll0.longitude + 180 + ((ll2.longitude - ll0.longitude) * (h % hSpace0) / hSpace0)) * 10;
                                    xe= (ll1.longitude + 180 + 360 + ((ll3.longitude - ll1.longitude) * (h % hSpace0) / hSpace0)) * 10;
                                }
                                else
                                {
                                    x0 = (ll0.longitude + 180 + ((ll2.longitude - ll0.longitude) * (h % hSpace0) / hSpace0)) * 10;
                                    xe = (ll1.longitude + 180 + ((ll3.longitude - ll1.longitude) * (h % hSpace0) / hSpace0)) * 10;
                                }
                                xPre=-1;
                                v=-1;
                                // One area row per screen row: y / 100 picks the area and y % 100
                                // the row inside it.
                                ab=GetMapArea(y/100);
                                for (int w = 1; w < CGV.wDesk; w+=2) {
                                    double dx = x0 + ((xe - x0) / CGV.wDesk * w);
                                    x = (int)dx;

                                    // Columns past the 180-degree line wrap to the start. Example:
                                    // x = 3600 becomes 0.
                                    if(x>=(3600)) {
                                        x = x %(3600);
                                    }

                                    // A sample in the same cell as the previous one reuses its
                                    // alpha without reading the array again.
                                    if(xPre==x) {
                                        if(_m_nBuf[h/2*(CGV.wDesk/2) + w/2]!=v) {
                                            _m_nBuf[h/2*(CGV.wDesk/2) + w/2]=v;
                                        }
                                        continue;
                                    }
                                    xPre=x;

                                    // Two bytes combined with the first as hundreds. Example:
                                    // bytes 12 and 34 give 1234.
                                    n2=ab[(y%100*3600+x)*2]*100 + ab[(y%100*3600+x)*2+1];

                                    // Alpha from the cell value: 4096 or more is fully clear, 0 is
                                    // the darkest 0xa0, 1 to 31 is 0x80, and larger values fade
                                    // linearly. Example: 1000 gives (4095 - 1000) >> 5 = 96, so v
                                    // = 0x60000000.
                                    if(n2>=4096)
                                        v=0x00000000;
                                    else if(n2==0)
                                        v=0xa0000000;
                                    else if(n2<32)
                                        v=0x80000000;
                                    else
                                        v=((4095-n2) >> 5) << 24;

                                    if(_m_nBuf[h/2*(CGV.wDesk/2) + w/2]!=v) {
                                        _m_nBuf[h/2*(CGV.wDesk/2) + w/2]=v;
                                    }

                                    // Fully dark cells, and every cell below zoom 9, get no label.
                                    if(v==0xa0000000)
                                        continue;

                                    if(cpNow.zoom<9)
                                        continue;

                                    // skip cells already queued for a date label
                                    for(n=0;n<u;n++)
                                    {
                                        if(aptShowCheck[n].x!=x) continue;
                                        if(aptShowCheck[n].y==y) break;
                                    }

                                    if(n<u) continue;
                                    // A positive time value queues a label for this cell; zero or
                                    // negative means nothing stored.
                                    n=GetTimeData(x,y);

                                    if(n>0) {
                                        aptShowCheck[u].set(x, y);
                                        // Moves the label from the sample pixel to the cell
                                        // centre. Example for x2: dx = 3015.3 is 0.2 cells left of
                                        // centre, and with 54 pixels per cell that adds 10 pixels.
                                        int y2 = h + (int) ((0.5 - ((int) (1 + dy) - dy)) / ((y0 - ye) / hSpace0));
                                        int x2 = w + (int) ((0.5 - (dx - (int) dx)) / ((xe - x0) / CGV.wDesk));
                                        aptShowDate[u].set(x2, y2);
                                        atimeShow[u] = n;
                                        adaysShow[u] = GetDayData(x,y);
                                        atime0Show[u] = GetTime0Data(x,y);
                                        u++;
                                        // Pixels per cell across; the smallest value among
                                        // labelled cells sets the text size below.
                                        n2 = (int)(1/((xe-x0)/CGV.wDesk));
                                        if (sizeShowDate > n2)
                                            sizeShowDate = n2;
                                    }
                                }//end for w
                                // Recorded as the camera of this rebuild; later frames compare
                                // against it and the label drawing reads its zoom.
                                cpPre = cpNow;
                            }//end for h
                            // Text size from the cell width: a sixth at zoom 10 and up, a third at
                            // zoom 9. Example: 54 pixels per cell gives size 9 and spacing 9 * 30
                            // / 25 = 10 at zoom 10, or 18 and 21 at zoom 9.
                            if(cpPre.zoom>=10) {
                                sizeShowDate = sizeShowDate/6;
                                m_pntShow.setTextSize(sizeShowDate);
                                m_pntShow2.setTextSize(sizeShowDate);
                                m_pntShow3.setTextSize(sizeShowDate);
                                hSpaceShowDate=sizeShowDate*30/25;
                            }
                            else if(cpPre.zoom>=9) {
                                sizeShowDate = sizeShowDate/3;
                                m_pntShow.setTextSize(sizeShowDate);
                                m_pntShow2.setTextSize(sizeShowDate);
                                m_pntShow3.setTextSize(sizeShowDate);
                                hSpaceShowDate=sizeShowDate*30/25;
                            }
                        }
                        else
                        {
                            // Same band walk at 1/640 degree per cell, the tenth-degree grid split
                            // 64 ways in each direction.
                            for (int h = 1; h < CGV.hDesk; h+=2) {
                                if (h % hSpace0 == 1) {
                                    if (h > 1) {
                                        ll0=ll2;
                                        ll1=ll3;
                                    }
                                    ptTmp.x = 0;
                                    ptTmp.y = (h-1 + hSpace0);
                                    ll2=pNow.fromScreenLocation(ptTmp);
                                    ptTmp.x = CGV.wDesk;
                                    ptTmp.y = (h-1 + hSpace0);
                                    ll3=pNow.fromScreenLocation(ptTmp);

                                    if(ll0.longitude>0.0 && ll1.longitude<0.0) {
                                        if (wSquare > (CGV.wDesk / ((ll1.longitude + 360 - ll0.longitude) * 10 * 64)))
                                            wSquare = (int) (CGV.wDesk / ((ll1.longitude + 360 - ll0.longitude) * 10 * 64));
                                        if (wSquare > (CGV.wDesk / ((ll3.longitude + 360 - ll2.longitude) * 10 * 64)))
                                            wSquare = (int) (CGV.wDesk / ((ll3.longitude + 360 - ll2.longitude) * 10 * 64));
                                    }
                                    else {
                                        if (wSquare > (CGV.wDesk / ((ll1.longitude - ll0.longitude) * 10 * 64)))
                                            wSquare = (int) (CGV.wDesk / ((ll1.longitude - ll0.longitude) * 10 * 64));
                                        if (wSquare > (CGV.wDesk / ((ll3.longitude - ll2.longitude) * 10 * 64)))
                                            wSquare = (int) (CGV.wDesk / ((ll3.longitude - ll2.longitude) * 10 * 64));
                                    }
                                    if (wSquare > (hSpace0 / ((ll0.latitude - ll2.latitude) * 10 * 64)))
                                        wSquare = (int) (hSpace0 / ((ll0.latitude - ll2.latitude) * 10 * 64));
                                    if (wSquare > (hSpace0 / ((ll1.latitude - ll3.latitude) * 10 * 64)))
                                        wSquare = (int) (hSpace0 / ((ll1.latitude - ll3.latitude) * 10 * 64));
                                }

                                // Latitude in 1/640-degree units from -90. Example: 25.05 gives
                                // 115.05 * 640 = 73632.
                                y = (int)((ll0.latitude + ((ll2.latitude - ll0.latitude) * (h % hSpace0) / hSpace0) + 90) * 10*64);

                                // Each tenth-degree row is one file; GetMapData is called only
                                // when the screen row enters a new one. Example: 73632 / 64 = file
                                // 1150.
                                if (idxFile!=y/64)
                                {
                                    idxFile=y/64;
                                    pdata=GetMapData(idxFile);
                                }



                                if(ll0.longitude>0.0 && ll1.longitude<0.0) {
                                    x0=(ll0.longitude + ((ll2.longitude - ll0.longitude) * (h % hSpace0) / hSpace0) + 180) * 10*64;
                                    xe=(ll1.longitude + 360 + ((ll3.longitude - ll1.longitude) * (h % hSpace0) / hSpace0) + 180) * 10*64;
                                }
                                else
                                {
                                    x0=(ll0.longitude + ((ll2.longitude - ll0.longitude) * (h % hSpace0) / hSpace0) + 180) * 10*64;
                                    xe=(ll1.longitude + ((ll3.longitude - ll1.longitude) * (h % hSpace0) / hSpace0) + 180) * 10*64;
                                }

                                xPre=-1;
                                v=-1;

                                for (int w = 1; w < CGV.wDesk; w+=2) {
                                    // Columns wrap at 3600 × 64 = 230400, the full circle in these
                                    // units.
                                    x = (int)(x0 + ((xe - x0) / CGV.wDesk * w));

                                    if(x>=(230400)) {
                                        x = x %(230400);
                                    }

                                    if(xPre==x) {
                                        if(_m_nBuf[h/2*(CGV.wDesk/2) + w/2]!=v) {
                                            _m_nBuf[h/2*(CGV.wDesk/2) + w/2]=v;
                                        }
                                        continue;
                                    }
                                    xPre=x;

                                    // Byte address: 512 bytes per 64-column block, 8 bytes per
                                    // block row, one bit per column. Example: x = 192960 and y =
                                    // 73632 give block 3015, row 32 and column 0, so byte 3015 *
                                    // 512 + 32 * 8 = 1543936.
                                    n2=x/64*512+y%64*8+x%64/8;

                                    // A set bit, chosen by 1 << (x % 8), clears the cell; a clear
                                    // bit gives the darkest alpha, the value the corner pass
                                    // treats as dark.
                                    if ( (pdata[n2] & (1<<x%8)) > 0 ) {
                                        v = 0x00000000;
                                    } else {
                                        v = 0xa0000000;
                                    }

                                    if(_m_nBuf[h/2*(CGV.wDesk/2) + w/2]!=v) {
                                        _m_nBuf[h/2*(CGV.wDesk/2) + w/2]=v;
                                    }
                                }//end for w
                                cpPre = cpNow;
                            }//end for h
                        }

                        // round the corners of the fog edges
                        if(wSquare>3 && wSquare<CGV.wDesk) {
                            // Runs only when a cell spans more than 3 pixels and wSquare was set
                            // below the screen width. The corner size is a quarter of the cell
                            // size in buffer cells; example: 21 gives 5.
                            wSquare=wSquare/4;
                            int flagWNeedMove=0;
                            // Four sweeps handle the four corner orientations: top to bottom then
                            // bottom to top, each scanning the row left to right and right to
                            // left.
                            for (int h = 1; h < CGV.hDesk / 2 - 1; h++) {
                                flagWNeedMove=0;
                                for (int w = 1; w < CGV.wDesk / 2 - 1; w++) {
                                    // A dark cell whose lower and right neighbours are both
                                    // lighter is an outer corner. The alpha bytes of those two
                                    // neighbours are averaged into u. Example: 0 and 0x60 sum to
                                    // 96, and 96 << 23 = 0x30000000.
                                    if (_m_nBuf[CGV.wDesk / 2 * h + w] == 0xa0000000) {
                                        if (_m_nBuf[CGV.wDesk / 2 * (h + 1) + w] == 0xa0000000 ||
                                                _m_nBuf[CGV.wDesk / 2 * h + (w + 1)] == 0xa0000000) {
                                            continue;
                                        }
                                        else
                                        {
                                            u = (_m_nBuf[CGV.wDesk / 2 * (h + 1) + w]>>24&0xff) +
                                                        (_m_nBuf[CGV.wDesk / 2 * h + (w + 1)]>>24&0xff);
                                            u = (u << 23) & 0xff000000;

                                            for (i = 0; i < wSquare; i++) {
                                                n2 = h - wSquare + i + 1;
                                                if (n2 < 0 || n2 >= CGV.hDesk / 2)
                                                    continue;
                                                for (j = 0; j < wSquare; j++) {
                                                    n = w - wSquare + j + 1;
                                                    if (n < 0 || n >= CGV.wDesk / 2)
                                                        continue;
                                                    // Cells of the square ending at this corner that lie
                                                    // at least wSquare from its opposite corner take the
                                                    // lighter value u, cutting a quarter-circle corner.
                                                    if (((int) (Math.pow(i * i + j * j, 0.5))) >= (wSquare)) {
                                                        _m_nBuf[CGV.wDesk / 2 * (n2) + n] = u;
                                                    }
                                                }
                                            }
                                            // Skips past the square just written so the same edge
                                            // is not rounded again.
                                            w += wSquare * 2;
                                        }
                                    }
                                    else if(_m_nBuf[CGV.wDesk / 2 * h + w] != 0xa0000000) {
                                        // A lighter cell with dark cells to the left, above and
                                        // above-left is an inner corner; the cells of the square
                                        // starting here that lie at least wSquare from its far
                                        // corner turn dark, filling the corner with a curve.
                                        if(h>0 && _m_nBuf[CGV.wDesk / 2 * (h - 1) + (w - 1)] == 0xa0000000 &&
                                                _m_nBuf[CGV.wDesk / 2 * h + (w - 1)] == 0xa0000000 &&
                                                _m_nBuf[CGV.wDesk / 2 * (h - 1) + w] == 0xa0000000) {
                                            for (i = 0; i < wSquare; i++) {
                                                n2 = h + wSquare - 1 - i;
                                                if (n2 < 0 || n2 >= CGV.hDesk / 2)
                                                    continue;
                                                for (j = 0; j < wSquare; j++) {
                                                    n = w + wSquare - 1 - j;
                                                    if (n < 0 || n >= CGV.wDesk / 2)
                                                        continue;
                                                    if (((int) (Math.pow(i * i + j * j, 0.5))) >= (wSquare)) {
                                                        _m_nBuf[CGV.wDesk / 2 * (n2) + n] = 0xa0000000;
                                                    }
                                                }
                                            }
                                            w += wSquare * 2;
                                            flagWNeedMove = 1;
                                        }
                                    }
                                }
                                for (int w = CGV.wDesk / 2 - 2; w >= 1; w--) {
                                    if (_m_nBuf[CGV.wDesk / 2 * h + w] == 0xa0000000) {
                                        if(w>0 && _m_nBuf[CGV.wDesk / 2 * (h + 1) + w] == 0xa0000000 ||
                                                _m_nBuf[CGV.wDesk / 2 * h + (w - 1)] == 0xa0000000) {
                                            continue;
                                        }
                                        else
                                        {
                                            u = (_m_nBuf[CGV.wDesk / 2 * (h + 1) + w]>>24&0xff) +
                                                    (_m_nBuf[CGV.wDesk / 2 * h + (w - 1)]>>24&0xff);
                                            u = (u << 23) & 0xff000000;

                                            for (i = 0; i < wSquare; i++) {
                                                n2 = h - wSquare + 1 + i;
                                                if (n2 < 0 || n2 >= CGV.hDesk / 2)
                                                    continue;
                                                for (j = 0; j < wSquare; j++) {
                                                    n = w + wSquare - 1 - j;
                                                    if (n < 0 || n >= CGV.wDesk / 2)
                                                        continue;
                                                    if (((int) (Math.pow(i * i + j * j, 0.5))) >= (wSquare)) {
                                                        _m_nBuf[CGV.wDesk / 2 * (n2) + n] = u;
                                                    }
                                                }
                                            }
                                            w -= wSquare * 2;
                                        }
                                    }
                                    else if(_m_nBuf[CGV.wDesk / 2 * h + w] != 0xa0000000) {
                                        if(h>0 && _m_nBuf[CGV.wDesk / 2 * (h - 1) + (w + 1)] == 0xa0000000 &&
                                                _m_nBuf[CGV.wDesk / 2 * h + (w + 1)] == 0xa0000000 &&
                                                _m_nBuf[CGV.wDesk / 2 * (h - 1) + w] == 0xa0000000) {
                                            for (i = 0; i < wSquare; i++) {
                                                n2 = h + wSquare - 1 - i;
                                                if (n2 < 0 || n2 >= CGV.hDesk / 2)
                                                    continue;
                                                for (j = 0; j < wSquare; j++) {
                                                    n = w - wSquare + 1 + j;
                                                    if (n < 0 || n >= CGV.wDesk / 2)
                                                        continue;
                                                    if (((int) (Math.pow(i * i + j * j, 0.5))) >= (wSquare)) {
                                                        _m_nBuf[CGV.wDesk / 2 * (n2) + n] = 0xa0000000;
                                                    }
                                                }
                                            }
                                            w -= wSquare * 2;
                                            flagWNeedMove = 1;
                                        }
                                    }
                                }
                                // After an inner corner the sweep skips wSquare rows so the filled
                                // square is not treated as a new edge.
                                if(flagWNeedMove==1)
                                {
                                    h += wSquare;
                                }
                            }

                            // Bottom-to-top mirror of the first pair of sweeps, taking neighbours
                            // below instead of above.
                            for (int h = CGV.hDesk / 2 - 2; h >= 1; h--) {
                                flagWNeedMove=0;
                                for (int w = 1; w < CGV.wDesk / 2 - 1; w++) {
                                    if (_m_nBuf[CGV.wDesk / 2 * h + w] == 0xa0000000) {
                                        if(h>0 && _m_nBuf[CGV.wDesk / 2 * (h - 1) + w] == 0xa0000000 ||
                                                _m_nBuf[CGV.wDesk / 2 * h + (w + 1)] == 0xa0000000) {
                                            continue;
                                        }
                                        else
                                        {
                                            u = (_m_nBuf[CGV.wDesk / 2 * (h - 1) + w]>>24&0xff) +
                                                    (_m_nBuf[CGV.wDesk / 2 * h + (w + 1)]>>24&0xff);
                                            u = (u << 23) & 0xff000000;

                                            for (i = 0; i < wSquare; i++) {
                                                n2 = h + wSquare - 1 - i;
                                                if (n2 < 0 || n2 >= CGV.hDesk / 2)
                                                    continue;
                                                for (j = 0; j < wSquare; j++) {
                                                    n = w - wSquare + 1 + j;
                                                    if (n < 0 || n >= CGV.wDesk / 2)
                                                        continue;
                                                    if (((int) (Math.pow(i * i + j * j, 0.5))) >= (wSquare)) {
                                                        _m_nBuf[CGV.wDesk / 2 * (n2) + n] = u;
                                                    }
                                                }
                                            }
                                            w += wSquare * 2;
                                        }
                                    }
                                    else if(_m_nBuf[CGV.wDesk / 2 * h + w] != 0xa0000000) {
                                        if(w>0 && _m_nBuf[CGV.wDesk / 2 * (h + 1) + (w - 1)] == 0xa0000000 &&
                                                _m_nBuf[CGV.wDesk / 2 * h + (w - 1)] == 0xa0000000 &&
                                                _m_nBuf[CGV.wDesk / 2 * (h + 1) + w] == 0xa0000000) {
                                            for (i = 0; i < wSquare; i++) {
                                                n2 = h - wSquare + 1 + i;
                                                if (n2 < 0 || n2 >= CGV.hDesk / 2)
                                                    continue;
                                                for (j = 0; j < wSquare; j++) {
                                                    n = w + wSquare - 1 - j;
                                                    if (n < 0 || n >= CGV.wDesk / 2)
                                                        continue;
                                                    if (((int) (Math.pow(i * i + j * j, 0.5))) >= (wSquare)) {
                                                        _m_nBuf[CGV.wDesk / 2 * (n2) + n] = 0xa0000000;
                                                    }
                                                }
                                            }
                                            w += wSquare * 2;
                                            flagWNeedMove = 1;
                                        }
                                    }
                                }
                                for (int w = CGV.wDesk / 2 - 2; w >= 1; w--) {
                                    if (_m_nBuf[CGV.wDesk / 2 * h + w] == 0xa0000000) {
                                        if(h>0 && _m_nBuf[CGV.wDesk / 2 * (h - 1) + w] == 0xa0000000 ||
                                                _m_nBuf[CGV.wDesk / 2 * h + (w - 1)] == 0xa0000000) {
                                            continue;
                                        }
                                        else
                                        {
                                            u = (_m_nBuf[CGV.wDesk / 2 * (h - 1) + w]>>24&0xff) +
                                                    (_m_nBuf[CGV.wDesk / 2 * h + (w - 1)]>>24&0xff);
                                            u = (u << 23) & 0xff000000;

                                            for (i = 0; i < wSquare; i++) {
                                                n2 = h + wSquare - 1 - i;
                                                if (n2 < 0 || n2 >= CGV.hDesk / 2)
                                                    continue;
                                                for (j = 0; j < wSquare; j++) {
                                                    n = w + wSquare - 1 - j;
                                                    if (n < 0 || n >= CGV.wDesk / 2)
                                                        continue;
                                                    if (((int) (Math.pow(i * i + j * j, 0.5))) >= (wSquare)) {
                                                        _m_nBuf[CGV.wDesk / 2 * (n2) + n] = u;
                                                    }
                                                }
                                            }
                                            w -= wSquare * 2;
                                        }
                                    }
                                    else if(_m_nBuf[CGV.wDesk / 2 * h + w] != 0xa0000000) {
                                        if(_m_nBuf[CGV.wDesk / 2 * (h + 1) + (w + 1)] == 0xa0000000 &&
                                                _m_nBuf[CGV.wDesk / 2 * h + (w + 1)] == 0xa0000000 &&
                                                _m_nBuf[CGV.wDesk / 2 * (h + 1) + w] == 0xa0000000) {
                                            for (i = 0; i < wSquare; i++) {
                                                n2 = h - wSquare + 1 + i;
                                                if (n2 < 0 || n2 >= CGV.hDesk / 2)
                                                    continue;
                                                for (j = 0; j < wSquare; j++) {
                                                    n = w - wSquare + 1 + j;
                                                    if (n < 0 || n >= CGV.wDesk / 2)
                                                        continue;
                                                    if (((int) (Math.pow(i * i + j * j, 0.5))) >= (wSquare)) {
                                                        _m_nBuf[CGV.wDesk / 2 * (n2) + n] = 0xa0000000;
                                                    }
                                                }
                                            }
                                            w -= wSquare * 2;
                                            flagWNeedMove = 1;
                                        }
                                    }
                                }
                                if(flagWNeedMove==1)
                                {
                                    h -= wSquare;
                                }
                            }
                        }
                    }
                    else
                        CGV.map.moveCamera(CameraUpdateFactory.newCameraPosition(cpPre));
                    // Copies the buffer into the bitmap after every rebuild attempt that passed
                    // the checks, including a rotated camera where the buffer is unchanged.
                    bmpFog.copyPixelsFromBuffer(IntBuffer.wrap(_m_nBuf));
                }
            }

            // The stretch matrix is set only for the overlay; the identity is restored before
            // labels.
            CGV.cv.setMatrix(mtxFogScaled);
            if (bmpFog != null) {
                // draw fog layer
                CGV.cv.drawBitmap(bmpFog, 0, 0, null);
            }
            CGV.cv.setMatrix(mtxScaled0);

            // A first check point of -1 means the last rebuild queued no labels.
            if(aptShowCheck[0].x>=0) {
                if (cpPre.zoom >= 10) {
                    for (int k = 0; k < 1000; k++) {
                        if (aptShowCheck[k].x < 0)
                            break;
                        // Stored values are split as value / 10000, then two two-digit parts.
                        // Example: 12345678 is drawn as "1234 56-78". Equal first and last values,
                        // or a day count of 1, give a single line.
                        if(atime0Show[k]==atimeShow[k]  || adaysShow[k]==1)
                            CGV.cv.drawText(String.format("%d %02d-%02d", atimeShow[k] / 10000, atimeShow[k] % 10000 / 100, atimeShow[k] % 100),
                                    aptShowDate[k].x+1, aptShowDate[k].y+sizeShowDate/2, m_pntShow);
                        else {
                            // A count of 2 shows both values on two lines centred on the cell.
                            if(adaysShow[k]==2) {
                                int x=aptShowDate[k].x+1;
                                int y=aptShowDate[k].y+sizeShowDate/2;
                                CGV.cv.drawText(String.format("%d %02d-%02d", atime0Show[k] / 10000, atime0Show[k] % 10000 / 100, atime0Show[k] % 100),
                                        x, y-hSpaceShowDate/2, m_pntShow);
                                CGV.cv.drawText(String.format("%d %02d-%02d", atimeShow[k] / 10000, atimeShow[k] % 10000 / 100, atimeShow[k] % 100),
                                        x, y+hSpaceShowDate/2, m_pntShow);
                            }
                            else {
                                // Larger counts show first value, "~", last value and the count on
                                // four lines, with a different paint below 10 and from 10 up.
                                Paint pnt;
                                if(adaysShow[k]<10)
                                    pnt=m_pntShow2;
                                else
                                    pnt=m_pntShow3;

                                int x=aptShowDate[k].x+1;
                                int y=aptShowDate[k].y+sizeShowDate/2;

                                CGV.cv.drawText(String.format("%d %02d-%02d", atime0Show[k] / 10000, atime0Show[k] % 10000 / 100, atime0Show[k] % 100),
                                        x, y-hSpaceShowDate-hSpaceShowDate/4, pnt);
                                CGV.cv.drawText("~", x, y-hSpaceShowDate/2, pnt);
                                CGV.cv.drawText(String.format("%d %02d-%02d", atimeShow[k] / 10000, atimeShow[k] % 10000 / 100, atimeShow[k] % 100),
                                        x, y+hSpaceShowDate/4, pnt);
                                CGV.cv.drawText(String.format("%d days", adaysShow[k]), x, y+hSpaceShowDate+hSpaceShowDate/4, pnt);
                            }
                        }
                    }
                } else {
                    // Below zoom 10 each label has two short lines: the first part of the value,
                    // then either the day count, shown as "9999" from 10000 up, or the remaining
                    // two parts.
                    for (int k = 0; k < 1000; k++) {
                        if (aptShowCheck[k].x < 0)
                            break;
                        if(atime0Show[k]!=atimeShow[k] && adaysShow[k]!=1) {
                            Paint pnt;
                            if(adaysShow[k]<10)
                                pnt=m_pntShow2;
                            else
                                pnt=m_pntShow3;
                            int x=aptShowDate[k].x+1;
                            int y=aptShowDate[k].y+sizeShowDate/2;
                            CGV.cv.drawText(String.format("%d", atimeShow[k] / 10000),
                                    x, y-hSpaceShowDate/2, pnt);
                            CGV.cv.drawText((adaysShow[k]<10000) ? String.format("%d", adaysShow[k]) : "9999",
                                    x, y + hSpaceShowDate/2, pnt);
                        }
                        else {
                            int x=aptShowDate[k].x+1;
                            int y=aptShowDate[k].y+sizeShowDate/2;
                            CGV.cv.drawText(String.format("%d", atimeShow[k] / 10000),
                                    x, y-hSpaceShowDate/2, m_pntShow);
                            CGV.cv.drawText(String.format("%02d-%02d", atimeShow[k] % 10000 / 100, atimeShow[k] % 100),
                                    x, y + hSpaceShowDate/2, m_pntShow);
                        }
                    }
                }
            }

            // The CGV UI is drawn with CUiPic.mtxScaled unless both scale factors are 1.
            if(CGV.fxs==1 && CGV.fys==1)
                CGV.cv.setMatrix(mtxScaled0);
            else
                CGV.cv.setMatrix(CUiPic.mtxScaled);

            gv.OnPaint(CGV.pt0);

            CGV.cv.setMatrix(mtxScaled0);

            // Only the first failing condition is reported; the text is set on every frame and the
            // worker throttles how often it reaches a toast.
            if(CGV.flagGoogleService<0)
                CGV.strMsgShow = "Need to update \"google play service\"";
            else if(CGV.flagMemory<0)
                CGV.strMsgShow = "Need more memory";
            else if(CGV.flagGoogleMap<0)
                CGV.strMsgShow = "Need to install the \"Goolge map\"";
            else if(CGV.flagSdcard<0) {
                // Resetting to 0 retries the storage loads on this frame; if they leave flagSdcard
                // at 1, WorldFogExS.isNeedUpdateShow asks the next settled frame to rebuild the
                // overlay.
                CGV.strMsgShow = "Need to use SDCard";
                CGV.flagSdcard=0;
                for (i = 0; i < 18; i++) {
                    CGV.LoadAreaData(m_aab_area[i], i);
                }
                CGV.LoadPointPre();
                if (CGV.flagSdcard==1) {
                    WorldFogExS.isNeedUpdateShow = true;
                }
            }
            else if(CGV.flagNet<0)
                CGV.strMsgShow = "Need network to update map images";
            else if(CGV.flagGps<0)
                CGV.strMsgShow = "Need GPS to update data";
        }

        /**
         * Forwards a touch to gv only once creation has finished and only when the point or the
         * action differs from what was last forwarded.
         */
        public void OnMessage()
        {
            if(CGV.flagCreateOK==1) {
                ctimeMessage.Set();
                Boolean isOnMessage = false;
                if (ptDrawTouch.x != ptMainTouch.x || ptDrawTouch.y != ptMainTouch.y) {
                    ptDrawTouch.x = ptMainTouch.x;
                    ptDrawTouch.y = ptMainTouch.y;
                    isOnMessage = true;
                }
                if (CGV.actTouch != actMainTouch) {
                    CGV.actTouch = actMainTouch;
                    isOnMessage = true;
                }

                if (isOnMessage == true && gv != null) {
                    if(CGV.fxs==1 && CGV.fys==1)
                        gv.OnMessage(ptDrawTouch, CGV.actTouch, 0, 0);
                    else
                    {
                        // Touches arrive in screen pixels and are divided by the UI scale.
                        // Example: fxs = 1.5 turns x = 300 into 200.
                        ptTrans.set((int)(ptDrawTouch.x/CGV.fxs),(int)(ptDrawTouch.y/CGV.fys));
                        gv.OnMessage(ptTrans, CGV.actTouch, 0, 0);
                    }
                }
            }
        }//end OnMessage

        /**
         * -2 matches no MotionEvent action, so the first event is always forwarded.
         */
        int actSave=-2;
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            CGV.UpdateTime();
            int act = event.getAction();
            // Raw screen coordinates, so the value does not depend on where this view sits.
            ptMainTouch.x = (int) event.getRawX();
            ptMainTouch.y = (int) event.getRawY();
            // Actions other than down, move and up leave the previous value in place.
            switch (act)
            {
                case MotionEvent.ACTION_DOWN:
                    actMainTouch=2;
                    break;
                case MotionEvent.ACTION_MOVE:
                    actMainTouch=1;
                    break;
                case MotionEvent.ACTION_UP:
                    actMainTouch=-1;
                    break;
            }

            // Forwards at once when the action code changes, otherwise only when ctimeMessage's
            // Get() equals its set time, which thins out repeated move events.
            if(act!=actSave)
            {
                OnMessage();
                actSave=act;
            }
            else if(ctimeMessage.Get() == ctimeMessage.GetSetTime() )
            {
                OnMessage();
            }
            // Leaves the event unconsumed, so views beneath this overlay can handle the gesture.
            return false;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Flags start at 0 (unknown); later steps set them to 1 or -1, and creation stays at -1
        // until the end of this method.
        CGV.flagCreateOK = -1;
        CGV.flagMemory = 0;
        CGV.flagGps = 0;
        CGV.flagNet=0;
        CGV.flagSdcard=0;
        CGV.flagGoogleMap = 0;
        CGV.flagGoogleService = 0;

        flagMainLoop = 0;

        CGV._ac = this;
        cwjHandler = new Handler();
        autoFocusHandler = new Handler();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size must be stored before ViewMain0 is built, since its scale matrix and the
        // buffers allocated by RunStart depend on it.
        CGV.wDesk = dm.widthPixels;
        CGV.hDesk = dm.heightPixels;

        // Initial label spacing and size from the width. Example: 1080 gives 43 and 36.
        hSpaceShowDate=CGV.wDesk/25;
        sizeShowDate=CGV.wDesk/30;

        m_pntShow.setTextSize(sizeShowDate);
        m_pntShow.setColor(0xFF80FF80);
        m_pntShow.setStyle(Paint.Style.FILL_AND_STROKE);
        m_pntShow.setStrokeWidth(1);
        m_pntShow.setAntiAlias(true);
        m_pntShow.setFakeBoldText(true);
        m_pntShow.setTextAlign(Paint.Align.CENTER);

        m_pntShow2.setTextSize(sizeShowDate);
        m_pntShow2.setColor(0xFFC0FF80);
        m_pntShow2.setStyle(Paint.Style.FILL_AND_STROKE);
        m_pntShow2.setStrokeWidth(1);
        m_pntShow2.setAntiAlias(true);
        m_pntShow2.setFakeBoldText(true);
        m_pntShow2.setTextAlign(Paint.Align.CENTER);

        m_pntShow3.setTextSize(sizeShowDate);
        m_pntShow3.setColor(0xFFFFFF80);
        m_pntShow3.setStyle(Paint.Style.FILL_AND_STROKE);
        m_pntShow3.setStrokeWidth(1);
        m_pntShow3.setAntiAlias(true);
        m_pntShow3.setFakeBoldText(true);
        m_pntShow3.setTextAlign(Paint.Align.CENTER);



        MusicHW.m_isPlayBgm = false;
        MusicHW.m_isPlayBgmPre = !MusicHW.m_isPlayBgm;

        CGV.res = getResources();

        CGV._con=this;
        super.onCreate(savedInstanceState);

        /** 全螢幕顯示，並且不顯示 notification bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window changes come before setContentView, because requestWindowFeature cannot be called
        // once content has been added.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // Full width and wrapped height, shared by the overlay and the banner.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vt0 = new ViewMain0(this);
        // Added after the layout content, so the overlay is drawn above it.
        addContentView(vt0, params);

        // Create an ad.
        CGV.adView = new AdView(this);
        CGV.adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        CGV.adView.setAdSize(AdSize.SMART_BANNER);

// Add the AdView to the view hierarchy.
        addContentView(CGV.adView, params);

// Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

// Start loading the ad.
        CGV.adView.loadAd(adRequest);

        // Marks all five map slots empty before any draw can call GetMapData.
        an_map_data[0]=-1;an_map_data[1]=-1;an_map_data[2]=-1;an_map_data[3]=-1;an_map_data[4]=-1;

        // Any result other than SUCCESS sets the flag to -1, and onDraw then reports the update
        // message first.
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        switch(result)
        {
            case ConnectionResult.SUCCESS:
                CGV.flagGoogleService=1;
                break;
            default:
                CGV.flagGoogleService=-1;
                break;
        }

        // Set last: the worker loop and OnMessage check for 1, so nothing acts on a half-built
        // activity.
        CGV.flagCreateOK=1;
    }

    private void UpdateGPSData()
    {
        // Paused activities skip polling; checkNotification also stops reposting while paused.
        if(isPause) return;

        try {
            if(WorldFogExS.GetGps(this, true))
            {
                // Saved slots 0, 1 and 2 get their own marker; a latitude at or below -999999999
                // means that slot has no position yet.
                if(WorldFogExS.m_aLatSave[0]>-999999999) {
                    if(markerNetNow==null) {
                        markerNetNow = CGV.map.addMarker(new MarkerOptions()
                                .position(new LatLng(WorldFogExS.m_aLatSave[0], WorldFogExS.m_aLngSave[0])));
                        markerNetNow.setTitle("Net");
                        // Marker hues in degrees: 240 is blue, 0 red and 120 green.
                        markerNetNow.setIcon(BitmapDescriptorFactory.defaultMarker(240));
                    }
                    else
                        markerNetNow.setPosition(new LatLng(WorldFogExS.m_aLatSave[0], WorldFogExS.m_aLngSave[0]));
                }
                if(WorldFogExS.m_aLatSave[1]>-999999999) {
                    if(markerGPSNow==null) {
                        markerGPSNow = CGV.map.addMarker(new MarkerOptions()
                                .position(new LatLng(WorldFogExS.m_aLatSave[1], WorldFogExS.m_aLngSave[1])));
                        markerGPSNow.setTitle("GPS");
                        markerGPSNow.setIcon(BitmapDescriptorFactory.defaultMarker(0));
                    }
                    else
                        markerGPSNow.setPosition(new LatLng(WorldFogExS.m_aLatSave[1], WorldFogExS.m_aLngSave[1]));
                }
                if(WorldFogExS.m_aLatSave[2]>-999999999) {
                    if(markerGsmNow==null) {
                        markerGsmNow = CGV.map.addMarker(new MarkerOptions()
                                .position(new LatLng(WorldFogExS.m_aLatSave[2], WorldFogExS.m_aLngSave[2])));
                        markerGsmNow.setTitle("Gsm");
                        markerGsmNow.setIcon(BitmapDescriptorFactory.defaultMarker(120));
                    }
                    else
                        markerGsmNow.setPosition(new LatLng(WorldFogExS.m_aLatSave[2], WorldFogExS.m_aLngSave[2]));
                }

                if(isFirstGetGPS) {
                    isFirstGetGPS=false;
                    // Only the first successful poll moves the camera, to the current position at
                    // zoom 10.
                    CGV.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(WorldFogExS.m_latNow, WorldFogExS.m_lngNow), 10));
                }

                // redraw the fog when the saved positions changed
                if(CGV.flagGame>700 && (m_aLatPre[0]!=WorldFogExS.m_aLatSave[0] ||
                        m_aLatPre[1]!=WorldFogExS.m_aLatSave[1] ||
                        m_aLngPre[0]!=WorldFogExS.m_aLngSave[0] ||
                        m_aLngPre[1]!=WorldFogExS.m_aLngSave[1])) {
                    // Only saved slots 0 and 1 are compared, and only after flagGame passes 700; a
                    // change records the new values and sets isReDraw for the next settled frame.
                    m_aLatPre[0]=WorldFogExS.m_aLatSave[0];
                    m_aLatPre[1]=WorldFogExS.m_aLatSave[1];
                    m_aLngPre[0]=WorldFogExS.m_aLngSave[0];
                    m_aLngPre[1]=WorldFogExS.m_aLngSave[1];
                    isReDraw=true;
                }
            }
            else
                CGV.strMsgShow = "GPS failed~";
        }
        catch(Exception ex) {
            // Any exception during the update is shown as a toast through the worker.
            CGV.strMsgShow = ex.getMessage();
        }
    }

    @Override
    public void onDestroy(){
        if (CGV.adView != null) {
            // The banner is owned by CGV.adView, so it is destroyed here with the activity.
            CGV.adView.destroy();
        }
        // The worker and the GPS poll end with this instance, and post nothing more.
        flagMainLoop = -4;
        super.onDestroy();
    }

    /** Called when the activity is about to be paused. */
    @Override
    public void onPause() {
        // Stops position polling before the activity pauses.
        isPause=true;
        if (CGV.adView != null) {
            CGV.adView.pause();
        }
        super.onPause();
        // While the user is still in the app, SetOut is called on each pause; after back has been
        // accepted, onBackPressed has already called it.
        if(isRunEnd==false)
            WorldFogExS.SetOut();
    }

    /** Called when the activity is resumed from its paused state and
     immediately after onCreate(). **/
    @Override
    public void onResume() {
        // Clearing isPause lets polling run again; the chain is restarted only once the state has
        // reached 10000.
        super.onResume();
        if (CGV.adView != null) {
            CGV.adView.resume();
        }
        isPause=false;
        if(CGV.flagGame>=10000) {
            objHandler.post(checkNotification);
        }
    }

    @Override
    public void onBackPressed() {
        // Ignored while the run state is 0 or -3, when the exit below is already under way.
        if(flagMainLoop!=0 && flagMainLoop!=-3) {
            // On the first screens, back ends the worker loop and falls through to the exit below
            // in this same call.
            if(CGV.flagUiNow<=1) {
                flagMainLoop = 0;
                isRunEnd = true;
            }
            else {
                // Deeper screens get their own OnBack, unless CGV._isBlendOn is set.
                if(!CGV._isBlendOn) {
                    CGV.GetUi(CGV.flagUiNow).OnBack();
                }
            }
        }


        // -4 tells the worker's exit path not to post mUpdateResults again once this call has
        // finished the activity.
        if (flagMainLoop==-3 || flagMainLoop==0) {
            WorldFogExS.SetOut();
            m_aab_data = null;
            flagMainLoop = -4;
            m_aab_data=null;
            super.onBackPressed();
        }
    }
}
