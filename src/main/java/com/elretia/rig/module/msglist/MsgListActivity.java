/*
 * Shows the push messages from one sender as a paged list, and opens whatever handles a tapped
 * message. onCreate sets up the views, and initView reads a JSON sender from the launch intent and
 * loads the first page through getMsgList. The adapter's load-more callback calls loadMoreData,
 * which asks for the next page using the last shown item's send time as the cursor. getMsgList
 * fetches a page on the io scheduler and sorts it newest first, so each page ends with its oldest
 * message. Tapping an item routes on its handler type to a mini app (through openMiniApp) or to an
 * installed app, and every subscription goes into one CompositeDisposable that onDestroy disposes.
 */
package com.elretia.rig.module.msglist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.elretia.commonlib.AppTurnUtil;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.commonlib.widget.LoadingDialogFragment;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;
import com.elretia.rig.bean.MsgSender;
import com.elretia.rig.bean.PushMsgToMiniApp;
import com.elretia.rig.bean.RxJavaResult;
import com.elretia.rig.bean.database.MiniAppInfo;
import com.elretia.rig.bean.database.MiniAppLoginInfo;
import com.elretia.rig.bean.database.PushMsg;
import com.elretia.rig.module.contact.OrganizeListDivider;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.module.miniapp.MiniAppManager;
import com.elretia.rig.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgListActivity extends BaseActivity {

    /**
     * Intent extra key; its value must be a MsgSender serialized as JSON, which initView parses
     * with fastjson. When the extra is absent or empty, no sender is set and nothing is loaded.
     */
    public static final String KEY_SENDER_INFO = "msg_sender_info";

    /**
     * Sent to the server as the page size, and also used to detect the last page: any reply
     * shorter than this ends load-more.
     */
    private final int pageSize = 10;

    /**
     * Set from the intent in initView and stays null if the extra was empty.
     */
    private MsgSender msgSender;
    private MsgListAdapter msgListAdapter;
    /**
     * Holds every network subscription so onDestroy can cancel them together.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);

        // Must exist before initView runs, because initView may already add the first-page
        // subscription.
        compositeDisposable = new CompositeDisposable();

        initView();
    }

    private void initView() {
        findViewById(R.id.vg_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView rvMsgList = findViewById(R.id.rv_msg_list);
        OrganizeListDivider organizeListDivider = new OrganizeListDivider(this);
        rvMsgList.addItemDecoration(organizeListDivider);

        // Starts empty; each fetched page is appended with addData.
        this.msgListAdapter = new MsgListAdapter(this, new ArrayList<PushMsg>());

        msgListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                MsgListActivity.this.onMsgItemClick(adapter, view, position);
            }
        });
        BaseLoadMoreModule loadMoreModule = msgListAdapter.getLoadMoreModule();
        // With this off, load-more is not triggered while the first page does not fill the screen.
        loadMoreModule.setEnableLoadMoreIfNotFullPage(false);
        loadMoreModule.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });

        rvMsgList.setAdapter(msgListAdapter);



        // The first page is requested only when a sender was passed; otherwise the list stays
        // empty.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(MsgListActivity.KEY_SENDER_INFO))) {
            msgSender = JSON.parseObject(getIntent().getStringExtra(MsgListActivity.KEY_SENDER_INFO), MsgSender.class);
            TextView tvSender = findViewById(R.id.tv_sender);
            tvSender.setText(msgSender.getSenderName());

            LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.getInstance();
            loadingDialogFragment.show(getSupportFragmentManager(), "LoadingDialogFragment");

            // The current time as cursor asks for the newest page; the loading dialog is dismissed
            // on both the success path and the error path.
            Disposable disposable = getMsgList(msgSender, System.currentTimeMillis())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<PushMsg>>() {
                        @Override
                        public void accept(List<PushMsg> pushMsgs) throws Exception {
                            loadingDialogFragment.dismiss();
                            msgListAdapter.addData(pushMsgs);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            loadingDialogFragment.dismiss();
                            MsgListActivity.this.showToast("获取消息异常：" + throwable.getMessage());
                        }
                    });
            compositeDisposable.add(disposable);
        }
    }


    /**
     * Looks up the tapped message and dispatches on its handler type: 0 and 3 do nothing, 1 and 2
     * open a downloaded mini app identified by handlerId, 4 launches an installed app identified
     * by handlerId, and any other value shows an error toast.
     */
    private void onMsgItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        final PushMsg pushMsg = (PushMsg) adapter.getData().get(position);
        int handlerType = pushMsg.getHandlerType();

        switch (handlerType) {
            case 0:
                break;
            case 1:
            case 2:
                // Resolves the local mini app info; a failed result means it is not downloaded, so
                // a toast points the user to the workbench instead of opening it.
                Disposable disposable = MiniAppManager.getInstance().getDownloadMiniAppInfo(pushMsg.getHandlerId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<RxJavaResult<MiniAppInfo, String>>() {
                            @Override
                            public void accept(RxJavaResult<MiniAppInfo, String> infoStringRxJavaResult) throws Exception {
                                if (!infoStringRxJavaResult.isSuccess()) {
                                    showToast("小程序未下载，请前往工作台点击下载小程序");
                                    return;
                                }
                                openMiniApp(pushMsg, infoStringRxJavaResult.getData());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                showToast(throwable.getMessage());
                            }
                        });
                compositeDisposable.add(disposable);
                break;
            case 3:

                break;
            case 4://APP

                AppTurnUtil appTurnUtil = new AppTurnUtil();
                // handlerId is passed to AppTurnUtil as the app identifier; when the app is not
                // installed, a toast is shown and nothing is opened.
                if (!appTurnUtil.isAppInstall(this, pushMsg.getHandlerId())) {
                    Toast.makeText(this, "app未安装，请从工作台界面点击下载安装", Toast.LENGTH_SHORT).show();
                    return;
                }
                appTurnUtil.openApp(this, pushMsg.getHandlerId());

                break;
            default:
                Toast.makeText(this, "不正确的消息处理者", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Computes the cursor for the next page from the last item's send time, which after
     * getMsgList's sort is the oldest message of the last page; with no items it falls back to the
     * current time. Example: if the last item's timestamp is "5000", the next request passes 5000.
     */
    private void loadMoreData() {
        long lastSendTimeStamp;
        if (msgListAdapter.getData().size() < 1) {
            lastSendTimeStamp = System.currentTimeMillis();
        } else {
            List<PushMsg> pushMsgList = msgListAdapter.getData();
            PushMsg pushMsg = pushMsgList.get(pushMsgList.size() - 1);
            // sendTimeStamp is a millisecond value held as a string; a non-numeric value throws
            // NumberFormatException here.
            lastSendTimeStamp = Long.parseLong(pushMsg.getSendTimeStamp());
        }
        Disposable disposable = this.getMsgList(msgSender, lastSendTimeStamp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<PushMsg>>() {
                    @Override
                    public void accept(List<PushMsg> pushMsgs) throws Exception {
                        BaseLoadMoreModule loadMoreModule = msgListAdapter.getLoadMoreModule();
                        // Example with pageSize 10: a reply of 7 items marks the end, so no
                        // further load-more fires; a reply of exactly 10 completes normally and
                        // allows another request.
                        if (pushMsgs.size() < MsgListActivity.this.pageSize) {
                            loadMoreModule.loadMoreEnd();
                        } else {
                            loadMoreModule.loadMoreComplete();
                        }
                        msgListAdapter.addData(pushMsgs);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Marks the load-more as failed so the module can offer a retry.
                        msgListAdapter.getLoadMoreModule().loadMoreFail();
                        MsgListActivity.this.showToast("获取消息异常：" + throwable.getMessage());
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Returns an Observable that fetches one page for the given sender and cursor when subscribed.
     * The token is read when this method is called, not on subscription, and an empty token yields
     * an error at once without any network call. The request runs inside map, so it executes on
     * whatever scheduler the caller subscribes on, which is io here.
     */
    private Observable<List<PushMsg>> getMsgList(MsgSender msgSender, long lastSendTimeStamp) {
        final String token = LoginManager.getInstance().getCurrentUserToken();
        if (TextUtils.isEmpty(token)) {
            return Observable.error(new Exception("登录状态失效，请退出当前账号并重新登录"));
        }
        return Observable.just(msgSender.getSenderId())
                .map(new Function<String, List<PushMsg>>() {
                    @Override
                    public List<PushMsg> apply(String s) throws Exception {
                        // Blocking network call; a failed response is turned into an exception so
                        // it reaches the subscriber's error consumer with the server's message.
                        BaseNetworkResponse<List<PushMsg>, String> response = NetworkUtil.getInstance().getPushMsgListBySender(token, s, lastSendTimeStamp, MsgListActivity.this.pageSize);
                        if (!response.isSuccess()) {
                            throw new Exception(response.getErrorMsg());
                        }
                        return response.getData();
                    }
                })
                .doOnNext(new Consumer<List<PushMsg>>() {
                    @Override
                    public void accept(List<PushMsg> pushMsgs) throws Exception {
                        // Sorts the page in place, newest first. Example: for times 300 and 100
                        // the difference is 200 > 0, so compare returns -1 and 300 comes first.
                        // Mapping the sign of the long difference avoids casting it to int, which
                        // could overflow.
                        Collections.sort(pushMsgs, new Comparator<PushMsg>() {
                            @Override
                            public int compare(PushMsg o1, PushMsg o2) {
                                long result = Long.parseLong(o1.getSendTimeStamp()) - Long.parseLong(o2.getSendTimeStamp());
                                return result > 0 ? -1 : (result == 0 ? 0 : 1);
                            }
                        });
                    }
                });
    }

    /**
     * Fetches the mini app's login info behind a loading dialog, then packages the message as JSON
     * under "msgData" and opens the mini app with the "msg" argument and that login data.
     */
    private void openMiniApp(final PushMsg pushMsg, final MiniAppInfo miniAppInfo) {
        LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.getInstance();
        loadingDialogFragment.show(getSupportFragmentManager(), "LoadingDialogFragment");

        Disposable disposable = MiniAppManager.getInstance().getMiniAppLoginInfo(miniAppInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<MiniAppLoginInfo, String>>() {
                    @Override
                    public void accept(RxJavaResult<MiniAppLoginInfo, String> miniAppLoginInfoStringRxJavaResult) throws Exception {
                        loadingDialogFragment.dismiss();
                        if (!miniAppLoginInfoStringRxJavaResult.isSuccess()) {
                            showToast("获取小程序token异常：" + miniAppLoginInfoStringRxJavaResult.getErrorMsg());
                            return;
                        }
                        PushMsgToMiniApp pushMsgToMiniApp = new PushMsgToMiniApp(
                                pushMsg.getMsgTitle(), pushMsg.getMsgOverview(),
                                pushMsg.getMsgDetail(), pushMsg.getMsgId(),
                                pushMsg.getSendTimeStamp(), pushMsg.getNotify(),
                                pushMsg.getRead(), pushMsg.getFeedbackRead(),
                                pushMsg.getHandlerName(), pushMsg.getUserCode());

                        // Extra parameters handed to openMiniApp; only the "msgData" key is set.
                        Map<String, Object> bundle = new HashMap<>();

                        bundle.put("msgData", JSON.toJSONString(pushMsgToMiniApp));

                        MiniAppManager.getInstance().openMiniApp(MsgListActivity.this, miniAppInfo,
                                miniAppLoginInfoStringRxJavaResult.getData(), "msg", bundle);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingDialogFragment.dismiss();
                        showToast("获取小程序token异常：" + throwable.getMessage());
                    }
                });
        compositeDisposable.add(disposable);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests so no callback reaches the adapter or dialogs after the
        // activity is destroyed.
        compositeDisposable.dispose();
    }

    /**
     * Short toast helper, called from subscriber callbacks that observe on the main thread.
     */
    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
