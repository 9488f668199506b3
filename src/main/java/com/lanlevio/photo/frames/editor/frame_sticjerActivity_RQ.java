/*
 * onCreate sets up a three-column grid with an empty adapter and initialises the shared
 * ImageLoader with memory and disk caching. It then asks the server for the sticker list through
 * Volley. A parsed reply replaces stickers and refreshes the adapter, a parse failure leaves the
 * grid empty, and a network error shows a toast. Each cell displays its sticker by name, and a tap
 * loads the same URL again to get a Bitmap to save.
 */
package com.lanlevio.photo.frames.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of the server's stickers. stykerData answers {"ResultData":{"stickers":["name", ...]}} and
 * each sticker is the PNG stykerDataPng + name + ".png". A tapped sticker is written to the files
 * dir as name + ".png" and its path returned as "sticker_path" with RESULT_OK.
 */
public class frame_sticjerActivity_RQ extends AppCompatActivity {
    /**
     * Empty at first, so getItemCount is 0 until the reply arrives; the response handler replaces
     * the array rather than adding to it.
     */
    JSONArray stickers = new JSONArray();
    /**
     * Shared by the grid display and the tap loader, so both go through the same memory and disk
     * cache.
     */
    DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_sticker_rq);
        RecyclerView recyclerView = findViewById(R.id.sticker_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        StickerGridAdapter adapter = new StickerGridAdapter();
        recyclerView.setAdapter(adapter);

        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // init configures the process-wide ImageLoader singleton, with these options as its
        // defaults.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(imageOptions).build());

        // Volley delivers both callbacks on the main thread, so the adapter can be notified and
        // the toast shown directly.
        Volley.newRequestQueue(this).add(new StringRequest(frame_AppUtils_RQ.stykerData, response -> {
            try {
                stickers = new JSONObject(response).getJSONObject("ResultData").getJSONArray("stickers");
                // The whole array is swapped, so every cell is rebound.
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Toast.makeText(this, "Try again! Make sure internet connection/wifi is active", Toast.LENGTH_LONG).show()));
    }

    public class StickerGridAdapter extends RecyclerView.Adapter<StickerGridAdapter.StickerHolder> {

        class StickerHolder extends RecyclerView.ViewHolder {
            ImageView image;

            StickerHolder(View view) {
                super(view);
                image = view.findViewById(R.id.sticker_image);
            }
        }

        @Override
        public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_sticker_cell_rq, parent, false));
        }

        @Override
        public void onBindViewHolder(StickerHolder holder, int position) {
            // The name builds both the image URL and the saved file name.
            String name = stickers.optString(position);
            // The URL is stykerDataPng + name + ".png", so the name "star" gives stykerDataPng +
            // "star.png".
            ImageLoader.getInstance().displayImage(frame_AppUtils_RQ.stykerDataPng + name + ".png", holder.image, imageOptions);
            // The tapped sticker is loaded (from the cache when it is shown) and saved as a PNG.
            holder.image.setOnClickListener(v -> ImageLoader.getInstance().loadImage(frame_AppUtils_RQ.stykerDataPng + name + ".png", imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Saving under the sticker's own name means that tapping the same sticker
                    // again overwrites the same file.
                    File file = new File(getFilesDir(), name + ".png");
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // After a failed write the screen stays open and no result is set.
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("sticker_path", file.getAbsolutePath());
                    setResult(RESULT_OK, intent);
                    // finish() hands RESULT_OK and the saved path back to the activity that
                    // started this screen.
                    finish();
                }
            }));
        }

        @Override
        public int getItemCount() {
            // Follows the array's length, so the grid size changes only when the response replaces
            // stickers.
            return stickers.length();
        }
    }
}
