/*
 * Shows one stored insurance certificate, named by a filename passed in the fragment arguments,
 * and lets the user open related screens for it. onCreateView loads the certificate once and fills
 * the name, address, purchase date, plan, package and dependent count. It then wires four tappable
 * views to onClick. The filename is kept in m_certificateFilename so onClick can pass the same
 * certificate to the next screen. Any exception while loading or filling swaps the list for an
 * error view, and the screen-view hit is sent either way.
 */
package com.FendaRen.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.MainActivity;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.util.Certificate;
import com.FendaRen.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class CertificateDetailsFragment extends BaseFragment implements View.OnClickListener, Titled
{
  /**
   * Argument key under which callers store the certificate filename; its string equals the keys
   * declared by ConfirmationFragment and CoveredPersonsFragment, so a bundle built with any of
   * them is read the same way.
   */
  public static final String BUNDLE_CERTIFICATE_FILENAME_KEY = "CertFilenameKey";
  String m_certificateFilename;

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    View curView = ViewInit(inflater, R.layout.certificate_details, container, STEP_NULL);

    // Read before the try, so it is set even if loading fails; an absent key gives null, but a
    // null getArguments() would throw here, outside the try.
    m_certificateFilename = getArguments().getString(BUNDLE_CERTIFICATE_FILENAME_KEY);

    ((MainActivity)getActivity()).alertForHomeSet(false);

    // We don't have a continue button on this screen.  Hide it.
    View continueButton = curView.findViewById(R.id.btn_continue);
    if (continueButton != null)
      continueButton.setVisibility(View.GONE);

    try
    {
      // Every field below comes from this one parsed certificate; a failure here or in any later
      // lookup jumps to the catch, leaving views set so far as they are.
      Certificate cert = new Certificate(getActivity(), m_certificateFilename);

      // Name
      TextView tv = (TextView)curView.findViewById(R.id.tv_name);
      tv.setText(String.format("%s, %s", cert.getStringForKey("LastName"), cert.getStringForKey("FirstName")));

      // If there was no mailing address, use the residential address instead
      if (cert.isStringForKeyEmpty("MailAddress"))
      {
        // Address line 1
        TextView tv1 = (TextView) curView.findViewById(R.id.tv_address_1);
        tv1.setText(cert.getStringForKey("CdnAddress"));

        // Address line 2
        TextView tv2 = (TextView) curView.findViewById(R.id.tv_address_2);
        tv2.setText(String.format("%s, %s", cert.getStringForKey("CdnCity"), cert.getStringForKey("CdnProvince")));

        // Address line 3: Postal Code, Country
        TextView tv3 = (TextView) curView.findViewById(R.id.tv_address_3);
        String country = cert.getStringForKey("CdnCountry");
        // Postal code, then ", country" only when the country is non-null and not just spaces; a
        // blank country leaves the postal code alone with no trailing comma.
        tv3.setText(cert.getStringForKey("CdnPostal") + ((country == null || country.trim().isEmpty()) ? "" : (", " + country)));
      }
      else
      {
        // Address line 1
        TextView tv1 = (TextView) curView.findViewById(R.id.tv_address_1);
        tv1.setText(cert.getStringForKey("MailAddress"));

        // Address line 2
        TextView tv2 = (TextView) curView.findViewById(R.id.tv_address_2);
        // In the mailing form the postal code joins city and province on line two, so line three
        // holds only the country.
        tv2.setText(String.format("%s, %s, %s", cert.getStringForKey("MailCity"), cert.getStringForKey("MailProvince"), cert.getStringForKey("MailPostal")));

        // Address line 3: Country
        TextView tv3 = (TextView) curView.findViewById(R.id.tv_address_3);
        tv3.setText(cert.getStringForKey("MailCountry"));
      }

      // Policy purchased date
      TextView tv1 = (TextView)curView.findViewById(R.id.tv_policy_purchased);
      // ApplyDate is the value shown as the purchase date, formatted through Util.GetStringByDate.
      tv1.setText("Policy Purchased - " + Util.GetStringByDate(cert.getDateForKey("ApplyDate")));

      // Trip type
      TextView tv2 = (TextView)curView.findViewById(R.id.tv_trip_type);
      tv2.setText(cert.getPlanString());  // This actually equates to trip plan

      // Plan type
      TextView tv3 = (TextView)curView.findViewById(R.id.tv_plan_type);
      tv3.setText(cert.getPackageString()); // This actually equates to package

      // Covered persons
      TextView tv4 = (TextView)curView.findViewById(R.id.tv_covered_persons_details);
      int dependents_count = cert.getDependents().size();
      // The count is shown in parentheses; for example, two dependents give "(2)".
      tv4.setText("(" + dependents_count + ")");

      // Now set up all the other click handlers

      // Trip Info
      View v = curView.findViewById(R.id.trip_info);
      // Each of these views routes to onClick, which tells them apart by view id.
      v.setOnClickListener(this);

      // Covered persons
      v = curView.findViewById(R.id.covered_persons);
      v.setOnClickListener(this);

      // Benefits
      v = curView.findViewById(R.id.benefits);
      v.setOnClickListener(this);

      // Travel Policy
      v = curView.findViewById(R.id.tv_travel_policy);
      v.setOnClickListener(this);
    }
    catch (Exception e)
    {
      e.printStackTrace();

      // Hides the list and shows the error text instead; nothing is retried.
      curView.findViewById(R.id.list_view).setVisibility(View.GONE);
      curView.findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
    }

    // Placed after the try, so the screen view is logged even when the certificate failed to load.
    Tracker t = ((FendaRenApp)getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
    t.setScreenName(getString(R.string.str_cert_details_title));
    t.send(new HitBuilders.AppViewBuilder().build());

    return curView;
  }

  @Override
  public void onClick(View v)
  {
    Bundle bundle = null;
    BaseFragment fragment = null;

    // The three navigation cases each build a fresh bundle with the same filename and replace the
    // current fragment through MainActivity; an id with no case does nothing.
    switch (v.getId())
    {
      case R.id.trip_info:
        bundle = new Bundle();
        bundle.putString(CertificateDetailsFragment.BUNDLE_CERTIFICATE_FILENAME_KEY, m_certificateFilename);

        fragment = new TravelCertificateFragment();
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).setCurrentFragment(fragment);
        break;

      case R.id.covered_persons:
        bundle = new Bundle();
        bundle.putString(CertificateDetailsFragment.BUNDLE_CERTIFICATE_FILENAME_KEY, m_certificateFilename);

        fragment = new CoveredPersonsFragment();
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).setCurrentFragment(fragment);
        break;

      case R.id.benefits:
        bundle = new Bundle();
        bundle.putString(CertificateDetailsFragment.BUNDLE_CERTIFICATE_FILENAME_KEY, m_certificateFilename);

        fragment = new BenefitsIncludedFragment();
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).setCurrentFragment(fragment);
        break;

      case R.id.tv_travel_policy:
        // The policy document opens through Util.GoToWebsite and does not depend on the loaded
        // certificate.
        Util.GoToWebsite(getActivity(), "http://www.travel-insurer.example/pdf-bin/300/34-15-512_TravelContract.pdf", 3);
        break;
    }
  }

  @Override
  public int getTitle()
  {
    // The same string resource names the screen sent to the tracker.
    return R.string.str_cert_details_title;
  }
}
