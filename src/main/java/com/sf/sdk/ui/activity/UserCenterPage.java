/*
 * Builds a two-tab user center screen inside the base activity's container. A contact tab and an
 * account tab are inflated up front, handed to a ViewPager through a fixed-list adapter, and bound
 * to a tab indicator. Each button on the tabs either hands this activity to one SdkManager method
 * or calls finish(). A listener registered with the base class's callbacks closes the page when a
 * RESULT_OK result arrives for request code 8002. Layouts, views and strings are looked up by name
 * through UiUtil instead of generated R constants.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sf.sdk.ui.BaseFragmentActivity;
import com.sf.sdk.ui.NoOpLifecycleListener;
import com.sf.sdk.config.AppConfig;
import com.sf.sdk.impl.SdkManager;
import com.sf.sdk.init.SdkConfig;
import com.sf.sdk.ui.widget.indicator.TabPageIndicator;
import com.sf.sdk.util2.UiUtil;

import java.util.Arrays;
import java.util.List;

public class UserCenterPage extends BaseFragmentActivity {

    @NonNull
    private View createAccountTab(ViewPager pager) {
        // Inflated with the pager as parent only for layout params, with attachToRoot false,
        // because the adapter adds this view in instantiateItem; attaching here would give it a
        // parent and that later addView would throw.
        View view = getLayoutInflater().inflate(UiUtil.getResourceId(activity, "R.layout.sf_layout_user_account"), pager, false);
        UiUtil.findChildView(view, "R.id.sf_user_link_account").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Linking needs a signed-in user; with none, only a toast is shown and no SDK call
                // is made.
                if (SdkManager.getInstance().getCurrentUser() == null) {
                    UiUtil.showToastByKey(activity, "R.string.sf_user_not_login");
                } else {
                    linkAccount();
                }
            }
        });
        UiUtil.findChildView(view, "R.id.sf_user_switch_account").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
            }
        });
        UiUtil.findChildView(view, "R.id.sf_user_cancel_account").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAccount();
            }
        });
        return view;
    }

    @NonNull
    private View createContactTab(ViewPager pager) {
        View view = getLayoutInflater().inflate(UiUtil.getResourceId(activity, "R.layout.sf_layout_user_contact"), pager, false);
        View community = UiUtil.findChildView(view, "R.id.sf_user_gamer_community");
        AppConfig.SocialLinks links = SdkConfig.getInstance().getSocialLinks();
        // The community entry is hidden when the config has no social links object or none of its
        // links is set, so it only gets a click handler when there is something to open.
        if (links == null || !links.hasAnyLink()) {
            community.setVisibility(View.GONE);
        } else {
            community.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGamerCommunity();
                }
            });
        }
        UiUtil.findChildView(view, "R.id.sf_user_customer_service").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCustomerService();
            }
        });
        return view;
    }

    /**
     * Like the other button actions below, this hands the current activity to a single SdkManager
     * method and adds no logic of its own.
     */
    private void cancelAccount() {
        SdkManager.getInstance().openUserCenter(this);
    }

    private void closePage() {
        finish();
    }

    private void linkAccount() {
        SdkManager.getInstance().onResume(this);
    }

    private void openCustomerService() {
        SdkManager.getInstance().exit(this);
    }

    private void openGamerCommunity() {
        SdkManager.getInstance().setup(this);
    }

    private void switchAccount() {
        SdkManager.getInstance().login(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the page into the base class's container with attachToRoot true, so the views
        // found by findActivityView below already exist.
        getLayoutInflater().inflate(UiUtil.getResourceId(this, "R.layout.sf_layout_user_center"), container, true);
        UiUtil.findActivityView(this, "R.id.sf_user_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });
        ViewPager viewPager = (ViewPager) UiUtil.findActivityView(this, "R.id.sf_user_view_pager");
        // Titles and views must stay in the same order because the adapter pairs them by index:
        // position 0 is the contact tab and position 1 is the account tab.
        List<String> titles = Arrays.asList(UiUtil.getStringByName(this, "R.string.sf_user_contact"), UiUtil.getStringByName(this, "R.string.sf_user_account"));
        List<View> views = Arrays.asList(createContactTab(viewPager), createAccountTab(viewPager));
        viewPager.setAdapter(new UserCenterPagerAdapter(titles, views));
        TabPageIndicator indicator = (TabPageIndicator) UiUtil.findActivityView(activity, "R.id.sf_user_page_indicator");
        indicator.setViewPager(viewPager);
        // Only a RESULT_OK result with request code 8002 closes the page; every other result
        // reaches the no-op base and is ignored.
        getCallbacks().register(new NoOpLifecycleListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                if (resultCode == RESULT_OK && requestCode == 8002) {
                    closePage();
                }
            }
        });
    }

    /**
     * Pages over a fixed list of prebuilt views: nothing is created or recycled. Each page is
     * added to and removed from the container as it comes and goes, and the view itself serves as
     * the page's key object.
     */
    private static class UserCenterPagerAdapter extends PagerAdapter {

        private final List<String> titles;
        private final List<View> views;

        public UserCenterPagerAdapter(List<String> titles, List<View> views) {
            this.titles = titles;
            this.views = views;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            // Pairs with addView in instantiateItem; because the same view objects are reused, one
            // left attached would make the next addView of it fail.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages rather than an exception.
            return this.views == null ? 0 : this.views.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Expects titles to have at least as many entries as views; a shorter list throws
            // IndexOutOfBoundsException for the extra positions.
            return this.titles == null ? null : this.titles.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = this.views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Holds because instantiateItem returns the page view itself as the key.
            return view == object;
        }
    }
}
