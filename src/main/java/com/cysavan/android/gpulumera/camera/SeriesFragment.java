/*
 * Shows a fixed three-column grid of series apps and loads that list from a remote JSON file. The
 * static init() fetches the JSON, picks the downloaded or the cached copy by their "version"
 * numbers on an IO thread, and then fills the shared static list on the main thread through
 * parseSeries() before calling the callback. The adapter is built in onCreate from that same
 * static list reference, and refreshList() makes the grid rebind after parsing. Tapping a
 * launchable entry starts its app, or opens a store page when the app is not installed.
 */
package com.cysavan.android.gpulumera.camera;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.cysavan.android.gpulumera.R;
import com.cysavan.android.gpulumera.common.DisplayInfo;
import com.cysavan.android.gpulumera.common.FontStyles;
import com.elvaren.base.fragment.BaseFragment;
import com.elvaren.base.style.TextStyler;
import com.elvaren.base.util.FileUtils;
import com.elvaren.base.util.LogUtils;
import com.elvaren.base.util.ViewUtils;
import com.elvaren.base.ui.LetterSpacingTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesFragment extends BaseFragment {

    public static boolean sLoaded = false;

    /**
     * Shared by every instance and filled by parseSeries(). init() creates it if needed, so an
     * adapter built after init() holds the same list object.
     */
    private static ArrayList<Series> seriesList;

    private View rootView;
    private RecyclerView recyclerView;
    private LetterSpacingTextView titleView;
    private ImageView closeButton;

    private SeriesAdapter adapter;
    /**
     * Used both for the grid column count and to split the screen width for each item.
     */
    private final int spanCount = 3;

    /**
     * packageName holds only the suffix from the JSON; launching decides between an active entry
     * and a dimmed "coming soon" entry.
     */
    public static class Series {
        String id;
        String packageName;
        String url;
        boolean launching;
    }

    public interface OnSeriesClickListener {
        void onSeriesClick(String pkgName);
    }

    public SeriesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built before any views exist and keeps whatever list reference seriesList
        // holds right now; if the list is still null, the grid shows no entries.
        setupAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_series, container, false);
        setupViews(rootView);
        return rootView;
    }

    private void setupAdapter() {
        adapter = new SeriesAdapter(getActivity(), seriesList);
        adapter.setOnSeriesClickListener(new OnSeriesClickListener() {
            @Override
            public void onSeriesClick(String pkgName) {
                launchPackage(pkgName);
            }
        });
    }

    private void setupViews(View view) {
        // Scrolling is turned off in both directions, so only the rows that fit inside the
        // RecyclerView are shown.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        // Item cells take one column and the footer takes the full row. The adapter reports only
        // the item type, so every cell takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null) {
                    switch (adapter.getItemViewType(position)) {
                        case R.layout.line_series:
                            return 1;
                        case R.layout.line_series_footer:
                            return spanCount;
                    }
                }
                return 0;
            }
        });


        titleView = (LetterSpacingTextView) view.findViewById(R.id.tv_title);
        closeButton = (ImageView) view.findViewById(R.id.btn_close);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_series);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        Spanned spantext;
        String rawtext = getResources().getString(R.string.filter_series_title);
        // Each "-" in the title string becomes a line break once Html.fromHtml renders it, so
        // "A-B" shows as two lines.
        rawtext = rawtext.replace("-", "<br/>");
        spantext = Html.fromHtml(rawtext);
        titleView.setText(spantext);
        titleView.setCustomLetterSpacing(0.3f);
        titleView.setLineSpacing(TextStyler.getInstance(view.getContext()).dpToPx(15), 0);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing works only when the host is ActivityCameraInternal; with any other host
                // the button does nothing.
                if (getActivity() instanceof ActivityCameraInternal) {
                    ((ActivityCameraInternal) getActivity()).closeSeries();
                }
            }
        });

        TextStyler tstyler = TextStyler.getInstance(getActivity());
        tstyler.applyFont(FontStyles.DEFAULT, R.dimen.di_10, new TextView[]{titleView});

        // On small screens the close button's top margin is replaced with the di_8 dimension.
        if (tstyler.isSmallScreen()) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
            params.topMargin = (int) tstyler.getDimension(R.dimen.di_8);
            closeButton.setLayoutParams(params);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (rootView != null) {
            // Touch stays off during the 200 ms fade-in and comes back when the fade ends or is
            // cancelled.
            setTouchEnabled(false);
            rootView.setAlpha(0);
            rootView.animate()
                    .alpha(1)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            setTouchEnabled(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            setTouchEnabled(true);
                        }
                    })
                    .start();
        }
    }

    /**
     * Returns true only when the app was found and started. An unknown package opens its store
     * page and returns false. An installed package without a launcher activity returns false, and
     * a null or empty name or a missing activity also returns false. The click listener ignores
     * the result.
     */
    private boolean launchPackage(String pkgName) {
        boolean isLaunched = true;
        if (getActivity() != null && pkgName != null && !pkgName.isEmpty()) {
            try {
                PackageManager pm = getActivity().getPackageManager();
                // Throws NameNotFoundException when the package is not installed, which sends
                // control to the store branch.
                pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
                // getLaunchIntentForPackage gives null for an installed package that has no
                // launcher activity; then nothing is launched.
                Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
                if (launchIntent == null) {
                    return false;
                }
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
                // The host activity is closed once the other app has been started.
                getActivity().finish();
            } catch (PackageManager.NameNotFoundException e) {
                isLaunched = false;
                String uriString = "market://details?id=" + pkgName;
                // Nothing opens when no app on the device handles market: URIs.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriString)));
                } catch (ActivityNotFoundException notFound) {
                    LogUtils.Logger.e("no store app : " + notFound.toString());
                }
            }
        } else {
            isLaunched = false;
        }
        return isLaunched;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the inflated view tree once the fragment's view is gone.
        ViewUtils.releaseView(rootView);
    }

    /**
     * The fragment is finished only when the fade-out ends; when there is no root view, nothing
     * happens.
     */
    public void fadeOutAndDismiss() {
        if (rootView != null) {
            rootView.animate()
                    .alpha(0)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            finishFragment();
                        }
                    })
                    .start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter = null;
        }
    }

    /**
     * Binds Series entries into item cells. A footer cell type exists, but getItemViewType and
     * getFooterCount never produce one.
     */
    public class SeriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<Series> series;
        private Context context;
        private int padding;
        private OnSeriesClickListener clickListener;

        public SeriesAdapter(Context context, ArrayList<Series> series) {
            this.series = series;
            this.context = context;
            padding = TextStyler.getInstance(this.context).dpToPx(20);
        }

        public void setOnSeriesClickListener(OnSeriesClickListener listener) {
            clickListener = listener;
        }

        /**
         * Every position reports the item layout id as its view type, and onCreateViewHolder
         * switches on those layout ids.
         */
        @Override
        public int getItemViewType(int position) {
            return R.layout.line_series;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == R.layout.line_series) {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
            } else if (viewType == R.layout.line_series_footer) {
                return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == R.layout.line_series) {
                ItemViewHolder ih = (ItemViewHolder) holder;
                // Positions beyond the list or null entries are left as they were bound before.
                if (series != null && series.size() > position && series.get(position) != null) {
                    Series data = series.get(position);
                    // Loads the icon from the entry's url.
                    Glide.with(rootView.getContext()).load(data.url).into(ih.iconView);
                    if (data.launching) {
                        // The JSON "package" field is only a suffix. For example, "sub1" becomes
                        // "com.elvaren.android.pictail.sub1".
                        String pkgNameDefault = "com.elvaren.android.pictail.";
                        String pkgName = pkgNameDefault + data.packageName;

                        ih.setPackageName(pkgName);

                        PackageManager pm = context.getPackageManager();
                        // Both branches set every field of the holder, because a recycled holder
                        // still carries the state of its previous entry.
                        ih.launchable = true;
                        ih.iconView.setAlpha(1.0f);
                        ih.nameText.setText(data.id);
                        ih.nameText.setAlpha(1.0f);
                        ih.comingSoonIcon.setVisibility(View.GONE);
                        // The download mark shows only when the full package is not installed on
                        // the device.
                        if (isPackageInstalled(pkgName, pm)) {
                            ih.downIcon.setVisibility(View.GONE);
                        } else {
                            ih.downIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Entries that are not launching are dimmed to half alpha, ignore taps and
                        // show the coming-soon badge.
                        ih.launchable = false;
                        ih.iconView.setAlpha(0.5f);
                        ih.nameText.setText(data.id);
                        ih.nameText.setAlpha(0.5f);
                        ih.downIcon.setVisibility(View.GONE);
                        ih.comingSoonIcon.setVisibility(View.VISIBLE);
                        Glide.with(rootView.getContext()).load(R.drawable.camera_ic_comingsoon).into(ih.comingSoonIcon);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // List size plus footers, and since getFooterCount returns 0 this is the list size or
            // 0 when the list is null.
            return series != null ? series.size() + getFooterCount() : getFooterCount();
        }

        public int getFooterCount() {
            return 0;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            private View itemView;
            private RelativeLayout iconWrapper;
            private ImageView iconView, comingSoonIcon, downIcon;
            private LetterSpacingTextView nameText;
            private boolean launchable = false;
            private String packageName = "";
            private int iconSize;

            public ItemViewHolder(View itemView) {
                super(itemView);
                // Each cell is one third of the screen width; for example, 1080 px gives 360 px
                // cells.
                int width = DisplayInfo.screenSize.x / spanCount;

                this.itemView = itemView;
                this.itemView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

                iconWrapper = (RelativeLayout) this.itemView.findViewById(R.id.icon_wrapper);
                iconView = (ImageView) this.itemView.findViewById(R.id.iv_icon);
                comingSoonIcon = (ImageView) this.itemView.findViewById(R.id.iv_comingsoon);
                downIcon = (ImageView) this.itemView.findViewById(R.id.iv_down);
                nameText = (LetterSpacingTextView) this.itemView.findViewById(R.id.tv_name);
                nameText.setCustomLetterSpacing(0.2f);

                TextStyler tstyler = TextStyler.getInstance(this.itemView.getContext());
                // The icon wrapper, icon and badge are all sized to a 70 dp square.
                iconSize = tstyler.dpToPx(70);
                if (tstyler != null) {
                    tstyler.applyFont(FontStyles.DEFAULT, R.dimen.di_11, new TextView[]{nameText});
                    iconWrapper.getLayoutParams().width = iconSize;
                    iconWrapper.getLayoutParams().height = iconSize;
                    iconView.getLayoutParams().width = iconSize;
                    iconView.getLayoutParams().height = iconSize;
                    comingSoonIcon.getLayoutParams().width = iconSize;
                    comingSoonIcon.getLayoutParams().height = iconSize;

                    // On small screens the name text's top margin is replaced with the di_20
                    // dimension.
                    if (tstyler.isSmallScreen()) {
                        int topMargin = (int) tstyler.getDimension(R.dimen.di_20);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
                        params.topMargin = topMargin;
                        nameText.setLayoutParams(params);
                    }
                }

                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (launchable && clickListener != null) {
                            // The full package name set in onBindViewHolder, not the entry's id.
                            clickListener.onSeriesClick(packageName);
                        }
                    }
                });

            }

            public void setPackageName(String pkgName) {
                this.packageName = pkgName;
            }
        }

        /**
         * Full-width cell with spaced footer text and a 20 dp top margin.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {

            private View view;
            private LetterSpacingTextView footerText;

            public FooterViewHolder(View itemView) {
                super(itemView);
                view = itemView;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = TextStyler.getInstance(view.getContext()).dpToPx(20);
                view.setLayoutParams(params);

                footerText = (LetterSpacingTextView) view.findViewById(R.id.tv_footer);
                footerText.setCustomLetterSpacing(0.3f);
                footerText.setLineSpacing(TextStyler.getInstance(view.getContext()).dpToPx(15), 0);
                TextStyler.getInstance(view.getContext()).applyFont(FontStyles.DEFAULT, R.dimen.di_10, new TextView[]{footerText});
            }
        }
    }

    /**
     * Returns false only when the package manager throws NameNotFoundException for the name.
     */
    private boolean isPackageInstalled(String packagename, PackageManager pm) {
        boolean found = true;
        try {
            pm.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Rebinds the grid after the shared list has changed; it does nothing once onDestroy has
     * cleared the adapter.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * fresh is true when data came from the network response rather than from the cached file.
     */
    public static class SeriesInitResult {
        boolean fresh;
        JSONObject data;
    }

    /**
     * onLoaded gets whether the fresh download was used. onFailed gets an error text, which is
     * empty when parsing failed.
     */
    public interface InitCallback {
        void onLoaded(boolean fresh);

        void onFailed(String message);
    }

    /**
     * The series JSON address; the system property "series.url" points it at another
     * host, as the start and the tests do with 127.0.0.1.
     */
    static String seriesUrl() {
        return System.getProperty("series.url", "https://content.example/series/android-1.json");
    }

    /**
     * Callbacks run on the main thread. No callback is made when the request returns no object or
     * when its top-level "version" is missing.
     */
    public static void init(final Context context, final InitCallback callback) {
        LogUtils.Logger.e("robin series init");

        if (seriesList == null) {
            seriesList = new ArrayList<>();
        }
        String url = seriesUrl();
        final AQuery aq = new AQuery(context);

        aq.ajax(url, JSONObject.class, -1, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, final JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                if (object != null) {
                    try {
                        // Read before the Observable is built, so a missing or non-integer version
                        // is caught and logged below instead of reaching the callback.
                        final int version = object.getInt("version");
                        Observable.create(new ObservableOnSubscribe<SeriesInitResult>() {
                            @Override
                            public void subscribe(ObservableEmitter<SeriesInitResult> e) throws JSONException {

                                SeriesInitResult result = new SeriesInitResult();
                                // The cached file is looked up by the same URL, so the system
                                // property must not change between calls.
                                if (aq.getCachedFile(seriesUrl()) != null) {
                                    // A cached file that fails to read or parse makes the
                                    // emitter's subscribe() throw. That error reaches onFailed through
                                    // onError(Throwable).
                                    JSONObject cachedObj = new JSONObject(FileUtils.readFile(context, aq.getCachedFile(seriesUrl())));
                                    int cachedVer = cachedObj.getInt("version");

                                    // prefer the downloaded list only when it is newer than the cached one
                                    if (version > cachedVer) {
                                        result.data = object;
                                        result.fresh = true;
                                    } else {
                                        result.data = cachedObj;
                                        result.fresh = false;
                                    }
                                } else {
                                    result.data = object;
                                    result.fresh = true;
                                }
                                e.onNext(result);
                                e.onComplete();
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SeriesInitResult>() {
                                    @Override
                                    public void onSubscribe(Disposable disposable) {

                                    }

                                    @Override
                                    public void onNext(SeriesInitResult result) {
                                        handleResult(result);
                                    }

                                    void handleResult(SeriesInitResult result) {
                                        // A JSON object without a valid "series" array makes
                                        // parseSeries return false, and that leads to
                                        // onFailed("").
                                        boolean succ = parseSeries(result.data);
                                        if (succ) {
                                            if (callback != null) {
                                                callback.onLoaded(result.fresh);
                                            }
                                        } else {
                                            if (callback != null) {
                                                callback.onFailed("");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (callback != null) {
                                            callback.onFailed(e.toString());
                                        }
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    } catch (JSONException e1) {
                        LogUtils.Logger.e("robin series init error : " + e1.toString());
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * New entries are added to the existing list, which is never cleared first. If a key is
     * missing or has the wrong type, the loop stops there and returns false, and the entries added
     * before that stay in the list.
     */
    public static boolean parseSeries(JSONObject obj) {
        boolean result = false;
        if (obj != null) {
            try {

                if (seriesList == null) {
                    seriesList = new ArrayList<>();
                }

                JSONArray jarray = obj.getJSONArray("series");
                for (int i = 0; i < jarray.length(); i++) {
                    SeriesFragment.Series sr = new SeriesFragment.Series();
                    sr.id = jarray.getJSONObject(i).getString("id");
                    sr.packageName = jarray.getJSONObject(i).getString("package");
                    sr.launching = jarray.getJSONObject(i).getBoolean("isLaunching");
                    sr.url = jarray.getJSONObject(i).getString("url");
                    // An entry whose package suffix equals "sub6", in any letter case, is not
                    // added.
                    if ("sub6".equalsIgnoreCase(sr.packageName)) {
                        // Skip
                    } else {
                        seriesList.add(sr);
                    }
                }

                result = true;
            } catch (JSONException e) {
                LogUtils.Logger.e("robin series : " + e.toString());
                e.printStackTrace();
            }
        }
        return result;
    }
}
