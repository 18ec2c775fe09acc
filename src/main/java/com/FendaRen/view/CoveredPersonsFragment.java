/*
 * Lists the dependents of the certificate file named in the arguments, sorted by dependent number.
 * Each row shows a name, age, gender and care card number. The rows are bound by a SimpleAdapter
 * subclass that hides the care card panel of any row whose card text is empty. If the file fails
 * to load or a dependent number cannot be parsed, the list is replaced by an error text, and the
 * screen-view hit is sent in both cases.
 */
package com.FendaRen.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.MainActivity;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.util.Certificate;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CoveredPersonsFragment extends BaseFragment implements Titled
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
    View curView = ViewInit(inflater, R.layout.covered_persons, container, STEP_NULL);

    // The key string matches CertificateDetailsFragment's, which is how that screen's bundle
    // reaches this one.
    m_certificateFilename = getArguments().getString(BUNDLE_CERTIFICATE_FILENAME_KEY);

    ((MainActivity) getActivity()).alertForHomeSet(false);

    // We don't have a continue button on this screen.  Hide it.
    View continueButton = curView.findViewById(R.id.btn_continue);
    if (continueButton != null)
      continueButton.setVisibility(View.GONE);

    try
    {
      Certificate cert = new Certificate(getActivity(), m_certificateFilename);

      // fill the listview
      List<Map<String, String>> coveredPersons = cert.getDependents();

      // Sort the dependents by their dependent number
      Collections.sort(coveredPersons, new Comparator<Map<String, String>>()
      {
        @Override
        public int compare(Map<String, String> lhs, Map<String, String> rhs)
        {
          // Numbers are parsed as doubles so they sort by value, putting "2" before "10", which
          // string order would reverse; a missing or non-numeric number throws and lands in the
          // catch.
          return Double.compare(Double.parseDouble(lhs.get("DependentNumber")),
              Double.parseDouble(rhs.get("DependentNumber")));
        }
      });

      ListView lv = (ListView) curView.findViewById(R.id.list_view);
      // The from keys and the to ids pair up by position, so the PHN value is what fills
      // tv_care_card.
      String[] from = new String[]{"DependentLastName", "DependentFirstName", "DependentAge", "DependentGender", "DependentPHN"};
      SimpleAdapter adapter = new CareCardListAdapter(this.getActivity(), coveredPersons, R.layout.covered_persons_item, from,
          new int[]{R.id.tv_last_name, R.id.tv_first_name, R.id.tv_age, R.id.tv_gender, R.id.tv_care_card});
      lv.setAdapter(adapter);
    }
    catch (Exception e)
    {
      e.printStackTrace();

      // Show the error message
      View v = curView.findViewById(R.id.list_view);
      v.setVisibility(View.GONE);

      v = curView.findViewById(R.id.tv_error);
      v.setVisibility(View.VISIBLE);
    }

    Tracker t = ((FendaRenApp) getActivity().getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
    t.setScreenName(getString(R.string.str_cert_covered_persons));
    t.send(new HitBuilders.AppViewBuilder().build());

    return curView;
  }

  @Override
  public int getTitle()
  {
    // The same string resource names the screen sent to the tracker.
    return R.string.str_cert_covered_persons;
  }

  // Adapter that hides the care card panel of rows without a care card.
  private class CareCardListAdapter extends SimpleAdapter
  {
    public CareCardListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
    {
      super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
      // The list recycles row views, so each call sets the panel visibility both ways; setting
      // only GONE would leave a reused row hidden.
      View view1 = super.getView(position, view, parent);

      // Hide the care card panel if no care cards
      TextView tv = (TextView) view1.findViewById(R.id.tv_care_card);

      // Reads the text the parent just bound, so an empty PHN hides the whole panel for that row.
      if (tv.getText().length() == 0)
        view1.findViewById(R.id.care_card_container).setVisibility(View.GONE);
      else
        view1.findViewById(R.id.care_card_container).setVisibility(View.VISIBLE);

      return view1;
    }
  }
}
