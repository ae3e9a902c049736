/*
 * Shows message senders, each with its last message, and keeps that list current. On view creation
 * it shows the local list first, then refreshSenderListAndLastMsg pulls unread messages through
 * MsgManager.updateUnReadMsgList and, on success, reloads the local list. The same refresh runs on
 * pull-to-refresh and whenever the fragment becomes visible again; pushed new-message events
 * reload only the local list. Tapping a sender marks its messages read, reloads the list, reports
 * read status and opens MsgListActivity. Every subscription kept by the fragment goes into one
 * CompositeDisposable, which is disposed together with the EventBus unregistration in
 * onDestroyView.
 */
package com.elretia.rig.module.msglist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseFragment;
import com.elretia.rig.bean.MsgSender;
import com.elretia.rig.bean.MsgSenderAndLastMsg;
import com.elretia.rig.bean.ReceiveNewMsgEvent;
import com.elretia.rig.bean.RxJavaResult;
import com.elretia.rig.bean.database.PushMsg;
import com.elretia.rig.module.main.IMainFragment;
import com.elretia.rig.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MsgFragment extends BaseFragment implements IMainFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private MsgSenderListAdapter msgSenderListAdapter;
    /**
     * Created in initView and disposed in onDestroyView. A recreated view gets a new one, since
     * RxJava disposes anything added to an already disposed container at once.
     */
    private CompositeDisposable compositeDisposable;

    public static MsgFragment newInstance() {
        return new MsgFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        initView(view);
        // Paired with the unregister in onDestroyView, so events are received only while the view
        // exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A refresh is skipped while the spinner already shows one, so unhiding during a pull does
        // not start a second request. The spinner is turned off in both refresh handlers.
        if (!hidden && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
            refreshSenderListAndLastMsg();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Cancels pending loads so their callbacks do not touch the adapter or SwipeRefreshLayout
        // of the destroyed view.
        compositeDisposable.dispose();
    }

    private void initView(View view) {
        // Must exist before getMsgSenderListAndLastMsg below adds its first subscription.
        compositeDisposable = new CompositeDisposable();
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshSenderListAndLastMsg();
            }
        });

        RecyclerView rvMsgList = view.findViewById(R.id.rv_msg_list);
        rvMsgList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        msgSenderListAdapter = new MsgSenderListAdapter(getActivity(), null);
        rvMsgList.setAdapter(msgSenderListAdapter);
        msgSenderListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                onSenderItemClick(adapter, view, position);
            }
        });
        // Setting the state by hand does not fire the refresh listener, so the initial load is
        // started explicitly on the next line.
        swipeRefreshLayout.setRefreshing(true); /*手动将状态设为下拉刷新中*/
        getMsgSenderListAndLastMsg();
    }

    /**
     * Two stages: the local list appears first, then a server refresh runs whether the local load
     * succeeded or failed.
     */
    private void getMsgSenderListAndLastMsg() {
        Disposable disposable = MsgManager.getMsgSenderListAndLastMsg()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MsgSenderAndLastMsg>>() {
                    @Override
                    public void accept(List<MsgSenderAndLastMsg> msgSenderAndLastMsgList) throws Exception {
                        msgSenderListAdapter.replaceData(msgSenderAndLastMsgList);
                        refreshSenderListAndLastMsg();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        refreshSenderListAndLastMsg();
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * 更新发消息人列表(包括每个消息人对应的最后一条消息)
     */
    private void refreshSenderListAndLastMsg() {
        Disposable disposable = MsgManager.updateUnReadMsgList()
                .flatMap(new Function<RxJavaResult<List<PushMsg>, String>, ObservableSource<List<MsgSenderAndLastMsg>>>() {
                    @Override
                    public ObservableSource<List<MsgSenderAndLastMsg>> apply(RxJavaResult<List<PushMsg>, String> listStringRxJavaResult) throws Exception {
                        // A failed result is turned into an Observable error so the single error
                        // consumer below handles it and stops the spinner.
                        if (listStringRxJavaResult.isSuccess()) {
                            return MsgManager.getMsgSenderListAndLastMsg();
                        } else {
                            return Observable.error(new Exception(listStringRxJavaResult.getErrorMsg()));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MsgSenderAndLastMsg>>() {
                    @Override
                    public void accept(List<MsgSenderAndLastMsg> msgSenderAndLastMsgList) throws Exception {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        msgSenderListAdapter.replaceData(msgSenderAndLastMsgList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // When the device is offline the failure stays silent; a toast appears
                        // only when connected.
                        if (!NetworkUtil.getInstance().isConnected()){
                            return;
                        }
                        Toast.makeText(getActivity(), "更新列表异常：" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        compositeDisposable.add(disposable);
    }

    private void onSenderItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes straight into the adapter's data, which holds only
        // MsgSenderAndLastMsg items.
        List<MsgSenderAndLastMsg> data = adapter.getData();
        MsgSenderAndLastMsg msgSenderAndLastMsg = data.get(position);
        MsgSender msgSender = msgSenderAndLastMsg.getMsgSender();

        /**将该 sender 发下来的所有消息标记为已读(如果有)*/
        setMsgReadGroupByHandler(msgSender.getSenderId());

        Intent intent = new Intent(getActivity(), MsgListActivity.class);
        // The sender is passed to MsgListActivity as a fastjson string under KEY_SENDER_INFO.
        intent.putExtra(MsgListActivity.KEY_SENDER_INFO, JSON.toJSONString(msgSender));
        startActivity(intent);
    }

    /**
     * 将该 handler (同sender) 发下来的所有消息标记为已读
     */
    private void setMsgReadGroupByHandler(String senderId) {
        // The list is reloaded after the read flags change, so the adapter shows the sender's
        // messages as read.
        Disposable disposable = MsgManager.setMsgReadGroupByHandler(senderId)
                .flatMap(new Function<List<PushMsg>, ObservableSource<List<MsgSenderAndLastMsg>>>() {
                    @Override
                    public ObservableSource<List<MsgSenderAndLastMsg>> apply(List<PushMsg> pushMsgList) throws Exception {
                        return MsgManager.getMsgSenderListAndLastMsg();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MsgSenderAndLastMsg>>() {
                    @Override
                    public void accept(List<MsgSenderAndLastMsg> msgSenderAndLastMsgList) throws Exception {
                        /**更新完消息列表后刷新适配器*/
                        msgSenderListAdapter.replaceData(msgSenderAndLastMsgList);

                        /**反馈至服务器（忽略结果）*/
                        MsgManager.feedbackMsgReadStatus()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe();
                    }
                }, new Consumer<Throwable>() {
                    // Errors here end the chain, so neither the list reload nor the read-status
                    // feedback runs.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        /**忽略异常，不做下一步动作*/
                    }
                });
        compositeDisposable.add(disposable);
    }

    private void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * MAIN thread mode delivers on the UI thread, so the subscription can observe on main without
     * extra switching.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNewMsg(ReceiveNewMsgEvent event) {
        String updateWay = event.getUpdateWay();
        if (ReceiveNewMsgEvent.TRIGGER_WAY_MANUAL_PULL.equals(updateWay)) {
            return; /*手动拉取的消息不在此处刷新列表*/
        }
        List<PushMsg> pushMsgList = event.getPushMsgList();
        // A null or empty batch changes nothing locally, so no reload is started.
        if (pushMsgList == null || pushMsgList.size() < 1) {
            return;
        }

        /**更新本地的消息列表*/
        Disposable disposable = MsgManager.getMsgSenderListAndLastMsg()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MsgSenderAndLastMsg>>() {
                    @Override
                    public void accept(List<MsgSenderAndLastMsg> msgSenderAndLastMsgList) throws Exception {
                        msgSenderListAdapter.replaceData(msgSenderAndLastMsgList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("更新列表异常：" + throwable.getMessage());
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Re-tapping this fragment's bottom tab does nothing.
     */
    @Override
    public void onBottomTabReClick() {

    }
}
