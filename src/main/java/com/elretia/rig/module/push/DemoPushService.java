package com.elretia.rig.module.push;

import com.igexin.sdk.PushService;

/**
 * 继承 PushService 实现个推的推送 SDK 核心服务<br>
 */
public class DemoPushService extends PushService {

}
