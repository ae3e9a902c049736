/*
 * Browses an organization tree one level at a time, with a horizontal breadcrumb trail of
 * companies on top and, below it, the child companies and employees of the company most recently
 * requested. Tapping a child company appends it to the trail and loads its children. Tapping an
 * earlier breadcrumb cuts the trail back to that entry and reloads. Tapping an employee either
 * opens the detail page (show action) or records the employee and finishes, and onDestroy then
 * reports the result to the caller. The caller's listener reaches the new instance through a
 * static field that getContact fills and onCreate empties. Every load runs on an IO thread and is
 * disposed in onDestroy.
 */
package com.elretia.rig.module.contact;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.elretia.commonlib.Listener;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.commonlib.widget.LoadingDialogFragment;
import com.elretia.rig.AppInfo;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;
import com.elretia.rig.bean.OrganizeTreeNode;
import com.elretia.rig.bean.network.OrganizeListResponse;
import com.elretia.rig.bean.network.OrganizeTreeCompany;
import com.elretia.rig.bean.network.OrganizeTreeEmployee;
import com.elretia.rig.module.login.LoginManager;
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

public class OrganizeListActivity extends BaseActivity {

    /**
     * 以通讯录方式展示
     */
    public static final String ACTION_SHOW_CONTACT = "show_contact";

    /**
     * 选择通讯录条目受话用户
     */
    private static final String ACTION_GET_CONTACT = "get_contact";

    /**
     * Intent extra holding a JSON array of companies; when present it becomes the starting
     * breadcrumb trail, and the children of its last entry are loaded first.
     */
    public static final String KEY_ORGANIZE_LIST = "key_organize_list";

    /**
     * 导航栏列表
     */
    private RecyclerView rvNavigation;

    /**
     * Holds the breadcrumb trail; its last company is the one whose children were last requested
     * into organizeListAdapter.
     */
    private NavigationAdapter navigationAdapter;
    private OrganizeListAdapter organizeListAdapter;

    /**
     * Collects every load subscription so onDestroy can dispose any still pending and stop their
     * callbacks from touching a destroyed screen.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * With ACTION_SHOW_CONTACT an employee tap opens details; with any other value, including
     * null, the tap is treated as a selection.
     */
    private String action;

    /**
     * 保存静态选择联系人监听器
     */
    private static Listener<OrganizeTreeEmployee, String> staticSelectContactListener;
    /**
     * 保存选择联系人监听器
     */
    private Listener<OrganizeTreeEmployee, String> selectContactListener;

    /**
     * 选择的联系人信息
     */
    private OrganizeTreeEmployee selectEmployee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organize_list);

        action = getIntent().getAction();
        // Moves the listener from the static slot into this instance and clears the slot, so only
        // this screen holds it and a later getContact starts from an empty slot.
        selectContactListener = staticSelectContactListener;
        staticSelectContactListener = null;
        compositeDisposable = new CompositeDisposable();
        initView();
    }

    /**
     * {@link OrganizeListActivity#ACTION_GET_CONTACT}
     */
    public static void getContact(Context context, Listener<OrganizeTreeEmployee, String> listener) {
        // Must be set before startActivity, because the new instance's onCreate reads it.
        staticSelectContactListener = listener;
        Intent intent = new Intent(context, OrganizeListActivity.class);
        intent.setAction(ACTION_GET_CONTACT);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the Application.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void initView() {
        // The title is replaced only when the app config exists and has non-empty contact text;
        // otherwise the layout's own title stays.
        if (AppInfo.sAppConfig != null && !TextUtils.isEmpty(AppInfo.sAppConfig.getContactText())) {
            ((TextView) findViewById(R.id.search_title)).setText(AppInfo.sAppConfig.getContactText());
        }

        findViewById(R.id.vg_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.vg_search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearchContactPage();
            }
        });
        // A non-empty extra is parsed as the trail; a missing or empty one falls back to a single
        // placeholder company.
        String organizeListStr = getIntent().getStringExtra(KEY_ORGANIZE_LIST);
        List<OrganizeTreeCompany> defaultList;
        if (!TextUtils.isEmpty(organizeListStr)) {
            defaultList = JSON.parseArray(organizeListStr, OrganizeTreeCompany.class);
        } else {
            // 默认添加总部
            OrganizeTreeCompany defaultCompany = new OrganizeTreeCompany();
            // The placeholder has only a name; the first load passes null for it instead of
            // reading a unit code.
            defaultCompany.setName("燃气总部");
            defaultList = new ArrayList<>();
            defaultList.add(defaultCompany);
        }
        rvNavigation = findViewById(R.id.rv_navigation);
        rvNavigation.setAdapter(navigationAdapter = new NavigationAdapter(this, defaultList));
        navigationAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                OrganizeListActivity.this.onNavigationItemClick(adapter, view, position);
            }
        });

        // Shows the newest breadcrumb; with three companies in the trail this scrolls to position
        // 2.
        rvNavigation.scrollToPosition(defaultList.size() - 1);

        RecyclerView rvOrganizeList = findViewById(R.id.rv_organize_list);
        rvOrganizeList.addItemDecoration(new OrganizeListDivider(this));
        rvOrganizeList.setAdapter(organizeListAdapter = new OrganizeListAdapter(this, new ArrayList<>()));
        organizeListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                OrganizeListActivity.this.onOrganizeListItemClick(adapter, view, position);
            }
        });

        if (!TextUtils.isEmpty(organizeListStr)) {
            // Loads the children of the last company in the passed trail; without the extra a null
            // code is sent, which freshOrganizeList turns into an empty string.
            freshOrganizeList(defaultList.get(defaultList.size() - 1).getUnitCode());
        } else {
            freshOrganizeList(null);
        }
    }

    private void onNavigationItemClick(BaseQuickAdapter adapter, View view, int position) {
        // 如果点击的是最后一个导航，不做操作，也不刷新
        if (position == adapter.getData().size() - 1) {
            return;
        }
        List<OrganizeTreeCompany> companyList = adapter.getData();
        // 截取数组
        adapter.setNewData(companyList.subList(0, position + 1));
        // Clears the old children so they are not shown while the new level loads.
        organizeListAdapter.setNewData(null);
        freshOrganizeList(companyList.get(position).getUnitCode());
    }

    private void onOrganizeListItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Items are OrganizeTreeNode wrappers; node type 0 holds a company and the other type
        // holds an employee.
        OrganizeTreeNode organizeTreeNode = (OrganizeTreeNode) adapter.getData().get(position);
        // 节点类型 0 为单位
        if (organizeTreeNode.getNodeType() == 0) {
            List<OrganizeTreeCompany> data = navigationAdapter.getData();
            // The tapped company becomes the new last breadcrumb, so the next navigation tap
            // measures against the longer trail.
            data.add(organizeTreeNode.getOrganizeTreeCompany());
            navigationAdapter.notifyDataSetChanged();
            rvNavigation.scrollToPosition(data.size() - 1);
            adapter.setNewData(null);
            freshOrganizeList(organizeTreeNode.getOrganizeTreeCompany().getUnitCode());
        } else if (ACTION_SHOW_CONTACT.equals(action)) {
            // 跳转到通讯录详情页
            Intent intent = new Intent(this, ContactDetailsActivity.class);
            // Passes the employee object itself as the extra, so ContactDetailsActivity needs no
            // second request.
            intent.putExtra(ContactDetailsActivity.KEY_CONTACT_INFO, organizeTreeNode.getOrganizeTreeEmployee());
            startActivity(intent);
        } else {
            // 将选中的联系人信息放在选择联系人监听器
            selectEmployee = organizeTreeNode.getOrganizeTreeEmployee();
            finish();
        }
    }

    private void freshOrganizeList(String unitCode) {
        String token = LoginManager.getInstance().getCurrentUserToken();
        // Without a token the request is not sent and no loading dialog is shown; the current list
        // stays as it is.
        if (TextUtils.isEmpty(token)) {
            showToast("登录状态失效，请退出当前账号并重新登录");
            return;
        }

        // Reuses a dialog already added under this tag, which is already shown, instead of
        // creating a second instance.
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
        if (null == loadingDialogFragment) {
            loadingDialogFragment = LoadingDialogFragment.getInstance();
            loadingDialogFragment.show(getSupportFragmentManager(), "LoadingDialogFragment");
        }

        // Null is sent as an empty string; the map step runs on the IO thread chosen by
        // subscribeOn, so the blocking network call stays off the main thread.
        Disposable disposable = Observable.just(unitCode == null ? "" : unitCode)
                // 将单位编号转换为地址簿数据结果集
                .map(new Function<String, List<OrganizeTreeNode>>() {

                    @Override
                    public List<OrganizeTreeNode> apply(String unitCode) throws Exception {
                        BaseNetworkResponse<OrganizeListResponse, String> response = NetworkUtil.getInstance().getOrganizeList(token, unitCode);
                        if (response.isSuccess()) {
                            // 合并结果集
                            List<OrganizeTreeCompany> hrOrgUnitVoList = response.getData().getHrOrgUnitVoList();
                            List<OrganizeTreeEmployee> employeeVoList = response.getData().getEmployeeVoList();
                            // Companies are placed before employees, so the list shows sub-units
                            // first; for 2 units and 3 employees the list has 5 nodes, positions 0
                            // to 1 being units.
                            List<OrganizeTreeNode> nodeList = new ArrayList<>(hrOrgUnitVoList.size() + employeeVoList.size());
                            for (OrganizeTreeCompany company : hrOrgUnitVoList) {
                                nodeList.add(new OrganizeTreeNode(company));
                            }
                            for (OrganizeTreeEmployee employee : employeeVoList) {
                                nodeList.add(new OrganizeTreeNode(employee));
                            }
                            return nodeList;
                        }
                        // A failed response becomes an error carrying the server message, which
                        // the error consumer below shows as a toast.
                        throw new Exception(response.getErrorMsg());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<OrganizeTreeNode>>() {
                    @Override
                    public void accept(List<OrganizeTreeNode> nodeList) throws Exception {
                        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
                        // The dialog is looked up again by tag, since the one shown at request
                        // time may belong to an earlier call.
                        loadingDialogFragment.dismiss();
                        organizeListAdapter.setNewData(nodeList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
                        loadingDialogFragment.dismiss();
                        showToast(throwable.getMessage());
                    }
                });

        // Tracked so onDestroy can dispose it; each load adds one more subscription to the same
        // container.
        compositeDisposable.add(disposable);
    }

    private void openSearchContactPage() {
        // 展示联系人的搜索页面，跳转到搜索联系人通讯录页面
        if (ACTION_SHOW_CONTACT.equals(action)) {
            Intent intent = new Intent(this, SearchContactListActivity.class);
            intent.setAction(SearchContactListActivity.ACTION_SHOW_CONTACT);
            startActivity(intent);
        } else {
            // 选择联系人的搜索页面
            SearchContactListActivity.getContact(this, new Listener<OrganizeTreeEmployee, String>() {
                @Override
                public void onSuccess(OrganizeTreeEmployee data) {
                    selectEmployee = data;
                    finish();
                }

                // Failure and cancel on the search page leave this screen open and unchanged.
                @Override
                public void onFail(String e) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery from any load still running before the listener is settled.
        compositeDisposable.dispose();
        // Only the selection mode reports back; the show mode never calls a listener.
        if (ACTION_GET_CONTACT.equals(action)) {
            if (selectContactListener == null) {
                return;
            }
            // A screen recreated for a configuration change hands the listener to its new instance.
            if (isChangingConfigurations()) {
                staticSelectContactListener = selectContactListener;
                return;
            }
            // Exactly one of onSuccess or onCancel is called, and the field is then cleared so it
            // is not called again.
            if (selectEmployee != null) {
                selectContactListener.onSuccess(selectEmployee);
            } else {
                selectContactListener.onCancel();
            }
            selectContactListener = null;
        }
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
