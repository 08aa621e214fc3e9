/*
 * Runs the first-start intro: four swipeable pages with two rows of page dots, plus login and
 * register buttons. When the session says it is not the first start and the intent lacks the
 * "_intent_key_from_about" flag, the intro is skipped and the login activity opens instead.
 * Otherwise the first-start flag is cleared, and a drag on the last page ends the intro, going to
 * login unless it was opened from the about page, in which case it just closes. The register
 * button toggles a dialog whose callbacks, implemented here, open company or person registration.
 */
package com.solvinia.chat.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.ui.SolviniaFragment;
import com.solvinia.android.view.SolviniaViewPager;
import com.solvinia.chat.ui.fragment.index.ChatIndexFragment0;
import com.solvinia.chat.ui.fragment.index.ChatIndexFragment1;
import com.solvinia.chat.ui.fragment.index.ChatIndexFragment2;
import com.solvinia.chat.ui.fragment.index.ChatIndexFragment3;
import com.solvinia.oa.common.widget.DialogFactory;
import com.huhoochat.R;

public class ActSolviniaIndex extends ActSolviniaFragmentBase implements DialogFactory.RegisterListener {
    /**
     * Sizes both indicator arrays and the adapter; it must match the four indicator views per row
     * and the four cases in getItem.
     */
    private static final int PAGE_COUNT = 4;

    private SolviniaViewPager viewPager;
    private ImageView[] indicatorsTop; // 引导页上面的小圆圈
    private ImageView[] indicatorsBottom; // 引导页下面的小圆圈
    private IndexPagerAdapter pagerAdapter;

    private Button loginButton;
    private Button registerButton;

    private View startPageBottom;
    private View llBottomContainerLast;
    private View llBottomContainer;

    private Dialog dialog = null;

    /**
     * Set by onPageScrollStateChanged so onPageScrolled can tell a user drag from a settling
     * scroll.
     */
    private boolean dragging = false; // 用户是否在拖动ViewPager

    /**
     * Read once in onCreate; it picks which bottom bar shows and whether leaving the last page
     * opens login or just closes.
     */
    private boolean fromAbout = false; // 从关于页面（"..更多"）返回的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            // 从关于页面（"..更多"）返回的
            fromAbout = getIntent().getBooleanExtra("_intent_key_from_about", false);
        }

        // Not the first start, and not opened from the about page
        if (!UserSession.getInstance().isFirstStart() && !fromAbout) {
            startLogin();
        } else {
            setContentView(R.layout.chat_act_index);

            // Cleared before the views are built, so the next launch goes straight to login even
            // if this intro is left early.
            UserSession.getInstance().setFirstStart(false);

            startPageBottom = findViewById(R.id.layout_start_page_bottom);
            llBottomContainerLast = findViewById(R.id.ll_bottom_container_last);
            llBottomContainer = findViewById(R.id.ll_bottom_container);
            loginButton = (Button) findViewById(R.id.btn_login_immediately);
            registerButton = (Button) findViewById(R.id.btn_register);
            viewPager = (SolviniaViewPager) findViewById(R.id.id_viewpager);
            viewPager.setSwipeEnabled(true);
            indicatorsTop = new ImageView[PAGE_COUNT];
            indicatorsTop[0] = (ImageView) findViewById(R.id.id_indicator_0);
            indicatorsTop[1] = (ImageView) findViewById(R.id.id_indicator_1);
            indicatorsTop[2] = (ImageView) findViewById(R.id.id_indicator_2);
            indicatorsTop[3] = (ImageView) findViewById(R.id.id_indicator_3);
            indicatorsBottom = new ImageView[PAGE_COUNT];
            indicatorsBottom[0] = (ImageView) findViewById(R.id.id_indicator_4);
            indicatorsBottom[1] = (ImageView) findViewById(R.id.id_indicator_5);
            indicatorsBottom[2] = (ImageView) findViewById(R.id.id_indicator_6);
            indicatorsBottom[3] = (ImageView) findViewById(R.id.id_indicator_7);

            // From the about page the start-page bottom and the last-row container are hidden and
            // only ll_bottom_container shows; on first start it is the reverse.
            if (fromAbout) { // 从关于页面（"..更多"）返回的
                startPageBottom.setVisibility(View.GONE);
                llBottomContainerLast.setVisibility(View.GONE);
                llBottomContainer.setVisibility(View.VISIBLE);
            } else {
                startPageBottom.setVisibility(View.VISIBLE);
                llBottomContainerLast.setVisibility(View.VISIBLE);
                llBottomContainer.setVisibility(View.GONE);
            }

            // Bind the click event
            bindClickListeners();

            pagerAdapter = new IndexPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int page) {
                    // Both dot rows share one index, so they move in step; for page 2,
                    // id_indicator_2 and id_indicator_6 get the selected image and the other six
                    // the normal one.
                    for (int i = 0; i < indicatorsTop.length; i++) {
                        indicatorsTop[i].setImageResource(i == page ?
                                R.drawable.ic_indicator_selected : R.drawable.ic_indicator_normal);
                        indicatorsBottom[i].setImageResource(i == page ?
                                R.drawable.ic_indicator_selected : R.drawable.ic_indicator_normal);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                    // 滚动到最后一页
                    if (position == indicatorsTop.length - 1) {
                        if (positionOffset == 0 && positionOffsetPixels == 0) {
                            // 只在用户拖动时处理
                            if (dragging) {
                                if (!fromAbout) {
                                    startLogin();
                                    ActSolviniaIndex.this.finish();
                                } else { // 从关于页面（"..更多"）返回的
                                    ActSolviniaIndex.this.finish();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Any state other than DRAGGING, including SETTLING and IDLE, clears the flag.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        dragging = true;
                    } else {
                        dragging = false;
                    }
                }
            });
        }
    }

    /**
     * Finishing here keeps back from returning to the intro once login is open.
     */
    private void startLogin() {
        startActivity(new Intent(ActSolviniaIndex.this, ActSolviniaLogin.class));
        finish();
    }

    private void bindClickListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startLogin();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog is built on the first tap and reused; a tap while it shows dismisses
                // it instead.
                if (dialog == null) {
                    dialog = DialogFactory.buildRegisterDialog(ActSolviniaIndex.this,
                            ActSolviniaIndex.this);
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                } else {
                    dialog.dismiss();
                }
            }

        });
    }

    @Override
    public void onCompanyRegister() {
        // Started for a result with its own request code, distinct from the one used for person
        // registration.
        startActivityForResult(new Intent(ActSolviniaIndex.this, ActSolviniaCompanyRegister.class),
                111);
    }

    @Override
    public void onPersonRegister() {
        startActivityForResult(new Intent(ActSolviniaIndex.this, ActSolviniaPersonRegister.class),
                109);
    }

    @Override
    public void onCancel() {
        // Only a dialog that is showing is dismissed; the instance is kept for the next register
        // tap.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 开机页适配器
     */
    private class IndexPagerAdapter extends FragmentPagerAdapter {
        public IndexPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int index) {
            // An index outside 0 to 3 returns null; getCount keeps the pager within that range.
            SolviniaFragment fragment = null;
            switch (index) {
                case 0:
                    fragment = new ChatIndexFragment0();
                    break;
                case 1:
                    fragment = new ChatIndexFragment1();
                    break;
                case 2:
                    fragment = new ChatIndexFragment2();
                    break;
                case 3:
                    fragment = new ChatIndexFragment3();
                    break;
            }

            return fragment;
        }
    }
}
