/*
 * Extends the RoboSpice cache manager so that a cached list and the per-item entries it holds stay
 * in step. Saving an ItemList writes each element under its own key and then writes the list.
 * Saving a single Item loads its parent list, replaces or prepends the item by id, writes the list
 * back and then writes the item. Removing an entry of one of the six item classes also deletes it
 * from its parent list before removing the entry itself. Item keys take the form keyName-id or
 * keyName-scope-id, and the parent list key appends "s" to the first part and keeps the scope.
 */
package com.brinonix.homesys.cache;

import com.brinonix.homesys.datav2.Item;
import com.brinonix.homesys.datav2.ItemList;
import com.brinonix.homesys.datav2.alerts.Alert;
import com.brinonix.homesys.datav2.alerts.Alerts;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.devices.Devices;
import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.datav2.gateway.Gateways;
import com.brinonix.homesys.datav2.logs.Log;
import com.brinonix.homesys.datav2.logs.Logs;
import com.brinonix.homesys.datav2.scenes.Scene;
import com.brinonix.homesys.datav2.scenes.Scenes;
import com.brinonix.homesys.datav2.videos.Video;
import com.brinonix.homesys.datav2.videos.Videos;
import com.brinonix.homesys.utils.Utils;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.ObjectPersister;
import com.octo.android.robospice.persistence.Persister;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.CacheSavingException;

import java.util.ArrayList;
import java.util.List;

public class HomeSysCacheManager extends CacheManager {

	@Override
	public void addPersister(Persister persister) {
		super.addPersister(persister);
	}

	/**
	 * Routes on the runtime type of data: lists fan out to item entries, single items also update
	 * their cached parent list, and anything else is stored unchanged. In every branch the return
	 * value comes from the base manager.
	 */
	@Override
	public <T> T saveDataToCacheAndReturnData(T data, Object cacheKey) throws CacheSavingException, CacheCreationException {

		if (data instanceof ItemList) {
            for (Object item : ((ItemList) data).getList()) {
		        // The key is cast to String, so saving a list needs a String cache key.
		        String cachekey = (String) cacheKey;
		        String cachekeyIten;

		        // A list key without '-' has no scope, so each suffix is just the id. For example,
		        // list "alerts" with item id "abc" gives "abc", which becomes "alert-abc" after
		        // the prefix below.
		        if (cachekey.indexOf("-") == -1) {
                    cachekeyIten = ((Item) item).getId().toString();
                } else {
                    // For a scoped list key the scope is the text after its last '-'. For example,
                    // "devices-12" with item id 5 gives "12-5".
                    cachekeyIten = computeItemIdFromCacheKey(cachekey)+"-"+((Item) item).getId();
                }

                Utils.debugger.logVerbose(getClass().getSimpleName(), "PUT IN CACHE : "+((Item) item).getKeyName()+"-"+cachekeyIten+" "+item.getClass().getSimpleName());

                // Each element is stored under keyName-suffix, such as "device-12-5", which
                // computeParentCacheKeyFromItemKey maps back to "devices-12".
                super.saveDataToCacheAndReturnData((T)item, ((Item) item).getKeyName() + "-" + cachekeyIten);
            }
            Utils.debugger.logInfo(getClass().getSimpleName(), "PUT IN CACHE : "+cacheKey+" "+data.getClass().getSimpleName()+" size : "+((ItemList) data).getList().size());
            // The list itself is stored last, under the caller's key.
            return super.saveDataToCacheAndReturnData(data, cacheKey);
		} else if (data instanceof Item) {

            ItemList cacheList;
            try {
                // The parent key is derived from the item key, so "alert-abc" gives "alerts". The
                // list is looked up under the item's getParentClass.
                cacheList = (ItemList) loadDataFromCache(((Item<T>) data).getParentClass(), computeParentCacheKeyFromItemKey((String)cacheKey), 0L);
            } catch (CacheLoadingException e) {
                // A loading failure is rethrown as a save failure, so callers handle a single
                // exception type.
                throw new CacheSavingException(e.getMessage(), e);
            }

            // An item can be saved only after its parent list is in the cache. A missing list
            // stops the save before anything is written.
            if (cacheList == null) {
                throw new CacheSavingException("La liste en cache est vide pour le cacheKey"+cacheKey);
            }

            // Edits the loaded list in place: an entry with the same id is replaced, otherwise the
            // item is inserted first.
            ItemList itemList = updateList(data, cacheList);

            // The updated list is written through its persister directly, so the list branch above
            // does not run again and rewrite every element's entry.
            ObjectPersister objectPersister = getObjectPersister(((Item<T>) data).getParentClass());
            String keyParent = computeParentCacheKeyFromItemKey((String) cacheKey);
            Utils.debugger.logInfo(getClass().getSimpleName(), "PUT IN CACHE : "+keyParent+" "+itemList.getClass().getSimpleName());
            objectPersister.saveDataToCacheAndReturnData(itemList, keyParent);
            Utils.debugger.logInfo(getClass().getSimpleName(), "PUT IN CACHE : "+cacheKey+" "+data.getClass().getSimpleName());
            // The item's own entry is written after its list, under the caller's key.
            return super.saveDataToCacheAndReturnData(data, cacheKey);
        } else {
            // Data that is neither a list nor an item is stored as is.
            Utils.debugger.logVerbose(getClass().getSimpleName(), "PUT IN CACHE : "+cacheKey+" "+data.getClass().getSimpleName());
            return super.saveDataToCacheAndReturnData(data, cacheKey);
        }
	}

    /**
     * For the item classes known to getParentClassFromItemClass, the item is first removed from
     * its cached parent list, the list is saved back, and then the item's own entry is removed.
     * Any other class is removed directly.
     */
    @Override
	public boolean removeDataFromCache(Class<?> clazz, Object cacheKey) {

        String cacheId = (String)cacheKey;

        // Null for list classes and every other type, which then take the plain removal path.
        Class parentClass = getParentClassFromItemClass(clazz);

        if (parentClass == null) {
            Utils.debugger.logInfo(getClass().getSimpleName(), "REMOVE FROM CACHE : "+cacheId);
            return super.removeDataFromCache(clazz, cacheId);
        }

        String keyParent = computeParentCacheKeyFromItemKey(cacheId);

        try {
            ItemList itemList = (ItemList) super.loadDataFromCache(parentClass, keyParent, 0L);

            if (itemList != null) {

                // The id compared is the text after the key's last '-', so "device-12-5" gives
                // "5".
                removeFromList(computeItemIdFromCacheKey(cacheId), itemList);
                Utils.debugger.logInfo(getClass().getSimpleName(), "REMOVE FROM CACHE : "+keyParent+" Updated");
                // Saved through the base class, so the elements are not written out again one by
                // one.
                super.saveDataToCacheAndReturnData(itemList, keyParent);

            } else {
                // A missing parent list is only logged; the item's own entry is still removed
                // below.
                Utils.debugger.logWarning(getClass().getSimpleName(), "la liste en cache est null pour "+cacheKey);
            }

            Utils.debugger.logInfo(getClass().getSimpleName(), "REMOVE FROM CACHE : "+cacheKey);
            return super.removeDataFromCache(clazz, cacheKey);

        } catch (Exception e) {
            Utils.debugger.logError(getClass().getSimpleName(), e.getMessage(), e);
            return false;
        }

	}

    /**
     * Replaces the first entry whose id equals the new item's id at the same position, otherwise
     * inserts the item at index 0. The passed list is changed and returned. For example, ids [3,
     * 7] with a new 7 become [3, 7 (new)], and a new 9 gives [9, 3, 7].
     */
    private <T> ItemList<Item<T>> updateList(T itemToUpdate, ItemList<Item<T>> itemList) {
        int indexToReplace = -1;
        int i = 0;
        for (Item<T> item : itemList.getList()) {
            if (((Item)itemToUpdate).getId().equals(item.getId())) {
                indexToReplace = i;
                break;
            }
            i++;
        }

        if (indexToReplace != -1) {
            itemList.getList().set(indexToReplace, (Item)itemToUpdate);
        } else {
            itemList.getList().add(0, (Item)itemToUpdate);
        }

        return itemList;
    }

    /**
     * Removes the first entry whose id matches and returns true, or logs and returns false.
     * Matching uses String.equals, so only an id returned as an equal String matches.
     */
    private boolean removeFromList(String itemId, ItemList<Item<?>> itemList) {
        int indexToRemove = -1;
        int i = 0;
        for (Item item : itemList.getList()) {
            if (itemId.equals(item.getId())) {
                indexToRemove = i;
                break;
            }
            i++;
        }

        if (indexToRemove != -1) {
            itemList.getList().remove(indexToRemove);
        } else {
            Utils.debugger.logWarning(getClass().getSimpleName(), "Item non trouvé dans la liste "+itemId);

            return false;
        }

        return true;
    }

    /**
     * Returns the text after the last '-'. A key with no '-' is returned whole, because
     * lastIndexOf gives -1 and the substring starts at 0.
     */
    private String computeItemIdFromCacheKey(String cacheKey) {
        return cacheKey.substring(cacheKey.lastIndexOf('-')+1, cacheKey.length());
    }

    /**
     * Rebuilds the parent list key from an item key. "alert-abc" has 2 parts and gives "alerts",
     * and "device-12-5" has 3 parts and gives "devices-12". Any other part count gives null.
     */
    private String computeParentCacheKeyFromItemKey(String cacheKey) {

        // String.split drops trailing empty pieces, so a key ending in '-' simply loses that
        // piece.
        String[] cacheKeySplit = cacheKey.split("-");
        List<String> listSplit = new ArrayList<String>();
        boolean isEmptyFound = false;
        for (String s : cacheKeySplit) {
            // an empty part comes from "--": the second '-' is the sign of the next part
            if ("".equals(s)) {
                isEmptyFound = true;
                continue;
            }
            if (isEmptyFound) {
                listSplit.add("-"+s);
                isEmptyFound = false;
            } else  {
                listSplit.add(s);
            }
        }
        String[] cacheKeySplitSuperior = listSplit.toArray(new String[listSplit.size()]);

        // A key of fewer than 2 parts carries no id and is logged.
        if (cacheKeySplitSuperior.length < 2) {
            Utils.debugger.logWarning(getClass().getSimpleName(), "le cacheKey de l'item ne correspond pas au format $keyParent-$id : "+cacheKey);
            return null;
        } else if (cacheKeySplitSuperior.length == 2) {
            return cacheKeySplitSuperior[0] + "s";
        } else if (cacheKeySplitSuperior.length == 3) {
            return cacheKeySplitSuperior[0] + "s-" + cacheKeySplitSuperior[1];
        } else {
            // Keys of more than three parts also yield null, without a log.
            return null;
        }
    }

    /**
     * Compares by class name and returns the list class for each of the six item types, or null
     * for any other class.
     */
    private <T> Class<?> getParentClassFromItemClass(Class<T> clazz) {
        if (clazz.getName().equals(Gateway.class.getName())) {
            return Gateways.class;
        } else if (clazz.getName().equals(Device.class.getName())) {
            return Devices.class;
        } else if (clazz.getName().equals(Video.class.getName())) {
            return Videos.class;
        } else if (clazz.getName().equals(Alert.class.getName())) {
            return Alerts.class;
        } else if (clazz.getName().equals(Log.class.getName())) {
            return Logs.class;
        } else if (clazz.getName().equals(Scene.class.getName())) {
            return Scenes.class;
        }
        return null;
    }

}
