/*
 * Reports an RxJava error to the JS side. The throwable's message becomes errorMsg in a failed
 * UniAppResponse with null data, serialized by fastjson. Nothing is sent when the callback is
 * null.
 */
package com.elretia.mynativeimpl;

import com.alibaba.fastjson.JSON;
import com.elretia.mynativeimpl.bean.UniAppResponse;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.reactivex.functions.Consumer;

class ErrorMessageConsumer implements Consumer<Throwable> {
    final MyNativeImpl owner;
    final UniJSCallback callback;
    ErrorMessageConsumer(MyNativeImpl owner, UniJSCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        if (callback != null) {
            UniAppResponse uniAppResponse = new UniAppResponse(false, null, throwable.getMessage());
            callback.invoke(JSON.toJSONString(uniAppResponse));
        }
    }
}
