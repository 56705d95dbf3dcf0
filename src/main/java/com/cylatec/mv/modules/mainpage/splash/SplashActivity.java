/*
 * Decides at launch between a first-run path and a normal path, using a stored "isFirst" flag. On
 * first run, a privacy dialog that ignores the back key comes up; agreeing builds a three-page
 * guide pager and clears the flag, while exiting closes the activity. Otherwise the flag is
 * cleared and the main web screen opens after a 500 ms timer that stops when the activity is
 * destroyed. The main screen can also be opened from the skip label or from the start button on
 * the last guide page, each with the same fade transition.
 */
package com.cylatec.mv.modules.mainpage.splash;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylatec.mv.R;
import com.cylatec.mv.base.BaseActivity;
import com.cylatec.mv.modules.mainpage.main.MainH5Activity;
import com.cylatec.mv.utils.SharedPreferencesUtils;
import com.cylatec.mv.views.dialog.PrivacyAgreementDialog;
import com.cylatec.mv.views.viewpage.CustomViewPager;
import com.cylatec.mv.views.viewpage.MyViewPagerAdapter;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 引导页
 */
public class SplashActivity extends BaseActivity {

    /**
     * 引导页1，启动页
     */
    @BindView(R.id.splash_ll)
    View splash_ll;
    /**
     * 引导页2，介绍产品页
     */
    @BindView(R.id.slide_ll)
    View slide_ll;

    /**
     * The skip label is shown on guide pages 0 and 1 and hidden on page 2, and a click on it runs
     * onClickSkip.
     */
    @BindView(R.id.timer_textview)
    TextView timer_textview;

    /**
     * Page-indicator dots: the checked dot follows the selected page, and the whole group is
     * hidden on the last page.
     */
    @BindView(R.id.radio_group)
    RadioGroup radio_group;

    @BindView(R.id.mViewPager)
    CustomViewPager myViewPager;

    MyViewPagerAdapter myViewPagerAdapter;
    /**
     * initViews replaces this list, so it only holds the three guide pages after the privacy
     * dialog has been agreed to.
     */
    ArrayList<View> slideListViews = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //不是任务栈的根页面时（App已在运行中被再次启动），直接关闭
        if (!isTaskRoot()) {
            finish();
            // Returning here skips setContentView and the first-run check for an activity that is
            // already finishing.
            return;
        }

        setContentView(R.layout.activity_splash);

        //判断是否需要显示隐私协议和引导页
        boolean isFirst = (boolean) SharedPreferencesUtils.getParam(this, "isFirst", true);
        // The default of true means that with no stored value, such as on a fresh install, the
        // privacy dialog path is taken.
        if (isFirst) {
            final PrivacyAgreementDialog privacyAgreementDialog = new PrivacyAgreementDialog(this);
            // The key listener swallows the back key, so the dialog cannot be dismissed by going
            // back and must end through its agree or exit buttons.
            privacyAgreementDialog.setOnKeyListener(keylistener);
            privacyAgreementDialog.show();
            privacyAgreementDialog.setAgreeClickListener(new PrivacyAgreementDialog.OnAgreeClickListener() {
                @Override
                public void onAgreeClick() {
                    // The guide is built first and the flag is written after it, so from now on
                    // later launches take the delayed-jump path.
                    initViews();
                    //立刻设置此页面已经运行过了
                    SharedPreferencesUtils.setParam(SplashActivity.this, "isFirst", false);
                    privacyAgreementDialog.dismiss();
                }
            });
            privacyAgreementDialog.setOnExitClickListener(new PrivacyAgreementDialog.OnExitClickListener() {
                @Override
                public void onExitClick() {
                    // Exiting leaves "isFirst" unchanged, so the privacy dialog appears again on
                    // the next launch.
                    finish();
                }
            });
        } else {
            //延时500ms之后跳转页面
            delayStartIntentAndFinish();
        }
    }

    /**
     * Overrides the base status-bar setup to make the splash window full screen.
     */
    @Override
    protected void setStatusBar() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Only the first back press, with a repeat count of 0, is consumed by returning true. Other
     * keys and auto-repeat events return false and keep the dialog's default handling.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                //把手机自带返回键的作用禁用
                return true;
            }
            return false;
        }
    };

    /**
     * 创建页卡
     */
    private void initViews() {
        //显示引导页
        splash_ll.setVisibility(View.GONE);
        // Hides the launch view and shows the guide container that holds the pager, dots and skip
        // label.
        slide_ll.setVisibility(View.VISIBLE);

        LayoutInflater lf = LayoutInflater.from(myActivity);
        View view1 = lf.inflate(R.layout.layout_item_splash_slide, null);
        View view2 = lf.inflate(R.layout.layout_item_splash_slide, null);
        View view3 = lf.inflate(R.layout.layout_item_splash_slide, null);

        // All three pages come from the same item layout; only their image, texts and button
        // differ, which the loop below sets by index.
        slideListViews = new ArrayList<View>();
        slideListViews.add(view1);
        slideListViews.add(view2);
        slideListViews.add(view3);
        for (int position = 0; position < slideListViews.size(); position++) {
            View mView = slideListViews.get(position);
            ImageView slide_image = (ImageView) mView.findViewById(R.id.slide_image);
            TextView slide_title = (TextView) mView.findViewById(R.id.slide_title);
            TextView slide_content = (TextView) mView.findViewById(R.id.slide_content);
            Button btn_start = (Button) mView.findViewById(R.id.btn_start);
            switch (position) {
                case 0:
                    slide_image.setImageResource(R.drawable.pic_slide_1);
                    slide_title.setText("海量模版");
                    slide_content.setText("全网畅销模板，你想要的应有尽有");
                    // INVISIBLE, unlike GONE, keeps the button's space, so the first two pages lay
                    // out the same as the last.
                    btn_start.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    slide_image.setImageResource(R.drawable.pic_slide_2);
                    slide_title.setText("操作简单");
                    slide_content.setText("图片文字一键替换，轻松制作视频");
                    btn_start.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    slide_image.setImageResource(R.drawable.pic_slide_3);
                    slide_title.setText("大屏播放");
                    slide_content.setText("超清无水印视频，播放流畅不卡顿");
                    btn_start.setVisibility(View.VISIBLE);
                    btn_start.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // overridePendingTransition is called right after the start call so
                            // that the fade applies to this transition.
                            myActivity.startActivityClearTopAndFinishSelf(null, MainH5Activity.class);
                            overridePendingTransition(R.anim.alpha_anim_in, R.anim.alpha_anim_out);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        myViewPagerAdapter = new MyViewPagerAdapter(slideListViews);
        myViewPager.setAdapter(myViewPagerAdapter);
        //将缓冲区设置为页卡数量
        myViewPager.setOffscreenPageLimit(slideListViews.size());
        myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 2 has its own start button, so the dots and the skip label are hidden there
                // and shown again when swiping back to pages 0 or 1.
                switch (position) {
                    case 0:
                        radio_group.check(R.id.dot_1);
                        radio_group.setVisibility(View.VISIBLE);
                        timer_textview.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        radio_group.check(R.id.dot_2);
                        radio_group.setVisibility(View.VISIBLE);
                        timer_textview.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        radio_group.check(R.id.dot_3);
                        radio_group.setVisibility(View.GONE);
                        timer_textview.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });

        //默认停在第一页
        myViewPager.setCurrentItem(0, false);
        // The dots and skip label are set directly, so the first page's state does not depend on a
        // page-selected callback firing for the initial item.
        radio_group.check(R.id.dot_1);
        radio_group.setVisibility(View.VISIBLE);
        timer_textview.setVisibility(View.VISIBLE);
    }

    /**
     * 显示引导页
     */
    private void showSlide() {
        // Makes the same visibility switch as the first two steps of initViews, without building
        // the pager.
        splash_ll.setVisibility(View.GONE);
        slide_ll.setVisibility(View.VISIBLE);
    }

    /**
     * 延时500ms之后跳转页面
     */
    private void delayStartIntentAndFinish() {

        // The flag is cleared before the timer starts, so a later launch takes this path even if
        // the activity is closed within the 500 ms.
        SharedPreferencesUtils.setParam(this, "isFirst", false);

        // The timer emits once after 500 ms, and the handler runs on the main thread.
        // bindUntilEvent(DESTROY) ends the subscription if the activity is destroyed first, so no
        // navigation happens then.
        Observable.timer(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(myActivity.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long e) {
                        //标记，下次进入就不再显示隐私协议和引导页
                        SharedPreferencesUtils.setParam(SplashActivity.this, "isFirst", false);

                        myActivity.startActivityClearTopAndFinishSelf(null, MainH5Activity.class);

                        overridePendingTransition(R.anim.alpha_anim_in, R.anim.alpha_anim_out);
                    }
                });
    }

    /**
     * 点击跳过
     */
    @OnClick(R.id.timer_textview)
    public void onClickSkip() {
        // Opens the main screen at once from the guide, without waiting on any page.
        myActivity.startActivityClearTopAndFinishSelf(null, MainH5Activity.class);
        overridePendingTransition(R.anim.alpha_anim_in, R.anim.alpha_anim_out);
    }

}
