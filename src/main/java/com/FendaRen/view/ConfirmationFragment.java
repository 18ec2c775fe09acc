/*
 * Confirms a completed purchase by showing the contract number of the certificate file named in
 * the arguments. It wires one button that opens the certificate screen for that file and one that
 * returns home. It also renders the travel policy text as clickable HTML links. The listeners are
 * attached before the certificate is read, so a read failure only swaps the scroll view for the
 * error text, and the screen-view hit is sent either way.
 */
package com.FendaRen.view;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.MainActivity;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.util.Certificate;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

@HomeNav
public class ConfirmationFragment extends BaseFragment
{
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
    View curView = ViewInit(inflater, R.layout.confirmation, container, STEP_NULL);
    
    // Kept in a field because the view-insurance listener reads it later, when tapped.
    m_certificateFilename = getArguments().getString(BUNDLE_CERTIFICATE_FILENAME_KEY);
    
    ((MainActivity)getActivity()).alertForHomeSet(false);

    // We don't have a continue button on this screen.  Hide it.
    View continueButton = curView.findViewById(R.id.btn_continue);
    if (continueButton != null)
      continueButton.setVisibility(View.GONE);

    // View insurance button
    View buttonView = curView.findViewById(R.id.tv_view_insurance);
    buttonView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Bundle bundle = new Bundle();
        // Its string matches the key CertificateDetailsFragment uses when it opens the same
        // screen.
        bundle.putString(ConfirmationFragment.BUNDLE_CERTIFICATE_FILENAME_KEY, m_certificateFilename);

        TravelCertificateFragment fragment = new TravelCertificateFragment();
        fragment.setArguments(bundle);
        ((MainActivity)getActivity()).setCurrentFragment(fragment);
      }
    });
    
    // Return Home button
    buttonView = curView.findViewById(R.id.tv_return_home);
    buttonView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        backHome();
      }
    });
    
    // travel policy information, should be linkable
    TextView travelPolicyView = (TextView)curView.findViewById(R.id.tv_travel_policy);
    // The layout text is read first and then replaced by its HTML-parsed form; the movement method
    // is what makes the parsed links respond to taps.
    String html = travelPolicyView.getText().toString();
    travelPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
    travelPolicyView.setText(Html.fromHtml(html));
        
    try
    {
      // Only the contract number is read from the certificate; any failure hides the whole scroll
      // view.
      Certificate cert = new Certificate(getActivity(), m_certificateFilename);
      
      TextView textView = (TextView)curView.findViewById(R.id.tv_certificate_number);
      textView.setText(cert.getStringForKey("ContractNumber"));
    }
    catch (Exception e)
    {
      e.printStackTrace();

      curView.findViewById(R.id.scroll_view).setVisibility(View.GONE);
      curView.findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
    }
      
    Tracker t = ((FendaRenApp) getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
    t.setScreenName(getString(R.string.str_confirmation_title));
    t.send(new HitBuilders.AppViewBuilder().build());
    
    return curView;
  }
}
