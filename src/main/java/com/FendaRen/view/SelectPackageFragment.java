/*
 * Builds the package-choice screen for the plan category held in PBCPlanManager, showing each
 * available plan as a card and sending the user to the quote step when one is chosen. onCreateView
 * first checks the shared profile against the category. A non-plan error replaces every card with
 * one wrapped error view; otherwise each plan is checked on its own, and unavailable plans show
 * their error instead of a working quote button. On phones the cards are pages of a ViewPager fed
 * by PackageGalleryAdapter and kept in step with the dot footer through setCurrentPage; on larger
 * screens they are inflated straight into the container. onSelectPackage stores the chosen plan in
 * PBCPlanManager before moving on.
 */
package com.FendaRen.view;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.MainActivity;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.data.PBCError;
import com.FendaRen.data.PBCPlan;
import com.FendaRen.data.PBCPlanCategory;
import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.util.ImagePageFooter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

@HomeNav
public class SelectPackageFragment extends BaseFragment implements Titled {
    /**
     * In phone mode this is the ViewPager; otherwise it is the plain container the cards are added
     * to. Every cast to ViewPager relies on isPhone() having been true when the view was built.
     */
    private ViewGroup mViewGroup;
    private ImagePageFooter mImagePageFooter;
    /**
     * Plans shown as cards, indexed by the same position the adapter, getPlanLayout and the click
     * listeners use. With a global error it holds a single null placeholder.
     */
    private ArrayList<PBCPlan> mAvailablePlans;
    /**
     * Result of checking the profile against the category. It may be a plan-level constraint,
     * which does not count as a global error.
     */
    private PBCError m_error;
    private boolean m_hasGlobalError;
    /**
     * Time of the last accepted tablet click on the elapsedRealtime clock. It starts at zero, so
     * the first click passes.
     */
    private long mLastClickTime;
    private static final int MINIMUM_TIME_BETWEEN_CLICKS_MILLISECONDS = 1000;

    /**
     * A plan's position in mAvailablePlans indexes this array in getPlanLayout, so the order of
     * the available plans must match the order of these layouts.
     */
    public static final int[] SINGLE_TRIP_LAYOUTS = new int[] {
        R.layout.package_single_basic,
        R.layout.package_single_standard,
        R.layout.package_single_plus
    };

    public static final int[] MULTI_TRIP_LAYOUTS = new int[] {
            R.layout.package_multi_basic,
            R.layout.package_multi_plus
    };

    public static final int[] VISITOR_BASIC_LAYOUTS = new int[] {
            R.layout.package_visitors_basic
    };

    /**
     * A plan at position 1 of a student list gets package_visitors_student; position 0 gets the
     * shared basic visitor card.
     */
    public static final int[] VISITOR_STUDENT_LAYOUTS = new int[] {
            R.layout.package_visitors_basic,
            R.layout.package_visitors_student
    };

    public static final int[] VISITOR_IMMIGRANT_LAYOUTS = new int[] {
            R.layout.package_visitors_basic,
            R.layout.package_visitors_immigrants

    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // See if the application needed to restart
        if (((FendaRenApp)getActivity().getApplicationContext()).appRestarted(savedInstanceState)) {
            // We need to redirect to the landing page of the application.
            backHome();
            return null;
        }

        // ViewInit inflates select_package and ties it to the package-selection step; the footer
        // and the gallery are looked up in the view it returns.
        ViewGroup curView = (ViewGroup) ViewInit(inflater, R.layout.select_package, container, STEP_SELECT_PACKAGE);

        mImagePageFooter = (ImagePageFooter) curView.findViewById(R.id.dot3);

        mViewGroup = (ViewGroup) curView.findViewById(R.id.package_gallery);

        // get packages from manager and populate the plans variable
        PBCPlanCategory planCat = PBCPlanManager.getInstance()._currentCategory;

        // Get global error
        m_error = planCat.validatePersonConstraints(getActivity(),PBCPlanManager.getInstance()._profile);
        // Only errors that are not plan constraints block the whole screen. Plan-constraint errors
        // fall through, so each plan can report its own availability below.
        m_hasGlobalError = m_error != null && !m_error.isPlanConstraint();

        // Check global(non-plan) errors
        if(m_hasGlobalError) {
            // One null entry makes the adapter report a single page, which instantiateItem fills
            // with the wrapped error view instead of reading a plan.
            mAvailablePlans = new ArrayList<PBCPlan>();
            mAvailablePlans.add(null);
        } else {
            mAvailablePlans = PBCPlanManager.getInstance()._currentCategory.getAvailablePlans(PBCPlanManager.getInstance()._profile);
        }

        // Built on both paths but only attached to the pager on phones.
        PackageGalleryAdapter adapter = new PackageGalleryAdapter(getActivity());
        if (isPhone()) {
            final ViewPager viewPager = (ViewPager) mViewGroup;
            viewPager.setAdapter(adapter);

            // init footer with number of pages
            mImagePageFooter.setPageNumber( m_hasGlobalError ? 1 : mAvailablePlans.size());

            // Swipes move the footer dot to the newly selected page.
            viewPager.setOnPageChangeListener(
                    new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int arg0) {

                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {

                        }

                        @Override
                        public void onPageSelected(int page) {
                            setCurrentPage(page);
                        }
                    });

            // add event listener to select a page from the footer
            mImagePageFooter.setOnSelectPageListener(new ImagePageFooter.OnSelectPageListener() {
                @Override
                public void onSelectPage(int nPage) {
                    setCurrentPage(nPage);
                }
            });

            // Sets the footer to the first page so pager and footer agree before any swipe.
            setCurrentPage(0);
        } else {
            if(m_hasGlobalError) {
                // The tablet path returns here and skips the plan cards entirely.
                mViewGroup.addView(createWrappedErrorView(inflater, mViewGroup));
                return curView;
            } else {
                for (int i = 0; i < mAvailablePlans.size(); i++ ) {
                    // A final copy of the index, so each click listener keeps this card's position
                    // rather than the loop variable.
                    final int position = i;
                    PBCPlan plan = mAvailablePlans.get(i);
                    // Inflated without attaching, so the card can be altered before addView
                    // appends it in list order.
                    ViewGroup listItem = (ViewGroup) inflater.inflate(getPlanLayout(plan, i), mViewGroup, false);
                    View btnGetQuote = listItem.findViewById(R.id.btn_get_quote);
                    // Get individual error, if any
                    PBCError error = plan.isAvailable(PBCPlanManager.getInstance()._profile);
                    // An unavailable plan loses its info section, its arrow and its quote
                    // handling, and shows the plan's own error in their place.
                    if(error != null) {
                        btnGetQuote.setClickable(false);
                        ViewGroup packageInfo = (ViewGroup)listItem.findViewById(R.id.package_info);
                        packageInfo.removeAllViews();
                        listItem.findViewById(R.id.go_arrow).setVisibility(View.GONE);
                        packageInfo.addView(createPackageErrorView(inflater, packageInfo, error));
                    } else {
                        btnGetQuote.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Prevent double-clicking by checking if minimum time between click events has elapsed
                                if (SystemClock.elapsedRealtime() - mLastClickTime >= MINIMUM_TIME_BETWEEN_CLICKS_MILLISECONDS) {
                                    mLastClickTime = SystemClock.elapsedRealtime();
                                    onSelectPackage(position);
                                }
                            }
                        });
                    }
                    mViewGroup.addView(listItem);
                }
            }
        }

        // Get tracker.
        Tracker t = ((FendaRenApp)getActivity().getApplication()).getTracker(
                FendaRenApp.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName(getString(R.string.str_select_package));

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        return curView;
    }

    /**
     * Inflates package_error against root for layout parameters without attaching it, fills the
     * message from the error for the current activity, and wires its contact-us button. The caller
     * adds the returned view.
     */
    private LinearLayout createPackageErrorView(LayoutInflater inflater, ViewGroup root, PBCError error) {
        LinearLayout errorView = (LinearLayout) inflater.inflate(R.layout.package_error, root, false);
        TextView errorMsg = (TextView) errorView.findViewById(R.id.error_msg);
        errorMsg.setText(error.getMessage(getActivity()));
        setupContactUsButton(errorView.findViewById(R.id.btn_contact_us));
        return errorView;
    }

    /**
     * Full-card error used for global errors on both phone and tablet. The message view built from
     * m_error goes inside the wrapper's package_info section, and the contact-us button found
     * under the wrapper, if any, opens the contact popup.
     */
    private FrameLayout createWrappedErrorView(LayoutInflater inflater, ViewGroup container) {
        FrameLayout planView = (FrameLayout)inflater.inflate(R.layout.package_error_wrapper, container, false);
        ViewGroup packageInfo = (ViewGroup)planView.findViewById(R.id.package_info);
        packageInfo.addView(createPackageErrorView(inflater, planView, m_error));
        setupContactUsButton(planView.findViewById(R.id.btn_contact_us));
        return planView;
    }

    /**
     * Accepts null, so layouts without a contact-us button can pass through. The popup receives
     * the phone/tablet flag.
     */
    private void setupContactUsButton(View contactUsButton) {
        if( contactUsButton != null) {
            contactUsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactUsFragment.popup((MainActivity)getActivity(), isPhone());
                }
            });
        }
    }

    /**
     * Shared by swipes and footer taps. The pager is moved only when it shows another page, so a
     * call raised by the pager's own page change does not set it again, while the footer is always
     * updated. Works only in phone mode.
     */
    private void setCurrentPage(int page){
        ViewPager viewPager = (ViewPager) mViewGroup;
        if (viewPager.getCurrentItem() != page) {
            viewPager.setCurrentItem(page);
        }
        mImagePageFooter.setCurrentPage(page);
    }

    private void onSelectPackage(int nPlan) {
        // Selecting position 0 is ignored whenever m_error is set. Any other position, or position
        // 0 with no error, stores that plan and goes to the quote step.
        if(nPlan != 0 || this.m_error == null) {
            PBCPlanManager.getInstance().setCurrentPlan(mAvailablePlans.get(nPlan));
            gotoStep(STEP_GET_QUOTE);
        }
    }

    /**
     * Chooses the card layout for a plan. The category title, compared with string resources or
     * the literal "Visitors", picks a layout array, and the position indexes it. For example, the
     * multi-trip category at position 1 gives package_multi_plus. A plan whose full name matches
     * the single-Canada string always gets package_single_canada, whatever its category or
     * position. Otherwise the position must lie within the chosen array.
     */
    private int getPlanLayout(PBCPlan plan, int position) {
        int[] layouts = new int[0];
        String categoryTitle = PBCPlanManager.getInstance()._currentCategory.getTitle(getActivity());
        String planFullName = plan.getFullName();
        Log.e("PlanName", categoryTitle);
        Log.e("PlanType", planFullName);
        if (categoryTitle.equals(getResources().getString(R.string.str_select_plan1))) {
            layouts = SINGLE_TRIP_LAYOUTS;
        } else if (categoryTitle.equals(getResources().getString(R.string.str_select_plan2))) {
            layouts = MULTI_TRIP_LAYOUTS;
        } else if (categoryTitle.equals("Visitors")) {
            // Among visitor plans, the full name selects the array. Basic and returning visitors
            // share the one-entry basic array, so only position 0 is valid for them.
            if (planFullName.equals(getResources().getString(R.string.str_visitor_basic))
                    || planFullName.equals(getResources().getString(R.string.str_visitor_returning))) {
                layouts = VISITOR_BASIC_LAYOUTS;
            } else if (planFullName.equals("Foreign Students")) {
                layouts = VISITOR_STUDENT_LAYOUTS;
            } else if (planFullName.equals("Visitors - Immigrants and Foreign Workers")) {
                layouts = VISITOR_IMMIGRANT_LAYOUTS;
            }
        }
        if (planFullName.equals(getResources().getString(R.string.str_single_canada))) {
            return R.layout.package_single_canada;
        } else {
            return layouts[position];
        }
    }

    @Override
    public int getTitle() {
        return R.string.str_title_select_trip_package;
    }

    /**
     * Pager adapter for the phone layout. It reads the fragment's mAvailablePlans and
     * m_hasGlobalError directly, so both must be set before setAdapter.
     */
    public class PackageGalleryAdapter extends PagerAdapter {
        private LayoutInflater mInflater;
        public PackageGalleryAdapter(Context context) {
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override  public int getCount() {
            // Returns one on a global error, because of the null placeholder.
            return mAvailablePlans.size();
        }

        @Override public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its root view, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View planView;
            // The only page becomes the wrapped error view, and no plan is read.
            if(m_hasGlobalError) {
                planView = createWrappedErrorView(mInflater, container);
                container.addView(planView);
            } else {
                PBCPlan plan = mAvailablePlans.get(position);
                planView = mInflater.inflate(getPlanLayout(plan, position), container, false);
                Button btnGetQuote = (Button)planView.findViewById(R.id.btn_get_quote);
                PBCError error = plan.isAvailable(PBCPlanManager.getInstance()._profile);
                // Unlike the tablet card, an unavailable plan keeps its button, relabelled to open
                // the contact-us popup. The arrow is left as it is.
                if( error != null) {
                    btnGetQuote.setClickable(false);
                    ViewGroup packageInfo = (ViewGroup)planView.findViewById(R.id.package_info);
                    packageInfo.removeAllViews();
                    packageInfo.addView(createPackageErrorView(mInflater, packageInfo, error));
                    btnGetQuote.setText(R.string.str_contact_us);
                    btnGetQuote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ContactUsFragment.popup((MainActivity)getActivity(), isPhone());
                        }
                    });
                } else {
                    // The tap passes this page's position straight to onSelectPackage.
                    btnGetQuote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSelectPackage(position);
                        }
                    });
                }
                container.addView(planView);
            }
            return planView;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages leave the container when the pager drops them; instantiateItem rebuilds them
            // from the plan list when they return.
            container.removeView((View)object);
        }
    }
}
