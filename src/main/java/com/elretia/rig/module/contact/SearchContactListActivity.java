/*
 * Searches employees by text and lists the results. A search starts from the keyboard's search
 * action or the search button, and a flag keeps a second request from starting while one is
 * pending. Results replace the list. Tapping a result either opens the detail page (show action)
 * or records the employee and finishes, and onDestroy then reports it to the caller. The caller's
 * listener is handed over through a static field, the same way OrganizeListActivity does it.
 */
package com.elretia.rig.module.contact;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.elretia.commonlib.Listener;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.commonlib.widget.LoadingDialogFragment;
import com.elretia.rig.AppInfo;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;
import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.bean.network.OrganizeTreeEmployee;
import com.elretia.rig.bean.network.SearchAddressBookPeopleResponse;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 搜索通讯录联系人数据
 */

public class SearchContactListActivity extends BaseActivity {

    /**
     * 以通讯录方式展示
     */
    public static final String ACTION_SHOW_CONTACT = "show_contact";

    /**
     * 选择通讯录条目受话用户
     */
    private static final String ACTION_GET_CONTACT = "get_contact";

    /**
     * 保存静态选择联系人监听器
     */
    private static Listener<OrganizeTreeEmployee, String> sSearchContactListener;
    /**
     * 保存选择联系人监听器
     */
    private Listener<OrganizeTreeEmployee, String> searchContactListener;

    /**
     * 选择的联系人信息
     */
    private OrganizeTreeEmployee organizeTreeEmployee;

    /**
     * Search input; its hint takes the config contact text when that is set.
     */
    private EditText etSearch;

    private RecyclerView rvContactList;

    private SearchContactAdapter searchContactAdapter;

    private CompositeDisposable compositeDisposable;

    /**
     * With ACTION_SHOW_CONTACT a tap opens details, with ACTION_GET_CONTACT it selects, and with
     * any other action a tap does nothing.
     */
    private String action;

    /**
     * True while no request is pending; set false when a request starts and set true again on
     * success or error.
     */
    private Boolean finishSearch  = true;

    /**
     * Each search asks for page 1 with page size 100; neither value is changed in this class.
     */
    private Integer pageNum = 1;
    private Integer pageSize = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact_list);

        action = getIntent().getAction();
        // Takes the listener from the static slot and clears it, so only this instance holds it.
        searchContactListener = sSearchContactListener;
        sSearchContactListener = null;
        compositeDisposable = new CompositeDisposable();
        initView();
    }

    /**
     * {@link SearchContactListActivity#ACTION_GET_CONTACT}
     */
    public static void getContact(Context context, Listener<OrganizeTreeEmployee, String> listener) {
        // Set before startActivity, because the new instance's onCreate reads it.
        sSearchContactListener = listener;
        // 跳转到选择联系人页面
        Intent intent = new Intent(context, SearchContactListActivity.class);
        intent.setAction(ACTION_GET_CONTACT);
        // An Application context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void initView() {
        findViewById(R.id.vg_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        etSearch = findViewById(R.id.et_search);
        if (AppInfo.sAppConfig != null && !TextUtils.isEmpty(AppInfo.sAppConfig.getContactText())) {
            etSearch.setHint(AppInfo.sAppConfig.getContactText());
        }
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the search action and the unspecified action start a search; the trimmed
                // text is passed on without an emptiness check, and true marks the event as
                // handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    String searchText = etSearch.getText().toString().trim();
                    searchAddressBookPeople(searchText);
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchText = etSearch.getText().toString();
                // With empty input no request is sent; the toast shows the config contact text if
                // there is one, otherwise a default prompt.
                if (TextUtils.isEmpty(searchText)) {
                    if (AppInfo.sAppConfig == null || TextUtils.isEmpty(AppInfo.sAppConfig.getContactText())) {
                        showToast("请输入搜索内容（账号或用户名）");
                    } else {
                        showToast(AppInfo.sAppConfig.getContactText());
                    }
                    return;
                }
                searchAddressBookPeople(searchText.trim());
            }
        });

        rvContactList = findViewById(R.id.rv_contact_list);
        rvContactList.addItemDecoration(new OrganizeListDivider(this));
        rvContactList.setAdapter(searchContactAdapter = new SearchContactAdapter(R.layout.item_search_contact));
        searchContactAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                onContactItemClick(adapter, view, position);
            }
        });
    }

    /**
     * 分页获取地址簿联系人数据
     */
    private void searchAddressBookPeople(String search) {
        // 防止网络请求挂起时多次重复点击
        if (finishSearch) {
            finishSearch = false;
        } else {
            return;
        }

        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
        if (null == loadingDialogFragment) {
            loadingDialogFragment = LoadingDialogFragment.getInstance();
            loadingDialogFragment.show(getSupportFragmentManager(), "LoadingDialogFragment");
        }

        // The empty string only starts the chain; the query comes from the captured search
        // parameter.
        Disposable disposable = Observable.just("")
                .map(new Function<String, SearchAddressBookPeopleResponse>() {
                    @Override
                    public SearchAddressBookPeopleResponse apply(String s) throws Exception {
                        // Login info is read at request time on the IO thread, so the current
                        // token is used.
                        LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
                        // A failed response becomes an error with the server message; otherwise its data is passed on.
                        BaseNetworkResponse response = NetworkUtil.getInstance().searchAddressBookPeople(loginInfo.getAccessToken(), search, pageNum, pageSize);
                        if (!response.isSuccess()) {
                            throw new Exception((String) response.getErrorMsg());
                        }
                        return (SearchAddressBookPeopleResponse) response.getData();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SearchAddressBookPeopleResponse>() {
                    @Override
                    public void accept(SearchAddressBookPeopleResponse s) throws Exception {
                        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
                        loadingDialogFragment.dismiss();

                        // The new records replace the previous results rather than being appended.
                        searchContactAdapter.setNewData(s.getRecords());
                        finishSearch = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
                        loadingDialogFragment.dismiss();
                        // The flag is reset before the toast so that the user can retry at once.
                        finishSearch = true;
                        showToast(throwable.getMessage());
                    }
                });

        // Disposed with the others in onDestroy if the screen closes first.
        compositeDisposable.add(disposable);
    }

    private void onContactItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Every item in this adapter is an OrganizeTreeEmployee, so the cast matches the data set
        // in the success consumer.
        OrganizeTreeEmployee employee = (OrganizeTreeEmployee) adapter.getData().get(position);

        if (ACTION_SHOW_CONTACT.equals(action)) {
            // 跳转到通讯录详情页
            Intent intent = new Intent(this, ContactDetailsActivity.class);
            intent.putExtra(ContactDetailsActivity.KEY_CONTACT_INFO, employee);
            startActivity(intent);
        } else if (ACTION_GET_CONTACT.equals(action)) {
            // 将选中的联系人信息放在选择联系人监听器
            organizeTreeEmployee = employee;
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
        // Only the selection mode reports back to a listener.
        if (ACTION_GET_CONTACT.equals(action)) {
            if (searchContactListener == null) {
                return;
            }
            // A screen recreated for a configuration change hands the listener to its new instance.
            if (isChangingConfigurations()) {
                sSearchContactListener = searchContactListener;
                return;
            }
            // Exactly one of onSuccess or onCancel is called, and the field is then cleared so it
            // is not called twice.
            if (organizeTreeEmployee != null) {
                searchContactListener.onSuccess(organizeTreeEmployee);
            } else {
                searchContactListener.onCancel();
            }
            searchContactListener = null;
        }
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
