/*
 * Singleton catalog of beauty filters built on BaseFilterManager. onReady reads three categories
 * from a bundled JSON asset on an io thread, then on the main thread marks the manager initialized
 * and runs readyCallback, which calls ensureInitialized once to restore the saved per-category
 * filters, the selected category, migrated liked items and the force-show count from
 * SharedPreferences. Switching or moving builds the current Filter on a computation thread and
 * reports it to FilterChangeListeners on the main thread. applyCurrentFilter picks the
 * shader-backed renderFilter, whose quantized intensity is stored per filter under the same key
 * parseFilters reads back. prefs and editor are only set in loadItems, so every method that reads
 * them depends on it having run.
 */
package com.elvaren.android.filter.loader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.annotation.NonNull;

import com.elvaren.android.engine.config.EngineSettings;
import com.elvaren.android.engine.filter.AdjustableFilter;
import com.elvaren.android.engine.filter.Filter;
import com.elvaren.android.engine.filter.FilterAdjuster;
import com.elvaren.android.engine.filter.FilterFactory;
import com.elvaren.android.engine.filter.FilterParams;
import com.elvaren.android.filter.R;
import com.elvaren.android.filter.loader.cache.BaseFilterManager;
import com.elvaren.android.filter.model.BaseVo;
import com.elvaren.android.filter.model.FilterEffects;
import com.elvaren.android.filter.model.FilterVo;
import com.elvaren.android.filter.model.SimpleFilterVo;
import com.elvaren.base.util.AssetReader;
import com.elvaren.base.util.LogUtils;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterManager extends BaseFilterManager<FilterVo> {

    /**
     * Monitor for the double-checked creation in getInstance.
     */
    protected static final Object lock = new Object();
    protected static FilterManager instance;

    /**
     * Default of 2 until loadForceShowCount reads "filterForceShowCount".
     */
    private int forceShowCount = 2;

    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    private String pendingName = "";

    /**
     * Static and shared by every caller; -1 adds no preview effect, and only mode 0 changes the
     * params in applyFilterAsync.
     */
    public static int filterMode = -1;

    /**
     * Rebuilt by applyCurrentFilter; applyIntensity does nothing while this is null.
     */
    protected FilterAdjuster renderFilter;
    protected boolean applyAdjust = true;
    protected Random random = new Random();

    /**
     * initialized is set when category loading completes or when clearReadyListener drops a
     * listener; started makes ensureInitialized run initFilters at most once.
     */
    private boolean initialized = false;
    private boolean started = false;
    private ReadyListener readyListener;

    /**
     * Called both when loading completes and from setReadyListener, so whichever of the two
     * happens second delivers the callback. The listener only fires once initialized is true, and
     * it fires again on every later setReadyListener call.
     */
    private ReadyListener readyCallback = new ReadyListener() {
        @Override public void onReady() {
            if(initialized) ensureInitialized();

            if(readyListener != null) {
                if(initialized) {
                    readyListener.onReady();
                }
            }
        }
    };

    private boolean cacheEnabled = false;
    private RenderListener renderListener;
    private SwitchMode switchMode;

    /**
     * Copy-on-write lets a listener add or remove listeners while a notify loop is iterating,
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<FilterChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Created lazily by setAdjustConfig; until then beauty intensity and exposure are skipped.
     */
    private FilterAdjuster beautyFilter;
    private FilterEffects adjustConfig;

    protected FilterManager(Context context) {
        super(context);

        setCycling(true, true);
    }

    @Override
    public boolean isPurchaseEnabled() {
        return true;
    }

    @Override
    public String getKeyPrefix() {
        return "filter";
    }

    /**
     * Double-checked creation under lock. The first non-null context builds the instance, and a
     * null context with no instance yet returns null.
     */
    public static FilterManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null && context != null) {
                    instance = new FilterManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected void loadItems() {
        // Mode 0 is Context.MODE_PRIVATE; the editor is reused for every write in this class.
        prefs = getContext().getSharedPreferences(EngineSettings.PREFERENCES_NAME, 0);
        editor = prefs.edit();
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * One-time migration of liked filters stored as a JSON array of {cate, name} entries under the
     * old key. It runs only when that array is non-empty and category -2 exists with an empty item
     * list. Each entry found in its category goes through addPurchasedItem, and unknown entries
     * are skipped. Afterwards the old key is removed, so later calls find an empty array. Any
     * exception, such as a missing "cate" or a non-object entry, is logged and ends the loop.
     */
    private void loadLikeFilters()
    {
        String strJArr = prefs.getString("E.arrListLike_new", new JSONArray().toString());
        try {
            JSONArray arr = new JSONArray(strJArr);
            if (arr.length() > 0) {
                CategoryBucket category = getCategory(-2);
                if(category != null) {
                    ArrayList<FilterVo> items = category.getItems();
                    if((items != null) && (items.size() == 0)) {
                        for (int i = 0; i < arr.length(); i++)
                        {
                            JSONObject jItem = (JSONObject)arr.get(i);
                            CategoryBucket category_item = getCategory(jItem.getInt("cate"));
                            if(category_item != null)
                            {
                                FilterVo item = category_item.findItem(jItem.getString("name"));
                                if(item != null) {
                                    addPurchasedItem(item);
                                }
                            }
                        }
                        //old key remove
                        if(editor != null) {
                            editor.remove("E.arrListLike_new");
                            editor.apply();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.Logger.log("HJ", "Exception : " + e.toString());
            e.printStackTrace();
        }
    }


    /**
     * Restores each category's last filter by name, then the selected category. A saved mode of 5
     * means the last choice was a liked filter. Its category is found by searching every category
     * for the saved name and is then written back. For example, a liked name found in category 1
     * selects 1 and stores 1, so the next start skips the search. Liked items are migrated only
     * after categories are in place, and reload then reads the force-show count.
     */
    protected void initFilters() {
        // Defaults to 1, which getCategoryName reports as Selfie.
        int lastBeautyFilterCateMode = prefs.getInt("BEAUTY_FILTER_CATE_MODE",1);

        // Classic, Selfie, Unique 각각의 기본 필터를 설정한다.
        applyDefaultFilter("lastBeautyFilterNameClassic","Champagne", 0);
        applyDefaultFilter("lastBeautyFilterNameSelfie","BarbiePink", 1);
        applyDefaultFilter("lastBeautyFilterNameUnique","LookAtMe", 2);
        // The server category -1 has no default name; whatever name was stored, if any, is looked
        // up there.
        applyDefaultFilter("lastBeautyFilterNameServer","", -1);

        if(lastBeautyFilterCateMode == 5) {
            String lastBeautyFilterNameLike = prefs.getString("lastBeautyFilterNameLike","");

            FilterVo filterItem = findItemInAll(lastBeautyFilterNameLike, false);

            if(filterItem != null) {
                selectCategory(filterItem.getPosition());
                editor.putInt("BEAUTY_FILTER_CATE_MODE", filterItem.getPosition());
                editor.apply();
            }

        } else {
            selectCategory(lastBeautyFilterCateMode);
        }

        getFilterStrength(getCategoryItem());

        loadLikeFilters();

        switchMode = SwitchMode.START;

        reload();
    }

    public void reload() {
        loadForceShowCount();
    }

    public void loadForceShowCount() {
        forceShowCount = prefs.getInt("filterForceShowCount", 2);
    }


    /**
     * The stored name falls back to defaultName, and the category's index is set to wherever that
     * name sits in the category; a missing category is ignored.
     */
    protected void applyDefaultFilter(String prefKey, String defaultName, Object cateKey) {
        if(prefKey == null || defaultName == null || cateKey == null) return;

        String lastFilterName = prefs.getString(prefKey, defaultName);

        CategoryBucket category = getCategory(cateKey);
        if(category != null) {
            FilterVo item = category.findItem(lastFilterName);
            category.setIndex(indexInCategory(category, item), item);
        }
    }

    @Override
    protected void onReady() {
        // With no server API nothing loads, initialized stays false and this path never triggers
        // ensureInitialized.
        if(getServerApi() != null) {
            Observable.create(new ObservableOnSubscribe<Void>() {
                @Override
                public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                    // Runs on the io scheduler; initialized and readyCallback are handled in
                    // onComplete on the main thread.
                    loadCategories();
                    emitter.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Void>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Void value) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.Logger.log("HJ", "Exception e: " + e.toString());
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                            // Set only on completion; onError only logs, so initialized stays
                            // false after a failed load.
                            initialized = true;
                            if(readyCallback != null) {
                                readyCallback.onReady();
                            }
                        }
                    });
        }
    }

    @Override
    protected void loadCategories() {
        Context context = getContext();
        if (context != null) {
            JSONObject json = null;
            try {
                // A JSONException leaves json null, so no category gets items.
                json = new JSONObject(AssetReader.readString(context,"filter_beauty_new.json"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(json != null) {
                final String CLASSIC_FILTERS = "classic_filters";
                final String SELFIE_FILTERS = "selfie_filters";
                final String UNIQUE_FILTERS= "unique_filters";

                // Each array feeds a fixed category key: classic 0, selfie 1, unique 2, each with
                // its own thumbnail prefix.
                parseFilters(json, CLASSIC_FILTERS, "c_filter_thumb_", 0);
                parseFilters(json, SELFIE_FILTERS, "filter_thumb_", 1);
                parseFilters(json, UNIQUE_FILTERS, "u_filter_thumb_", 2);
            }
        }
    }

    /**
     * Turns one JSON array into FilterVo items appended to categoryKey. For example, id "B-Cross"
     * in category 1 becomes the drawable name "filter_thumb_b_cross" and the strength key
     * "beauty_1_B-Cross". Any exception, for example from Color.parseColor on a bad color string,
     * stops the loop; items already added stay.
     */
    private void parseFilters(JSONObject json, final String arrayName, String prefix, int categoryKey) {
        try {
            JSONArray jArray = json.getJSONArray(arrayName);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject item_json = (JSONObject)jArray.get(i);
                String filterID = item_json.getString("id");
                String colorHex = item_json.getString("color");

                // Android resource names allow only lowercase letters, digits and underscores, so
                // dashes, dots and spaces in ids become underscores.
                final String safeFilterID = filterID.toLowerCase().replace("-", "_").replace(".", "_").replace(" ", "_");

                String drawableName = prefix + safeFilterID;
                // getIdentifier returns 0 when no such drawable exists, and the thumbnail then
                // falls back to filter_thumb_original.
                final int drawableId = getResources().getIdentifier(drawableName, "drawable", getContext().getPackageName());

                // -1 marks "no strength in the JSON"; such items are flagged dirty instead of
                // being given a strength. A saved preference only overrides a strength that the
                // JSON declares.
                int strength = -1;

                if(!item_json.isNull("strength")) {
                    String key = "beauty_" + categoryKey + "_" + filterID;
                    strength = prefs.getInt(key, item_json.getInt("strength"));
                }

                boolean isEnablePreviewFilter = true;
                if(!item_json.isNull("isEnablePreviewFilter")) {
                    isEnablePreviewFilter = item_json.getBoolean("isEnablePreviewFilter");
                }

                FilterVo filterItem = new FilterVo();
                filterItem.setName(filterID);
                filterItem.setId(filterID);
                filterItem.setColor(Color.parseColor(colorHex));
                filterItem.setPosition(categoryKey);
                filterItem.setThumbnailResId(drawableId);
                filterItem.setThumbnail(PhotoLoader.with(getContext())
                        .useMemoryCache(true)
                        .loadResource(drawableId == 0 ? R.drawable.filter_thumb_original : drawableId));
                if(strength == -1) {
                    filterItem.setDirty(true);
                } else {
                    filterItem.setStrength(strength);
                }
                filterItem.setVisible(isEnablePreviewFilter);
                addItem(categoryKey, filterItem);
            }
        } catch (Exception e) {
            LogUtils.Logger.log("HJ", "Exception e: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The started flag makes this idempotent; later ready callbacks do not reload filters.
     */
    protected void ensureInitialized() {
        if (!started) {
            started = true;
            initFilters();
            if (isPurchaseEnabled()) {
                loadOptions();
            }
        }
    }

    public void setReadyListener(ReadyListener readyListener) {
        this.readyListener = readyListener;
        if(readyCallback != null) {
            readyCallback.onReady();
        }
    }

    /**
     * Sets initialized only when a listener was registered; with none, the call changes nothing.
     */
    public void clearReadyListener() {
        if(readyListener != null) {
            readyListener = null;
            initialized = true;
        }
    }

    public void dispatchRender(MoveResult moveResult, int fromIndex, int toIndex, boolean forceUpdate) {
        if(renderListener != null) {
            renderListener.onRender(moveResult, fromIndex, toIndex, forceUpdate);
        }
    }

    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    /**
     * The beauty adjuster is created here on first use with a null shader; updateAdjustConfig
     * swaps only the config and never creates it.
     */
    public void setAdjustConfig(FilterEffects adjustConfig) {
        if(beautyFilter == null) {
            beautyFilter = new FilterAdjuster(null);
        }
        this.adjustConfig = adjustConfig;
    }

    public void updateAdjustConfig(FilterEffects adjustConfig) {
        this.adjustConfig = adjustConfig;
    }

    /**
     * Ignored until setAdjustConfig has created beautyFilter.
     */
    public void setBeautyIntensity(int intensity) {
        if(beautyFilter != null) {
            beautyFilter.setIntensity(intensity);
            notifyReset();
        }
    }

    /**
     * The value is quantized before use. With applyNow it is also stored under
     * "beauty_<position>_<id>", the key parseFilters reads on the next load, and copied into the
     * item. For example, 47 becomes 50 and is saved. Without applyNow the change is visual only.
     */
    public void applyIntensity(int value, boolean applyNow) {
        if(renderFilter != null) {

            value = quantizeIntensity(value);

            renderFilter.setIntensity(value);

            notifyReset();

            if(applyNow && getCategoryItem() != null && editor != null) {
                String key = "beauty_" + getCategoryItem().getPosition() + "_" + getCategoryItem().getId();
                editor.putInt(key, value);
                editor.apply();
                getCategoryItem().setStrength(value);
            }
        }
    }

    /**
     * Snaps 0–4 to 0 and 5–9 to 10. Each value from 10 to 99 goes to the next multiple of ten
     * above its decade, so 10 gives 20, 35 gives 40 and 99 gives 100. Negative values and values
     * of 100 or more are returned unchanged.
     */
    public int quantizeIntensity(int value) {

        if(value >= 0 && value < 5) {
            value = 0;
        } else
        if(value >= 5 && value < 10) {
            value = 10;
        } else
        if(value >= 10 && value < 20) {
            value = 20;
        } else
        if(value >= 20 && value < 30) {
            value = 30;
        } else

        if(value >= 30 && value < 40) {
            value = 40;
        } else
        if(value >= 40 && value < 50) {
            value = 50;
        } else
        if(value >= 50 && value < 60) {
            value = 60;
        } else
        if(value >= 60 && value < 70) {
            value = 70;
        } else

        if(value >= 70 && value < 80) {
            value = 80;
        } else
        if(value >= 80 && value < 90) {
            value = 90;
        } else
        if(value >= 90 && value < 100) {
            value = 100;
        }
        return value;
    }

    public void setCacheEnabled(boolean useCache) {
        this.cacheEnabled = useCache;
    }

    /**
     * Items in position -1 are built from their own bitmap; every other item is built by the
     * factory from its category and name.
     */
    protected Filter createFilter(FilterParams params, FilterVo filterVo, boolean useCache) {
        return filterVo.getPosition() == -1
                ? FilterFactory.getInstance().createFromBitmap(getContext(), params, useCache, filterVo.loadBitmap(getResources()))
                : FilterFactory.getInstance().createFilter(getContext(), filterVo.getPosition(), filterVo.getName(), params, useCache);
    }

    public void switchFilter(boolean useCache, boolean shouldReplace) {
        applyFilterAsync(useCache, shouldReplace, false);
    }

    /**
     * Captures the current item at call time, so later moves do not change which item this task
     * builds. On the computation thread it sets exposure from beautyFilter, adds the optional
     * preview effect and creates the filter. It then appends blur (only when both engine flags are
     * set) and the base, glow and curve effects, in that order. Last it rebuilds renderFilter.
     * onReset therefore fires on the computation thread, and onFilterChanged later fires on the
     * main thread unless skipCallback is set.
     */
    public void applyFilterAsync(boolean useCache, boolean shouldReplace, boolean skipCallback) {
        FilterVo filterItem = getCurrentItem();
        if(filterItem != null) {

            final FilterVo current = filterItem;

            // async applyformation
            Observable.create(new ObservableOnSubscribe<Filter>() {
                @Override
                public void subscribe(ObservableEmitter<Filter> emitter) {
                    LogUtils.Logger.print("randomFilter switchfilter " + filterMode);
                    FilterParams params = new FilterParams();

                    if(beautyFilter != null) {
                        beautyFilter.applyTo(params, FilterParams.Type.EXPOSURE);
                    }
                    // Items that are not visible never get the preview effect, and filterMode
                    // values other than 0 fall through the switch unchanged.
                    if(current.isVisible() && filterMode > -1) {
                        switch (filterMode) {
                            case 0:
                                params.set(FilterParams.Type.PREVIEW_VIGNETTE, new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.3f, 0.85f);
                                break;
                        }
                    }

                    Filter filter = createFilter(params, current, useCache);

                    // Adjust effects are added only to adjustable filters and only when a config
                    // was set.
                    if (applyAdjust && filter instanceof AdjustableFilter && adjustConfig != null) {
                        if(EngineSettings.BLUR_ENABLED && EngineSettings.BLUR_SUPPORTED) {
                            filter.addEffect(adjustConfig.getBlurEffect());
                        }
                        filter.addEffect(adjustConfig.getBaseEffect());
                        filter.addEffect(adjustConfig.getGlowEffect());
                        filter.addEffect(adjustConfig.getCurveEffect());
                    }

                    // Runs inside the background task, so renderFilter and its intensity are
                    // replaced before listeners hear of the new filter.
                    applyCurrentFilter();

                    emitter.onNext(filter);
                    emitter.onComplete();

                    LogUtils.Logger.print("randomFilter switchfilter end");
                }
            })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Filter>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Filter value) {
                            onFiltered(value);
                        }

                        public void onFiltered(Filter filter) {
                            LogUtils.Logger.print("randomFilter switchfilter notified");
                            if(!skipCallback) {
                                notifyFilterChanged(filter, current, shouldReplace);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.Logger.log("HJ", "Exception : " + e.toString());
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Parses the key's string form. A null or non-numeric key yields null, and applyCurrentFilter
     * then does nothing.
     */
    private Integer parseIntSafe(Object obj) {
        Integer key = null;
        try {
            key = Integer.parseInt(obj.toString());
        } catch (Exception ex) {

        }
        return key;
    }

    /**
     * Picks the adjuster by category key and applies the item's stored strength without saving it.
     * Keys -2 and any key other than 1 use a lookup shader. In category 1 the id chooses the
     * shader; for example, "Mosaic" gets a pixellate adjuster. The six ids in the first branch
     * leave renderFilter as it was and apply no intensity.
     */
    public void applyCurrentFilter() {
        FilterVo cate_current = getCategoryItem();

        Integer key = parseIntSafe(getCurrentKey());
        if(cate_current != null && key != null)
        {
            switch(key) {
                case -2:
                    renderFilter = new FilterAdjuster(FilterFactory.getInstance().getBaseShader(), FilterParams.Type.LOOKUP);
                    applyIntensity(getFilterStrength(cate_current), false);
                break;
                case 1:
                    String filter_name = cate_current.getId();

                    if(filter_name.equals("Sketch") ||
                            filter_name.equals("B-Cross") ||
                            filter_name.equals("Sobel-B") ||
                            filter_name.equals("Painting") ||
                            filter_name.equals("X-ray") ||
                            filter_name.equals("4-Picaso"))
                    {
                    }
                    else
                    {
                        FilterFactory cFilterFactory = FilterFactory.getInstance();

                        if(filter_name.equals("Monster")) {
                            renderFilter = new FilterAdjuster(cFilterFactory.getBaseShader(), FilterParams.Type.STRETCHDISTORTION);
                        } else
                        if(filter_name.equals("W-Cross")) {
                            renderFilter = new FilterAdjuster(cFilterFactory.getBaseShader(), FilterParams.Type.CROSSHATCH);
                        } else
                        if(filter_name.equals("Sobel-W")) {
                            renderFilter = new FilterAdjuster(cFilterFactory.getSobelShader());
                        } else
                        if(filter_name.equals("CarToon")) {
                            renderFilter = new FilterAdjuster(cFilterFactory.getCartoonShader());
                        } else
                        if(filter_name.equals("Picaso")) {
                            renderFilter = new FilterAdjuster(cFilterFactory.getPicassoShader());
                        } else
                        if(filter_name.equals("Mosaic")) {
                            renderFilter = new FilterAdjuster(cFilterFactory.getBaseShader(), FilterParams.Type.PIXELLATE);
                        } else {
                            renderFilter = new FilterAdjuster(cFilterFactory.getBaseShader(), FilterParams.Type.LOOKUP);
                        }
                        applyIntensity(getFilterStrength(cate_current), false);
                    }

                break;
                default:
                    renderFilter = new FilterAdjuster(FilterFactory.getInstance().getBaseShader(), FilterParams.Type.LOOKUP);
                    applyIntensity(getFilterStrength(cate_current), false);
                break;
            }
        }
    }

    /**
     * A null item reads as strength 0.
     */
    public int getFilterStrength(FilterVo currentItem) {
        if(currentItem == null) {
            return 0;
        }
        return currentItem.getStrength();
    }

    /**
     * Requires the current key to be a non-null Integer, since the cast unboxes it. Keys -2 and -1
     * map to "Star", and any unlisted key gives an empty name.
     */
    public String getCategoryName() {
        String cateName = "";

        int k = (Integer) getCurrentKey();
        switch (k) {
            case -2:
            case -1:
                cateName = "Star";
                break;
            case 0:
                cateName = "Classic";
                break;
            case 1:
                cateName = "Selfie";
                break;
            case 2:
                cateName = "Unique";
                break;
        }
        return cateName;
    }

    /**
     * START is the only value this class sets itself, from initFilters; the other values come
     * through setSwitchMode.
     */
    public enum SwitchMode {
        START, SWIPE, RANDOM, SELECT, SHOT, NONE
    }

    public interface ReadyListener {
        void onReady();
    }

    public interface FilterChangeListener {
        void onReset();
        void onFilterChanged(Filter filter, FilterVo filterItem, boolean shouldReplace);
    }

    public interface RenderListener {
        void onRender(MoveResult moveResult, int fromIndex, int toIndex, boolean forceUpdate);
    }

    /**
     * Null entries are skipped in both notify loops.
     */
    public void notifyReset() {
        if(listeners != null) {
            for (FilterChangeListener listener : listeners) {
                if (listener != null) {
                    listener.onReset();
                }
            }
        }
    }
    public void notifyFilterChanged(Filter filter, FilterVo filterItem, boolean shouldReplace) {
        if(listeners != null) {
            for (FilterChangeListener listener : listeners) {
                if (listener != null) {
                    listener.onFilterChanged(filter, filterItem, shouldReplace);
                }
            }
        }
    }
    public void addListener(FilterChangeListener listener) {
        if(listeners != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(FilterChangeListener listener) {
        if(listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * switchFilter only starts the background build, so the render is dispatched right away with
     * the base class's previous and new indexes, before listeners receive the new filter.
     */
    public @NonNull MoveResult moveToNextFilter(boolean shouldReplace) {
        MoveResult moveResult = super.moveToNext();

        int index = getCurrentIndex();

        // 필터를 생성하고 적용한다.
        switchFilter(false, shouldReplace);

        dispatchRender(moveResult, getPreviousIndex(), index, true);
        return moveResult;
    }


    /**
     * Same order as moveToNextFilter, but stepping backward.
     */
    public @NonNull MoveResult moveToPreviousFilter(boolean shouldReplace) {
        MoveResult moveResult = super.moveToPrevious();

        int index = getCurrentIndex();

            // 필터를 먼저 생성하고 적용한다.
        switchFilter(false, shouldReplace);

        dispatchRender(moveResult, getPreviousIndex(), index, true);
        return  moveResult;
    }


    public SwitchMode getSwitchMode() {
        return switchMode;
    }

    public void setSwitchMode (SwitchMode mode) {
        switchMode = mode;
    }

    /**
     * -1 when no category item is selected.
     */
    public int getCurrentLevel() {
        return getCategoryItem() != null ? getCategoryItem().getStrength() : -1;
    }

    /**
     * For categories 0, 1 and 2 the item at index 0 is noted, and it is removed only if it is
     * locked. The base refresh then runs, and a noted locked item is put back at index 0 unless it
     * is already there. Unlocked head items are never removed or re-added.
     */
    @Override
    public void refreshVisibility() {
        FilterVo cClassicFilter = peekRecent(0);
        removeRecent(0);

        FilterVo cSelfieFilter = peekRecent(1);
        removeRecent(1);

        FilterVo cUniqueFilter = peekRecent(2);
        removeRecent(2);

        super.refreshVisibility();

        addRecent(cClassicFilter, 0);
        addRecent(cSelfieFilter, 1);
        addRecent(cUniqueFilter, 2);
    }

    private void addRecent(FilterVo filterItem, Object cateKey) {
        if(filterItem == null) return;
        if(peekRecent(cateKey) == filterItem) {
            return;
        }
        if(filterItem.isLocked()){
            ArrayList<FilterVo> items = getItems(cateKey);
            if(items != null) {
                items.add(0, filterItem);
            }
        }
    }

    private void removeRecent(Object cateKey) {
        ArrayList<FilterVo> items = getItems(cateKey);
        if(items != null && items.size() > 0) {
            FilterVo item = items.get(0);
            if(item != null && item.isLocked()) {
                items.remove(0);
            }
        }
    }

    private FilterVo peekRecent(Object cateKey) {
        ArrayList<FilterVo> items = getItems(cateKey);
        if(items != null && items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    /**
     * FilterVo types are parsed from JSON and simple types take the raw payload; any other bundle
     * type yields null.
     */
    @Override
    public BaseVo createItem(String bundleType, String bundleData) {
        BaseVo item;
        if (FilterVo.isFilterVoType(bundleType)) {
            item = new FilterVo().fromJson(bundleData);
        } else {
            if (SimpleFilterVo.isSimpleType(bundleType)) {
                item = new SimpleFilterVo().withPayload(bundleData);
            } else {
                item = null;
            }

        }
        return item;
    }
}
