/*
 * Builds a contact screen with a static map image, a tap to open a map app, and two phone numbers
 * to dial. popup shows it either as a full fragment or as a dialog built from the same layout.
 * Both paths run the static setupView, so the wiring and the screen-view hit are shared. The map
 * image is fetched only after layout gives the image view a real size. showMap opens an external
 * map app only when one can handle the geo URI.
 */
package com.FendaRen.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.MainActivity;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.util.DownloadImageTask;
import com.FendaRen.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ContactUsFragment extends BaseFragment implements Titled
{
  private static final String PIN_GEO_POINT = "49.0000000,-123.0000000";
  private static final int MAP_DEFAULT_ZOOM = 15;

  public static void popup(MainActivity act, boolean isPhone)
  {
    // Phones get a full-screen fragment; otherwise a dialog is shown that closes on a tap outside
    // it.
    if (isPhone)
      act.setCurrentFragment(new ContactUsFragment());
    else
    {
      // Inflated with no parent because the dialog supplies its own container.
      View popupView = act.getLayoutInflater().inflate(R.layout.contact_us, null);
      setupView(act, popupView);

      AlertDialog.Builder builder = new AlertDialog.Builder(act);
      builder.setView(popupView);
      AlertDialog dialog = builder.create();
      dialog.setCanceledOnTouchOutside(true);

      act.showDialog(dialog);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View curView = ViewInit(inflater, R.layout.contact_us, container, STEP_NULL);
    // setupView returns the same view it was given, after wiring it.
    return setupView(getActivity(), curView);
  }

  /**
   * Static and taking an Activity, so the dialog path can use it without any fragment instance.
   */
  private static View setupView(final Activity act, View curView)
  {
    Tracker t = ((FendaRenApp) act.getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
    t.setScreenName(act.getString(R.string.str_contact_us));
    t.send(new HitBuilders.AppViewBuilder().build());

    final ImageView mapView = (ImageView) curView.findViewById(R.id.map);
    mapView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Builds a URI of the form geo:<point>?z=15 from the two constants.
        ContactUsFragment.showMap(act, Uri.parse("geo:" + PIN_GEO_POINT + "?z=" + MAP_DEFAULT_ZOOM));
      }
    });

    mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
    {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
      {
        // Now, set the size of the map
        int width = right - left;
        int height = bottom - top;

        // Layout can report a zero size before the view is measured; those passes are skipped,
        // while each later change with a positive size starts another download.
        if (width > 0 && height > 0)
          ContactUsFragment.updateMapWithDimensions(mapView, width, height);
      }
    });

    // Phone number 1
    TextView tv = (TextView) curView.findViewById(R.id.tv_phone1);
    tv.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Util.CallPhone(act, ((TextView) v).getText().toString(), 1);
      }
    });

    // Phone number 2
    TextView tv1 = (TextView) curView.findViewById(R.id.tv_phone2);
    tv1.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Unlike the first number, this one dials a fixed string rather than the label text.
        Util.CallPhone(act, "18005550199", 1);
      }
    });

    return curView;
  }

  /**
   * Requests half the view's pixel size at scale 2, so the image matches the view; for example, a
   * 720x400 view asks for size=360x200 and gets an image of about 720x400 pixels.
   */
  private static void updateMapWithDimensions(ImageView mapView, int width, int height)
  {
    // Regenerate the URL with the new coordinates
    String url = "https://maps.googleapis.com/maps/api/staticmap?markers=" +
        PIN_GEO_POINT +
        "&zoom=" + MAP_DEFAULT_ZOOM +
        "&size=" + width / 2 + "x" + height / 2 +
        "&scale=2";

    new DownloadImageTask(mapView).execute(url);
  }

  public static void showMap(Context context, Uri geoLocation)
  {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(geoLocation);
    // Checking for a handler first avoids ActivityNotFoundException; when no app can show the URI,
    // the tap does nothing.
    if (intent.resolveActivity(context.getPackageManager()) != null) {
      context.startActivity(intent);
    }
  }

  @Override
  public int getTitle()
  {
    return R.string.str_contact_us;
  }
}
