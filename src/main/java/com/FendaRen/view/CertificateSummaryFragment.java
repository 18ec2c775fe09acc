package com.FendaRen.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.MainActivity;
import com.FendaRen.app.R;
import com.FendaRen.util.Certificate;
import com.FendaRen.util.Util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

// This fragment can display either all certificates, or only current certs (not expired ones)
// The setting of which certs to display is stored in the bundle.

public class CertificateSummaryFragment extends BaseFragment implements Titled
{
  /**
   * Row map keys. The filename key is bound to no view and only carries the file to the details
   * screen.
   */
  private static final String TRIP_TYPE_KEY = "TripType";
  private static final String TRIP_DATES_KEY = "Dates";
  private static final String TRIP_CERTIFICATE_FILENAME_KEY = "CertificateFilename";

  public static final int OPTION_CERTIFICATES_ALL = 0;
  public static final int OPTION_CERTIFICATES_CURRENT = 1;
  public static final String BUNDLE_OPTION_KEY = "OptionKey";

  /**
   * Defaults to OPTION_CERTIFICATES_ALL. getInt also yields 0 when the key is absent, so a missing
   * option lists every certificate.
   */
  private int m_option = OPTION_CERTIFICATES_ALL;

  /**
   * One map per listed certificate, in file-list order; list positions index straight into this
   * list.
   */
  List<Map<String, String>> certificateInfo = new ArrayList<Map<String, String>>();

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View curView = ViewInit(inflater, R.layout.certificate_summary, container, STEP_HOME);

    m_option = getArguments().getInt(BUNDLE_OPTION_KEY);

    ((MainActivity)getActivity()).alertForHomeSet(false);

    // We don't have a continue button on this screen.  Hide it.
    View continueButton = curView.findViewById(R.id.btn_continue);
    if (continueButton != null)
      continueButton.setVisibility(View.GONE);

    // One unreadable certificate aborts the whole load and shows the error view instead of a
    // partial list.
    try
    {
      // Load the certificates
      loadCertificates();

      // No stored certificates, or none dated for today, shows the empty message, not an error.
      if (certificateInfo.size() == 0)
      {
        curView.findViewById(R.id.list_view).setVisibility(View.GONE);
        curView.findViewById(R.id.no_certificates).setVisibility(View.VISIBLE);
      }
      else
      {
        // Populate the list adapter with the certificate info
        ListView lv = (ListView) curView.findViewById(R.id.list_view);
        String[] from = new String[]{TRIP_TYPE_KEY, TRIP_DATES_KEY};
        SimpleAdapter adapter = new SimpleAdapter(this.getActivity(), certificateInfo, R.layout.certificate_summary_item, from, new int[]{R.id.tv_trip_type, R.id.tv_dates});
        lv.setAdapter(adapter);

        // Set up the on itemclick listener.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id)
          {
            Bundle bundle = new Bundle();
            // The position indexes certificateInfo directly, which holds because the adapter is
            // built on that same list.
            bundle.putString(CertificateDetailsFragment.BUNDLE_CERTIFICATE_FILENAME_KEY, certificateInfo.get(position).get(TRIP_CERTIFICATE_FILENAME_KEY));

            CertificateDetailsFragment fragment = new CertificateDetailsFragment();
            fragment.setArguments(bundle);
            ((MainActivity) getActivity()).setCurrentFragment(fragment);
          }
        });
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();

      curView.findViewById(R.id.list_view).setVisibility(View.GONE);
      curView.findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
    }

    return curView;
  }

  private void loadCertificates() throws JSONException, IOException
  {
    // A view made again on this fragment lists the files afresh.
    certificateInfo.clear();

    // Populate the list of trip info
    String[] allFiles = getActivity().fileList();

    // Find all the certificate files
    ArrayList<String> certFiles = new ArrayList<String>(5);

    for (int i = 0; i < allFiles.length; i++)
    {
      // Only app-private files ending in ".pbccert" count as certificates.
      if (allFiles[i].endsWith(".pbccert"))
        certFiles.add(allFiles[i]);
    }

    // iterate through them and add to the list
    for (int i = 0; i < certFiles.size(); i++)
    {
      // Open the certificate
      String certificateFilename = certFiles.get(i);

      Certificate cert = new Certificate(getActivity(), certificateFilename);

      // Determine the start and end dates.  Do it this strange way so that single trip plans will show the end date,
      // and annual plans will show the end date given the start date.
      Date startDate = cert.getDateForKey("StartDate");
      Date endDate;

      // Multi-trip plans show an end date computed from the start date; single-trip plans use the
      // stored EndDate.
      if (cert.isPlanMultiTrip())
        endDate = cert.getAnnualPackageEffectiveEndDate(cert.getDateForKey("StartDate"));
      else
        endDate = cert.getDateForKey("EndDate");

      boolean ignore = false;

      if (m_option == OPTION_CERTIFICATES_CURRENT)
      {
        // If the current date is after the end date, or before the start, then this certificate is outdated and can be ignored.
        Date todayDateTime = new Date();
        // Drops the time of day so comparisons run against midnight today. A certificate ending at
        // midnight today still counts as current, and one starting at midnight today is kept.
        Date todayDate = new Date(todayDateTime.getYear(), todayDateTime.getMonth(), todayDateTime.getDate());

        if (endDate.compareTo(todayDate) < 0 || startDate.compareTo(todayDate) > 0)
          ignore = true;
      }

      if (!ignore)
      {
        Map<String, String> map = new HashMap<String, String>();
        map.put(TRIP_TYPE_KEY, cert.getPlanString());
        // Row text is "start - end", both formatted by Util.GetStringByDate.
        map.put(TRIP_DATES_KEY, Util.GetStringByDate(cert.getDateForKey("StartDate")) + " - " + Util.GetStringByDate(endDate));

        // Save the filename so it can be passed to the details screen.
        map.put(TRIP_CERTIFICATE_FILENAME_KEY, certificateFilename);

        certificateInfo.add(map);
      }
    }
  }

  /**
   * Copies a raw resource into a private app file of the given name, 1024 bytes at a time,
   * replacing any existing file. Errors are printed and otherwise ignored.
   */
  public void copyResource(int id, String name)
  {
    InputStream in = getResources().openRawResource(id);
    try
    {
      FileOutputStream fos = getActivity().openFileOutput(name, Context.MODE_PRIVATE);
      byte[] buf = new byte[1024];
      int len;
      while ((len = in.read(buf)) > 0)
        fos.write(buf, 0, len);
      fos.close();
      in.close();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public int getTitle()
  {
    // Reads the option from the arguments rather than m_option, so it also works before
    // onCreateView. Any value other than ALL gives the current-insurance title.
    return (getArguments().getInt(BUNDLE_OPTION_KEY) == OPTION_CERTIFICATES_ALL) ? R.string.str_cert_purchase_history_title : R.string.str_current_insurance;
  }
}
