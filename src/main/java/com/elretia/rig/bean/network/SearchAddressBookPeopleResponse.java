/*
 * Address book search result whose records list is null until set, so readers should treat null as
 * no matches.
 */
package com.elretia.rig.bean.network;

import java.util.List;

/**
 * 通讯录搜索结果
 */
public class SearchAddressBookPeopleResponse {
    private List<OrganizeTreeEmployee> records;

    public List<OrganizeTreeEmployee> getRecords() {
        return records;
    }

    public void setRecords(List<OrganizeTreeEmployee> records) {
        this.records = records;
    }
}
