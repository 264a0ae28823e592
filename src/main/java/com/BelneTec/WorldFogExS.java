/*
 * Tracks where the device has been and records it on a world grid of 640 cells per degree. A
 * self-rescheduling handler pass in the service registers and drops location listeners and calls
 * GetGps. GetGps reads the last known network and GPS fixes, while a background thread turns the
 * serving cell into coordinates through a web lookup. Each accepted position goes to _UpdateData,
 * which marks the 3x3 cells around it and a line back to the previous point through _CheckData.
 * _CheckData keeps visit bits, visit counts and first/last-visit dates per 64x64 block in static
 * buffers that CGV loads and saves per file.
 */
package com.BelneTec;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class WorldFogExS extends Service {
	// ----------------------------------------------------
	private static Handler objHandler = new Handler();
	// ----------------------------------------------------
	static CTimeHW ctimeNotifyGetGps = new CTimeHW(2, 10 * 1000);

	/**
	 * Fetched from CGV._ac by the poll when onStart has not set it; while it is null, listener
	 * registration and removal are skipped.
	 */
	static LocationManager lmsMain = null;

	/**
	 * Milliseconds for the next listening cycle. GetGps sets it to 30 s after a processed fix and
	 * otherwise grows it toward 600 s; the poll reads it whenever it rearms ctimeGetGps.
	 */
	static int timeGpsUpdate = 60 * 1000;
	static CTimeHW ctimeGetGps = new CTimeHW(0, timeGpsUpdate);
	// ----------------------------------------------------
	static TelephonyManager telMain = null;
	// ----------------------------------------------------
	private static Runnable checkNotification = new Runnable() {
		// Each pass that finishes posts itself again, after the notify timer's set time or after 5
		// s, so one post keeps the poll going until onDestroy removes it.
		public void run() {
			// The buffers are also allocated in onStart. Resetting the file indices makes SaveData
			// skip writing until _CheckData has loaded data into the new arrays.
			if (m_ab_data == null) {
				idxFileData = -1;
				// 256*225*32 = 1,843,200 bytes: 3600 blocks of 0.1 degree of longitude, each 64
				// rows of 8 bytes (64 bits), for one 0.1-degree latitude band.
				m_ab_data = new byte[256 * 225 * 32];
			}
			if (m_ab_area == null) {
				idxFileData = -1;
				idxFileArea = -1;
				// 720000 = 3600 blocks x 100 bands x 2 count bytes, so one area file covers 100
				// latitude bands.
				m_ab_area = new byte[720000];
			}
			CGV.UpdateTime();
			if (lmsMain == null) {
				if (CGV._ac != null) {
					lmsMain = (LocationManager) CGV._ac
							.getSystemService(Context.LOCATION_SERVICE);
				}
			}
			// --------------------------
			if (ctimeGetGps.Get() == ctimeGetGps.GetSetTime()) {
				try {
					if (lmsMain != null) {
						lmsMain.removeUpdates(locationListener);
						lmsMain.removeUpdates(locationListenerNet);
					}
				} catch (Exception ex) {
				}
				isSetListen = true;
				if (lmsMain != null) {
					lmsMain.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 5000,
							0, locationListener);
					lmsMain.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 5000, 0,
							locationListenerNet);
				}

				// Rearms the cycle timer with the interval GetGps last chose, and schedules the
				// next pass after the notify timer's set time so that fresh fixes can arrive
				// before GetGps reads them.
				ctimeGetGps.Set(0, timeGpsUpdate);

				ctimeNotifyGetGps.Set();
				objHandler.postDelayed(checkNotification,
						ctimeNotifyGetGps.GetSetTime());
			} else {
				if (isSetListen) {
					// While listening, GetGps is called when the notify timer's Get() equals its
					// set time, with isReSetTime false so the timers are left as they are.
					if (ctimeNotifyGetGps.Get() == ctimeNotifyGetGps.GetSetTime()) {
						try {
							GetGps(thisSave, false);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (isSetListen) {
					// Listeners are dropped once ctimeGetGps.Get() grows past the notify timer's
					// set time; the next cycle registers them again.
					if (ctimeGetGps.Get() > ctimeNotifyGetGps.GetSetTime()) {
						isSetListen = false;
						if (lmsMain != null) {
							lmsMain.removeUpdates(locationListener);
							lmsMain.removeUpdates(locationListenerNet);
						}
					}
				}
				// Between cycles the poll runs every 5 s.
				objHandler.postDelayed(checkNotification, 5000);
			}
		}
	};

	// ----------------------------------------------------
	@Override
	public void onCreate() {
		// Kept so the static poll can pass this service to GetGps as its Context.
		thisSave = this;
		super.onCreate();
	}

	// ----------------------------------------------------
	static WorldFogExS thisSave = null;

	// ---------------------------------------------
	public static void SetOut() {
		// The cycle timer's run time is set to the notify period and a pass is posted to run 1 s
		// later.
		ctimeGetGps.SetRunTime(ctimeNotifyGetGps.GetSetTime());
		objHandler.postDelayed(checkNotification, 1000);
	}

	// ----------------------------------------------------
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// ----------------------------------------------------
	@Override
	public void onStart(Intent intent, int startId) {
		// OutOfMemoryError is caught so the service still starts. The message goes to
		// CGV.strMsgShow, and arrays left null make _UpdateData return early.
		try {
			if (m_ab_data == null) {
				idxFileData = -1;
				m_ab_data = new byte[256 * 225 * 32];
			}
			if (m_ab_area == null) {
				idxFileData = -1;
				m_ab_area = new byte[720000];
			}
		} catch (OutOfMemoryError mer) {
			CGV.strMsgShow = "WorldFogExS need more Memory";
		}
		// Clears GetGps's busy flag in case it was left set, for example by a call that threw
		// before clearing it; GetGps waits while the flag is true.
		isGetting = false;
		// ----------------------------------
		CGV.UpdateTime();
		// ----------------------------------
		lmsMain = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		ctimeGetGps.SetRunTime(ctimeGetGps.GetSetTime());

		// The first poll pass runs 10 s after start.
		objHandler.postDelayed(checkNotification, 10 * 1000);
	}

	// ----------------------------------------------------
	@Override
	public void onDestroy() {
		objHandler.removeCallbacks(checkNotification);
		// The cell-lookup thread is stopped too; the next GetGps starts a new one.
		CMyThread thread = threadCell;
		threadCell = null;
		if (thread != null) {
			thread.interrupt();
		}
		super.onDestroy();
	}

	// ----------------------------------------------------
	private static final LocationListener locationListener = new LocationListener() {
		// The callbacks do nothing. Registration only keeps the provider producing fixes, which
		// GetGps reads back through getLastKnownLocation.
		public void onLocationChanged(Location location) {
		}

		// -----------------------------------
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		// -----------------------------------
		public void onProviderEnabled(String provider) {
		}

		// -----------------------------------
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Same as the GPS listener, for the network provider.
	 */
	private static final LocationListener locationListenerNet = new LocationListener() {
		// Called when a new location is found by the network location provider.
		public void onLocationChanged(Location location) {
		}

		// -----------------------------------
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		// -----------------------------------
		public void onProviderEnabled(String provider) {
		}

		// -----------------------------------
		public void onProviderDisabled(String provider) {
		}
	};

	// -----------------------------------
	static boolean isSetListen = false;

	/**
	 * Position last handed to _UpdateData, in degrees. _UpdateData may move it to the ±180 edge
	 * when a move crosses the antimeridian.
	 */
	static double m_latNow = 0.0;
	static double m_lngNow = 0.0;
	/**
	 * GetGps's busy flag, set on entry and cleared before it returns.
	 */
	static boolean isGetting = false;

	/**
	 * Holds whichever last-known fix GetGps read most recently.
	 */
	static Location location = null;

	/**
	 * Latest coordinates per source: slot 0 network, slot 1 GPS, slot 2 cell lookup. -999999999.0
	 * marks a slot that was never filled, and checks compare against the looser bound -9999999.0.
	 */
	static double[] m_aLatSave = { -999999999.0, -999999999.0, -999999999.0 };
	static double[] m_aLngSave = { -999999999.0, -999999999.0, -999999999.0 };

	/**
	 * Coordinates at the time each slot's update time was last stamped, used to ignore moves of
	 * 0.0001 degrees or less.
	 */
	static double[] m_aLatSavePre = { -999999999.0, -999999999.0, -999999999.0 };
	static double[] m_aLngSavePre = { -999999999.0, -999999999.0, -999999999.0 };

	/**
	 * Set when a slot's coordinates change, and cleared once GetGps passes that slot to
	 * _UpdateData.
	 */
	static boolean[] aIsGetNewData = new boolean[3];
	static long[] m_alGpsUpdateTime = new long[3];
	/**
	 * Stamp of the newest slot processed; a slot is processed only if its own stamp is not older
	 * than this.
	 */
	static long m_lGpsUpdateTimeLast = 0;
	static boolean isUpdateTimeGPS = false;
	/**
	 * Volatile so the thread's loop sees onDestroy clearing it.
	 */
	static volatile CMyThread threadCell = null;
	/**
	 * timeGetNewPosNow is stamped on each GetGps call. timeGetNewPosPre holds the stamp of the
	 * last new point that _UpdateData added to its recent-point list.
	 */
	static long timeGetNewPosPre = 0;
	static long timeGetNewPosNow = 0;

	static int test = 0;

	// -----------------------
	public static synchronized boolean GetGps(Context con, boolean isReSetTime)
			throws InterruptedException {
		// Calls run one at a time, under the class lock and on isGetting, polled once a second.
		while (isGetting) {
			Thread.sleep(1000);
		}
		// Returns before isGetting is set, so a null Context leaves the busy flag clear.
		if (con == null) {
			return (false);
		}
		isGetting = true;
		// When a reset is requested and no cycle is listening, SetRunTime is called with the
		// timer's set time, as in onStart. During a cycle the timer is rearmed instead.
		// isUpdateTimeGPS also pulls the interval back to 30 s below.
		if (isReSetTime) {
			if (isSetListen == false) {
				ctimeGetGps.SetRunTime(ctimeGetGps.GetSetTime());
			} else {
				ctimeGetGps.Set(0, timeGpsUpdate);
			}
			isUpdateTimeGPS = true;
			ctimeNotifyGetGps.Set();
		}

		// ---------------------------------------------
		CGV.LoadPointPre();

		LocationManager lms = null;
		boolean aIsLocationOk[] = new boolean[3];
		aIsLocationOk[0] = aIsLocationOk[1] = aIsLocationOk[2] = false;

		lms = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);

		ConnectivityManager conManager = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// The network fix is read only when a connection is available and the network provider is
		// enabled. Otherwise CGV.flagNet is -1 and slot 0 keeps its old value.
		if ((networkInfo == null) || (!networkInfo.isAvailable())
				|| (!lms.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
			CGV.flagNet = -1;
		} else {
			location = lms
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				aIsLocationOk[0] = true;

				// Only a changed coordinate marks the slot as new, so repeated reads of the same
				// last-known fix are not processed twice.
				if ((m_aLatSave[0] != location.getLatitude())
						|| (m_aLngSave[0] != location.getLongitude())) {
					m_aLatSave[0] = location.getLatitude();
					m_aLngSave[0] = location.getLongitude();

					aIsGetNewData[0] = true;
				}
			}

			CGV.flagNet = 1;
		}

		// GPS is read whenever its provider is enabled, with no connectivity check.
		if (lms.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			location = lms.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				aIsLocationOk[1] = true;

				if ((m_aLatSave[1] != location.getLatitude())
						|| (m_aLngSave[1] != location.getLongitude())) {
					m_aLatSave[1] = location.getLatitude();
					m_aLngSave[1] = location.getLongitude();

					aIsGetNewData[1] = true;
				}
			}
			CGV.flagGps = 1;
		} else {
			CGV.flagGps = -1;
		}

		// One cell-lookup thread is shared. It is started once, while flagRun is -1, and later
		// calls only point it at the newest Context, until the service's onDestroy ends it.
		if (threadCell == null) {
			threadCell = new CMyThread(con);
		}
		if (threadCell.con != con) {
			threadCell.con = con;
		}
		// A failed start is only recorded in CGV.strMsgNoShow.
		try {
			if (threadCell.flagRun == -1) {
				threadCell.flagRun = 1;
				threadCell.start();
			} else {
				threadCell.flagRun = 1;
			}
		} catch (Exception execp) {
			CGV.strMsgNoShow = execp.getMessage();
		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

		timeGetNewPosNow = System.currentTimeMillis();
		Date curDate = new Date(timeGetNewPosNow);
		// nDateCheck is today as a yyyyMMdd integer, which _CheckData stores as a block's
		// last-visit date.
		nDateCheck = CGV.atoi(formatter.format(curDate));

		// A slot's update time is stamped only when it moved more than 0.0001 degrees (0.064
		// cells) from its last stamped position. Smaller jitter keeps the old stamp, so it is
		// processed only if that stamp is not older than m_lGpsUpdateTimeLast.
		for (int i = 0; i < 3; i++) {
			if (aIsGetNewData[i]) {
				if ((Math.abs(m_aLatSavePre[i] - m_aLatSave[i]) > 0.0001f)
						|| ((Math.abs(m_aLngSavePre[i] - m_aLngSave[i]) > 0.0001f))) {
					m_alGpsUpdateTime[i] = timeGetNewPosNow;
					m_aLatSavePre[i] = m_aLatSave[i];
					m_aLngSavePre[i] = m_aLngSave[i];
				}
			}
		}
		// Slots still at the -999999999.0 sentinel were never filled. A source with new data, at
		// least as recent as the newest seen, feeds _UpdateData. Otherwise a change of calendar
		// day reprocesses the current position so the blocks' day counts advance.
		for (int i = 0; i < 3; i++) {
			if (m_aLatSave[i] <= -9999999.0) {
				continue;
			}
			// ----------------------------------------
			if (aIsGetNewData[i] && (m_lGpsUpdateTimeLast <= m_alGpsUpdateTime[i])) {
				// Every stamp set in this call equals timeGetNewPosNow. When network and GPS both
				// moved, both are processed in slot order, and the GPS position, processed last,
				// becomes the previous point.
				m_lGpsUpdateTimeLast = m_alGpsUpdateTime[i];
				nDateCheckPre = nDateCheck;
				isUpdateTimeGPS = true;

				m_latNow = m_aLatSave[i];
				m_lngNow = m_aLngSave[i];
				_UpdateData(isReSetTime);
				aIsGetNewData[i] = false;
			} else if (nDateCheckPre != -1) {
				// nDateCheckPre stays -1 until the first fix is processed, so no day-change pass
				// happens before then; m_latNow and m_lngNow still hold the last processed
				// position.
				if (nDateCheckPre != nDateCheck) {
					nDateCheckPre = nDateCheck;
					_UpdateData(isReSetTime);
				}
			}
		}

		// Back-off for the listening cycle: 30 s after a processed fix, otherwise 30000 → 100000 →
		// 200000 … → 500000 → 600000 ms, then held at 600000.
		if (isUpdateTimeGPS) {
			timeGpsUpdate = 30 * 1000;
			isUpdateTimeGPS = false;
		} else {
			if (timeGpsUpdate < 100000) {
				timeGpsUpdate = 100000;
			} else {
				if (timeGpsUpdate + 100000 < 600000) {
					timeGpsUpdate += 100000;
				} else {
					timeGpsUpdate = 600000;
				}
			}
		}

		isGetting = false;
		// True when a network or GPS last-known fix was read in this call.
		return (aIsLocationOk[0] || aIsLocationOk[1] || aIsLocationOk[2]);
	}

	/**
	 * Lookup cache: each row holds mcc, mnc, cell id and area code here, and the resolved lat/lon
	 * at the same index in aadCellData. cntCellSave counts lookups and picks the ring slot.
	 */
	static int[][] aanCellData = new int[100][4];
	static double[][] aadCellData = new double[100][2];
	static int cntCellSave = 0;

	/**
	 * Linear scan of all 100 rows that returns the first matching index, or -1 when the cell has
	 * not been looked up.
	 */
	public static int CheckCell(int m, int n, int cid, int lac) {
		int i = -1;
		for (i = 0; i < 100; i++) {
			if (aanCellData[i][0] == m) {
				if (aanCellData[i][1] == n) {
					if (aanCellData[i][2] == cid) {
						if (aanCellData[i][3] == lac) {
							return (i);
						}
					}
				}
			}
		}

		return (-1);
	}

	// /------------------------------------------------------------------------------
	// /------------------------------------------------------------------------------
	public static class CMyThread extends Thread {
		/**
		 * -1 until GetGps calls start(). GetGps then sets 1 and the running loop sets 2, so later
		 * GetGps calls take the branch that does not start it.
		 */
		int flagRun = -1;
		/**
		 * Context used for system services; GetGps replaces it with the newest caller's Context.
		 */
		Context con;

		// ----------------------------
		public CMyThread(Context c) {
			super();
			con = c;
			flagRun = -1;
		}

		// ----------------------------
		public void run() {
			int i;

			// The thread ends once the service's onDestroy drops it as threadCell.
			while (threadCell == this) {
				// Each pass sleeps 1 s, collects the serving and neighbour cells into aaCellCheck,
				// resolves the first cell it can to coordinates and publishes them in slot 2.
				try {
					while (true) {
						sleep(1 * 1000);
						flagRun = 2;

						if (flagRun != 2) {
							continue;
						}
						flagRun = 2;

						// Created from the first Context seen, then reused.
						if (telMain == null) {
							telMain = (TelephonyManager) con
									.getSystemService(Context.TELEPHONY_SERVICE);
						}
						// ----------------------------------
						GsmCellLocation _GsmCellLocation = null;
						CdmaCellLocation _CdmaCellLocation = null;
						int mcc = -1;
						int mnc = -1;

						int typePhone = telMain.getPhoneType();
						List<NeighboringCellInfo> aCells;
						// Resetting to -1 marks every candidate row empty, so rows not filled
						// below are skipped.
						for (i = 0; i < 10; i++) {
							aaCellCheck[i][0] = -1;
							aaCellCheck[i][1] = -1;
						}
						if (typePhone == TelephonyManager.PHONE_TYPE_GSM) {
							_GsmCellLocation = (GsmCellLocation) telMain
									.getCellLocation();
							if (_GsmCellLocation == null) {
								continue;
							}
							// The operator string starts with the 3-digit country code and the
							// network code follows, e.g. "310260" gives mcc 310 and mnc 260.
							String operator = telMain.getNetworkOperator();
							mcc = Integer.parseInt(operator.substring(0, 3));
							mnc = Integer.parseInt(operator.substring(3));

							aaCellCheck[0][0] = _GsmCellLocation.getCid();
							aaCellCheck[0][1] = _GsmCellLocation.getLac();

							// Up to 9 neighbours fill rows 1 to 9 by list index. A neighbour with
							// an unknown cell id or area code (-1) leaves its row empty.
							aCells = telMain.getNeighboringCellInfo();
							for (i = 0; i < aCells.size(); i++) {
								if (i < 9) {
									if (aCells.get(i).getLac() == -1
											|| aCells.get(i).getCid() == -1) {
										continue;
									}
									aaCellCheck[i + 1][0] = aCells.get(i).getCid();
									aaCellCheck[i + 1][1] = aCells.get(i).getLac();
								}
							}
						} else if (typePhone == TelephonyManager.PHONE_TYPE_CDMA) {
							// For CDMA the base station id goes in the cell-id column, the network
							// id in the area column and the system id in mnc; neighbours reuse the
							// serving network id.
							_CdmaCellLocation = (CdmaCellLocation) telMain
									.getCellLocation();
							if (_CdmaCellLocation == null) {
								continue;
							}
							aaCellCheck[0][1] = _CdmaCellLocation
									.getNetworkId();
							String operator = telMain.getNetworkOperator();
							mcc = Integer.parseInt(operator.substring(0, 3));

							mnc = _CdmaCellLocation.getSystemId();

							aaCellCheck[0][0] = _CdmaCellLocation
									.getBaseStationId();

							aCells = telMain.getNeighboringCellInfo();
							for (i = 0; i < aCells.size(); i++) {
								if (i < 9) {
									aaCellCheck[i + 1][0] = aCells.get(i).getCid();
									aaCellCheck[i + 1][1] = aaCellCheck[0][1];
								}
							}
						}

						double lat = -999999999.0;
						double lon = -999999999.0;
						// Rows are tried in order, serving cell first, and the loop stops at the
						// first row whose cached or fetched result has real coordinates. Nothing
						// is tried when mcc or mnc is unknown.
						for (i = 0; i < 10; i++) {
							if (mcc == -1 || mnc == -1) {
								break;
							}
							if (aaCellCheck[i][0] == -1
									|| aaCellCheck[i][1] == -1) {
								continue;
							}
							// ---------------------
							int n = CheckCell(mcc, mnc, aaCellCheck[i][0],
									aaCellCheck[i][1]);
							// On a cache miss the server is queried for this cell. Each response
							// line containing "lat" or "lon" is passed to CGV.GetStringData from 4
							// characters after the key, with quotes as delimiters.
							if (n == -1) {
								lat = -999999999.0;
								lon = -999999999.0;
								// The server's base address is a setting, so a run can point it at
								// this machine.
								URL url = new URL(System.getProperty("com.BelneTec.cellServer", "http://www.opencellid.org")
										+ String.format(
												"/cell/get?key=YOUR_OPENCELLID_KEY&mcc=%d&mnc=%d&cellid=%d&lac=%d",
												mcc, mnc, aaCellCheck[i][0],
												aaCellCheck[i][1]));

								BufferedReader br = new BufferedReader(
										new InputStreamReader(url.openStream(),
												"utf-8"));
								String data = "";
								String s = "";
								while (true) {
									s = br.readLine();
									if (s == null) {
										break;
									}
									data += s;

									n = s.indexOf("lat");
									if (n >= 0) {
										String strTmp = CGV.GetStringData(s,
												n + 4, "\"", "\"");
										if (strTmp != null) {
											lat = CGV.atof(strTmp);
										}
									}
									n = s.indexOf("lon");
									if (n >= 0) {
										String strTmp = CGV.GetStringData(s,
												n + 4, "\"", "\"");
										if (strTmp != null) {
											lon = CGV.atof(strTmp);
										}
									}
								}
								br.close();

								// Results go into a 100-entry ring that overwrites the oldest.
								// Failed lookups are stored with sentinel coordinates, so that
								// cell is not queried again until evicted, and its cached result
								// moves the search on to the next cell.
								n = cntCellSave % 100;
								aanCellData[n][0] = mcc;
								aanCellData[n][1] = mnc;
								aanCellData[n][2] = aaCellCheck[i][0];
								aanCellData[n][3] = aaCellCheck[i][1];

								aadCellData[n][0] = lat;
								aadCellData[n][1] = lon;

								cntCellSave++;
							} else {
								lat = aadCellData[n][0];
								lon = aadCellData[n][1];
							}

							if (lat > -9999999.0) {
								if (lon > -9999999.0) {
									break;
								}
							}
						}

						if (lat > -9999999.0) {
							if (lon > -9999999.0) {
								// Truncates toward zero to 5 decimals, without rounding:
								// 35.6812399 becomes 3568123 and then 35.68123, and -12.345678
								// becomes -12.34567.
								int nTmp = (int) (lat * 100000.0d);
								lat = nTmp / 100000.0d;

								nTmp = (int) (lon * 100000.0d);
								lon = nTmp / 100000.0d;
								// ------------------------------------------
								// Slot 2 is written under GetGps's lock, so a poll never reads it
								// half-updated or clears a flag that it did not see set.
								synchronized (WorldFogExS.class) {
									if ((m_aLatSave[2] != lat)
											|| (m_aLngSave[2] != lon)) {
										m_aLatSave[2] = lat;
										m_aLngSave[2] = lon;

										aIsGetNewData[2] = true;
									}
								}
							}
						}
					}
				} catch (Exception execp) {
					// Any failure, such as network, parsing or a missing service, is recorded, and
					// the loop starts over after the next sleep, unless the thread was dropped.
					CGV.strMsgNoShow = execp.getMessage();
				}
			}
		}
	}

	/**
	 * Candidate cells for one pass: row 0 is the serving cell, rows 1 to 9 neighbours; column 0 is
	 * the cell id, column 1 the area code, and -1 means empty.
	 */
	static int[][] aaCellCheck = new int[10][2];

	/**
	 * Date of the last processed fix, or -1 until the first one.
	 */
	static int nDateCheckPre = -1;

	// -------------------------------
	static int nDateCheck;

	/**
	 * One latitude band's time records: 3600 blocks x 12 bytes = 43200, holding a big-endian
	 * last-visit date, day count and first-visit date.
	 */
	static byte[] m_abTimeData = new byte[240 * 30 * 6];
	/**
	 * Per-band flags (index y / 64), set by _CheckData when a band's time data changed.
	 */
	static boolean[] aisNeedReGetTime = new boolean[240 * 15];
	/**
	 * Per-area-file flags (index y / 64 / 100), set when a block count changed.
	 */
	static boolean[] aisNeedReGetArea = new boolean[3 * 3 * 2];
	/**
	 * Band currently held in m_abTimeData; -1 forces the next read to reload it.
	 */
	static int idx_time_data = -1;
	static byte[] m_ab_area = null;
	static int idxFileArea = -1;
	static byte[] m_ab_data = null;
	static int idxFileData = -1;
	static boolean isNeedSaveData = false;

	static boolean isNeedUpdateShow = false;
	/**
	 * Per-band flags, set when a visit bit was added.
	 */
	static boolean[] isNeedReGetData = new boolean[300 * 6];

	/**
	 * 0 while storage is usable. It becomes -1 once CGV.flagSdcard is negative, which stops
	 * loading and saving until _UpdateData resets it to 0.
	 */
	static int flagCheckData = 0;

	/**
	 * Loads band y / 64 only when it differs from the cached band. Callers read and write the
	 * returned array in place.
	 */
	public static byte[] _GetTimeData(int y) {
		if (idx_time_data != y / 64) {
			idx_time_data = y / 64;

			CGV.LoadTimeData(m_abTimeData, y / 64);
		}
		return (m_abTimeData);
	}

	/**
	 * Block x / 64 owns bytes i*12 to i*12+11; bytes 0-3 are the last-visit date.
	 */
	public static int GetTimeData(int x, int y) {
		byte[] ab = _GetTimeData(y);
		int i = x / 64;
		return ((ab[i * 12 + 0] & 0xff) << 24)
				| ((ab[i * 12 + 1] & 0xff) << 16)
				| ((ab[i * 12 + 2] & 0xff) << 8)
				| ((ab[i * 12 + 3] & 0xff));
	}

	/**
	 * Bytes 8-11 of the block record: the first-visit date.
	 */
	public static int GetTime0Data(int x, int y) {
		byte[] ab = _GetTimeData(y);
		int i = x / 64;
		return ((ab[i * 12 + 8] & 0xff) << 24)
				| ((ab[i * 12 + 9] & 0xff) << 16)
				| ((ab[i * 12 + 10] & 0xff) << 8)
				| ((ab[i * 12 + 11] & 0xff));
	}

	/**
	 * Bytes 4-7 of the block record: the number of distinct days visited.
	 */
	public static int GetDayData(int x, int y) {
		byte[] ab = _GetTimeData(y);
		int i = x / 64;
		return ((ab[i * 12 + 4] & 0xff) << 24)
				| ((ab[i * 12 + 5] & 0xff) << 16)
				| ((ab[i * 12 + 6] & 0xff) << 8)
				| ((ab[i * 12 + 7] & 0xff));
	}

	/**
	 * Writes all three fields big-endian into the cached band only; CGV.SaveTimeData persists it.
	 */
	public static void SetTimeData(int x, int y, int time, int days, int time0) {
		byte[] ab = _GetTimeData(y);
		int i = x / 64;
		ab[i * 12 + 0] = (byte) ((time >> 24) & 0xff);
		ab[i * 12 + 1] = (byte) ((time >> 16) & 0xff);
		ab[i * 12 + 2] = (byte) ((time >> 8) & 0xff);
		ab[i * 12 + 3] = (byte) ((time >> 0) & 0xff);
		
		ab[i * 12 + 4] = (byte) ((days >> 24) & 0xff);
		ab[i * 12 + 5] = (byte) ((days >> 16) & 0xff);
		ab[i * 12 + 6] = (byte) ((days >> 8) & 0xff);
		ab[i * 12 + 7] = (byte) ((days >> 0) & 0xff);
		
		ab[i * 12 + 8] = (byte) ((time0 >> 24) & 0xff);
		ab[i * 12 + 9] = (byte) ((time0 >> 16) & 0xff);
		ab[i * 12 + 10] = (byte) ((time0 >> 8) & 0xff);
		ab[i * 12 + 11] = (byte) ((time0 >> 0) & 0xff);
	}

	// ------------------------------------------------------------
	public static void SaveData() {
		// Saves only while storage is marked usable and _CheckData has loaded a band file; the
		// area file is written first when one is loaded.
		if (flagCheckData >= 0) {
			if (CGV.flagSdcard < 0) {
				flagCheckData = -1;
			}
		}
		if (flagCheckData >= 0) {
			if (idxFileData >= 0) {
				if (idxFileArea >= 0) {
					CGV.SaveAreaData(m_ab_area, idxFileArea);
				}
				CGV.SaveSys(m_ab_data, idxFileData, m_ab_area);
			}
		}
	}

	// --------------------------------------------------------------------------------
	// Marks cell (x, y) as visited: 1 if newly marked, 0 if already marked, -1 if not checked
	public static int _CheckData(int x, int y) {
		if (y < 0) {
			return (-1);
		}
		int nDate = -1;
		int idxFile = y / 64;

		if (flagCheckData >= 0) {
			if (CGV.flagSdcard < 0) {
				flagCheckData = -1;
			}
		}
		// Each call reloads the area and band files for its row, even when the previous call
		// loaded the same ones.
		if (flagCheckData >= 0) {
			idxFileData = idxFile;
			idxFileArea = idxFile / 100;
			CGV.LoadAreaData(m_ab_area, idxFileArea);
			CGV.LoadSys(m_ab_data, idxFile, m_ab_area);
			if (flagCheckData >= 0) {
				if (CGV.flagSdcard < 0) {
					flagCheckData = -1;
				}
			}
			if (flagCheckData >= 0) {
				// Check Time
				idx_time_data = -1;
				int nDate0 = 0;
				// Because idx_time_data was just cleared, this first read reloads the band's time
				// data from storage.
				nDate = GetTimeData(x, y);
				nDate0 = GetTime0Data(x, y);
				// The day fields change at most once per block per day. A block never seen (date
				// 0) gets a day count of 1 and today as its first date; otherwise the count rises
				// by one and the first date is kept.
				if (nDate != nDateCheck) {
					int nDays = 0;
					if (nDate == 0) {
						nDays = 1;
						nDate = nDate0 = nDateCheck;
					} else {
						nDays = GetDayData(x, y) + 1;
					}
					SetTimeData(x, y, nDateCheck, nDays, nDate0);
					CGV.SaveTimeData(m_abTimeData, y / 64);

					aisNeedReGetTime[y / 64] = true;
					isNeedUpdateShow = true;
				}
				// -----------------------
				// Check data
				int nArea = y / 64 % 100 * 3600 + x / 64;

				// Bit address within the band: 512 bytes per block, 8 bytes per row, one bit per
				// column. E.g. x = 130, y = 70 gives block 2 and row 6, so byte 2*512 + 6*8 + 0 =
				// 1072 and bit 1 << 2 = 4.
				int n = x / 64 * 512 + y % 64 * 8 + x % 64 / 8;
				int i = (1 << (x % 8));
				if ((m_ab_data[n] & i) > 0) {
					return (0);
				}

				// -----------
				isNeedSaveData = true;
				isNeedUpdateShow = true;
				isNeedReGetData[idxFileData] = true;

				// The bit is known to be clear here, so adding it sets it without touching the
				// other bits.
				m_ab_data[n] = (byte) (m_ab_data[n] + i);

				// A block's count of marked cells sits at nArea = band-in-file * 3600 + block, as
				// hundreds in byte 0 and units 0..99 in byte 1; at 99 units the next cell adds one
				// hundred and resets the units to 0.
				if (m_ab_area[nArea * 2 + 1] < 99) {
					m_ab_area[nArea * 2 + 1]++;
				} else {
					m_ab_area[nArea * 2 + 0]++;
					m_ab_area[nArea * 2 + 1] = 0;
				}

				aisNeedReGetArea[idxFileArea] = true;

				// Each newly marked cell is saved at once, so the pending-save flag is cleared
				// right after.
				SaveData();
				isNeedSaveData = false;
				return (1);
			}
		}

		return (-1);
	}

	/**
	 * Up to 10 recently processed positions, used to tell a new point from a repeat.
	 */
	static double[][] _aadUpdateLatLng = new double[10][2];
	static int cntSaveUpdateLatLng = 0;

	/**
	 * Converts m_latNow/m_lngNow to grid cells (x 0..230399, y 0..115199), marks the 3x3 cells
	 * around them, joins them to CGV's previous point with a line, and stores that point.
	 */
	public static void _UpdateData(boolean isReSetTime) {
		if (m_ab_area == null || m_ab_data == null) {
			return;
		}

		if (m_lngNow < -180.0 || (180.0 < m_lngNow)) {
			return;
		}
		if (m_latNow < -90.0 || (90.0 < m_latNow)) {
			return;
		}

		// 180 and -180 are the same meridian; mapping to -180 keeps x below 230400.
		if (m_lngNow >= 180.0) {
			m_lngNow = -180.0;
		}
		int xp, yp;
		int y, x;
		int i;

		boolean isCrossLng = false;
		if (CGV.m_lngPre > -999999999.0) {
			// East-to-west crossing, e.g. from lng 179.9, lat 10 to lng -179.9, lat 11: drTmp =
			// 0.2 and the fraction is (179.99999 - 179.9) / 0.2 ≈ 0.49995, so lat ≈ 10.49995 and
			// lng becomes 179.99999. This call marks only up to the meridian.
			if (CGV.m_lngPre > 0.0 && m_lngNow < 0.0) {
				if (Math.abs(m_lngNow - CGV.m_lngPre) > 180.0) {
					isCrossLng = true;
					double drTmp = (m_lngNow + 360.0 - CGV.m_lngPre);
					m_latNow = CGV.m_latPre + (m_latNow - CGV.m_latPre)
							* (179.99999 - CGV.m_lngPre) / (drTmp);
					m_lngNow = 179.99999;
				}
			}
			// West-to-east crossing, handled the same way: latitude is interpolated at -180 and
			// the position moves there.
			if (CGV.m_lngPre < 0.0 && m_lngNow > 0.0) {
				if (Math.abs(m_lngNow - CGV.m_lngPre) > 180.0) {
					isCrossLng = true;
					double drTmp = (m_lngNow - 360.0 - CGV.m_lngPre);
					m_latNow = CGV.m_latPre + (m_latNow - CGV.m_latPre)
							* (-180.0 - CGV.m_lngPre) / (drTmp);
					m_lngNow = -180.0;
				}
			}
		}

		{
			// Storage is tried again on every update. The flags are cleared here, and _CheckData
			// turns them off if CGV reports the card unusable.
			isNeedSaveData = false;
			idxFileData = -1;
			flagCheckData = 0;
			CGV.flagSdcard = 0;

			// E.g. lat 0, lng 0 gives y = 57600 and x = 115200.
			int yNow = (int) ((m_latNow + 90.0) * 10.0 * 64.0);
			int xNow = (int) ((m_lngNow + 180.0) * 10.0 * 64.0);

			_CheckData(xNow, yNow);
			// x wraps at 230400, so neighbours of the antimeridian column lie on the other side. y
			// does not wrap; at the edge rows the missing neighbour row is skipped.
			_CheckData((xNow + 1) % 230400, yNow);
			_CheckData(((xNow - 1 + 230400) % 230400), yNow);
			// --------------------------------------
			if (yNow > 0) {
				_CheckData(xNow, yNow - 1);
				_CheckData((xNow + 1) % 230400, yNow - 1);
				_CheckData(((xNow - 1 + 230400) % 230400), yNow - 1);
			}
			if (yNow < 115199) {
				_CheckData(xNow, yNow + 1);
				_CheckData((xNow + 1) % 230400, yNow + 1);
				_CheckData(((xNow - 1 + 230400) % 230400), yNow + 1);
			}
		}

		// Check Update private Lat Lng
		boolean isNeedSavePoint = false;
		{
			// Recent-point list. Below 10 entries a new point is appended; from 10 on it
			// overwrites index (count + 1) % 10 while the count keeps rising, and the count is
			// reset to 10 once it passes 100.
			if (cntSaveUpdateLatLng < 0) {
				cntSaveUpdateLatLng = 0;
			}
			if (cntSaveUpdateLatLng > 100) {
				cntSaveUpdateLatLng = 10;
			}
			if (cntSaveUpdateLatLng < 10) {
				for (i = 0; i < cntSaveUpdateLatLng; i++) {
					if (_aadUpdateLatLng[i][0] != m_latNow) {
						continue;
					}
					if (_aadUpdateLatLng[i][1] != m_lngNow) {
						continue;
					}
					break;
				}
				if (i >= cntSaveUpdateLatLng) {
					_aadUpdateLatLng[i][0] = m_latNow;
					_aadUpdateLatLng[i][1] = m_lngNow;

					cntSaveUpdateLatLng = i + 1;
					isNeedSavePoint = true;
				}
			} else {
				for (i = 0; i < 10; i++) {
					if (_aadUpdateLatLng[i][0] != m_latNow) {
						continue;
					}
					if (_aadUpdateLatLng[i][1] != m_lngNow) {
						continue;
					}
					break;
				}
				if (i >= 10) {
					i = (cntSaveUpdateLatLng + 1) % 10;

					_aadUpdateLatLng[i][0] = m_latNow;
					_aadUpdateLatLng[i][1] = m_lngNow;

					isNeedSavePoint = true;

					cntSaveUpdateLatLng++;
				}
			}
			if (isNeedSavePoint) {
				// 10*60*1000=10min
				if (timeGetNewPosPre + 10 * 60 * 1000 < timeGetNewPosNow) {
					// A new point more than 10 min after the previous new point is not joined by a
					// line.
					isNeedSavePoint = false;
				}
				timeGetNewPosPre = timeGetNewPosNow;
			}
		}

		// -------------------------------
		// Draw Line From Draw Point to Pre Draw Point
		if (CGV.m_lngPre != m_lngNow || CGV.m_latPre != m_latNow) {
			// Interval
			if (isNeedSavePoint) {
				if (CGV.m_lngPre > -999999999.0) {
					// Lines are drawn only for moves shorter than 0.04 degrees (25.6 cells) in
					// plain degree distance.
					if ((Math.pow(Math.abs(CGV.m_lngPre - m_lngNow)
							* Math.abs(CGV.m_lngPre - m_lngNow)
							+ Math.abs(CGV.m_latPre - m_latNow)
							* Math.abs(CGV.m_latPre - m_latNow), 0.5)) < 0.04) {
						{
							double x0 = (CGV.m_lngPre + 180.0) * 10.0
									* 64.0;
							double xe = (m_lngNow + 180.0) * 10.0
									* 64.0;
							double y0 = (CGV.m_latPre + 90.0) * 10.0
									* 64.0;
							double ye = (m_latNow + 90.0) * 10.0
									* 64.0;

							// A move under 1 cell on both axes needs no line, since the 3x3
							// marking already covers the previous cell.
							if (Math.abs(xe - x0) > 1.0d
									|| Math.abs(ye - y0) > 1.0d) {
								xp = (int) x0;
								yp = (int) y0;

								// The line steps half a cell along the axis with the larger
								// change, interpolates the other coordinate and skips repeats of
								// the last cell. E.g. (100,200) to (104,201) marks (101,200),
								// (102,200), (103,200) and (104,201).
								if (Math.abs(CGV.m_lngPre - m_lngNow) > Math
										.abs(CGV.m_latPre - m_latNow)) {
									CGV.m_latPre = m_latNow;
									CGV.m_lngPre = m_lngNow;

									if (x0 < xe) {
										for (double di = x0; di <= xe; di += 0.5d) {
											y = (int) ((ye - y0) * (di - x0) / (xe - x0) + y0);
											if (yp == y && (int) di == xp) {
												continue;
											}
											yp = y;
											xp = (int) di;
											_CheckData(xp, yp);
										}
									} else {
										for (double di = x0; di >= xe; di -= 0.5d) {
											y = (int) ((ye - y0) * (di - x0) / (xe - x0) + y0);
											if (yp == y && (int) di == xp) {
												continue;
											}
											yp = y;
											xp = (int) di;
											_CheckData(xp, yp);
										}
									}
								} else {
									CGV.m_latPre = m_latNow;
									CGV.m_lngPre = m_lngNow;

									if (y0 < ye) {
										for (double di = y0; di <= ye; di += 0.5d) {
											x = (int) ((xe - x0) * (di - y0) / (ye - y0) + x0);
											if (xp == x && (int) di == yp) {
												continue;
											}
											yp = (int) di;
											xp = x;
											_CheckData(xp, yp);
										}
									} else {
										for (double di = y0; di >= ye; di -= 0.5d) {
											x = (int) ((xe - x0) * (di - y0) / (ye - y0) + x0);
											if (xp == x && (int) di == yp) {
												continue;
											}
											yp = (int) di;
											xp = x;
											_CheckData(xp, yp);
										}
									}
								}
							}
						}
					}
				}
			}
			// The previous point is kept for the next call. After an antimeridian crossing it
			// moves to the opposite edge (-180 or 179.99999), so the next segment starts on the
			// other side.
			if (CGV.m_lngPre <= -999999999.0) {
				CGV.m_latPre = m_latNow;
				CGV.m_lngPre = m_lngNow;
			} else {
				CGV.m_latPre = m_latNow;
				if (isCrossLng) {
					if (CGV.m_lngPre > 0.0) {
						CGV.m_lngPre = -180.0f;
					} else {
						CGV.m_lngPre = 179.99999f;
					}
				} else {
					CGV.m_lngPre = m_lngNow;
				}
			}
		}

		if (isNeedSaveData) {
			SaveData();
			isNeedSaveData = false;
		}
		// Persists the previous point; GetGps reloads it through CGV.LoadPointPre at the start of
		// each call.
		CGV.SavePointPre();
	}
}
