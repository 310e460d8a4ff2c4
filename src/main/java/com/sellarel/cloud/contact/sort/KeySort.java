package com.sellarel.cloud.contact.sort;

/**
 * Supplies the group key for a value, e.g. the first-letter key used to bucket contacts.
 */
public interface KeySort<K, V> {

    /**
     * 得到Value所属的Key
     * 
     * @param value
     * @return 键
     */
    public K getKey(V value);

}
