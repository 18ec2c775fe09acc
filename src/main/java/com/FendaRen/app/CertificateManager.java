/*
 * Tracks whether the app's private storage holds a certificate file whose validity period covers
 * the current time, and shows or hides one registered view to match. A single shared instance is
 * built on first use and checks right away. It then rechecks on a background timer every 24 hours,
 * posting the view update to the UI thread of the activity it was first given.
 */
package com.FendaRen.app;

import android.app.Activity;
import android.view.View;

import com.FendaRen.util.Certificate;
import com.FendaRen.util.Util;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class CertificateManager {
	private static CertificateManager m_certManager = null;
	private View m_toggleView;
	private boolean m_bHasCertificate;
	private Activity m_act;
	
	/**
	 * Returns the existing instance; an Activity passed on later calls is ignored.
	 */
	public static CertificateManager getInstanace(Activity act) {
		if ( m_certManager == null ) {
			m_certManager = new CertificateManager(act);
		}
		return m_certManager;
	}
	
	public CertificateManager(Activity act) {
		m_act = act;
		Date  dTime = Util.getDateOffset(Util.getToday(), 1);
		// First run is at the Date that Util.getDateOffset returns for today with offset 1, then
		// every 86,400,000 ms on the timer's own thread.
		Timer tm  = new Timer();
		// * Always update the certificate info after 24 hours
		tm.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				updateCertificateInfo();
				if ( m_toggleView != null ) {
					m_act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toggleViewByCertificate(m_toggleView);
						}
					});
				}
			}
		}, dTime, 24 * 60 * 60 * 1000);
		updateCertificateInfo();
	}
	
	/*!
	 * @brief Check if the certificate exists and is still available
	 */
	public void updateCertificateInfo() {
		m_bHasCertificate = checkCertificates();
	}
	
	/*!
	 * @brief Hide the views based on the certificate availablity 
	 * @note 
	 *    Need to call updateCertificateInfo for every 24 hours to check if the certificate exists
	 */
	public synchronized boolean toggleViewByCertificate(View v) {
		// Remembered so each timer run can refresh the same view; passing null stops those
		// refreshes.
		m_toggleView = v;
		if ( m_toggleView != null )
			m_toggleView.setVisibility(m_bHasCertificate ? View.VISIBLE : View.GONE);
		return m_bHasCertificate;
	}
	
	private boolean checkCertificates() {
		String[] allFiles = m_act.fileList();
		for( int i = 0; i < allFiles.length; ++i ) {
			// Stops at the first file that passes checkCertificate; no match, or no files at all,
			// gives false.
			if ( allFiles[i].endsWith(".pbccert") ) {
				if ( checkCertificate(allFiles[i]) )
					return true;
			}
		}
		return false;
	}
	
	private boolean checkCertificate(String fileName) {
		try {
			Certificate cert  = new Certificate(m_act, fileName);
			Date startDate = cert.getDateForKey("StartDate");
			Date endDate;
			// Multi-trip plans take their end date from the start date through the annual package
			// rules, not from the stored EndDate.
			if ( cert.isPlanMultiTrip() )
				endDate = cert.getAnnualPackageEffectiveEndDate(cert.getDateForKey("StartDate"));
			else 
				endDate = cert.getDateForKey("EndDate");
			Date now = new Date();
			// Both bounds are exclusive; read or parse errors are caught below and give false.
			if ( now.after(startDate) && now.before(endDate) )
				return true;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
