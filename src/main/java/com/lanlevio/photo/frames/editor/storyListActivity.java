/*
 * Fetches a JSON list of story categories with Volley and shows it as a two-column grid of cards,
 * each opening storySubActivity for its category. onAttach stores the context, and onViewCreated
 * uses it to create the interstitial ad, set up the shared ImageLoader, create the request queue
 * and, when a network is available, call loadStoryCategories. The response handler fills
 * storyCategories and newCategories, which StoryCategoryAdapter reads when binding. It may also
 * clear the image caches on a three-day schedule kept in default shared preferences, and only then
 * attaches the adapter. A card tap passes the category name, count and picture path on, sometimes
 * after an interstitial ad.
 */
package com.lanlevio.photo.frames.editor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.util.ArrayUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order of lifecycle calls matters: onAttach sets context, onViewCreated uses it to build the
 * ad, loader and queue, and onDestroyView hands the queue and dialog to
 * frame_AppUtils_RQ.endRequests.
 */
public class storyListActivity extends Fragment {
    /**
     * This is the "picture" extra from the intent of getActivity(), passed on unchanged to storySubActivity.
     */
    String picturePath;
    /**
     * Created in onViewCreated before loadStoryCategories adds a request to it.
     */
    RequestQueue requestQueue;
    InterstitialAd interstitialAd;

    StringRequest categoryRequest;
    /**
     * Names from the response's "newStoryCat" array; a category whose name appears here shows the
     * new badge. Stays null until a response has been parsed.
     */
    String[] newCategories;

    /**
     * Memory and disk caching with EXIF orientation applied; used as the loader default and passed
     * to every thumbnail call.
     */
    DisplayImageOptions displayOptions;

    private RecyclerView categoriesRecyclerView;
    private RecyclerView popularRecyclerView;


    private StoryCategoryAdapter categoryAdapter;
    /**
     * The "storycategories" array from the last response; getItemCount, each bind and each click
     * read it by adapter position.
     */
    JSONArray storyCategories;

    /**
     * Set in onAttach and reset to null in onDetach(). The dialog, ad, preferences, toasts and card
     * colours all read this field.
     */
    Context context;

    MyCustomLayoutManager layoutManager;
    /**
     * Created and shown by each loadStoryCategories call; the null, success, JSON-error and
     * network-error paths each dismiss it if it is still showing.
     */
    ProgressDialog progressDialog;

    /**
     * Scales dp by the screen density and rounds: 10 dp at density 2.0 gives 20 px, and 0 dp gives
     * 0 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onViewCreated starts the queue, request and dialog again.
        frame_AppUtils_RQ.endRequests(requestQueue, progressDialog);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;

    }

    /**
     * Shows a waiting dialog and queues a GET for url; the grid is filled only from the response
     * handler, once the JSON parses.
     */
    public void loadStoryCategories(String url) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Wait");
        progressDialog.show();
        categoryRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A null body closes the dialog and leaves the grid without an adapter.
                    if (response == null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        return;
                    }


                    JSONObject responseObject = new JSONObject(response);

                    // Expected shape: a top-level object with "ResultData" and "clear", where
                    // ResultData holds "storycategories" (objects with "name" and "count") and
                    // "newStoryCat" (strings). A missing key throws JSONException, which closes
                    // the dialog and leaves the grid empty.
                    JSONObject resultData = responseObject.getJSONObject("ResultData");
                    Log.e("Hello1", "json before storycategories " + resultData);

                    storyCategories = (resultData.getJSONArray("storycategories"));


                    JSONArray newCategoryArray = resultData.getJSONArray("newStoryCat");
                    String[] newCategoryNames = new String[newCategoryArray.length()];
                    for (int i = 0; i < newCategoryNames.length; i++) {
                        // optString turns each element into text instead of throwing, so elements
                        // of any type are accepted.
                        newCategoryNames[i] = newCategoryArray.optString(i);
                    }
                    newCategories = newCategoryNames;

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);


                    // The same pattern is used here both to read and to write
                    // "nextCallDateClearFrames".
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());

                    String clear = responseObject.getString("clear");
                    // Only when the server sends "1" are the caches cleared, at most once per
                    // three days. With no stored date they are cleared at once and the next date
                    // is set three days ahead; with a stored date they are cleared only once it
                    // has passed. Example: a clear on day 0 stores day 3, so a response on day 1
                    // keeps the caches and one on day 4 clears them and stores day 7.
                    if (clear.equals("1")) {

                        Log.e("Hello1", "compareTo getString yes " + resultData);
                        if (sharedPreferences.getString("nextCallDateClearFrames", null) != null) {
                            String nextCallDate = sharedPreferences.getString("nextCallDateClearFrames", null);
                            try {

                                // compareTo above 0 means now is strictly after the stored date;
                                // an equal or later stored date keeps the caches.
                                if (new Date().compareTo(formatter.parse(nextCallDate)) > 0) {

                                    Log.e("Hello1", "compareTo " + resultData);
                                    // clear the image caches, then schedule the next clear three days ahead
                                    if (ImageLoader.getInstance() != null) {
                                        ImageLoader.getInstance().clearMemoryCache();
                                        ImageLoader.getInstance().clearDiskCache();

                                    }
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("nextCallDateClearFrames", formatter.format(frame_AppUtils_RQ.addDays(new Date(), 3)));
                                    editor.apply();
                                } else {
                                    Log.e("Hello1", "Not " + resultData);
                                }
                            } catch (ParseException e) {
                                // An unparseable stored date neither clears nor reschedules, so
                                // later responses take this same path.
                                e.printStackTrace();
                            }
                        } else {
                            if (ImageLoader.getInstance() != null) {
                                ImageLoader.getInstance().clearMemoryCache();
                                ImageLoader.getInstance().clearDiskCache();

                            }
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("nextCallDateClearFrames", formatter.format(frame_AppUtils_RQ.addDays(new Date(), 3)));
                            editor.apply();
                        }

                    } else {
                        Log.e("Hello1", "compareTo getString no " + resultData);
                    }

                    // The adapter is created only after storyCategories and newCategories are set,
                    // because binding reads both.
                    categoryAdapter = new StoryCategoryAdapter();
                    // Two columns; the decoration below takes its own span count, which does not
                    // change the layout's column count.
                    RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                    categoriesRecyclerView.setLayoutManager(gridLayoutManager);
                    // Spacing is dpToPx(0) = 0, so GridSpacingDecoration returns zero offsets on
                    // every side whatever span count it is given.
                    int spacingInPixels = dpToPx(0);
                    categoriesRecyclerView.addItemDecoration(new GridSpacingDecoration(3, spacingInPixels, true));
                    categoriesRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    categoriesRecyclerView.setAdapter(categoryAdapter);


                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }


                } catch (JSONException e) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    e.printStackTrace();
                }


            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Network and server errors end here: the dialog closes and the user is asked to
                // retry, and nothing is retried automatically.
                Toast.makeText(context, "Try again! Make sure internet conenction/ wifi is active", Toast.LENGTH_LONG).show();

            }
        });

        requestQueue.add(categoryRequest);

    }


    public storyListActivity() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.storyfragment, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        interstitialAd = new InterstitialAd(context);
        if (frame_AppUtils_RQ.scanEnabled == 0) {
            interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_test));
        } else {
            interstitialAd.setAdUnitId(context.getResources().getString(R.string.AppIN));
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // Null when the intent has no "picture" extra; it is passed on unchanged either way.
        this.picturePath = getActivity().getIntent().getStringExtra("picture");
        this.categoriesRecyclerView = view.findViewById(R.id.categorriesRecyclerView);
        this.popularRecyclerView = view.findViewById(R.id.recycler_view_popular);

        layoutManager = new MyCustomLayoutManager(getActivity());
        popularRecyclerView.setLayoutManager(layoutManager);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        displayOptions = builder.build();


        // Configures the process-wide ImageLoader singleton used by the thumbnail loads and the
        // cache clearing; this happens before any request, so binding can call displayImage.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.defaultDisplayImageOptions(displayOptions);
        // Disk cache files are named by the MD5 hash of the image URL.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 100 MB
        config.diskCacheSize(104857600);
        ImageLoaderConfiguration imageLoaderConfig = config.build();
        ImageLoader.getInstance().init(imageLoaderConfig);

        requestQueue = Volley.newRequestQueue(context);

        // Offline, only a toast appears, with no dialog and no request, so the grid stays empty
        // until the view is created again.
        if (frame_AppUtils_RQ.isNetworkAvailable(context)) {

            loadStoryCategories(frame_AppUtils_RQ.storeData);

        } else {
            Toast.makeText(context, "Try again! Make sure internet connection/wifi is active", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public class StoryCategoryAdapter extends RecyclerView.Adapter<StoryCategoryAdapter.CategoryViewHolder> {
        final storyListActivity activity = storyListActivity.this;
        public StoryCategoryAdapter() {
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_category, parent, false));
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            try {
                // Reads by getAdapterPosition rather than the position argument, so the holder
                // uses the slot it currently fills.
                JSONObject category = storyCategories.getJSONObject(holder.getAdapterPosition());
                holder.nameText.setText(category.getString("name"));

                String cat_name = category.getString("name");

                // Both branches set visibility because holders are recycled; INVISIBLE keeps the
                // badge's space in the layout.
                if (ArrayUtils.contains(newCategories, cat_name)) {
                    holder.newBadgeLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.newBadgeLayout.setVisibility(View.INVISIBLE);
                }

                // The URL is storeDataThumb followed by the raw category name and ".png", so a
                // name "Travel" loads storeDataThumb + "Travel.png"; the name is not URL-encoded
                // here.
                ImageLoader.getInstance().displayImage(frame_AppUtils_RQ.storeDataThumb + cat_name + ".png", holder.thumbnailImage, displayOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // While loading, the spinner takes the thumbnail's place; on failure only
                        // the spinner is hidden, so the thumbnail stays invisible.
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.thumbnailImage.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        holder.thumbnailImage.setImageBitmap(loadedImage);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.thumbnailImage.setVisibility(View.VISIBLE);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The card colour cycles through six colours by position modulo 6: position 7 gives 1,
            // light orange, like position 1. It is set on every bind because cards are recycled.
            if (position % 6 == 0) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightBlue));
            } else if (position % 6 == 1) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightOrange));
            } else if (position % 6 == 2) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightPink));
            } else if (position % 6 == 3) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightPurple));
            } else if (position % 6 == 4) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorLightSky));
            } else if (position % 6 == 5) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.papaya_whip));
            }

            holder.cardView.setOnClickListener(view -> {
                    Log.e("Hello", "png temp" + picturePath);

                    try {
                        // The category is read again at click time, so a recycled card opens the
                        // item it now shows.
                        JSONObject category = storyCategories.getJSONObject(holder.getAdapterPosition());
                        String cat_name = category.getString("name");
                        int count = category.getInt("count");

                        // When the ad is loaded, it is shown and this click starts no activity
                        // itself; the listener set below receives the adapter, name and count.
                        // When it is not loaded, storySubActivity opens at once.
                        if (frame_AppUtils_RQ.shouldShowCatAd(context)) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            } else {
                                Intent in = new Intent(context, storySubActivity.class);
                                in.putExtra("keyCatName", cat_name);
                                in.putExtra("keyCount", count);
                                in.putExtra("picture", picturePath);
                                startActivity(in);
                            }
                            // Inside the lambda, this is the adapter; setAdListener replaces any
                            // earlier listener, so the last tapped category is the one handed on.
                            interstitialAd.setAdListener(new StoryCategoryAdCallback(this, cat_name, count));
                        } else {
                            Intent in = new Intent(context, storySubActivity.class);
                            in.putExtra("keyCatName", cat_name);
                            in.putExtra("keyCount", count);
                            in.putExtra("picture", picturePath);
                            startActivity(in);

                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
            });
        }

        @Override
        public int getItemCount() {
            // The adapter is created only after storyCategories is set, so this is the length of
            // the array from that response.
            return storyCategories.length();
        }

        /**
         * Keeps the card's views so that binding does not look them up again.
         */
        class CategoryViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnailImage;
            RelativeLayout newBadgeLayout;
            TextView nameText;
            CardView cardView;
            ProgressBar progressBar;

            CategoryViewHolder(View itemView) {
                super(itemView);
                this.thumbnailImage = itemView.findViewById(R.id.txt_layer);
                this.newBadgeLayout = itemView.findViewById(R.id.newId);
                this.cardView = itemView.findViewById(R.id.card_view);
                this.nameText = itemView.findViewById(R.id.txt_name);
                this.progressBar = itemView.findViewById(R.id.progress);
            }
        }
    }


    /**
     * Splits spacing between neighbouring columns so that every gap is the same width. With
     * includeEdge, spanCount 3 and spacing 12, column 0 gets left 12 and right 4, column 1 gets 8
     * and 8, and column 2 gets 4 and 12, so each inner gap is 4+8 = 12 and each outer edge is 12.
     * Without includeEdge the outer edges get 0 and the inner gaps stay 12.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private boolean includeEdge;
        private int spanCount;
        private int spacing;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                // With includeEdge, only the first row gets a top offset and every item gets a
                // bottom one, so rows stay spacing apart and the grid has an outer margin.
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Without includeEdge, rows after the first get a top offset and no item gets a
                // bottom one, so there is no outer top or bottom margin.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * A linear manager that jumps instead of animating and always stays vertical.
     */
    public class MyCustomLayoutManager extends LinearLayoutManager {

        public MyCustomLayoutManager(Context context) {
            super(context);
        }


        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // Jumps straight to position with no animated scroll.
            recyclerView.scrollToPosition(position);
        }

        // always forces a vertical orientation
        @Override
        public void setOrientation(int orientation) {
            super.setOrientation(LinearLayoutManager.VERTICAL);
        }

    }
}
