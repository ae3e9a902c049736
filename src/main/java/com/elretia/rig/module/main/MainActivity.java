package com.elretia.rig.module.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.elretia.commonlib.CommonLogManager;
import com.elretia.commonlib.CommonUtil;
import com.elretia.commonlib.ProcessUtil;
import com.elretia.facedetect.face.utils.PreferenceUtil;
import com.elretia.rig.AppInfo;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.base.BaseFragment;
import com.elretia.rig.bean.ReceiveNewMsgEvent;
import com.elretia.rig.bean.RxJavaResult;
import com.elretia.rig.bean.VersionInfo;
import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.database.DbManager;
import com.elretia.rig.database.dao.PushMsgDao;
import com.elretia.rig.manager.ClientInfoManager;
import com.elretia.rig.module.appinfo.AppInfoActivity;
import com.elretia.rig.module.appinfo.AppUpdateDialogFragment;
import com.elretia.rig.module.appinfo.AppVersionUtil;
import com.elretia.rig.module.contact.ContactsFragment;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.module.msglist.MsgFragment;
import com.elretia.rig.module.msglist.MsgManager;
import com.elretia.rig.module.personinfo.MineFragment;
import com.elretia.rig.module.workbench.WorkbenchFragment;
import com.elretia.rig.util.KeyValuePairUtil;
import com.elretia.rig.util.LogManager;
import com.elretia.rig.widget.PermissionsUtils;
import com.google.android.material.tabs.TabLayout;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    public static final String KEY_URL = "key_web_view_url";

    protected int PERMISSION_REQUEST_CODE = 38;
    private CompositeDisposable compositeDisposable;

    private WorkbenchFragment workBenchFragment;
    private ContactsFragment contactsFragment;
    private MsgFragment msgFragment;
    private MineFragment mineFragment;
    private BaseFragment currentFragment;
    private TextView tvUnReadMsgCount;

    private int selectTabTextColor = Color.parseColor("#4573F5");
    private int unSelectTabTextColor = Color.parseColor("#333333");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();

        compositeDisposable = new CompositeDisposable();

        EventBus.getDefault().register(this);

        startService(new Intent(this, MainService.class));

        Observable.just("")
                .map(new Function<String, LoginInfo>() {
                    @Override
                    public LoginInfo apply(String s) throws Exception {
                        return LoginManager.getInstance().autoLogin();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoginInfo>() {
                    @Override
                    public void accept(LoginInfo loginInfo) throws Exception {
                        if (null != loginInfo) {
                            if (!TextUtils.isEmpty(loginInfo.getUsername())) {
                                CrashReport.setDeviceId(MainActivity.this, loginInfo.getUsername());
                                CrashReport.setUserId(MainActivity.this, loginInfo.getUsername());
                            }
                        }
                        if (!TextUtils.isEmpty(ClientInfoManager.getInstance().getDeModel())) {
                            CrashReport.setDeviceModel(MainActivity.this, ClientInfoManager.getInstance().getDeModel());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

        LogManager.doUserLog(0, "initApp", System.currentTimeMillis(), "initApp");
        String logStr = PreferenceUtil.getLogInfo();
        if (!TextUtils.isEmpty(logStr)) {
            LogManager.doUserLog(1, "loginError", System.currentTimeMillis(), logStr);
        }

        CommonLogManager.init(new CommonLogManager.Listener() {
            @Override
            public void doUserLog(int i, String tag, long timestamp, String content) {
                LogManager.doUserLog(i, tag, timestamp, content);
            }
        });

        checkPermission();
    }

    @Override
    protected void checkPermission() {
        if (AppInfo.sIsHwCheck) {
            final Runnable needFinishRun = new Runnable() {
                @Override
                public void run() {

                    if(mHandler!=null){
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {


                                if(!isFinishing()){
                                    PermissionsUtils.isGrantNotification(MainActivity.this, null);
                                }
                            }
                        }, 600);
                    }
                }
            };
            final Runnable noNeedFinishRun = new Runnable() {
                @Override
                public void run() {
                }
            };
        } else {
            super.checkPermission();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getCacheUnReadMsgCount();

        MsgManager.updateUnReadMsgListSilent();

        checkVersionSilent();

        if (CommonUtil.sUniTest) {
            CommonUtil.sActivity = this;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Runnable runwithMini = new Runnable() {
            @Override
            public void run() {
                if (AppInfo.sOpenMini) {

                }
            }
        };
        runwithMini.run();
        AppInfo.sOpenMini = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();

        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        workBenchFragment = WorkbenchFragment.newInstance();
        currentFragment = workBenchFragment;

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_fragment_container, currentFragment)
                .commit();

        initBottomTab();
    }

    private void initBottomTab() {
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.item_main_bottom_tab), true);
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.item_main_msg_tab));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.item_main_bottom_tab));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.item_main_bottom_tab));

        TabLayout.Tab workbenchTab = tabLayout.getTabAt(0);
        View workbenchCustomView = workbenchTab.getCustomView();
        ImageView ivWorkbench = workbenchCustomView.findViewById(R.id.iv_tab_icon);
        ivWorkbench.setImageResource(R.drawable.ic_main_workbench_light);
        TextView tvWorkbench = workbenchCustomView.findViewById(R.id.tv_tab_text);
        tvWorkbench.setText("\u5de5\u4f5c\u53f0");
        tvWorkbench.setTextColor(selectTabTextColor);

        TabLayout.Tab msgTab = tabLayout.getTabAt(1);
        View msgCustomView = msgTab.getCustomView();
        tvUnReadMsgCount = msgCustomView.findViewById(R.id.tv_un_read_msg_count);
        tvUnReadMsgCount.setVisibility(View.GONE);
        ImageView ivMsg = msgCustomView.findViewById(R.id.iv_tab_icon);
        ivMsg.setImageResource(R.drawable.ic_main_msg_dark);
        TextView tvMsg = msgCustomView.findViewById(R.id.tv_tab_text);
        tvMsg.setText("\u6d88\u606f");

        TabLayout.Tab contactsTab = tabLayout.getTabAt(2);
        View contactsCustomView = contactsTab.getCustomView();
        ImageView ivContacts = contactsCustomView.findViewById(R.id.iv_tab_icon);
        ivContacts.setImageResource(R.drawable.ic_main_contacts_dark);
        TextView tvContacts = contactsCustomView.findViewById(R.id.tv_tab_text);
        tvContacts.setText("\u8054\u7cfb\u4eba");

        TabLayout.Tab mineTab = tabLayout.getTabAt(3);
        View mineCustomView = mineTab.getCustomView();
        ImageView ivMine = mineCustomView.findViewById(R.id.iv_tab_icon);
        ivMine.setImageResource(R.drawable.ic_main_mine_dark);
        TextView tvMine = mineCustomView.findViewById(R.id.tv_tab_text);
        tvMine.setText("\u6211\u7684");

        tabLayout.addOnTabSelectedListener(new MyOnTabSelectedListener());
    }

    private class MyOnTabSelectedListener implements TabLayout.BaseOnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int iconId = 0;
            switch (tab.getPosition()) {
                case 0:
                    iconId = R.drawable.ic_main_workbench_light;
                    if (currentFragment != workBenchFragment) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.hide(currentFragment);
                        WorkbenchFragment targetFrag = workBenchFragment;
                        if (targetFrag == null) {
                            targetFrag = workBenchFragment = WorkbenchFragment.newInstance();
                            transaction.add(R.id.fl_fragment_container, workBenchFragment);
                        } else {
                            transaction.show(targetFrag);
                        }
                        transaction.commit();
                        currentFragment = targetFrag;
                    }
                    break;
                case 1:
                    iconId = R.drawable.ic_main_msg_light;
                    if (currentFragment != msgFragment) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.hide(currentFragment);
                        MsgFragment msgFrag = msgFragment;
                        if (msgFrag == null) {
                            msgFrag = msgFragment = MsgFragment.newInstance();
                            transaction.add(R.id.fl_fragment_container, msgFragment);
                        } else {
                            transaction.show(msgFrag);
                        }
                        transaction.commit();
                        currentFragment = msgFrag;
                    }
                    break;
                case 2:
                    iconId = R.drawable.ic_main_contacts_light;
                    if (currentFragment != contactsFragment) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.hide(currentFragment);
                        ContactsFragment contactsFrag = contactsFragment;
                        if (contactsFrag == null) {
                            contactsFrag = contactsFragment = ContactsFragment.newInstance();
                            transaction.add(R.id.fl_fragment_container, contactsFragment);
                        } else {
                            transaction.show(contactsFrag);
                        }
                        transaction.commit();
                        currentFragment = contactsFrag;
                    }
                    break;
                default:
                    iconId = R.drawable.ic_main_mine_light;
                    if (currentFragment != mineFragment) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.hide(currentFragment);
                        MineFragment mineFrag = mineFragment;
                        if (mineFrag == null) {
                            mineFrag = mineFragment = MineFragment.newInstance();
                            transaction.add(R.id.fl_fragment_container, mineFragment);
                        } else {
                            transaction.show(mineFrag);
                        }
                        transaction.commit();
                        currentFragment = mineFrag;
                    }
                    break;
            }

            View view = tab.getCustomView();
            ImageView ivIcon = view.findViewById(R.id.iv_tab_icon);
            ivIcon.setImageResource(iconId);
            TextView tvText = (TextView)view.findViewById(R.id.tv_tab_text);
            tvText.setTextColor(selectTabTextColor);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            int iconId = 0;
            switch (tab.getPosition()) {
                case 0:
                    iconId = R.drawable.ic_main_workbench_dark;
                    break;
                case 1:
                    iconId = R.drawable.ic_main_msg_dark;
                    break;
                case 2:
                    iconId = R.drawable.ic_main_contacts_dark;
                    break;
                default:
                    iconId = R.drawable.ic_main_mine_dark;
                    break;
            }
            View view = tab.getCustomView();
            ImageView ivIcon = view.findViewById(R.id.iv_tab_icon);
            ivIcon.setImageResource(iconId);
            TextView tvText = (TextView)view.findViewById(R.id.tv_tab_text);
            tvText.setTextColor(unSelectTabTextColor);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if (currentFragment instanceof IMainFragment) {
                IMainFragment iMainFragment = (IMainFragment) currentFragment;
                iMainFragment.onBottomTabReClick();
            }
        }
    }

    private void getCacheUnReadMsgCount() {
        Disposable disposable = Observable.just("")
                .map(new Function<String, Long>() {
                    @Override
                    public Long apply(String s) throws Exception {
                        long count = DbManager.getInstance().getDaoSession().getPushMsgDao()
                                .queryBuilder().where(PushMsgDao.Properties.Read.eq(0))
                                .limit(100).count();
                        return count;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long count) throws Exception {
                        if (count < 1) {
                            tvUnReadMsgCount.setVisibility(View.GONE);
                        } else {
                            tvUnReadMsgCount.setVisibility(View.VISIBLE);
                            if (count < 100) {
                                tvUnReadMsgCount.setText(String.valueOf(count));
                            } else {
                                tvUnReadMsgCount.setText(String.valueOf(count) + "+");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        tvUnReadMsgCount.setVisibility(View.GONE);
                    }
                });
        compositeDisposable.add(disposable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNewMsg(ReceiveNewMsgEvent event) {
        getCacheUnReadMsgCount();
    }

    private void checkVersionSilent() {
        AppVersionUtil.getLastVersionInfo(LoginManager.getInstance().getCurrentUserToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<VersionInfo, String>>() {
                    @Override
                    public void accept(RxJavaResult<VersionInfo, String> versionInfoStringRxJavaResult) throws Exception {
                        if (!versionInfoStringRxJavaResult.isSuccess()) {
                            return;
                        }

                        int versionCode = 0;
                        String versionName = "";
                        try {
                            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            versionCode = packageInfo.versionCode;
                            versionName = packageInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            return;
                        }

                        VersionInfo versionInfo = versionInfoStringRxJavaResult.getData();
                        if (versionInfo == null) {
                            return;
                        }

                        try {
                            // Compare version names part by part as integers, a missing part counting as 0
                            if (!TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(versionInfo.getVersionName())){
                                String[] currentVersionNameParts = versionName.split("\\.");
                                String[] newVersionNameParts = versionInfo.getVersionName().split("\\.");
                                int compareResult = 0;
                                for (int i = 0; compareResult == 0 && i < Math.max(currentVersionNameParts.length, newVersionNameParts.length); i++) {
                                    compareResult = Integer.compare(i < currentVersionNameParts.length ? Integer.parseInt(currentVersionNameParts[i]) : 0,
                                            i < newVersionNameParts.length ? Integer.parseInt(newVersionNameParts[i]) : 0);
                                }
                                Log.e("checkVersion"," "+versionName +" "+versionInfo.getVersionName());
                                if (compareResult >= 0){
                                    Log.e("checkVersion","return");
                                   return;
                                }
                            }
                        }catch (Exception e){
                        }


                        if (versionInfo.getVersionCode() <= versionCode) {
                            return;
                        }

                        if (versionInfo.getIsForceUpdate() != 1) {
                            // Non-forced updates are reminded at most once a day
                            String lastRemindTimeText = KeyValuePairUtil.getString("last_remind_update_app_time", "0");
                            long lastRemindTime = Long.parseLong(lastRemindTimeText);
                            if (lastRemindTime != 0) {
                                if (System.currentTimeMillis() - lastRemindTime < 3600 * 24 * 1000) {
                                    return;
                                }
                            }
                        }

                        AppUpdateDialogFragment dialogFragment = AppUpdateDialogFragment.newInstance(AppUpdateDialogFragment.UPDATE_SRC_VERSION_CHECK, versionInfo);
                        dialogFragment.setOnAppUpdateListener(new OnAppUpdateListener());
                        dialogFragment.show(getSupportFragmentManager(), "AppUpdateDialogFragment");
                    }
                });


    }

    private class OnAppUpdateListener implements AppUpdateDialogFragment.OnAppUpdateListener {

        @Override
        public void onUpgrade(AppUpdateDialogFragment fragment, VersionInfo versionInfo) {
            fragment.dismiss();
            gotoUpdatePage(versionInfo);
        }

        @Override
        public void onPromptNextTime(AppUpdateDialogFragment fragment, VersionInfo versionInfo) {
            KeyValuePairUtil.putString("last_remind_update_app_time", String.valueOf(System.currentTimeMillis()));
            fragment.dismiss();
        }

        @Override
        public void onForceUpgrade(AppUpdateDialogFragment fragment, VersionInfo versionInfo) {
            fragment.dismiss();
            gotoUpdatePage(versionInfo);
        }

        @Override
        public void onCloseApp(AppUpdateDialogFragment fragment, VersionInfo versionInfo) {
            fragment.dismiss();

            BaseApplication.getInstance().closeAllActivity();

            new ProcessUtil().killAllProcess(getApplication());
            System.exit(0);
        }

        private void gotoUpdatePage(VersionInfo versionInfo) {
            Intent intent = new Intent(MainActivity.this, AppInfoActivity.class);
            intent.setAction(AppInfoActivity.ACTION_UPDATE_APP);
            String versionInfoText = JSON.toJSONString(versionInfo);
            intent.putExtra(AppInfoActivity.KEY_VERSION_INFO, versionInfoText);
            startActivity(intent);
        }
    }
}
