/*
 * Image view that draws a row of page indicator dots, one per page. The current page uses the on
 * bitmap and the others the off bitmap; both bitmaps and the page count come from custom layout
 * attributes. A click moves to the next page and a horizontal fling of more than 6 pixels steps
 * forward or back, both wrapping around. After either, the registered OnSelectPageListener gets
 * the new page. Of the setters, only setMaxPage pulls the current page back to 0 when it falls
 * outside the new count.
 */
package com.FendaRen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImagePageFooter extends ImageView  implements android.view.View.OnTouchListener {
	private static final String ATTR_NAMESPACE = "http://FendaRen.com";
	private int m_dotOff = 0;
	private int m_dotOn = 0;
	/**
	 * Must stay above 0, because the click and fling handlers take the page modulo this count.
	 */
	private int m_pageCount = 3;
	private int m_curPage = 0;
	private GestureDetector m_gestureDetector;
	private static final int INDICATOR_WIDTH_DP = 10;
	/**
	 * Side length of each square dot in pixels, converted once from 10 dp when the view is built.
	 */
	private int m_indicatorWidthPx;
	public interface OnSelectPageListener {
		public void onSelectPage(int page);
	}
	private OnSelectPageListener m_selectPageListener;
	public ImagePageFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_indicatorWidthPx = Util.convertDip2Pixels(context, INDICATOR_WIDTH_DP);
		// Resource IDs default to 0 and the page count to 3 when the layout leaves these
		// attributes out.
		m_dotOff = attrs.getAttributeResourceValue(ATTR_NAMESPACE, "srcOff", 0);
		m_dotOn = attrs.getAttributeResourceValue(ATTR_NAMESPACE, "srcOn", 0);
		m_pageCount = attrs.getAttributeIntValue(ATTR_NAMESPACE, "pageNumber", 3);
		m_gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				boolean bSlid = false;
				final int delta = 6;
				// Only horizontal distance between the two events counts; vertical movement and
				// fling velocity are ignored, and a rightward fling moves forward.
				int dx = (int)(e2.getX() - e1.getX());
				if ( Math.abs(dx) > delta ) {
					int page = ( dx > 0  ) ? (m_curPage + 1) : (m_curPage - 1);
					// Adding m_pageCount before the modulo keeps a step back from page 0 in
					// range. With 3 pages, (-1 + 3) % 3 = 2.
					setCurrentPage( ( page + m_pageCount ) % m_pageCount );
					bSlid = true;
					if ( m_selectPageListener != null ) {
						m_selectPageListener.onSelectPage(m_curPage);
					}
				}
				return bSlid;
			}
		});
		setOnTouchListener(this);
		this.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps from the last page back to 0; with 3 pages, page 2 goes to 0.
				int next = ( m_curPage + 1 ) % m_pageCount;
				setCurrentPage(next); 
				if ( m_selectPageListener != null ) {
					m_selectPageListener.onSelectPage(m_curPage);
				}
			}
		});
	}
	
	public void setOnSelectPageListener( OnSelectPageListener lst )
	{
		m_selectPageListener = lst;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Flings are consumed by the gesture detector; any other event goes to the view's own
		// touch handling, which still delivers taps to the click listener.
		return m_gestureDetector.onTouchEvent(event) ? true : super.onTouchEvent(event);
	}
	
	public void setCurrentPage(int nCurPage) {
		// Redraws only on a real change; the value is not range-checked, so callers must pass 0 to
		// count - 1.
		if (nCurPage != m_curPage) {
			m_curPage = nCurPage;
			invalidate();
		}
	}
	
	public void setPageNumber(int nNumber) {
		// Unlike setMaxPage, this keeps the current page even when it now lies past the count.
		if (m_pageCount != nNumber) {
			m_pageCount = nNumber;
			invalidate();
		}
	}
	
	public int getCurrentPage() {
		return m_curPage;
	}
	
	public void setMaxPage(final int maxPage) {
		m_pageCount = maxPage;
		if ( m_curPage >= maxPage ) {
			m_curPage = 0;
		}
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas cvs) {
		Paint paint = new Paint();
		RectF r = new RectF();
		r.left = 0;
		r.top = 0;
		r.bottom = getHeight();
		r.right = getWidth();
		
		// Both bitmaps are decoded from resources again on every draw.
		Bitmap on = BitmapFactory.decodeResource(getResources(), m_dotOn);
		Bitmap off = BitmapFactory.decodeResource(getResources(), m_dotOff);
		// The spare width is split into pageCount + 1 equal gaps, one before each dot and one
		// after the last. For a width of 200 px, 20 px dots and 3 pages, this gives (200 - 60) / 4
		// = 35, so the dots start at 35, 90 and 145.
		int margin = ( getWidth() - ( m_indicatorWidthPx * m_pageCount ) ) / ( m_pageCount + 1 );
		// With zero height the band is taken as one dot tall, so the dots are drawn from the top
		// edge.
		if ( r.bottom == 0) r.bottom = m_indicatorWidthPx; 
		
		for ( int i = 0; i < m_pageCount; i++ ) {
			Bitmap b = ( i == m_curPage ) ? on : off;
			float l =  r.left + margin * (i+1) + m_indicatorWidthPx * i;
			// Centres each dot vertically within the band.
			float t =  r.top  + (  r.height() - m_indicatorWidthPx ) /2;
			cvs.drawBitmap(b, null, new RectF(l, t, l +  m_indicatorWidthPx, t +  m_indicatorWidthPx), paint);
		}
	}
}
