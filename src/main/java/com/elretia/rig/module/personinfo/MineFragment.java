/*
 * Shows the signed-in user's profile. It also offers entry points to a profile-input screen, a GPS
 * status screen and settings, plus a Bluetooth print screen when AppInfo.sIsHwCheck is set. Views
 * are looked up once in init from onCreateView. getPersonInfo then loads the profile through
 * MineManager.getNetworkPersonInfo on an IO thread and writes the fields on the main thread.
 * Loading is triggered on start and on becoming visible, but only while the fragment is not
 * hidden, and again from onBottomTabReClick. Every load's subscription goes into one
 * CompositeDisposable that is created in onCreate and disposed in onDestroy.
 */
package com.elretia.rig.module.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elretia.bluetoothprinter.BluetoothPrintActivity;
import com.elretia.bluetoothprinter.PrintDataBean;
import com.elretia.rig.AppInfo;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseFragment;
import com.elretia.rig.bean.RxJavaResult;
import com.elretia.rig.bean.network.PersonInfo;
import com.elretia.rig.module.gps.GpsStatusActivity;
import com.elretia.rig.module.main.IMainFragment;
import com.elretia.rig.module.setting.SettingActivity;
import com.elretia.rig.util.NetworkUtil;
import com.elretia.rig.widget.PermissionsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment implements IMainFragment {

    private TextView tvName;
    private TextView tvHeadDepartment;
    private TextView tvJob;
    private TextView tvDepartment;
    private TextView tvOrganize;
    private TextView tvMobile;
    private TextView tvEmail;

    /**
     * Collects every load subscription. It is created in onCreate, before any view exists, so
     * getPersonInfo always has it to add to. It is disposed in onDestroy so that pending results
     * stop being delivered.
     */
    private CompositeDisposable compositeDisposable;

    public MineFragment() {
    }

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        init(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A hidden fragment skips the load here; it loads later through onHiddenChanged when it is
        // shown.
        if (!isHidden()) {
            getPersonInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to shown triggers a load; becoming hidden does nothing.
        if (!isHidden()) {
            getPersonInfo();
        }
    }

    /**
     * Must run before any getPersonInfo result arrives, because the result callback writes
     * straight into these TextView fields.
     */
    private void init(View root) {
        tvName = root.findViewById(R.id.tv_name);
        tvHeadDepartment = root.findViewById(R.id.tv_head_department);
        tvJob = root.findViewById(R.id.tv_job);
        tvDepartment = root.findViewById(R.id.tv_department);
        tvOrganize = root.findViewById(R.id.tv_organize);
        tvMobile = root.findViewById(R.id.tv_mobile);
        tvEmail = root.findViewById(R.id.tv_email);
        root.findViewById(R.id.vg_replenish_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation is wrapped in a Runnable so the permission helper can hold it.
                // When isGrantPhone returns true the Runnable runs here at once; otherwise it is
                // handed over to the helper and not run here.
                Runnable next = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent =  new Intent(getActivity(), InputPersonInfoActivity.class);
                        getActivity().startActivity(intent);
                    }
                };
                // The phone permission check applies only when AppInfo.sIsHwCheck is set;
                // otherwise the input screen opens directly.
                if (AppInfo.sIsHwCheck) {
                    if (PermissionsUtils.isGrantPhone(getActivity(), next)) {
                        next.run();
                    }
                } else {
                    next.run();
                }
            }
        });
        root.findViewById(R.id.vg_gps_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable next = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent =  new Intent(getActivity(), GpsStatusActivity.class);
                        getActivity().startActivity(intent);
                    }
                };
                // Unlike the profile entry, this location check always applies. getContext() is
                // cast to Activity, so the fragment must be hosted by an Activity.
                if (PermissionsUtils.isGrantLocation((Activity)getContext(), next)) {
                    next.run();
                }
            }
        });
        root.findViewById(R.id.vg_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =  new Intent(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // The Bluetooth entry gets a listener and is shown only under AppInfo.sIsHwCheck.
        // Otherwise it is set to GONE, so it takes no layout space and has no click handler.
        View blueRoot = root.findViewById(R.id.vg_blue);
        if (AppInfo.sIsHwCheck) {
            blueRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Runnable next = new Runnable() {
                        @Override
                        public void run() {
                            // The print screen is handed a one-item list holding a default
                            // PrintDataBean.
                            List<PrintDataBean> printData = new ArrayList<>();
                            printData.add(new PrintDataBean());
                            BluetoothPrintActivity.btPrint(getActivity(), printData);
                        }
                    };
                    if (PermissionsUtils.isGrantBlue(getActivity(), next)) {
                        next.run();
                    }
                }
            });
            blueRoot.setVisibility(View.VISIBLE);
        } else {
            blueRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Each call starts a new request without cancelling earlier ones. Quick repeated triggers can
     * therefore deliver several results, and the last one delivered is what stays on screen.
     */
    private void getPersonInfo() {
        Disposable disposable = MineManager.getNetworkPersonInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<PersonInfo, String>>() {
                    @Override
                    public void accept(RxJavaResult<PersonInfo, String> result) throws Exception {
                        // A failed result, such as the missing-login case from MineManager, is
                        // shown as a short toast and leaves the current text untouched.
                        if (!result.isSuccess()) {
                            Toast.makeText(getActivity(), result.getErrorMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        PersonInfo info = result.getData();
                        // Null fields become empty strings, so a refresh clears any text left from
                        // an earlier profile.
                        tvName.setText(info.getName() == null ? "" : info.getName());
                        tvHeadDepartment.setText(info.getDeptName() == null ? "" : info.getDeptName());
                        tvJob.setText(info.getPositionName() == null ? "" : info.getPositionName());
                        tvDepartment.setText(info.getDeptName() == null ? "" : info.getDeptName());
                        tvOrganize.setText(info.getUnitName() == null ? "" : info.getUnitName());
                        tvMobile.setText(info.getMobil() == null ? "" : info.getMobil());
                        tvEmail.setText(info.getEmail() == null ? "" : info.getEmail());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are dropped silently while offline; with a connection, the
                        // exception message is shown as a toast.
                        if (!NetworkUtil.getInstance().isConnected()) {
                            return;
                        }
                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        compositeDisposable.add(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
    }

    /**
     * Reloads the profile on demand along the same path that onStart uses.
     */
    @Override
    public void onBottomTabReClick() {
        getPersonInfo();
    }
}
