package com.elretia.commonlib;

import com.elretia.rig.base.BaseApplication;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;
import com.tencent.wework.api.model.WWMediaFile;
import com.tencent.wework.api.model.WWMediaLink;
import com.tencent.wework.api.model.WWMediaText;

/**
 * Description：企业微信登录与分享
 */
public class EnterpriseWeiXinUtil {
    /** schema、企业 id 与应用 id：占位值，需换成企业微信管理后台为本应用登记的值 */
    private static final String SCHEMA = "wwauth_rig";
    private static final String APP_ID = "ww_rig";
    private static final String AGENT_ID = "1000001";
    private static EnterpriseWeiXinUtil instance;
    private final IWWAPI iwwapi;

    private EnterpriseWeiXinUtil() {
        iwwapi = WWAPIFactory.createWWAPI(BaseApplication.getInstance());
        iwwapi.registerApp(SCHEMA);
    }

    public static synchronized EnterpriseWeiXinUtil getInstance() {
        if (instance == null) {
            instance = new EnterpriseWeiXinUtil();
        }
        return instance;
    }

    public void login(Listener<WWAuthMessage.Resp, String> listener) {
        WWAuthMessage.Req req = new WWAuthMessage.Req();
        req.sch = SCHEMA;
        req.appId = APP_ID;
        req.agentId = AGENT_ID;
        req.state = "rig";
        send(req, new OnOk() {
            @Override
            public void run(BaseMessage resp) {
                listener.onSuccess((WWAuthMessage.Resp) resp);
            }
        }, listener);
    }

    public void sharedTextToEnterpriseWeiXin(String text, Listener<String, String> listener) {
        send(new WWMediaText(text), succeedWithEmpty(listener), listener);
    }

    public void sharedLinkToEnterpriseWeiXin(String thumbUrl, String webpageUrl, String title, String description, Listener<String, String> listener) {
        WWMediaLink link = new WWMediaLink();
        link.thumbUrl = thumbUrl;
        link.webpageUrl = webpageUrl;
        link.title = title;
        link.description = description;
        send(link, succeedWithEmpty(listener), listener);
    }

    public void sharedFileToEnterpriseWeiXin(String fileName, String filePath, Listener<String, String> listener) {
        WWMediaFile file = new WWMediaFile();
        file.fileName = fileName;
        file.filePath = filePath;
        send(file, succeedWithEmpty(listener), listener);
    }

    private static OnOk succeedWithEmpty(final Listener<String, String> listener) {
        return new OnOk() {
            @Override
            public void run(BaseMessage resp) {
                listener.onSuccess("");
            }
        };
    }

    private interface OnOk {
        void run(BaseMessage resp);
    }

    private void send(BaseMessage message, OnOk onOk, Listener<?, String> listener) {
        if (!iwwapi.isWWAppInstalled()) {
            listener.onFail("未安装企业微信");
            return;
        }
        boolean sent = iwwapi.sendMessage(message, new IWWAPIEventHandler() {
            @Override
            public void handleResp(BaseMessage resp) {
                if (resp.errCode == BaseMessage.ERR_OK) {
                    onOk.run(resp);
                } else if (resp.errCode == BaseMessage.ERR_CANCEL) {
                    listener.onCancel();
                } else {
                    listener.onFail(String.valueOf(resp.errCode));
                }
            }
        });
        if (!sent) {
            listener.onFail("发送失败");
        }
    }
}
