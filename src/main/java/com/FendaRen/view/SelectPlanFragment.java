/*
 * Shows the travel-plan categories and starts a new quote in the one the user picks. On phones the
 * categories are pages of a ViewPager built by PlanGalleryAdapter from PLAN_LAYOUTS, and swipes
 * and footer taps both go through setCurrentPage. On larger screens the category cards are already
 * children of the inflated layout and only get click listeners. Either way a choice ends in
 * onSelectPlan, which resets PBCPlanManager, selects the category at the same index and moves to
 * the eligibility step.
 */
package com.FendaRen.view;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.FendaRen.app.BaseFragment;
import com.FendaRen.app.FendaRenApp;
import com.FendaRen.app.R;
import com.FendaRen.data.PBCPlanCategory;
import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.util.ImagePageFooter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

@HomeNav
public class SelectPlanFragment extends BaseFragment implements Titled {
    private ViewGroup mViewGroup;
    private ImagePageFooter mImagePageFooter;
    /**
     * Time of the last accepted tablet click on the elapsedRealtime clock. It is zero at start, so
     * the first click passes.
     */
    private long mLastClickTime;
    private static final int MINIMUM_TIME_BETWEEN_CLICKS_MILLISECONDS = 1000;

    /**
     * Page order here must match the order of PBCPlanManager's categories, because the page
     * position is used as the category index.
     */
    private static final int[] PLAN_LAYOUTS = new int[] {
            R.layout.plan_single_trip,
            R.layout.plan_multi_trip,
            R.layout.plan_visitors_trip
    };

    private static final int[] PLAN_TITLES = new int[] {
            R.string.str_select_plan1,
            R.string.str_select_plan2,
            R.string.str_select_plan3
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ViewInit inflates select_plan and ties it to the plan-selection step.
        View curView = ViewInit(inflater, R.layout.select_plan, container, STEP_SELECT_PLAN);

        mImagePageFooter = (ImagePageFooter) curView.findViewById(R.id.dot3);

        mViewGroup = (ViewGroup) curView.findViewById(R.id.plan_gallery);
        PlanGalleryAdapter adapter = new PlanGalleryAdapter(getActivity());
        if (isPhone()) {
            final ViewPager viewPager = (ViewPager) mViewGroup;
            viewPager.setAdapter(adapter);
            // Puts the footer on the first dot to match the pager's starting item.
            setCurrentPage(0);

            // add event listener to select a page from the footer
            mImagePageFooter.setOnSelectPageListener(new ImagePageFooter.OnSelectPageListener(){
                @Override
                public void onSelectPage(int page) {
                    setCurrentPage(page);
                }
            });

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
        } else {
            // On tablets the cards come from the layout itself, so their child order, not
            // PLAN_LAYOUTS, decides which category each button selects.
            int childCount = mViewGroup.getChildCount();
            for (int i = 0; i < childCount; i++ ) {
                // A final copy, so each listener keeps its own index.
                final int position = i;
                View listItem = mViewGroup.getChildAt(i);
                View btnGetQuote = listItem.findViewById(R.id.btn_get_quote);
                btnGetQuote.setOnClickListener(new View.OnClickListener() {
                        @Override
                    public void onClick(View v) {
                        // Prevent double-clicking by checking if minimum time between click events has elapsed
                        if (SystemClock.elapsedRealtime() - mLastClickTime >= MINIMUM_TIME_BETWEEN_CLICKS_MILLISECONDS) {
                            mLastClickTime = SystemClock.elapsedRealtime();
                            onSelectPlan(position);
                        }
                    }
                });
            }
        }

        // Get tracker.
        Tracker t = ((FendaRenApp)getActivity().getApplication()).getTracker(
                FendaRenApp.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName(getString(R.string.str_title_select_travel_plan));

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        return curView;
    }

    /**
     * Moves the pager only when it shows a different page, so the call coming back from the
     * pager's own selection does not repeat the move. The footer dot is always updated. Valid only
     * in phone mode, where mViewGroup is a ViewPager.
     */
    public void setCurrentPage(int page){
        ViewPager viewPager = (ViewPager) mViewGroup;
        if (viewPager.getCurrentItem() != page) {
            viewPager.setCurrentItem(page);
        }
        mImagePageFooter.setCurrentPage(page);
    }

    public class PlanGalleryAdapter extends PagerAdapter {
        private LayoutInflater mInflater;
        public PlanGalleryAdapter(Context context) {
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override  public int getCount() {
            // Returns one page per entry of PLAN_LAYOUTS.
            return PLAN_LAYOUTS.length;
        }

        @Override public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View viewLayout = mInflater.inflate(PLAN_LAYOUTS[position], container, false);
            View btnGetQuote = viewLayout.findViewById(R.id.btn_get_quote);
            btnGetQuote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The phone path relies on the base class's isDoubleClick check rather than
                    // this fragment's timestamp.
                    if (!isDoubleClick())
                        onSelectPlan(position);
                }
            });
            container.addView(viewLayout);
            return viewLayout;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    private void onSelectPlan(int position) {
        // start over and choose a category
        PBCPlanManager.getInstance().startOver();
        // The position indexes getCategories() directly; for example, the card at position 1
        // selects the second category.
        PBCPlanCategory planCat=PBCPlanManager.getInstance().getCategories().get(position);
        PBCPlanManager.getInstance().selectPlanCategory(planCat);

        gotoStep(STEP_VERIFY_ELIGIBILITY);
    }

    @Override
    public int getTitle() {
        return R.string.str_title_select_travel_plan;
    }
}
