/*
 * Delivers a finished list of per-file result maps to the JS side as one successful
 * UniAppResponse. Success is true even when entries inside report isSuccess false, and a null
 * callback sends nothing.
 */
package com.elretia.mynativeimpl;

import com.alibaba.fastjson.JSON;
import com.elretia.mynativeimpl.bean.UniAppResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Map;

class ResultListConsumer implements Consumer<List<Map<String,Object>>> {
    final MyNativeImpl owner;
    final UniJSCallback callback;
    ResultListConsumer(MyNativeImpl owner, UniJSCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void accept(List<Map<String, Object>> resultMaps) throws Exception {
        UniAppResponse uniAppResponse = new UniAppResponse(true, resultMaps, null);
        if (callback != null) {
            callback.invoke(JSON.toJSONString(uniAppResponse));
        }
    }
}
