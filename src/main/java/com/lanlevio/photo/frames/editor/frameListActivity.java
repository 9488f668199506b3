/*
 * A fragment that shows frame categories in a two-column grid and a "popular" list, both filled
 * from one JSON document fetched with Volley. onAttach keeps the context, and onViewCreated then
 * does the setup in order: it starts loading an interstitial ad, reads the picture path from the
 * host activity's intent, sets up the shared ImageLoader, creates the request queue and calls
 * loadFrames when the network is available. The response handler stores ad and counter settings in
 * shared preferences, may clear the image caches, and only then builds both adapters. Tapping a
 * cell either shows the interstitial or opens frameSubActivity with the category name, count and
 * picture path. onDetach sets the context back to null.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frameListActivity extends Fragment {
    /**
     * Holds the "categories" array from ResultData; it stays null until a response parses, so
     * CategoryAdapter is only created after it is set.
     */
    JSONArray categories;
    /**
     * Holds the names from ResultData.newCat; CategoryAdapter shows the "new" badge on any
     * category whose name is in this array.
     */
    String[] newCategories;
    private RecyclerView categoriesRecyclerView,popularRecyclerView;
    private CategoryAdapter categoriesAdapter;
    private PopularAdapter popularAdapter;
    /**
     * Holds the "popular" array from ResultData and feeds PopularAdapter, which is created only
     * after this is assigned.
     */
    JSONArray popular;
    /**
     * Created in onViewCreated before loadFrames runs, because loadFrames adds its request to this
     * queue.
     */
    private RequestQueue requestQueue;
    private StringRequest categoriesRequest;
    DisplayImageOptions displayImageOptions;
    MyCustomLayoutManager layoutManager;
    /**
     * Comes from the host activity's "picture" intent extra and is passed on unchanged in every
     * intent to frameSubActivity.
     */
    String picturePath;
    /**
     * Only one interstitial instance is shared by both adapters, so a tap in either list checks
     * and shows the same loaded ad.
     */
    InterstitialAd interstitialAd;
    /**
     * Set in onAttach and cleared in onDetach; the request callbacks, toasts, preferences and
     * intents all read it.
     */
    Context context;
    /**
     * A new dialog is created on each loadFrames call, and every exit path of the request
     * callbacks dismisses it.
     */
    ProgressDialog progressDialog;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onViewCreated starts the queue, request and dialog again.
        frame_AppUtils_RQ.endRequests(requestQueue, progressDialog);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this point, any callback that uses context gets null.
        context = null;
    }

    /**
     * Converts density-independent pixels to whole pixels; for example, 8 dp at a display density
     * of 2.0 gives 16 px after Math.round.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Shows a blocking progress dialog, then queues a GET for jsonURL. Volley delivers the result
     * to one of the two listeners below, and those listeners do all parsing, saving and list
     * setup.
     */
    private void loadFrames(String jsonURL){
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Wait");
        progressDialog.show();

        categoriesRequest = new StringRequest(Request.Method.GET, jsonURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A null body ends the request with only the dialog dismissed, so no adapter
                    // is set and both lists stay empty.
                    if (response == null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        return;
                    }

                    // getJSONObject, getJSONArray, getString and getInt throw JSONException when a
                    // key is missing or has the wrong type. Any missing key jumps to the catch
                    // below, so the adapters are never set.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jObj = jsonObject.getJSONObject("ResultData");
                    Log.e("Hello","json before "+jObj);
                    categories = jObj.getJSONArray("categories");

                    JSONArray newCategory = jObj.getJSONArray("newCat");
                    // Copies the JSON array into a plain String[] so that ArrayUtils.contains can
                    // test category names against it; optString gives each element in string form.
                    String[] newCat = new String[newCategory.length()];
                    for (int i = 0; i < newCat.length; i++) {
                        newCat[i] = newCategory.optString(i);
                    }

                    // The "isFBad" value is handed to frame_AppUtils_RQ.saveFbAdStatus as a raw
                    // string, with no check here.
                    frame_AppUtils_RQ.saveFbAdStatus(context, jsonObject.getString("isFBad"));

                    // These server values go into the private "sessionData" file and are applied
                    // before newCategories and popular are assigned. A later parse failure
                    // therefore still leaves them saved.
                    SharedPreferences prefs = context.getSharedPreferences("sessionData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("nativead", jsonObject.getString("nativead"));
                    editor.putString("SaveNative", jsonObject.getString("SaveNative"));
                    editor.putString("NotificationNative", jsonObject.getString("NotificationNative"));
                    editor.putInt("homeINCount", jsonObject.getInt("homeINCount"));
                    editor.putInt("catINCount", jsonObject.getInt("catINCount"));
                    editor.putInt("catSubINCount", jsonObject.getInt("catSubINCount"));
                    editor.putInt("ratingDialogSave", jsonObject.getInt("ratingDialogSave"));
                    editor.putString("update", jsonObject.getString("update"));
                    editor.apply();

                    newCategories = newCat;
                    popular = jObj.getJSONArray("popular");

                    SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
                    // The stored next-clear date is written and parsed with this same pattern, so
                    // both sides must stay in step; a string in any other format raises
                    // ParseException.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());

                    // When the server asks for it, clear the image caches at most once every three days
                    if(jsonObject.getString("clear").equals("1")){
                        Log.e("Hello1","compareTo getString yes "+jObj);
                        // A stored date exists, so caches are cleared only when the current time
                        // is later than that date; after clearing, the date is moved forward
                        // again.
                        if (prefs2.getString("nextCallDateClearFrames", null) != null) {
                            String strDate = prefs2.getString("nextCallDateClearFrames", null);
                            try {
                                Date date = new Date();
                                // Date.compareTo returns a positive value only when now is
                                // strictly after the parsed date. Until then each response with
                                // "clear" set to 1 falls through to the else branch and leaves the
                                // caches alone.
                                if (date.compareTo(formatter.parse(strDate)) > 0) {
                                    Log.e("Hello1","compareTo "+jObj);
                                    if (ImageLoader.getInstance() != null) {
                                        ImageLoader.getInstance().clearMemoryCache();
                                        ImageLoader.getInstance().clearDiskCache();
                                    }

                                    SharedPreferences.Editor editor2 = prefs2.edit();
                                    // The next allowed clear time is whatever addDays returns for
                                    // now plus 3, formatted with the same pattern that is parsed
                                    // above.
                                    editor2.putString("nextCallDateClearFrames", formatter.format(frame_AppUtils_RQ.addDays(new Date(), 3)));
                                    editor2.apply();
                                } else {
                                    Log.e("Hello1","Not "+jObj);
                                }
                            } catch (ParseException e) {
                                // When parsing fails, the caches are not cleared and the stored
                                // date is not replaced, so the same failure repeats on every later
                                // response.
                                e.printStackTrace();
                            }
                        } else {
                            // No date is stored yet, so the first response with "clear" set to 1
                            // clears the caches at once and records the first next-clear date.
                            if (ImageLoader.getInstance() != null) {
                                ImageLoader.getInstance().clearMemoryCache();
                                ImageLoader.getInstance().clearDiskCache();
                            }
                            SharedPreferences.Editor editor2 = prefs2.edit();
                            editor2.putString("nextCallDateClearFrames", formatter.format(frame_AppUtils_RQ.addDays(new Date(), 3)));
                            editor2.apply();
                        }
                    } else{
                        Log.e("Hello1","compareTo getString no "+jObj);
                    }

                    // The adapters are built only here, after categories, newCategories and
                    // popular are all assigned, because getItemCount and onBindViewHolder read
                    // those fields directly.
                    categoriesAdapter = new CategoryAdapter();
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                    categoriesRecyclerView.setLayoutManager(gridLayoutManager);
                    // With a spacing of dpToPx(0), which is 0 px, every offset this decoration
                    // computes is 0.
                    categoriesRecyclerView.addItemDecoration(new SpacingItemDecoration(3, dpToPx(0), true));
                    categoriesRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    categoriesRecyclerView.setAdapter(categoriesAdapter);

                    popularAdapter = new PopularAdapter();
                    // popularRecyclerView already has MyCustomLayoutManager from onViewCreated, so
                    // only the adapter is attached here.
                    popularRecyclerView.setAdapter(popularAdapter);

                    // Reached only after everything above has parsed; the JSONException path below
                    // dismisses the dialog in the same way.
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures leave both lists without adapters, and a toast asks the
                // user to try again.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "Try again! Make sure internet conenction/ wifi is active", Toast.LENGTH_LONG).show();
            }
        });

        // The dialog is already showing when the request is queued, so it stays up until one of
        // the listeners above runs.
        requestQueue.add(categoriesRequest);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.framefragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ad is created with the context stored in onAttach and starts loading at once, so it
        // may already be loaded by the time a cell is tapped.
        interstitialAd = new InterstitialAd(context);
        // When scanEnabled is 0, the interstitial_test string resource is used as the ad unit; any
        // other value uses the AppIN resource.
        if (frame_AppUtils_RQ.scanEnabled == 0) {
            interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_test));
        }
        else{
            interstitialAd.setAdUnitId(context.getResources().getString(R.string.AppIN));
        }
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Reads the "picture" extra from the host activity's intent; this is null when the extra
        // is absent, and the null is then passed along to frameSubActivity.
        picturePath = getActivity().getIntent().getStringExtra("picture");
        categoriesRecyclerView = view.findViewById(R.id.categorriesRecyclerView);
        popularRecyclerView = view.findViewById(R.id.recycler_view_popular);
        // The popular list gets this manager, which jumps straight to a position instead of
        // animating a smooth scroll.
        layoutManager = new MyCustomLayoutManager(getActivity());
        popularRecyclerView.setLayoutManager(layoutManager);

        // These options ask ImageLoader to cache each image in memory and on disk and to apply the
        // image's EXIF parameters; both adapters pass them to every displayImage call.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
        displayImageOptions = optionsBuilder.build();

        // The disk cache holds 100 * 1024 * 1024 bytes (100 MiB) and names cached files with an
        // MD5 hash of the image URI.
        ImageLoaderConfiguration.Builder config =
                new ImageLoaderConfiguration.Builder(context)
                        .defaultDisplayImageOptions(displayImageOptions)
                        .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                        .diskCacheSize(100 * 1024 * 1024);
        ImageLoaderConfiguration configuration = config.build();
        // The ImageLoader singleton has to be set up here, before loadFrames builds the adapters,
        // because both adapters call ImageLoader.getInstance().displayImage while binding.
        ImageLoader.getInstance().init(configuration);

        // This queue is created again each time the view is created, and onDestroyView hands it to
        // frame_AppUtils_RQ.endRequests.
        requestQueue = Volley.newRequestQueue(context);

        // With no network, loadFrames is never called, so no dialog appears and both lists stay
        // without adapters.
        if(frame_AppUtils_RQ.isNetworkAvailable(context)){
            loadFrames(frame_AppUtils_RQ.statusData);
        } else{
            Toast.makeText(context, "Try again! Make sure internet connection/wifi is active", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public class MyCustomLayoutManager extends LinearLayoutManager {

        public MyCustomLayoutManager(Context context) {
            super(context);
        }

        /**
         * Replaces the animated scroll with an immediate jump to the target position.
         */
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            recyclerView.scrollToPosition(position);
        }

        // Ignores the requested value and always forces a vertical orientation
        @Override
        public void setOrientation(int i) {
            super.setOrientation(LinearLayoutManager.VERTICAL);
        }
    }

    /**
     * Binds each entry of popular to a logo image loaded from frame_AppUtils_RQ.catData plus the
     * entry's name plus ".png". Tapping an entry goes through the shared interstitial check.
     */
    public class PopularAdapter extends RecyclerView.Adapter<PopularAdapter.PopularViewHolder>{
        final frameListActivity activity = frameListActivity.this;

        @NonNull
        @Override
        public PopularViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PopularViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_popular_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PopularViewHolder holder, final int position) {
            try {
                // The position comes from holder.getAdapterPosition() rather than the position
                // parameter, and the tap handler below reads it the same way.
                JSONObject jObj = popular.getJSONObject(holder.getAdapterPosition());
                String name = jObj.getString("name");
                // This call passes no loading listener, so the cell only shows the image and has
                // no progress bar.
                ImageLoader.getInstance().displayImage(frame_AppUtils_RQ.catData + name + ".png", holder.logo, displayImageOptions, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.logo.setOnClickListener(view -> {
                // If the JSON lookup fails, these defaults stay in place, so the intent is still
                // sent with category "love" and count 0.
                String catName = "love";
                int catCount = 0;

                try {
                    JSONObject jObj = popular.getJSONObject(holder.getAdapterPosition());
                    catName = jObj.getString("name");
                    catCount = jObj.getInt("count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // If interstitialAd.isLoaded() is false, the sub screen opens straight away. Otherwise no
                // intent is started in this handler.
                if (frame_AppUtils_RQ.shouldShowCatAd(context)) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Intent intent = new Intent(context, frameSubActivity.class);
                        intent.putExtra("keyCatName", catName);
                        intent.putExtra("keyCount", catCount);
                        intent.putExtra("picture", picturePath);
                        context.startActivity(intent);
                    }

                    // The listener is set after the show or launch decision and is given this
                    // adapter together with the tapped category's name and count.
                    interstitialAd.setAdListener(new FrameListAltAdOpenCallback(this, catName, catCount));
                } else {
                    Intent intent = new Intent(context, frameSubActivity.class);
                    intent.putExtra("keyCatName", catName);
                    intent.putExtra("keyCount", catCount);
                    intent.putExtra("picture", picturePath);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads popular directly; this is safe here only because the adapter is created after
            // popular is assigned.
            return popular.length();
        }

        class PopularViewHolder extends RecyclerView.ViewHolder{
            ImageView logo;

            PopularViewHolder(@NonNull View itemView) {
                super(itemView);
                logo  = itemView.findViewById(R.id.logo);
            }
        }
    }

    /**
     * Computes per-item offsets for a grid with spanCount columns, splitting spacing among the
     * columns so that they come out with equal widths.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column is the adapter position modulo spanCount; for example, position 4 with 3
            // columns is in column 1.
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;

            // Edges included, spanCount 3, spacing 30: column 0 gets left 30 and right 10, column
            // 1 gets 20 and 20, and column 2 gets 10 and 30. Each gap between columns is then 30
            // px, and only the first row gets a top offset.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Edges excluded, spanCount 3, spacing 30: column 0 gets left 0 and right 20,
                // column 1 gets 10 and 10, and column 2 gets 20 and 0. Every row except the first
                // gets a top offset.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    /**
     * Binds each category card to its logo, a "new" badge and a loading spinner. Tapping a card
     * either shows the shared interstitial or opens frameSubActivity.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>{
        final frameListActivity activity = frameListActivity.this;

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_cat_card_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, final int position) {
            try {
                JSONObject jObj = categories.getJSONObject(holder.getAdapterPosition());
                String name = jObj.getString("name");
                // The badge is set on every bind, either way, because recycled holders keep the
                // visibility they had for their last category.
                if(ArrayUtils.contains(newCategories,name)){
                    holder.newBadge.setVisibility(View.VISIBLE);
                } else{
                    holder.newBadge.setVisibility(View.INVISIBLE);
                }

                // While an image loads, the spinner is shown and the logo hidden; on success the
                // loaded bitmap is set and the logo shown again. On failure only the spinner is
                // hidden.
                ImageLoader.getInstance().displayImage(frame_AppUtils_RQ.catData + name + ".png", holder.logo, displayImageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.logo.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.logo.setImageBitmap(loadedImage);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.logo.setVisibility(View.VISIBLE);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.cardView.setOnClickListener(view -> {
                try {
                    // Unlike the popular list, a JSON failure here skips navigation entirely,
                    // since there are no default values.
                    JSONObject jObj = categories.getJSONObject(holder.getAdapterPosition());
                    String catName = jObj.getString("name");
                    int catCount = jObj.getInt("count");

                    if (frame_AppUtils_RQ.shouldShowCatAd(context)) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            Intent intent = new Intent(context, frameSubActivity.class);
                            intent.putExtra("keyCatName", catName);
                            intent.putExtra("keyCount", catCount);
                            intent.putExtra("picture", picturePath);
                            context.startActivity(intent);
                        }

                        // The listener gets this adapter and the tapped card's name and count, and
                        // it replaces any listener set by an earlier tap in either list.
                        interstitialAd.setAdListener(new FrameListAdOpenCallback(this, catName, catCount));
                    } else {
                        Intent intent = new Intent(context, frameSubActivity.class);
                        intent.putExtra("keyCatName", catName);
                        intent.putExtra("keyCount", catCount);
                        intent.putExtra("picture", picturePath);
                        context.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads categories directly; this is safe only because the adapter is created after
            // categories is assigned.
            return categories.length();
        }

        /**
         * Looks up the four child views of frame_cat_card_cell once per holder so that each bind
         * can reuse them.
         */
        class CategoryViewHolder extends RecyclerView.ViewHolder {
            ImageView logo;
            RelativeLayout newBadge;
            CardView cardView;
            ProgressBar progressBar;
            CategoryViewHolder(@NonNull View itemView) {
                super(itemView);

                logo  = itemView.findViewById(R.id.logo);
                newBadge = itemView.findViewById(R.id.newId);
                cardView = itemView.findViewById(R.id.card_view);
                progressBar = itemView.findViewById(R.id.progress);
            }
        }
    }
}
