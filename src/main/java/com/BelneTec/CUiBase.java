/*
 * Forms a tree of UI nodes with positions relative to the parent. Children are kept in a doubling
 * array in paint order. Each node's area starts as its bitmap size and is merged with each child
 * through CGV.CheckUiRect, and changes are pushed up to the root. Painting walks the children
 * first to last; messages are hit-tested last to first, with the point moved into the child's own
 * coordinates. Delayed enabling shows the opposite state until a timer that OnPaintPre checks runs
 * out.
 */
package com.BelneTec;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

public class CUiBase 
{
 CUiBase[] _m_aUiChild=null;
 int _m_cntUiChild= 0;
 CUiBase _m_uiParent=null;
 Rect _m_rtArea= new Rect(0,0,0,0);
 boolean m_isShow= true;
 boolean m_isActive=true;
 boolean m_isNoChangeActive= false;
 Point m_ptPos= new Point(0,0);
 Bitmap m_bmpArea= null;
 CUiBase m_uiFocus= null;
 boolean m_isCheckAlpha= false;
 CTimeHW m_ctimeDelayEnable=null;
 boolean m_isDelayOn=false;
 boolean m_isDelayEnable=false;
 boolean m_isNeedOnPaintPre=true;
 CUiBase uiFocusPre= null;
 
 /**
  * SetEnable clears m_isDelayOn, so the pending-delay fields must be set after it is called.
  */
 public void SetDelayEnable(boolean isEnable,int timeDelay)
 {
	if(timeDelay>0)
	{
		SetEnable(!isEnable);
		m_isDelayOn=true;
		m_isDelayEnable= isEnable;
		if(m_ctimeDelayEnable==null)
			m_ctimeDelayEnable= new CTimeHW();
		m_ctimeDelayEnable.Set(0,timeDelay);
		m_isNeedOnPaintPre=true;
	}
	else
		SetEnable(isEnable);

 };
 /**
  * When m_isNoChangeActive is set, only visibility changes. Focus is dropped and any pending delay
  * is cancelled.
  */
 public void SetEnable(boolean isEnable)
 { 
	 if(!m_isNoChangeActive)
		 m_isActive=isEnable;
	 m_isShow= isEnable;
	 m_uiFocus= null;
	 m_isDelayOn=false;
 };
 /**
  * Re-adding an existing child moves it to the end, making it painted last and hit-tested first.
  * If it is already last, the call returns at once and the new x, y are not applied.
  */
 public void Add(CUiBase uiChild,int x,int y)
 {
	 boolean isReCheckArea=true;
     int idxUiChild= GetUiIdx(uiChild);
     if(idxUiChild==-1)
     {
    	    isReCheckArea= false;
	     if(_m_aUiChild==null)
	     {
	     	_m_aUiChild= new CUiBase[4];
	     }
	     else if(_m_aUiChild.length<=_m_cntUiChild)
	     {
	           CUiBase uit[]= _m_aUiChild;
     		   int cntData=_m_aUiChild.length;
	           _m_aUiChild= new CUiBase[cntData*2];
	          for(int i=0; i<cntData; i++)
	              _m_aUiChild[i]= uit[i];
	     }
     }
     else
     {
    	   if(idxUiChild==_m_cntUiChild-1)
    		   return;
    	   // For example, re-adding A to [A,B,C] shifts the array to [B,C], and A is then stored
    	   // at index 2.
    	   _m_cntUiChild--;
           for(int i=idxUiChild; i<_m_cntUiChild; i++)
              _m_aUiChild[i]= _m_aUiChild[i+1];
     }
     

     _m_aUiChild[_m_cntUiChild++] = uiChild;
     uiChild.m_ptPos.x=x;
     uiChild.m_ptPos.y=y;
     uiChild._m_uiParent=this;
     // A move recomputes the whole area; a new child only triggers the parent's recompute when
     // CGV.CheckUiRect returns true.
     if(isReCheckArea)
    	 _CheckArea();
     else if(CGV.CheckUiRect(this,uiChild))
    	 if(_m_uiParent!=null)
    		 _m_uiParent._CheckArea();
 }
 
 public void SetChildPos(CUiBase uiChild,int x,int y)
 {
   	 if(GetUiIdx(uiChild)==-1)
		 Add(uiChild,x,y);
	  uiChild.m_ptPos.x=x;
	  uiChild.m_ptPos.y=y;
	  _CheckArea();
 }

 public int GetUiIdx(CUiBase uiChild)
 {
   for(int i=0; i<_m_cntUiChild; i++)
      if(uiChild==_m_aUiChild[i])
         return i;
      return -1;
 }
 
 public void _CheckArea()
 {
	   if(m_bmpArea!=null)
		   _m_rtArea.set(0,0,m_bmpArea.getWidth(), m_bmpArea.getHeight());
	   else
		   _m_rtArea.set(0,0,0,0);
	 
     for(int i=0; i<_m_cntUiChild; i++)
     {
    	  CUiBase uiChild= _m_aUiChild[i];
     	  CGV.CheckUiRect(this,uiChild);
     }
     if(_m_uiParent!=null)
     	_m_uiParent._CheckArea();
  }

 /**
  * pt is in the parent's coordinates. With m_isCheckAlpha set, a hit needs either a child hit
  * (topmost first) or a pixel in this node's own bitmap with nonzero alpha.
  */
 public boolean _IsInArea(Point pt)
 {
	if(IsActive())
	{
		Point ptCheck= new Point(pt.x-m_ptPos.x,pt.y-m_ptPos.y);  
	    if(CGV.IsPtInRect(ptCheck,_m_rtArea))
	    {
	    	if(m_isCheckAlpha)
	    	{
	    		for(int i=_m_cntUiChild-1; i>=0; i--)
	    			if(_m_aUiChild[i]._IsInArea(ptCheck))
	    				return true;
	    		if(m_bmpArea!=null && m_bmpArea!=null && ptCheck.x<m_bmpArea.getWidth() && ptCheck.y<m_bmpArea.getHeight())
	    		{
	    			// The unsigned shift takes the alpha byte (0 to 255) from the ARGB pixel.
	    			int r= m_bmpArea.getPixel(ptCheck.x, ptCheck.y)>>>24;
		    		if(r<1)
		    			return false;
		    		return true;
	    		}
	    		else
	    		 return false;
	    			
	    	}
	        return true;
	    }   	
	}
	return false;
 }
 public void SetEffect(Bitmap bmp)
 { 
	 if (m_bmpArea != bmp)
	 {
		 m_bmpArea = bmp;
		 _CheckArea();
	 }
 };
 
 public int GetWidth(){return _m_rtArea.right-_m_rtArea.left;}
 public int GetHeight(){return _m_rtArea.bottom-_m_rtArea.top;}
  
 /**
  * The flag makes the delay check run once per paint pass, even when a subclass calls this before
  * super.OnPaint.
  */
 public void OnPaintPre()
 {
	if(m_isNeedOnPaintPre)
	{
		m_isNeedOnPaintPre=false;
		if(m_isDelayOn)
			if(m_ctimeDelayEnable.Get()==m_ctimeDelayEnable.GetSetTime())
				SetEnable(m_isDelayEnable);
	}
 };
 public void OnPaint(Point pt)
 {
	OnPaintPre();
	if(!m_isNeedOnPaintPre)
		m_isNeedOnPaintPre=true;
	if(m_isShow)
	{
    	Point ptShow= new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y);
		for(int i=0; i<_m_cntUiChild; i++)
	     if(_m_aUiChild[i].m_isShow || _m_aUiChild[i].m_isDelayOn)
	    	 _m_aUiChild[i].OnPaint(ptShow);
	}
 }
 public void OnBack()
 {
	 CGV._isBlendRight=false;
 }
 /**
  * While a delay is pending, the node counts as active only if the delayed target is disable.
  */
 public boolean IsActive() 
 {
	 if(!m_isDelayOn)
		 return m_isActive;
	 return !m_isDelayEnable;
 }; 
 public void OnMessage(Point pt,int message,int key,int ch)
 {
	 if(!IsActive())
	 return;
	 uiFocusPre =m_uiFocus;
      m_uiFocus=null;
	 for(int i=_m_cntUiChild-1; i>=0; i--)
		 if(_m_aUiChild[i]._IsInArea(pt))
		 {
				m_uiFocus= _m_aUiChild[i];
				break;
		 }
		// The previously focused child gets message -1 when focus leaves it, unless the global
		// focused button is held in state 1.
		if((CUiButton.g_btnFocus==null || CUiButton.g_btnFocus.m_flag!=1))
		 if(m_uiFocus!=uiFocusPre && uiFocusPre!=null)
		 {
			  Point ptFocus= new Point(pt.x-uiFocusPre.m_ptPos.x, pt.y-uiFocusPre.m_ptPos.y);
			  uiFocusPre.OnMessage(ptFocus,-1,key,ch);
		  }
			
		if(m_uiFocus==null)
			return;
        {
        	Point ptFocus= new Point(pt.x-m_uiFocus.m_ptPos.x, pt.y-m_uiFocus.m_ptPos.y);
        	m_uiFocus.OnMessage(ptFocus,message,key,ch);
        	// Focus is kept for ordinary messages; a -1 message is passed on and then focus is
        	// cleared.
        	if(message!=-1)
	  		   return;
	  		   
        	m_uiFocus=null;
        } 
 };
};
