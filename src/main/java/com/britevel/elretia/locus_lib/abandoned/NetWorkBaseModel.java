/*
 * Outermost layer of the request envelope: a single NetWorkRequestBaseModel that fastjson writes
 * under the key REQUEST, so the posted body reads {"REQUEST":{...}}.
 */
package com.britevel.elretia.locus_lib.abandoned;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class NetWorkBaseModel implements Serializable {

    private static final long serialVersionUID = 3204275455790114543L;

    /**
     * A null REQUEST is left out under fastjson's default settings, giving just {}.
     */
    @JSONField(name = "REQUEST")
    private NetWorkRequestBaseModel REQUEST;

    public NetWorkRequestBaseModel getREQUEST() {
        return REQUEST;
    }

    public void setREQUEST(NetWorkRequestBaseModel REQUEST) {
        this.REQUEST = REQUEST;
    }

    @Override
    public String toString() {
        return "NetWorkBaseModel{" +
                "REQUEST=" + REQUEST +
                '}';
    }
}
