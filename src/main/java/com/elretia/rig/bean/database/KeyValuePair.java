/*
 * Entity for one row of a generic key/value store, holding a nullable Long id and a string key and
 * value that are filled by setters.
 */
package com.elretia.rig.bean.database;

/**
 * Entity of table KEY_VALUE_PAIR; its DAO is KeyValuePairDao.
 */
public class KeyValuePair {
    /**
     * Boxed Long, so a new entity can carry a null id before it has a row.
     */
    private Long id;
    private String key;
    private String value;

    public KeyValuePair() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
