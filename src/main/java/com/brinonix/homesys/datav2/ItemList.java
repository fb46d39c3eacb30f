/*
 * Base type for cached collections of items, exposed as one list.
 */
package com.brinonix.homesys.datav2;

import java.util.List;

public abstract class ItemList<T extends Item<?>> {

    public abstract List<T> getList();

}
