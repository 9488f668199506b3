/*
 * Fills a RecyclerView of promoted apps from a JSON response whose "ResultData" object holds
 * parallel arrays, where index i of "link", "appName", "desc", "image" and "appHide" all describe
 * row i. The constructor and setData read those arrays into fields, and "link" alone sets the row
 * count. onBindViewHolder reads each array at the holder's position, hides rows whose appHide
 * entry matches the app_ads_name string, loads the thumbnail through Universal Image Loader with
 * FadeInListener, and opens the link on tap. Each field read catches its own JSONException, so a
 * short or missing array blanks only that part of a row.
 */
package com.lanlevio.photo.frames.editor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Empty until read, like links, so an entry that a missing array lacks fails as a JSONException.
    private JSONArray appNames = new JSONArray(),images = new JSONArray(),hiddenFlags = new JSONArray(),descriptions = new JSONArray();
    /**
     * One listener per adapter, but the record of already-faded urls it checks is a static list
     * shared by every adapter.
     */
    private ImageLoadingListener imageListener = new AdsAdapter.FadeInListener();
    private final Context context;

    /**
     * Starts empty so the row count is 0 when "ResultData" or "link" is missing.
     */
    private JSONArray links = new JSONArray();

    /**
     * getJSONObject and getJSONArray throw JSONException when the key is absent rather than
     * returning null, so the null checks never skip a read. The first missing array ends the try
     * block, and the arrays after it keep their empty defaults. Because "link" is read first, a
     * response with links but no "appHide" still yields rows.
     */
    public AdsAdapter(Context context, JSONObject json) {
        this.context = context;
        JSONObject ResultData = null;
        try {
            ResultData = json.getJSONObject("ResultData");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (ResultData != null) {
            try {
                if (ResultData.getJSONArray("link")!=null) {
                    links = ResultData.getJSONArray("link");
                }

                if (ResultData.getJSONArray("appName")!=null) {
                    appNames = ResultData.getJSONArray("appName");
                }
                if (ResultData.getJSONArray("image")!=null) {
                    images = ResultData.getJSONArray("image");
                }
                if (ResultData.getJSONArray("desc")!=null) {
                    descriptions = ResultData.getJSONArray("desc");
                }
                if (ResultData.getJSONArray("appHide")!=null) {
                    hiddenFlags = ResultData.getJSONArray("appHide");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return links.length();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.frame_ads_cell, parent, false);
        RecyclerView.ViewHolder viewHolder = new AdsViewHolder(view);
        return viewHolder;
    }



    /**
     * Makes the same reads as the constructor, but into fields that already hold data. Arrays read
     * before a missing key are replaced, while later ones keep the previous response's values.
     * notifyDataSetChanged is skipped because the exception jumps past it, so the RecyclerView is
     * not told of the change. A missing "ResultData" changes nothing.
     */
    public void setData(JSONObject json) {
        JSONObject ResultData = null;
        try {
            ResultData = json.getJSONObject("ResultData");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ResultData != null) {
            try {
                if (ResultData.getJSONArray("link")!=null) {
                    links = ResultData.getJSONArray("link");
                }
                if (ResultData.getJSONArray("appName")!=null) {
                    appNames = ResultData.getJSONArray("appName");
                }
                if (ResultData.getJSONArray("image")!=null) {
                    images = ResultData.getJSONArray("image");
                }
                if (ResultData.getJSONArray("desc")!=null) {
                    descriptions = ResultData.getJSONArray("desc");
                }
                if (ResultData.getJSONArray("appHide")!=null) {
                    hiddenFlags = ResultData.getJSONArray("appHide");
                }
                // refresh the list with the new data
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        getItemViewType(position);

        AdsViewHolder adsHolder = (AdsViewHolder) holder;
        try {
            adsHolder.nameView.setText(appNames.get(holder.getAdapterPosition()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            adsHolder.descView.setText(descriptions.get(holder.getAdapterPosition()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // A row whose appHide entry equals the app_ads_name string is set to GONE and given 0
            // by 0 layout params. The else branch restores full width and wrap height because
            // holders are recycled, and a holder hidden earlier would otherwise stay collapsed
            // when reused for a visible row.
            if (hiddenFlags.get(holder.getAdapterPosition()).toString().equals(context.getResources().getString(R.string.app_ads_name))) {
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0,0));
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_icon)
                .showImageForEmptyUri(R.drawable.loading_icon)
                .showImageOnFail(R.drawable.loading_icon)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();

        // The disk cache limit is 1024 * 1024 * 100 = 104,857,600 bytes (100 MiB), and cached
        // files are named by an MD5 of the url. The singleton loader is initialised here, during
        // binding, with the options above as its defaults.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .diskCacheSize(1024 * 1024 * 100)
                .build();
        ImageLoader.getInstance().init(config);

        try {
            ImageLoader.getInstance().displayImage(images.get(holder.getAdapterPosition()).toString(), adsHolder.thumbnailView, options, imageListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adsHolder.container.setOnClickListener((v)->{
            try {
                // The position is read when the row is tapped, not when it is bound, so a row that
                // has moved opens its current link. An out-of-range position makes links.get throw
                // JSONException, which is caught below.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(holder.getAdapterPosition()).toString()));
                context.startActivity(marketIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                // nothing on the device opens the link, as with openPlayStore
            }
        });
    }

    // Fades an image in the first time its url is shown.
    private static class FadeInListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
        /**
         * Static and wrapped as a synchronized list, so all adapter instances share one record of
         * urls already shown. It only grows, by one entry for each distinct url that loaded a
         * bitmap.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<>());
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only the first successful load of a url gets the 500 ms fade. Later displays of
                // that url, such as a recycled row binding it again, are shown without it.
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }

    /**
     * Holds the four views of frame_ads_cell; container is the view whose tap opens the link.
     */
    public class AdsViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        RelativeLayout container;
        private TextView nameView;
        private TextView descView;
        AdsViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            thumbnailView = itemView.findViewById(R.id.thumbnail);
            descView = itemView.findViewById(R.id.desc);
            container = itemView.findViewById(R.id.topVIew);
        }
    }
}
