/*
 * Runs the contacts tab, which opens contact search, the full organization list and the current
 * user's own department. getOrganizeList builds the one network query everything else shares: it
 * checks the stored login, then on the io scheduler fetches the user's organizations and keeps the
 * first one. Three callers subscribe to it. init shows the department row silently.
 * onBottomTabReClick refreshes it with a loading dialog and an error dialog. openCurrentDepartment
 * turns its node and name paths into a list for OrganizeListActivity. Every subscription goes into
 * compositeDisposable, which onDestroy disposes.
 */
package com.elretia.rig.module.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.commonlib.widget.LoadingDialogFragment;
import com.elretia.rig.AppInfo;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseFragment;
import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.bean.network.OrganizeByUserResponse;
import com.elretia.rig.bean.network.OrganizeTreeCompany;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.module.main.IMainFragment;
import com.elretia.rig.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends BaseFragment implements IMainFragment {

    private TextView tvDepartmentName;
    private ViewGroup vgMyOrganize;

    /**
     * Holds the first organization from the latest successful query, written inside
     * getOrganizeList's map on the io thread.
     */
    private OrganizeByUserResponse organizeByUserResponse;

    /**
     * Created in init, so it exists only after onCreateView has run; onDestroy relies on that.
     */
    private CompositeDisposable compositeDisposable;

    public static ContactsFragment newInstance() {
        return new ContactsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_contacts, container, false);
        init(inflate);
        return inflate;
    }

    private void init(View view) {
        // Each subscription below is added here so that onDestroy can cancel any query still in
        // flight.
        compositeDisposable = new CompositeDisposable();

        view.findViewById(R.id.vg_search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchContactListActivity.class);
                intent.setAction(SearchContactListActivity.ACTION_SHOW_CONTACT);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.vg_organize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OrganizeListActivity.class);
                intent.setAction(OrganizeListActivity.ACTION_SHOW_CONTACT);
                startActivity(intent);
            }
        });

        // The search bar title is replaced only when the app config exists and has non-empty
        // contact text, otherwise the layout's default text stays.
        if (AppInfo.sAppConfig != null && !TextUtils.isEmpty(AppInfo.sAppConfig.getContactText())) {
            TextView tvSearch = view.findViewById(R.id.search_title);
            tvSearch.setText(AppInfo.sAppConfig.getContactText());
        }

        vgMyOrganize = view.findViewById(R.id.vg_my_organize);
        vgMyOrganize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCurrentDepartment();
            }
        });
        tvDepartmentName = view.findViewById(R.id.tv_department_name);
        // The department row stays hidden until the first query succeeds.
        vgMyOrganize.setVisibility(View.GONE);

        Disposable disposable = getOrganizeList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OrganizeByUserResponse>() {
                    @Override
                    public void accept(OrganizeByUserResponse organizeByUserResponse) throws Exception {
                        vgMyOrganize.setVisibility(View.VISIBLE);
                        tvDepartmentName.setText(organizeByUserResponse.getName());
                    }
                }, new Consumer<Throwable>() {
                    // Errors on this first load are ignored, so without login or data the
                    // department row just stays hidden.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
        compositeDisposable.add(disposable);
    }

    private Observable<OrganizeByUserResponse> getOrganizeList() {
        // The login is read when the Observable is built, not when it is subscribed, so a login
        // change between the two is not seen.
        LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getAccessToken()) || TextUtils.isEmpty(loginInfo.getUsername())) {
            // Missing login, token or username fails the stream at once without any network call;
            // subscribers get this message in their error callback.
            return Observable.error(new Exception("没有登录信息，请重新登录"));
        } else {
            return Observable.just(loginInfo).map(new Function<LoginInfo, OrganizeByUserResponse>() {
                @Override
                public OrganizeByUserResponse apply(LoginInfo loginInfo) throws Exception {
                    // Runs inside map on the subscribeOn(Schedulers.io()) thread, so this
                    // synchronous network call never blocks the main thread.
                    BaseNetworkResponse<List<OrganizeByUserResponse>, String> organizeByUser = NetworkUtil.getInstance().getOrganizeByUser(loginInfo.getAccessToken(), loginInfo.getUsername());
                    // A failed response becomes an exception carrying the server's error message,
                    // which then reaches the subscriber's error Consumer.
                    if (!organizeByUser.isSuccess()) {
                        throw new Exception(organizeByUser.getErrorMsg());
                    }

                    List<OrganizeByUserResponse> organizeByUserResponse = organizeByUser.getData();
                    // A null or empty list also becomes an error, so the success path can always
                    // take element 0.
                    if (organizeByUserResponse == null || organizeByUserResponse.size() < 1) {
                        throw new Exception("数据为空");
                    }

                    ContactsFragment.this.organizeByUserResponse = organizeByUserResponse.get(0);

                    return ContactsFragment.this.organizeByUserResponse;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
    }

    @Override
    public void onBottomTabReClick() {
        showLoading();
        Disposable disposable = getOrganizeList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OrganizeByUserResponse>() {
                    @Override
                    public void accept(OrganizeByUserResponse organizeByUserResponse) throws Exception {
                        hideLoading();
                        vgMyOrganize.setVisibility(View.VISIBLE);
                        tvDepartmentName.setText(organizeByUserResponse.getName());
                    }
                }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideLoading();
                showDialog("提示", "查询组织信息异常：" + throwable.getMessage());
            }
        });
        compositeDisposable.add(disposable);
    }

    private void openCurrentDepartment() {
        showLoading();
        // Always fetches afresh rather than reading the organizeByUserResponse field.
        Disposable disposable = getOrganizeList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OrganizeByUserResponse>() {
                    @Override
                    public void accept(OrganizeByUserResponse organizeByUserResponse) throws Exception {
                        hideLoading();
                        tvDepartmentName.setText(organizeByUserResponse.getName());

                        String nodePath = organizeByUserResponse.getNodePath();
                        // Both paths are split on "/", so a leading slash gives an empty first
                        // element.
                        String[] split = nodePath.split("/");
                        String namePath = organizeByUserResponse.getNamePath();
                        String[] nameSplit = namePath.split("/");
                        // At least three name segments are required before any list is built;
                        // fewer shows an error dialog and nothing is opened.
                        if (nameSplit.length < 3) {
                            showDialog("异常", "组织编码不正确，请联系管理员");
                        } else {
                            List<OrganizeTreeCompany> organizes = new ArrayList<>(split.length);
                            int length = split.length;
                            int index = 1;
                            // Node segments start at index 2 while names start at index 1, so node
                            // segment i is paired with name segment i-1. For example, nodePath
                            // "/r/u1/u2" splits to ["", "r", "u1", "u2"] and namePath "/N1/N2" to
                            // ["", "N1", "N2"], which gives two entries: (u1, N1) and (u2, N2).
                            for (int i = 2; i < length; i++) {
                                OrganizeTreeCompany organize = new OrganizeTreeCompany();
                                organize.setUnitCode(split[i]);
                                organize.setName(nameSplit[index]);

                                organizes.add(organize);
                                index++;
                            }

                            Intent intent = new Intent(getActivity(), OrganizeListActivity.class);
                            intent.setAction(OrganizeListActivity.ACTION_SHOW_CONTACT);
                            // The list goes to OrganizeListActivity as a JSON string under
                            // KEY_ORGANIZE_LIST rather than as a Serializable.
                            intent.putExtra(OrganizeListActivity.KEY_ORGANIZE_LIST, JSON.toJSONString(organizes));
                            startActivity(intent);
                        }
                    }
                }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideLoading();
                showDialog("提示", "查询组织信息异常：" + throwable.getMessage());
            }
        });
        compositeDisposable.add(disposable);
    }

    private void showLoading() {
        // The dialog is looked up by its fragment tag so that a second one is not shown while one
        // is already attached.
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
        if (loadingDialogFragment == null) {
            LoadingDialogFragment.getInstance().show(getActivity().getSupportFragmentManager(), "LoadingDialogFragment");
        }
    }

    private void hideLoading() {
        // Dismisses only when the tagged dialog is found, so calling this with no dialog showing
        // does nothing.
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
        if (loadingDialogFragment != null) {
            loadingDialogFragment.dismiss();
        }
    }

    private void showDialog(String title, String message) {
        // The dialog can't be cancelled by back or an outside touch; only the close button
        // dismisses it.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(title)
                .setMessage(message).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }
}
