/*
 * Lists border thumbnails in a RecyclerView: a leading "no border" cell, then one cell per asset
 * under Border/, so the count is borderNames.length + 1. Each cell is a square half the screen
 * width, loaded through Glide with full disk caching. A tap calls back into the hosting
 * frame_EditActivity_RQ, either to hide the border panel or to apply the chosen border's asset
 * path.
 */
package com.lanlevio.photo.frames.editor;

import android.app.Activity;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private Activity activity;
    private String[] borderNames;
    private int imageSize;

    // imageSize is still 0 here; it is only set in the constructor
    private RequestOptions options =
            new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .override(imageSize, imageSize)
                    .dontAnimate();

    /**
     * imageSize is half the display width in pixels; for example, a width of 1080 gives 540, so
     * each cell is 540 by 540.
     */
    StickerAdapter(Activity activity, String[] borderNames) {
        this.activity = activity;
        this.borderNames = borderNames;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        imageSize = displayMetrics.widthPixels / 2;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frame_stickeradapter_rq, parent, false);

        return new StickerViewHolder(view);
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage;
        RelativeLayout parentLayout;


        StickerViewHolder(View itemView) {
            super(itemView);

            stickerImage = itemView.findViewById(R.id.sticker_img);
            parentLayout = itemView.findViewById(R.id.parentLyt);
        }
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {

        holder.parentLayout.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));

        RequestManager requestManager = Glide.with(activity);

        // position 0 is the "no border" item, the borders follow it
        if (holder.getAdapterPosition() == 0){
            requestManager.load(R.drawable.no_border).apply(options).into(holder.stickerImage);
        }else{
            String imageUrl = "file:///android_asset/Border/" + borderNames[position-1];
            Log.e("Tag","file:///android_asset/Border/" + borderNames[position-1]);
            requestManager.load(Uri.parse(imageUrl)).apply(options).into(holder.stickerImage);
        }

        // The activity must be a frame_EditActivity_RQ, because the tap casts to it. applyBorder
        // gets a path relative to the assets folder, without the file url prefix used for the
        // thumbnail. The zero check reads the current adapter position, while the array index uses
        // the position captured at bind time.
        holder.parentLayout.setOnClickListener(v -> {
            if (holder.getAdapterPosition() == 0) {
                ((frame_EditActivity_RQ) activity).hideBorderPanel();
            } else {
                String imageUrl = "Border/" + borderNames[position-1];
                ((frame_EditActivity_RQ) activity).applyBorder(imageUrl);
            }
        });
    }

    @Override
    public int getItemCount() {
        return borderNames.length + 1;
    }
}
