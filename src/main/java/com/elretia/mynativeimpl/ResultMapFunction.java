/*
 * Converts upload results into plain maps with the keys key, filePath, isSuccess and errorMsg.
 * This is the same shape MyNativeImpl builds inline for signed-URL uploads. There is one map per
 * result, in input order, so the JS side can match replies to files.
 */
package com.elretia.mynativeimpl;

import com.elretia.commonlib.bean.ObsSignedUrlFileUploadResult;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ResultMapFunction implements Function<List<ObsSignedUrlFileUploadResult>, List<Map<String,Object>>> {
    final MyNativeImpl owner;
    ResultMapFunction(MyNativeImpl owner) {
        this.owner = owner;
    }
    @Override
    public List<Map<String, Object>> apply(List<ObsSignedUrlFileUploadResult> results) throws Exception {
        // The list is sized to the input, and an empty input gives an empty list.
        List<Map<String, Object>> resultMaps = new ArrayList<>(results.size());

        for (ObsSignedUrlFileUploadResult result : results) {
            Map<String, Object> map = new HashMap<>();
            map.put("key", result.getKey());
            map.put("filePath", result.getFilePath());
            map.put("isSuccess", result.isSuccess());
            map.put("errorMsg", result.getErrorMsg());
            resultMaps.add(map);
        }
        return resultMaps;
    }
}
