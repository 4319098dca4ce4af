/*
 * Hosts the app's main screen: a bottom bar of five tabs whose clicks swap the icons and show one
 * of five fragments kept in a single container. On a normal creation it builds the UI, then may
 * open a guide page or a welcome page, and a RESULT_OK from either page closes this screen. Each
 * onStart for a logged-in user registers a push alias through a Handler, retrying for one result
 * code, and tries to create a chat account on a background thread. Back must be pressed twice
 * within two seconds to finish.
 */
package com.welvitro.fresh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.welvitro.mainfragment.FreshFragment;
import com.welvitro.mainfragment.HomePageFragment;
import com.welvitro.mainfragment.PersonalFragment;
import com.welvitro.mainfragment.ShopCarFragment;
import com.welvitro.mainfragment.ShopFragment;
import com.welvitro.myutils.LoadingDialog;
import com.welvitro.myutils.SharePreferencesUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {
    LinearLayout buy_layout;//购物车
    ImageView buy_image;
    LinearLayout fresh_layout;//生鲜
    ImageView fresh_image;
    LinearLayout homePage_layout;//主页
    ImageView homePage_image;
    LinearLayout personal_layout;//个人
    ImageView personal_image;
    LinearLayout shop_layout;//商城
    ImageView shop_image;

    /**
     * The controller owns the five tab fragments and is built in initialization() with the shared
     * loading dialog.
     */
    FragmentManager fragmentManager;//管理Fragment的对象
    FragmentController controller;//Fragment的切换
    /**
     * 悬浮框
     **/
    private LoadingDialog loadingDialog;

    /**
     * Set by the first back press and cleared by a timer 2000 ms later; a second press while it is
     * true finishes the activity.
     */
    Boolean isExit = false;//是否退出

    /**
     * Read from the stored userId in onStart; the handler and the retry path both use this field,
     * so it must be set before a SetAlias message is handled.
     */
    String alias;//极光推送标签
    /**
     * The what code of Handler messages that trigger setAlias.
     */
    private static final int SetAlias = 1000;

    /***由启动页传递过来的消息**/
    private static final int enterWelcome = 1001;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the two pages apart by
     * them.
     */
    private static final int enterGuide = 1002;

    /***
     * 极光推送服务注册反馈
     **/
    private final TagAliasCallback callback = new TagAliasCallback() {

        @Override
        public void gotResult(int i, String s, Set<String> set) {

            // Result 0 stores isJPushAlias so onStart stops registering again; 6002 queues the
            // same request after 60 s (60 * 1000 ms); any other result saves no flag and queues no
            // retry, so the next onStart tries again.
            switch (i) {
                case 0:
                    SharePreferencesUtil.putValue(MainActivity.this, "isJPushAlias", true);//保存注册是否成功
                    break;
                case 6002:
                    handler.sendMessageDelayed(handler.obtainMessage(SetAlias, alias), 60 * 1000);//每隔60s发送注册请求
                    break;
            }
        }
    };

    /**
     * Created on the activity's thread; each SetAlias message calls setAlias with the current
     * alias field, and the callback above may post another SetAlias, which forms the retry loop.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SetAlias:
                    JPushInterface.setAlias(MainActivity.this, alias, callback);
                    break;
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest intent, so later reads see its flags and extras
        // instead of those of the launch intent.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);//不恢复旧的Fragment，由FragmentController重新创建
        /**判断activity是否已经启动,当本项目主页被意外销毁时,执行该函数,保证只创建唯一的activity**/
        if (!((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {
            setContentView(R.layout.activity_main);
            initialization();
            // Neither flag is written here and both default to true: while isFirst is true the
            // guide page opens, otherwise the welcome page opens while isFirstEnter is true, and
            // when both are false the main screen shows directly.
            if (SharePreferencesUtil.getValue(this, "isFirst", true)) {
                Intent intent = new Intent(this, ActivityGuidePage.class);
                startActivityForResult(intent, enterGuide);
            } else {
                if (SharePreferencesUtil.getValue(this, "isFirstEnter", true)) {
                    Intent intent = new Intent(this, ActivityWelcomePage.class);
                    startActivityForResult(intent, enterWelcome);
                }
            }
        } else {
            finish();
        }
    }

    /**
     * 初始化控件
     **/
    private void initialization() {
        // The same dialog goes to the controller and from there to three of the fragments, so they
        // all share one instance.
        loadingDialog = LoadingDialog.showDialog(this);//加载悬浮框初始化
        fragmentManager = getSupportFragmentManager();
        controller = new FragmentController(R.id.frameLayout, fragmentManager, loadingDialog);
        // Shows the home fragment at start; the tab icons are not set here, so their first state
        // comes from the layout.
        controller.showFragment(0);

        homePage_layout = findViewById(R.id.homePage_layout);
        homePage_image = findViewById(R.id.homePage_image);
        fresh_layout = findViewById(R.id.fresh_layout);
        fresh_image = findViewById(R.id.fresh_image);
        shop_layout = findViewById(R.id.shop_layout);
        shop_image = findViewById(R.id.shop_image);
        buy_layout = findViewById(R.id.buy_layout);
        buy_image = findViewById(R.id.buy_image);
        personal_layout = findViewById(R.id.personal_layout);
        personal_image = findViewById(R.id.personal_image);

        // One listener serves all five tabs and dispatches on the clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToSwitchFragment(v.getId());
            }
        };
        homePage_layout.setOnClickListener(onClickListener);
        fresh_layout.setOnClickListener(onClickListener);
        shop_layout.setOnClickListener(onClickListener);
        buy_layout.setOnClickListener(onClickListener);
        personal_layout.setOnClickListener(onClickListener);
    }

    /**
     * 点击底部时处理
     **/
    private void clickToSwitchFragment(int id) {
        // Each case sets its own tab icon to the 1 drawable and the other four to the 2 drawable,
        // then shows the fragment whose index matches the list order in initFragment (home 0,
        // fresh 1, shop 2, shop car 3, personal 4); changing one order means changing the other.
        switch (id) {
            case R.id.homePage_layout:
                homePage_image.setImageResource(R.drawable.headpage1);
                fresh_image.setImageResource(R.drawable.fresh2);
                shop_image.setImageResource(R.drawable.shop2);
                buy_image.setImageResource(R.drawable.buy2);
                personal_image.setImageResource(R.drawable.personal2);
                controller.showFragment(0);
                break;
            case R.id.fresh_layout:
                homePage_image.setImageResource(R.drawable.headpage2);
                fresh_image.setImageResource(R.drawable.fresh1);
                shop_image.setImageResource(R.drawable.shop2);
                buy_image.setImageResource(R.drawable.buy2);
                personal_image.setImageResource(R.drawable.personal2);
                controller.showFragment(1);
                break;
            case R.id.shop_layout:
                homePage_image.setImageResource(R.drawable.headpage2);
                fresh_image.setImageResource(R.drawable.fresh2);
                shop_image.setImageResource(R.drawable.shop1);
                buy_image.setImageResource(R.drawable.buy2);
                personal_image.setImageResource(R.drawable.personal2);
                controller.showFragment(2);
                break;
            case R.id.buy_layout:
                homePage_image.setImageResource(R.drawable.headpage2);
                fresh_image.setImageResource(R.drawable.fresh2);
                shop_image.setImageResource(R.drawable.shop2);
                buy_image.setImageResource(R.drawable.buy1);
                personal_image.setImageResource(R.drawable.personal2);
                controller.showFragment(3);
                break;
            case R.id.personal_layout:
                homePage_image.setImageResource(R.drawable.headpage2);
                fresh_image.setImageResource(R.drawable.fresh2);
                shop_image.setImageResource(R.drawable.shop2);
                buy_image.setImageResource(R.drawable.buy2);
                personal_image.setImageResource(R.drawable.personal1);
                controller.showFragment(4);
                break;

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //在启动时跟极光推送服务进行注册
        if (SharePreferencesUtil.getValue(this, "loginState", false)) {
            if (!SharePreferencesUtil.getValue(this, "isJPushAlias", false)) {
                alias = SharePreferencesUtil.getValue(this, "userId", "");
                handler.sendMessage(handler.obtainMessage(SetAlias, alias));
            }
        }
        //注册环信账号
        if (SharePreferencesUtil.getValue(this, "loginState", false)) {
            // Runs on every onStart while logged in, on a new thread so the blocking call stays
            // off the UI thread, with the stored phone number as both name and password; a
            // HyphenateException is only printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EMClient.getInstance().createAccount(SharePreferencesUtil.getValue(MainActivity.this, "phoneNum", ""), SharePreferencesUtil.getValue(MainActivity.this, "phoneNum", ""));
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued SetAlias retry so the handler does not call setAlias after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the welcome page finishes and ends the whole process with System.exit(0);
        // from the guide page it only finishes this activity. Any other result leaves the main
        // screen showing.
        switch (requestCode) {
            case enterWelcome:
                if (resultCode == RESULT_OK) {
                    finish();
                    System.exit(0);
                }
                break;
            case enterGuide:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Example: a press at 0 ms sets isExit and shows the toast; a press at 1500 ms then
        // finishes; a press at 2500 ms finds the flag already reset by the timer and starts over.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                Timer timerExit = new Timer();
                timerExit.schedule(new TimerTask() {
                                       @Override
                                       public void run() {
                                           isExit = false;
                                       }
                                   }
                        , 2000);
            } else {
                finish();
            }
        }
        // Returns false for every key, back included, so no key event is reported as consumed
        // here.
        return false;
    }

    /**
     * Fragment切换类
     **/
    private class FragmentController {
        int containerId;
        private FragmentManager fm;
        ArrayList<Fragment> fragments;
        private LoadingDialog loadingDialog;

        private FragmentController(int containerId, FragmentManager fm, LoadingDialog loadingDialog) {
            this.containerId = containerId;
            this.fm = fm;
            this.loadingDialog = loadingDialog;
            initFragment();
        }

        /**
         * Adds all five fragments to one container in a single transaction and never removes them,
         * so each keeps its views and state while hidden; showFragment only toggles visibility.
         */
        private void initFragment() {
            fragments = new ArrayList<>();
            fragments.add(new HomePageFragment(loadingDialog));
            fragments.add(new FreshFragment(loadingDialog));
            fragments.add(new ShopFragment());
            fragments.add(new ShopCarFragment(loadingDialog));
            fragments.add(new PersonalFragment());
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment fragment : fragments) {
                ft.add(containerId, fragment);
            }
            ft.commit();
        }

        /**
         * Hides every fragment in one commit and shows the chosen one in a second; position must
         * be 0 to 4 or fragments.get throws IndexOutOfBoundsException.
         */
        public void showFragment(int position) {
            hideFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.show(fragments.get(position));
            ft.commit();
        }

        public void hideFragment() {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment fragment : fragments) {
                if (null != fragment) {
                    ft.hide(fragment);
                }
            }
            ft.commit();
        }
    }

}
