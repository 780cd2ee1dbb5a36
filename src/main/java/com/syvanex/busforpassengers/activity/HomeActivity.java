/*
 * Builds the home screen: a toolbar linked to a side drawer, a three-tab host that swaps
 * fragments, and a drawer header that shows either the user's profile or a login entry. The stored
 * "loginState" value, read through mUtil.queryData, is shared by every entry point; only the value
 * "1" counts as logged in and unlocks the drawer items, the message menu item and the profile
 * header. updateUsersInfo rebuilds the header when the screen is built and again when a child
 * activity reports back through onActivityResult. Tab styling comes from two typed arrays indexed
 * by tab position, so their order must follow the order of the addTab calls.
 */
package com.syvanex.busforpassengers.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.syvanex.busforpassengers.R;
import com.syvanex.busforpassengers.fragment.CharteredFragment;
import com.syvanex.busforpassengers.fragment.CustomClassLineFragment;
import com.syvanex.busforpassengers.fragment.UpAndOffLineFragment;
import com.syvanex.busforpassengers.util.AppConstant;
import com.syvanex.busforpassengers.util.AssistantUtil;
import com.syvanex.busforpassengers.util.CircleImageView;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.squareup.picasso.Picasso;

public class HomeActivity extends BaseActivity implements View.OnClickListener,NavigationView.OnNavigationItemSelectedListener,TabHost.OnTabChangeListener {
    private final static String TAG = HomeActivity.class.getSimpleName();
    /**
     * Both arrays are indexed by tab position in updateTabHost, so each must hold at least three
     * drawables, one per tab, in tab order.
     */
    private TypedArray iconsUnSelected = null;
    private TypedArray iconsSelected = null;
    private FragmentTabHost mTabHost;
    private DrawerLayout drawer;
    private TextView tel;
    private CircleImageView avatar;
    private RelativeLayout loginLayout, mRelatLayout;
    private TextView mTitle, memberType;
    private View view;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.home, null);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so the custom toolbar_title TextView is the only title
        // shown; onTabChanged keeps it in step with the current tab.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("上下班线");

        drawer = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        // The toggle connects the drawer to the toolbar's navigation button, and syncState matches
        // the indicator to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(true);
        // Set after the toggle is configured, so this custom image replaces the indicator the
        // toggle installed.
        toolbar.setNavigationIcon(R.mipmap.user_main);

        NavigationView navigationView = (NavigationView) view.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Header index 0 holds the profile and login layouts that are looked up further down.
        View navHeaderView = navigationView.getHeaderView(0);//获取NavigationView的Header对象

        ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.menu_color);
        navigationView.setItemTextColor(csl);

        // Both arrays are obtained once and kept for the activity's lifetime because every tab
        // change reads from them.
        iconsSelected = this.getResources().obtainTypedArray(R.array.tabsIconSelected);
        iconsUnSelected = this.getResources().obtainTypedArray(R.array.tabsIcon);

        // 添加需要切换的tab
        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; each tab's fragment is placed in the
        // realtabcontent container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // The tags "tab1" to "tab3" are matched as literals in onTabChanged, so renaming a tag
        // also means changing that method.
        mTabHost.addTab(
                mTabHost.newTabSpec("tab1").setIndicator(backTabsItemView("上下班线", R.mipmap.tab1)),
                UpAndOffLineFragment.class, null);
        mTabHost.addTab(
                mTabHost.newTabSpec("tab2").setIndicator(backTabsItemView("定制班线", R.mipmap.tab2)),
                CustomClassLineFragment.class, null);
        mTabHost.addTab(
                mTabHost.newTabSpec("tab3").setIndicator(backTabsItemView("包车", R.mipmap.tab3)),
                CharteredFragment.class, null);

        mTabHost.setOnTabChangedListener(this);
        // Called once here so the first tab (index 0) gets its selected styling before any tab
        // change fires.
        updateTabHost(mTabHost);

        mRelatLayout = (RelativeLayout) findView(R.id.perUsersInfoLayout, navHeaderView);

        loginLayout = (RelativeLayout) findView(R.id.perUsersLoginLayout, navHeaderView);
        tel = (TextView) findView(R.id.perUserName, navHeaderView);
        avatar = (CircleImageView) findView(R.id.perAvatar, navHeaderView);
        memberType = (TextView) findView(R.id.memberType, navHeaderView);
        // The header views must be looked up before this call, because it switches their
        // visibility.
        updateUsersInfo();
        mRelatLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        return view;

    }

    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);
        poolManager.start();

        // The GPS prompt appears only when openGPSSettings returns false and the stored gpsState
        // is 0. The value is then reset to -1, so later launches skip the prompt until something
        // stores 0 again.
        if (!super.mUtil.openGPSSettings(this)) {
            int gpsState = settings.getInt("gpsState", -1);
            if (gpsState == 0) {
                gpsSettingsDialog();
                editor.putInt("gpsState", -1);
                editor.commit();
            }
        }
    }


    @Override
    public void onTabChanged(String tabId) {
        // All tabs are restyled first, then the title is set; a tag that matches none of the three
        // leaves the title unchanged.
        updateTabHost(mTabHost);
        if (tabId.equals("tab1")) {
            mTitle.setText("上下班线");
        } else if (tabId.equals("tab2")) {
            mTitle.setText("定制班线");
        } else if (tabId.equals("tab3")) {
            mTitle.setText("包车");
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void executeReq() {

    }

    @Override
    protected void handlerPassMsg(final int target, Object obj) {

    }


    @Override
    public void onClick(View v) {
        // Both header layouts close the drawer before launching. Request code 0 lets
        // onActivityResult refresh the header when the child returns RESULT_OK.
        switch (v.getId()) {
            case R.id.perUsersInfoLayout:
                drawer.closeDrawer(GravityCompat.START);
                intent = new Intent(this, AccountInfoActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.perUsersLoginLayout:
                drawer.closeDrawer(GravityCompat.START);
                intent = new Intent(HomeActivity.this, LoginActivity.class);
                // The inherited bundle carries target 0 to the login screen.
                bundle.putInt("target", 0);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                break;

            case R.id.toolbar_back:
                this.finish();
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Gate: a null state or any value other than "1" shows the login dialog instead. With "1",
        // an id not listed below opens nothing, but the drawer still closes.
        final String loginState = super.mUtil.queryData(this, "loginState");

        if (loginState != null) {
            if (loginState.equals("1")) {

                if (id == R.id.myorder) {
                    openActivity(AccountOrderActivity.class);
                } else if (id == R.id.user_collection) {
                    openActivity(CharteredOrderActivity.class);
                } else if (id == R.id.cutomeLine) {
                    openActivity(MyCustomRouteActivity.class);
                } else if (id == R.id.pingjia) { //评价管理
                    openActivity(EvaluationMagmentActivity.class);
                } else if (id == R.id.feedback) {
                    openActivity(FeedbackAvtivity.class);
                } else if (id == R.id.aboutUs) {
                    openActivity(AboutActivity.class);
                } else if (id == R.id.shareApp) {
                    openActivity(BuspasengerShareActivity.class);
                } else if (id == R.id.myCollection) {
                    openActivity(MyCollectionActivity.class);
                }

            } else {
                super.mUtil.loginDialog(this);

            }
        } else {
            super.mUtil.loginDialog(this);

        }
        // The drawer closes on every path, and returning true marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it shows an exit confirmation rather than
        // finishing directly.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.mUtil.exitClientAlertDialg(this);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Stays true for the message item so the event counts as consumed; every other item is
        // passed to the superclass.
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.message) {
            // Same login gate as the drawer items: only "1" opens the message screen.
            final String loginState = super.mUtil.queryData(this, "loginState");

            if (loginState != null) {
                if (loginState.equals("1")) {
                    openActivity(PassengersMsgActivity.class);
                } else {
                    super.mUtil.loginDialog(this);

                }
            } else {
                super.mUtil.loginDialog(this);

            }

        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    /**
     * 设置tabs的view
     */
    private View backTabsItemView(String content, int tabImg) {
        // Inflated without a parent. The title and icon use the android.R.id ids that
        // updateTabHost looks up later.
        View tabItems = getLayoutInflater().inflate(
                R.layout.tabs_item, null);
        TextView title = (TextView) tabItems.findViewById(android.R.id.title);
        ImageView img = (ImageView) tabItems.findViewById(android.R.id.icon);
        title.setText(content);
        // updateTabHost replaces this background with the typed-array drawable right after the
        // tabs are added in initView.
        img.setBackgroundDrawable(getResources().getDrawable(tabImg));
        return tabItems;
    }

    public void updateTabHost(TabHost tabHost) {
        // i is both the child index and the typed-array index. Example: if the current tab is 1,
        // child 1 gets iconsSelected entry 1 and the selected text color, while children 0 and 2
        // get their unselected entries.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View tabView = tabHost.getTabWidget().getChildAt(i);
            ImageView imageView = (ImageView) tabView
                    .findViewById(android.R.id.icon);

            TextView tv = (TextView) tabView.findViewById(android.R.id.title);
            // The size is in scaled pixels and is reapplied on every call, along with the typeface
            // and fake bold.
            tv.setTextSize(12);
            tv.setTypeface(Typeface.SANS_SERIF);
            tv.getPaint().setFakeBoldText(true);
            if (tabHost.getCurrentTab() == i) {// 选中
                imageView.setBackgroundDrawable(iconsSelected.getDrawable(i));
                tv.setTextColor(Color.parseColor("#fff27512"));
            } else {// 不选中
                imageView.setBackgroundDrawable(iconsUnSelected.getDrawable(i));
                tv.setTextColor(Color.parseColor("#FF78909C"));
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        Log.i(TAG, "requestCode－》" + requestCode);
        Log.i(TAG, "resultCode－》" + resultCode);

        // Request code 0 with RESULT_OK refreshes the header. Result code 4 from any request
        // refreshes the header and then opens the login screen.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Log.i(TAG, "resultCode");
            updateUsersInfo();
        } else if (4 == resultCode) {
            updateUsersInfo();
            openActivity(LoginActivity.class);
        }
    }


    /**
     * 修改会员资料更新UI
     */
    private void updateUsersInfo() {
        // Same rule as the other gates: only "1" shows the profile block; null or any other value
        // shows the login block.
        final String loginState = super.mUtil.queryData(this, "loginState");
        if (loginState != null) {

            if (loginState.equals("1")) {

                mRelatLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);

                String phoneNum = super.mUtil.queryData(this, "mobile");
                String typeName = super.mUtil.queryData(this, "star1");

                // The avatar URL is the server prefix followed by the stored headimage path.
                // The placeholder stays until Picasso finishes loading.
                String headerImg = AppConstant.SERVICE_MAGE_IP + super.mUtil.queryData(this, "headimage");

                Picasso.with(this)
                        .load(headerImg)
                        .placeholder(R.mipmap.biguser_icon)
                        .into(avatar);

                // backMemberTypeImg maps the stored "star1" value to a drawable resource.
                // setBounds is required because setCompoundDrawables draws nothing for a drawable
                // without bounds.
                Drawable drawable = getResources().getDrawable(super.mUtil.backMemberTypeImg(typeName));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                memberType.setCompoundDrawables(drawable, null, null, null);
                memberType.setText(typeName);
                tel.setText(phoneNum);
            } else {
                loginLayout.setVisibility(View.VISIBLE);
                mRelatLayout.setVisibility(View.GONE);
            }
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            mRelatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 没有打开GPS时的提示框
     */
    public void gpsSettingsDialog() {
        // Theme id 0 selects the light dialog style.
        final boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;

        Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme ?
                R.style.SimpleDialogLight : R.style.SimpleDialog) {

            @Override
            protected void onBuildDone(Dialog dialog) {
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings with request code 4; the outcome arrives in
                // onActivityResult.
                HomeActivity.this.startActivityForResult(intent, 4);

            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);

            }
        };

        ((SimpleDialog.Builder) builder).message("GPS功能让你的位置信息更加准确，是否打开GPS？")
                .title("提示框")
                .positiveAction("打开")
                .negativeAction("取消");

        // The dialog is wrapped in a DialogFragment and shown through the support fragment manager
        // without a tag.
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Configures a ShareSDK one-key share panel, with SSO authorization disabled and the app name
     * as title and site, then shows it over this activity.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(getString(R.string.app_name));
        oks.setTitleUrl("http://www.share-site.example");
        // imageUrl是图片的网络路径
        oks.setImageUrl("http://www.mob.com/static/app/icon/1476685824.png");
        oks.setUrl("http://www.share-site.example");
        oks.setComment("http://www.share-site.example");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.share-site.example");

        // 启动分享GUI
        oks.show(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
