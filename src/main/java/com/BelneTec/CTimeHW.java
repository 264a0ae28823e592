/*
 * Measures elapsed time against CGV._timeNow, or against CGV._timeSys when m_isNoPause is set.
 * Mode 0 stops at the count, mode 1 wraps back to 0, and mode 2 reports the full count and then
 * restarts.
 */
package com.BelneTec;

public class CTimeHW 
{
	int m_mode=0; 
	long m_timeStart;
	int m_timeCount;
	boolean m_isNoPause= false;
	public CTimeHW(){Set(0,Integer.MAX_VALUE);};
	public CTimeHW(int mode,int timeCount){Set(mode,timeCount);};
	
	public void Set(int mode,int timeCount)
	{
		m_mode= mode;
		m_timeStart= (m_isNoPause)?CGV._timeSys:CGV._timeNow;
		m_timeCount= timeCount;
	}
	public void Set(){Set(m_mode,m_timeCount);};
	public int Get()
	{
		long timeNow = (m_isNoPause) ? CGV._timeSys : CGV._timeNow;
		// A start of 0 counts as unset, so the first Get starts the clock.
		if (m_timeStart == 0)
			m_timeStart = timeNow;

		long r = timeNow - m_timeStart;
		switch (m_mode)
		{
		case 1:
			if (r >= m_timeCount)
			{
				r = 0;
				m_timeStart = timeNow;
			}
			break;
		case 2:
			if (r >= m_timeCount)
			{
				r = m_timeCount;
				m_timeStart = timeNow;
			}
			break;
		default:
			// With a count of 500 and 620 elapsed, this returns 500.
			if (m_timeCount > 0 && r > m_timeCount)
				r = m_timeCount;
			break;

		}
		return (int) r;
	}
	/**
	 * Callers compare Get with this value to detect expiry; counts of 1 or less give -1, so that
	 * check never matches.
	 */
	public int GetSetTime(){return (m_timeCount>1)?m_timeCount:-1;};
	public void SetRunTime(int time){m_timeStart= ((m_isNoPause)?CGV._timeSys:CGV._timeNow)-time;};
};
