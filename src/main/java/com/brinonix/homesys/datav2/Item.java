/*
 * Base type for cacheable entities: an id, a parent list class and a key prefix.
 */
package com.brinonix.homesys.datav2;

public abstract class Item<T> {

    public abstract Object getId();
    public abstract Class<T> getParentClass();
    public abstract String getKeyName();

}
