/*
 * Holds filter items in ordered categories keyed by arbitrary objects, tracks a current category
 * and current item, and moves through them with optional wrap-around inside a category or across
 * categories. Construction runs a fixed sequence: the subclass fills items, category -2 (only when
 * purchases are enabled) and category -1 are created, the settings cache is built from this
 * manager, stored purchases are read back into -1, and onReady runs. Purchased item ids and
 * per-item options (visibility and order within -2) are written as JSON strings through
 * LocalContentCache. Selection changes go out to select listeners, and items appended to category
 * -2 go out to move listeners.
 */
package com.elvaren.android.filter.loader.cache;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.androidquery.AQuery;
import com.elvaren.android.filter.loader.PhotoLoader;
import com.elvaren.android.filter.model.BaseVo;
import com.elvaren.android.filter.model.FilterItem;
import com.elvaren.android.server.query.QueryHolder;
import com.elvaren.base.util.LogUtils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFilterManager<T extends FilterItem> {

	/**
	 * Result of a navigation call: MoveContent means the position changed within the same
	 * category, and MoveCategory means another category was selected or the same one was
	 * restarted.
	 */
	public enum MoveResult {
		Failed,
		MoveContent,
		MoveCategory;
	}

	public interface ItemSelectListener<T> {
		void onItemSelected (Object parent, T item, int index);
	}

	public interface ItemMoveListener<T> {
		void onItemMoved (T item, int position);
	}

	/**
	 * Insertion order of this map is the order nextCategory and previousCategory walk; -2 and -1
	 * are boxed Integer keys and match only Integer keys of equal value.
	 */
	private LinkedHashMap<Object, CategoryBucket> categories;
	/**
	 * currentCategory and currentKey are set together only by selectCategory; currentCategory is
	 * null when the key is unknown, while currentKey keeps the requested key.
	 */
	private CategoryBucket currentCategory = null;
	private Object currentKey;
	private T currentItem;
	/**
	 * Iterated directly by notifyItemSelected, so adding or removing a listener from inside
	 * onItemSelected throws ConcurrentModificationException.
	 */
	private LinkedList<ItemSelectListener> selectListeners;
	public  ArrayList<ItemMoveListener> moveListeners;

	private Context context;
	private LocalContentCache settings;
	private Resources resources;
	private ArrayList<Object> pendingKeys;
	private QueryHolder serverApi;
	/**
	 * Set through setCycling; when both are true, moving past an end switches categories, and
	 * content wrap is never reached.
	 */
	private boolean cycleCategories = false;
	private boolean cycleContent = false;

	protected abstract void loadItems ();

	protected abstract void loadCategories ();

	protected abstract void onReady ();

	public abstract String getKeyPrefix ();

	public BaseFilterManager (Context context) {
		initialize (context, new QueryHolder (new AQuery(context)));
	}

	/**
	 * Order matters: settings is still null while loadItems runs, so subclass loading cannot use
	 * getSettings, and loadPurchases needs settings already built or getSettings().getPreference
	 * throws NullPointerException.
	 */
	private void initialize (Context context, QueryHolder serverApi) {
		this.context = context.getApplicationContext();
		this.serverApi = serverApi;
		PhotoLoader.with (this.context);

		resources = this.context.getResources();

		categories = new LinkedHashMap<Object, CategoryBucket>();
		selectListeners = new LinkedList<BaseFilterManager.ItemSelectListener>();

		pendingKeys = new ArrayList<Object>();
		moveListeners = new ArrayList<ItemMoveListener>();

		loadItems();

		// Category -2 is created without an id map, so findItem on it returns null and
		// refreshItems never rebuilds its list.
		if (isPurchaseEnabled()) {
			ensureCategory(-2, false);
		}
		// category -1 keeps the purchased items
		ensureCategory(-1, true);

		settings = new LocalContentCache(this);

		loadPurchases();

		onReady();
	}

	public Resources getResources () {
		return resources;
	}

	public Context getContext () {
		return context;
	}

	/**
	 * The boolean is passed on as the bucket's withIdMap flag; an existing bucket is returned
	 * unchanged, even if its flag differs from the requested one.
	 */
	public CategoryBucket ensureCategory (Object key, boolean unlocked) {

		if (!hasCategory (key)) {
			categories.put (key, new CategoryBucket(unlocked));
		}
		return categories.get(key);
	}

	/**
	 * Creates a missing category with an id map, so items added here can later be found by id and
	 * rebuilt by refreshVisibility.
	 */
	public void addItem (Object key, T item) {
		CategoryBucket p = ensureCategory (key, true);
		p.addItem (item);
	}

	/**
	 * Bounds-checks against the visible list of the current category; for a size of 5, indexes 0
	 * to 4 return items and 5 or -1 return null.
	 */
	public T getItemAt (int number) {
		if ((currentCategory == null || currentCategory.getItems()==null) || currentCategory.getItems().size() <= 0 || number < 0 || number >= currentCategory.getItems().size()) {
			return null;
		}
		return currentCategory.getItems().get(number);
	}

	public T findItem (Object categoryKey, String id) {

		CategoryBucket p = getCategory (categoryKey);
		if (p != null) {
			return p.findItem(id);
		}
		return null;
	}

	public T findCurrentItem (String id) {

		if (currentCategory != null) {
			return currentCategory.findItem (id);
		}
		return null;
	}

	/**
	 * Keys -3, -1 and -2 are skipped by findItemInAll unless include_locked is true.
	 */
	public boolean isSpecialCategory (Object object) {
		return object != null && (object.equals(-2) || object.equals(-1) || object.equals(-3));
	}

	/**
	 * Returns the first match in category insertion order, so an id present in two categories
	 * resolves to the earlier one.
	 */
	public T findItemInAll (String id, boolean include_locked) {
		T item = null;
		for (Entry<Object, CategoryBucket> entry : categories.entrySet()) {
			if (!isSpecialCategory(entry.getKey()) || include_locked) {
				item = entry.getValue() != null ? entry.getValue().findItem(id) : null;
				if (item != null) {
					return item;
				}
			}
		}
		return item;
	}

	public final boolean selectAt (int index) {
		return setCurrentItem (index, getItemAt (index));
	}

	/**
	 * An item that is not in the current category gets index -1 from indexOfItem but is still
	 * selected when non-null.
	 */
	public final boolean selectItem (T item) {
		return setCurrentItem (indexOfItem (item), item);
	}

	protected final int indexOfItem (T item) {
	    if (currentCategory != null && currentCategory.getItems()!=null) {
	    	return currentCategory.getItems().indexOf(item);
	    }
	    return -1;
	}

	protected final int indexInCategory (CategoryBucket bucket, T item) {
		  if (bucket != null && bucket.getItems()!=null) {
		    	return bucket.getItems().indexOf(item);
		  }
		  return -1;
	}

	/**
	 * currentItem is overwritten even when the call fails, so passing null clears it while the
	 * bucket keeps its own current item.
	 */
	public boolean setCurrentItem (int index, T item) {

		boolean success = false;
		currentItem = item;

		if (item != null && currentCategory != null) {
			// Listeners run before setIndex, so during the callback getCurrentIndex and
			// getCategoryItem still report the previous selection.
			notifyItemSelected (currentKey, item, index);
			currentCategory.setIndex(index, item);
			success = true;
		}
		return success;
	}

	public T getCurrentItem () {
			return currentItem;
	}

	/**
	 * Returns the current item of the selected category.
	 */
	public T getCategoryItem () {
		if (currentCategory != null && currentCategory.getCurrent()!=null) {
			return currentCategory.getCurrent();
		}
		return null;
	}

	public int getCurrentIndex () {
		if (currentCategory != null) {
			return currentCategory.getIndex();
		}
		return -1;
	}

	public int getPreviousIndex () {
		if (currentCategory != null) {
			return currentCategory.getPreviousIndex();
		}
		return -1;
	}

	public boolean isCurrentCategory (Object categoryKey) {
		return (currentCategory != null && currentCategory == getCategory(categoryKey));
	}

	/**
	 * Switches category without touching the item selection; the bucket keeps its own index and
	 * current item from its last visit.
	 */
	public CategoryBucket selectCategory (Object categoryKey) {
		currentKey = categoryKey;
		currentCategory = getCategory (categoryKey);
		return currentCategory;
	}

	protected boolean hasCategory (Object categoryKey) {
		return categories != null ? categories.containsKey(categoryKey) : false;
	}

	public final CategoryBucket getCategory (Object categoryKey) {
		return categories != null && categoryKey != null ? categories.get(categoryKey) : null;
	}

	public final ArrayList<T> getItems (Object categoryKey) {
		CategoryBucket bucket = getCategory(categoryKey);
		return bucket != null ? bucket.getItems () : null;
	}

	public final ArrayList<T> getCurrentItems () {
		return currentCategory != null ? currentCategory.getItems () : null;
	}

	public Object getCurrentKey () {
		return currentKey;
	}

	public int getCurrentSize () {
		return (currentCategory != null && currentCategory.getItems()!=null) ? currentCategory.getItems().size() : -1;
	}

	/**
	 * Returning true from a subclass makes the constructor create category -2, which
	 * addPurchasedItem and loadOptions need.
	 */
	public boolean isPurchaseEnabled () {
		return false;
	}

	/**
	 * The position reported to move listeners is the new last index of the -2 list, for example 3
	 * after the fourth item is appended.
	 */
	public void addPurchasedItem (T item) {
		CategoryBucket bucket = getCategory (-2);
		if (bucket != null && item != null) {
			bucket.addItem (item);
			item.setMarkedNew(true);
			ArrayList list = bucket.getItems();
			int pos = list != null ? list.size()-1 : -1;
			notifyMoved (item, pos);
		}
	}

	protected void notifyMoved (T item, int position) {
		if (moveListeners != null && moveListeners.size() > 0) {

			for (ItemMoveListener listener : moveListeners) {
				if (listener != null) {
					listener.onItemMoved (item, position);
				}
			}
		}
	}

	/**
	 * Options are saved first; persist runs only when settings exist, and savePurchases always
	 * returns true.
	 */
	public void saveAll () {
		saveOptions();
		if (savePurchases() && getSettings() != null) {
			getSettings().persist();
		}
	}

	/**
	 * Writes only unlocked entries of the -1 id map; a locked item is left out and is not restored
	 * on the next load.
	 */
	public boolean savePurchases () {
		JSONArray arr = new JSONArray();
		CategoryBucket pur = getCategory(-1);
		if (pur != null) {
			LinkedHashMap<String, T> map = pur.getItemMap();
			if (map != null) {
				for (Entry<String, T> r : map.entrySet()) {
					T temp = r.getValue();
					if (!temp.isLocked()) {
						arr.put(temp.getId());
					}
				}
			}

		}
		 // With a key prefix of "fx", the key is "fx_buy" and the value is a JSON array of ids
		 // such as ["a","b"].
		 getSettings().putPreference(getKeyPrefix() + "_buy", arr.toString());
		return true;
	}

	/**
	 * Ids are turned into items by the settings cache; a null entry is dropped by
	 * CategoryBucket.addItem, and on a JSONException the ids read so far stay added.
	 */
	public void loadPurchases () {
		try {
			String previous = getSettings().getPreference(getKeyPrefix() + "_buy");
			if (previous != null) {
				JSONArray arr = new JSONArray(previous);

				for (int i = 0;i < arr.length();i++) {
					T s = (T)getSettings().getEntry(arr.getString(i));
					addItem(-1, s);
				}
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * For the -1 bucket, refreshItems keeps only unlocked and enabled items; other buckets keep
	 * all enabled ones, and buckets without an id map stay unchanged.
	 */
	public void refreshVisibility () {
		if (categories != null) {
			for (Entry<Object, CategoryBucket> entry : categories.entrySet()) {
				if (entry != null && entry.getValue() != null) {
					entry.getValue().refreshItems (entry.getKey().equals(-1));
				}
			}
		}
	}

	/**
	 * Each stored object has category, id, an optional visible flag and an optional "-2" order;
	 * items are looked up by that category key, so their id map must already hold them.
	 */
	public void loadOptions () {

		String old = settings.getPreference ("options");
		if (old != null) {
			try {
				JSONArray array = new JSONArray (old);
				if (array.length() > 0) {

					ArrayList<OrderedItem> list = new ArrayList<OrderedItem>();
					JSONObject obj;
					for (int i=0;i<array.length();i++) {
						obj = (JSONObject)array.get(i);
						T item = findItem(obj.getInt("category"), obj.getString("id"));
						if (item != null) {
							if (obj.has("visible")) {
								item.setEnabled(obj.getBoolean("visible"));
							}

							// Only items saved with a "-2" order are placed back into category -2.
							if (obj.has("-2")) {

								OrderedItem in = new OrderedItem(item);
								in.setOrder(obj.getInt("-2"));
								list.add(in);
							}
						}
					}

					CategoryBucket bucket = getCategory(-2);
					if (list.size() > 0 && bucket != null) {
						// compareOrder sorts by descending order, so saved orders 3 and 2 come
						// back as the 3 item followed by the 2 item, matching how updateOrder
						// numbered them.
						Collections.sort(list);
						for (int i = 0;i < list.size();i++) {
							T item = list.get(i).getItem();
							item.setMarkedNew(true);
							// Items are appended to the list only, because the -2 bucket has no id
							// map, and refreshVisibility below leaves that list as it is.
							bucket.getItems().add(item);
						}
					}
					refreshVisibility();

				}

			} catch (JSONException e) {
				Logger.error("Robin", "Exception : " + e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Collects every item that is disabled or marked new from all categories except -2, keyed by
	 * id, so an id present in two categories is stored once with its later value.
	 */
	public void saveOptions () {

		LinkedHashMap<String, OrderedItem> ilist = new LinkedHashMap<String, OrderedItem>();
		T item = null;
		for (Entry<Object, CategoryBucket> entry : categories.entrySet()) {
			// Category -2 holds items also listed in other categories, so it is skipped here and
			// contributes only order numbers through updateOrder.
			if (!entry.getKey().equals(-2)) {
				try {
					LinkedHashMap<String, T> mp = entry.getValue().getItemMap();
					if (mp != null) {
						for (Entry<String, T> ii : mp.entrySet()) {
							item = ii.getValue();
							if (item != null && (!item.isEnabled() || item.isMarkedNew ())) {
								ilist.put(item.getId(), new OrderedItem(item));
							}
						}
					}
				} catch (Exception e) {
					// A category without an id map makes getItemMap return null, and that case is
					// skipped above; any other exception only skips the current category.
					Logger.error("Robin", "Exception e : " + e.toString());
					e.printStackTrace();
				}
			}
		}
		if (ilist.size() > 0) {
			updateOrder(ilist, -2);
			JSONArray arr = new JSONArray();
			for (Entry<String, OrderedItem> ent : ilist.entrySet()) {
				arr.put(ent.getValue().toJson());
			}
			if (arr.length() > 0) settings.putPreference ("options", arr.toString());
		} else {
			// Writing an empty array clears options from an earlier save, so stale visibility or
			// order entries are not loaded again.
			settings.putPreference ("options", "[]");
		}

	}

	/**
	 * Numbers the collected items in the order of the key's visible list, counting down from the
	 * collection size; with 3 collected items and a -2 list of x then y, x gets 3 and y gets 2.
	 */
	private void updateOrder (LinkedHashMap<String, OrderedItem> olist, Object key) {
		int id = olist.size();
		ArrayList<T> lst = getItems(key);
		if (lst != null) {

			OrderedItem ord;
			for (int i=0;i<lst.size();i++) {
				ord = olist.get(lst.get(i).getId());
				if (ord != null) {
					ord.putInfo(""+key, id);
					id--;
				}
			}
		}
	}

	public QueryHolder getServerApi () {
		return serverApi;
	}

	/**
	 * Pairs an item with the JSON written for it; order is filled in only on load, and the "-2"
	 * entry only on save.
	 */
	private class OrderedItem implements Comparable {

		private T item;
		private int order;
		private JSONObject json;

		/**
		 * category is taken from item.getPosition(), so that value must equal the category key for
		 * loadOptions to find the item again.
		 */
		public OrderedItem (T item) {
			this.item = item;
			json = new JSONObject ();

			if (item != null) {
				try {
					json.put("category", item.getPosition());
					json.put("id", item.getId());
					// visible is written only as false; items without the field keep their current
					// enabled state on load.
					if (!item.isEnabled()) {
						json.put("visible", this.item.isEnabled());
					}
				} catch (JSONException e) {
					Logger.error("Robin", "Exception : " + e.toString());
					e.printStackTrace();
				}
			}
		}

		public T getItem () {
			return item;
		}

		public void setOrder (int order) {
			this.order = order;
		}

		public int getOrder () {
			return order;
		}

		public void putInfo (String key, int value) {

			try {
				json.put (key, value);
			} catch (JSONException e) {
				Logger.error("Robin", "Exception : " + e.toString());
				e.printStackTrace();
			}
		}

		public JSONObject toJson () {
			return json;
		}

		/**
		 * Returns 1 when this order is smaller, which puts higher orders first when sorted.
		 */
		public int compareOrder (OrderedItem another) {
			return getOrder() < another.getOrder() ? 1 : getOrder() > another.getOrder() ? -1 : 0;
		}

		@Override
		public int compareTo (Object o) {
			return compareOrder((OrderedItem)o);
		}
	}

	/**
	 * Wrap-around is off by default; the subclass chooses it, and with both flags false moving
	 * past an end fails.
	 */
	protected final void setCycling (boolean category, boolean item) {
		cycleCategories = category;
		cycleContent = item;
	}

	/**
	 * Reaching the end of the current category tries, in turn, the next category's first item
	 * (cycleCategories) or the first item of the same category (cycleContent).
	 */
	@NonNull
	public MoveResult moveToNext () {

		MoveResult result = MoveResult.Failed;

		if (currentCategory != null && currentCategory.getItems()!=null) {

			// first try to move to next item in the current category
			int next_index = currentCategory.getIndex() + 1;
			// getItemAt returns null past the last item, for example index 5 when the size is 5,
			// and that null leads to the wrap handling below.
			T it = getItemAt(next_index);

			if (it != null) {
				setCurrentItem(next_index, it);
				return MoveResult.MoveContent;
			}

			if (cycleCategories) {

				// hold current item list, check if we changed
				// a category during this call
				ArrayList list = currentCategory.getItems();
				nextCategory();
				// Same list means only one category exists or nextCategory could not find
				// currentKey, so the same category restarts at 0.
				if (list == currentCategory.getItems()) {
					// notify even if we restarted the same category
					setCurrentItem(0, getItemAt(0));
					return MoveResult.MoveCategory;
				} else {

					// Empty categories are passed over until a non-empty one is found or the lap
					// ends back at the starting category.
					while (list != currentCategory.getItems()) {
						if (currentCategory.getItems()!=null && currentCategory.getItems().size() > 0) {
							T new_item = getItemAt(0);
							if (new_item != null) {
								setCurrentItem(0, new_item);
								return MoveResult.MoveCategory;
							}
						}
						nextCategory();
					}
					// wrapped around without finding an item
					return MoveResult.Failed;
				}
			} else if (cycleContent) {
				setCurrentItem(0, getItemAt(0));
				result = MoveResult.MoveContent;
			}
		}

		return result;
	}

	/**
	 * Mirror of moveToNext: stepping before the first item wraps to the last item of the previous
	 * non-empty category, or of the same category when only cycleContent is set.
	 */
	@NonNull
	public MoveResult moveToPrevious () {

		if (currentCategory != null && currentCategory.getItems()!=null) {

			int index = currentCategory.getIndex() - 1;
			T item = getItemAt(index);
			if (item != null) {
				setCurrentItem(index, item);
				return MoveResult.MoveContent;
			}

			if (cycleCategories) {

				ArrayList list = currentCategory.getItems();
				previousCategory();

				// A restart of the same category that turns out empty falls through to Failed.
				if (list == currentCategory.getItems()) {

					index = getCurrentSize() - 1;
					if (index >= 0) {
						setCurrentItem(index, getItemAt(index));
						return MoveResult.MoveCategory;
					}

				} else {

					while (list != currentCategory.getItems()) {
						if (currentCategory.getItems() != null && currentCategory.getItems().size() > 0) {
							index = getCurrentSize() - 1;
							if (index >= 0) {
								setCurrentItem(index, getItemAt(index));
								return MoveResult.MoveCategory;
							}
						}
						previousCategory();
					}
				}

				// wrapped around without finding an item
				return MoveResult.Failed;
			} else if (cycleContent) {

				index = getCurrentSize() - 1;
				if (index >= 0) {
					setCurrentItem(index, getItemAt(index));
					return MoveResult.MoveContent;
				}
			}
		}

		return MoveResult.Failed;
	}

	/**
	 * Only changes the selected category; the caller picks an item in it. With keys -2, -1 and 5
	 * and current key 5, the result wraps to -2.
	 */
	@NonNull
	public MoveResult nextCategory () {

		Object[] keys = categories.keySet().toArray();
		if (keys != null && keys.length > 0) {

			Object k = null;
			for (int i = 0; i < keys.length; ++i) {

				// A currentKey that is not a key in the map leaves k null, so the result is Failed
				// and nothing changes.
				if (keys[i].equals(currentKey)) {
					if ((i + 1) < keys.length) {
						k = keys[i + 1];
					} else {
						k = keys[0];
					}
					break;
				}
			}
			if (k != null) {
				if (k.equals(-2)) {
					selectCategory(-2);
				}
				selectCategory(k);
				return MoveResult.MoveCategory;
			}
		}
		return MoveResult.Failed;
	}

	/**
	 * With keys -2, -1 and 5 and current key -2, the search wraps to the last key, 5.
	 */
	@NonNull
	public MoveResult previousCategory () {
		Object[] keys = categories.keySet().toArray();
		if (keys != null && keys.length > 0) {
			Object k = null;
			for (int i = keys.length - 1; i >= 0; --i) {
				if (keys[i].equals(currentKey)) {
					if ((i - 1) < 0) {
						k = keys[keys.length - 1];
					} else {
						k = keys[i - 1];
					}
					break;
				}
			}
			if (k != null) {
				if (k.equals(-2)) {
					selectCategory(-2);
				}
				selectCategory(k);
				return MoveResult.MoveCategory;
			}
		}
		return MoveResult.Failed;
	}

	public LocalContentCache getSettings () {
		return settings;
	}

	/**
	 * Null entries in the listener list are skipped; each other listener receives the category key
	 * in effect when the item was selected.
	 */
	protected void notifyItemSelected (Object key, T item, int index) {
		if (selectListeners != null && selectListeners.size() > 0) {

			for (ItemSelectListener listener : selectListeners) {
				if (listener != null) {
					listener.onItemSelected (key, item, index);
				}
			}
		}
	}

	public void addSelectListener (ItemSelectListener listener) {
		if (selectListeners != null) {
			selectListeners.add(listener);
		}
	}

	public void removeSelectListener (ItemSelectListener listener) {
		if (selectListeners != null) {
			selectListeners.remove(listener);
		}
	}

	/**
	 * Subclass factory turning a type and a data string into a value object.
	 */
	public abstract BaseVo createItem (String type, String data);

	/**
	 * Keeps a visible item list next to an optional id map, plus its own selection index and
	 * current item, which survive switching away and back.
	 */
	public class CategoryBucket {

		private ArrayList<T> items;
		private LinkedHashMap<String, T> itemsByKey;

		/**
		 * After construction both index and previousIndex are -1: setIndex first shifts the
		 * default index 0 into previousIndex, and initialize then resets it to -1.
		 */
		private int previousIndex;
		private int index;
		private T currentItem;

		/**
		 * The withIdMap flag decides whether an id map exists; without one, findItem always returns
		 * null and refreshItems leaves the list as it is.
		 */
		public CategoryBucket (boolean withIdMap) {
			setIndex(-1, null);
			initialize(withIdMap);
		}

		private void initialize (boolean withIdMap) {
			previousIndex = -1;

			items = new ArrayList<T>();
			if (withIdMap) {
				itemsByKey = new LinkedHashMap<String, T>();
			}
		}

		/**
		 * Each call shifts the old index into previousIndex, so selecting 2 and then 5 leaves
		 * previousIndex 2.
		 */
		public void setIndex (int value, T item) {
			previousIndex = index;
			index = value;
			currentItem = item;
		}

		public int getIndex () {
			return index;
		}

		public int getPreviousIndex () {
			return previousIndex;
		}

		public T getCurrent () {
			return currentItem;
		}

		public ArrayList<T> getItems () {
			return items;
		}

		public LinkedHashMap<String, T> getItemMap () {
			return itemsByKey;
		}

		public T findItem (String id) {
			return itemsByKey != null ? itemsByKey.get(id) : null;
		}

		/**
		 * The list accepts duplicates while the map keeps one item per id, so adding an id twice
		 * gives two list entries that refreshItems collapses to one.
		 */
		public void addItem (T item) {
			if (item != null) {
				if (items != null) items.add(item);
				if (itemsByKey != null) itemsByKey.put(item.getId(), item);
			}
		}

		/**
		 * Rebuilds the visible list from the id map in insertion order; with includeLocked true,
		 * locked items are excluded and only unlocked enabled ones remain.
		 */
		public void refreshItems (boolean includeLocked) {
			if (itemsByKey != null && items != null) {
				items.clear();
				for (Entry entry : itemsByKey.entrySet()) {

					if (includeLocked) {
						if (!((T)entry.getValue()).isLocked() && ((T)entry.getValue()).isEnabled()) {
							items.add((T)entry.getValue());
						}

					} else {
						if (((T)entry.getValue()).isEnabled()) {
							items.add((T)entry.getValue());
						}
					}
				}
				updateIndex();
			}
		}

		/**
		 * If the current item was filtered out, index becomes -1 while currentItem and
		 * previousIndex are left as they were.
		 */
		private void updateIndex () {
			if (currentItem != null && items != null) {
				index = items.indexOf(currentItem);
			}
		}
	}


}
