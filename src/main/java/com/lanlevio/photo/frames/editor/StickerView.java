/*
 * A bitmap sticker that the user can drag, resize, rotate, flip, tint and delete inside a
 * RelativeLayout parent. The constructor inflates the image and its control handles into this view
 * and gives each handle its own listener. Each touch listener stores the state it needs at
 * ACTION_DOWN in the shared fields (downX/downY, initWidth/initHeight, the init*Margin values,
 * centerX/centerY, initRotation) and builds new layout params from that state at ACTION_MOVE, so a
 * move only makes sense after the same handle's down event. Position and size are kept in the
 * RelativeLayout.LayoutParams margins and width/height, while rotation goes through setRotation.
 * The frozen flag makes the handles ignore input.
 */
package com.lanlevio.photo.frames.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The only constructor takes (Context, Bitmap), so the sticker is built in code and never inflated
 * from XML.
 */
@SuppressLint("ViewConstructor")
public class StickerView extends RelativeLayout {
    /**
     * Kept so DragTouchListener can build its GestureDetector.
     */
    Context context;

    /**
     * Shared by every listener. The handle listeners reload it from getLayoutParams on each event,
     * but DragTouchListener edits whatever object was stored here last.
     */
    RelativeLayout.LayoutParams layoutParams;
    RelativeLayout parentLayout;
    /**
     * Stays null until setOperationListener is called, and the delete path checks for null before
     * calling it.
     */
    private OperationListener operationListener = null;
    RelativeLayout stickerView;
    /**
     * Grows by one on each generateImageId call, so repeated calls give consecutive ids.
     */
    int idCounter = 0;
    int imageId;
    RelativeLayout hScaleLeftHandle;
    RelativeLayout vScaleTopHandle;
    RelativeLayout hScaleRightHandle;
    RelativeLayout vScaleBottomHandle;
    ImageView clipartView;
    ImageView frameImage;
    ImageView rotateButton;
    ImageView deleteButton;
    ImageView scaleButton;
    Bitmap bitmap;
    /**
     * What this holds depends on which listener ran its down event last: a raw or negated raw
     * screen coordinate for the scale handles, a vector from the center (y pointing up) for
     * rotation, or the finger's offset from the margins for dragging.
     */
    int downX;
    int downY;

    /**
     * Sticker size at the start of a scale gesture. Every resize is measured from this value, not
     * from the size at the previous move.
     */
    int initWidth;
    int initHeight;
    /**
     * Sticker center in parent coordinates, captured at rotation touch-down from the margins plus
     * half the current size.
     */
    int centerX;
    int centerY;
    float initRotation;
    int initLeftMargin;
    int initTopMargin;
    int initRightMargin;
    int initBottomMargin;
    /**
     * Blocks every handle and the delete button while true. Dragging still shows the controls but
     * no longer moves the sticker.
     */
    boolean frozen = false;
    public LayoutInflater inflater;

    /**
     * Called after the delete button has taken the sticker out of its parent.
     */
    public interface OperationListener {
        void onStickerRemoved();
    }

    /**
     * Builds the sticker around bmp with a fixed starting size of 500 by 250 pixels, whatever the
     * bitmap's own size. The image view's tag starts at 0 until setColor replaces it with a color.
     */
    @SuppressLint({"WrongConstant", "ClickableViewAccessibility"})
    public StickerView(Context context, Bitmap bmp) {
        super(context);
        this.context = context;
        // Alias of this view. All the listeners go through it for layout params, size and
        // rotation.
        this.stickerView = this;
        this.downX = 0;
        this.downY = 0;
        this.centerX = 0;
        this.centerY = 0;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this view, and the
        // findViewById calls that follow search inside it.
        this.inflater.inflate(R.layout.frame_text_sticker_rq, this, true);
        this.deleteButton = findViewById(R.id.del);
        this.rotateButton = findViewById(R.id.rotate);
        this.scaleButton = findViewById(R.id.sacle);
        this.frameImage = findViewById(R.id.image);
        this.hScaleLeftHandle = findViewById(R.id.h_scale);
        this.vScaleTopHandle = findViewById(R.id.v_scale);
        this.hScaleRightHandle = findViewById(R.id.h_scale2);
        this.vScaleBottomHandle = findViewById(R.id.v_scale2);
        // Logs the bitmap's dimensions only. They are not used for sizing.
        Log.e("Hello", "Size " + bmp.getWidth() + "height " + bmp.getHeight());
        this.layoutParams = new RelativeLayout.LayoutParams(500, 250);
        // From here on these layout params are the object that the drag and scale code edits in
        // place.
        this.stickerView.setLayoutParams(this.layoutParams);
        this.clipartView = findViewById(R.id.clipart);
        this.bitmap = bmp;
        this.clipartView.setImageBitmap(this.bitmap);
        this.clipartView.setTag(0);
        // A touch on the sticker body drags it. The handles below take their own touches, so they
        // scale, rotate or delete instead of dragging.
        setOnTouchListener(new DragTouchListener());
        this.scaleButton.setOnTouchListener(new ScaleTouchListener());
        this.rotateButton.setOnTouchListener(new RotateTouchListener());
        this.deleteButton.setOnClickListener(new DeleteClickListener());
        this.hScaleLeftHandle.setOnTouchListener(new HorizontalScaleLeftListener());
        this.vScaleTopHandle.setOnTouchListener(new VerticalScaleTopListener());
        this.hScaleRightHandle.setOnTouchListener(new HorizontalScaleRightListener());
        this.vScaleBottomHandle.setOnTouchListener(new VerticalScaleBottomListener());
    }

    /**
     * Resizes height by moving the top edge while the bottom edge stays put. Example at rotation
     * 0, finger moved 40 px down: the negated dY1 is -40, rot1 is 270°, strX3 is 0 and strY2 is
     * -40. Height becomes initHeight - 40 and topMargin becomes initTopMargin + 40, so topMargin +
     * height does not change.
     */
    class VerticalScaleBottomListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (StickerView.this.frozen) {
                return StickerView.this.frozen;
            }
            Log.e("Tag", "onTouch strY2 ");
            // This handle works on negated raw coordinates
            int X = -((int) event.getRawX());
            int Y = -((int) event.getRawY());
            StickerView.this.layoutParams = (RelativeLayout.LayoutParams) StickerView.this.stickerView.getLayoutParams();
            switch (event.getAction()) {
                // getAction is not masked, so up events and
                // second-pointer events match no case and are ignored.
                case MotionEvent.ACTION_DOWN:
                    StickerView.this.stickerView.invalidate();
                    StickerView.this.downX = X;
                    StickerView.this.downY = Y;
                    StickerView.this.initWidth = StickerView.this.stickerView.getWidth();
                    StickerView.this.initHeight = StickerView.this.stickerView.getHeight();
                    int[] coordinates = new int[2];
                    StickerView.this.stickerView.getLocationOnScreen(coordinates);
                    StickerView.this.initLeftMargin = StickerView.this.layoutParams.leftMargin;
                    StickerView.this.initTopMargin = StickerView.this.layoutParams.topMargin;
                    StickerView.this.initRightMargin = StickerView.this.layoutParams.rightMargin;
                    StickerView.this.initBottomMargin = StickerView.this.layoutParams.bottomMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Direction of the drag in the negated coordinate space, moved into 0..360 so
                    // it can be compared with the view rotation.
                    float rot1 = (float) Math.toDegrees(Math.atan2((double) (Y - StickerView.this.downY), (double) (X - StickerView.this.downX)));
                    if (rot1 < 0.0f) {
                        rot1 += 360.0f;
                    }
                    int dY1 = Y - StickerView.this.downY;
                    int dY1Sq = dY1 * dY1;
                    // Its magnitude comes only from the vertical movement, |dY1|. The cosine of
                    // the drag angle relative to the sticker's rotation gives the sign and the
                    // damping.
                    int strX3 = (int) (Math.sqrt((double) (0 + dY1Sq)) * Math.cos(Math.toRadians((double) (rot1 - StickerView.this.stickerView.getRotation()))));
                    int strY2 = (int) (Math.sqrt((double) ((strX3 * strX3) + dY1Sq)) * Math.sin(Math.toRadians((double) (rot1 - StickerView.this.stickerView.getRotation()))));
                    // The guard tests initHeight + 2·strY2 > 150, while the height actually set is
                    // initHeight + strY2. When the guard fails, the previous height stays.
                    int newH1 = StickerView.this.initHeight + (strY2 * 2);
                    if (newH1 > 150) {
                        StickerView.this.layoutParams.height = newH1 - strY2;
                        // Shifts the top by the same amount the height changes by, the opposite
                        // way, so the bottom edge holds still.
                        StickerView.this.layoutParams.topMargin = StickerView.this.initTopMargin - strY2;
                        StickerView.this.layoutParams.bottomMargin = StickerView.this.initBottomMargin;
                    }
                    StickerView.this.stickerView.setLayoutParams(StickerView.this.layoutParams);
                    // Fires the sticker's long-click handling on every move step, so any
                    // OnLongClickListener on it hears about each resize.
                    StickerView.this.stickerView.performLongClick();
                    break;
            }
            return true;
        }
    }

    /**
     * Changes width by moving the left edge while the right edge stays put. Example at rotation 0,
     * finger moved 30 px right: the negated dx is -30, rot is 180° and strX2 is -30. Width becomes
     * initWidth - 30 and leftMargin becomes initLeftMargin + 30.
     */
    class HorizontalScaleRightListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (StickerView.this.frozen) {
                return StickerView.this.frozen;
            }
            // This handle works on negated raw coordinates
            int X = -((int) event.getRawX());
            int Y = -((int) event.getRawY());
            StickerView.this.layoutParams = (RelativeLayout.LayoutParams) StickerView.this.stickerView.getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    StickerView.this.stickerView.invalidate();
                    StickerView.this.downX = X;
                    StickerView.this.downY = Y;
                    StickerView.this.initWidth = StickerView.this.stickerView.getWidth();
                    StickerView.this.initHeight = StickerView.this.stickerView.getHeight();
                    int[] coordinates = new int[2];
                    StickerView.this.stickerView.getLocationOnScreen(coordinates);
                    StickerView.this.initLeftMargin = StickerView.this.layoutParams.leftMargin;
                    StickerView.this.initTopMargin = StickerView.this.layoutParams.topMargin;
                    StickerView.this.initRightMargin = StickerView.this.layoutParams.rightMargin;
                    StickerView.this.initBottomMargin = StickerView.this.layoutParams.bottomMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float rot = (float) Math.toDegrees(Math.atan2((double) (Y - StickerView.this.downY), (double) (X - StickerView.this.downX)));
                    if (rot < 0.0f) {
                        rot += 360.0f;
                    }
                    int dXSq = (X - StickerView.this.downX) * (X - StickerView.this.downX);
                    // Only horizontal movement sets the magnitude. The cosine of the drag angle
                    // relative to the sticker's rotation gives its sign.
                    int strX2 = (int) (Math.sqrt((double) (0 + dXSq)) * Math.cos(Math.toRadians((double) (rot - StickerView.this.stickerView.getRotation()))));
                    int newW1 = StickerView.this.initWidth + (strX2 * 2);
                    // The guard checks initWidth + 2·strX2 against 150, while the width applied is
                    // initWidth + strX2.
                    if (newW1 > 150) {
                        StickerView.this.layoutParams.width = newW1 - strX2;
                        StickerView.this.layoutParams.leftMargin = StickerView.this.initLeftMargin - strX2;
                        StickerView.this.layoutParams.rightMargin = StickerView.this.initRightMargin;
                    }
                    StickerView.this.stickerView.setLayoutParams(StickerView.this.layoutParams);
                    StickerView.this.stickerView.performLongClick();
                    break;
            }
            return true;
        }
    }

    /**
     * Changes height with the top margin unchanged, so the bottom edge follows the finger. Example
     * at rotation 0: moving down 40 gives rot2 90° and strY3 40, so height becomes initHeight +
     * 40. Moving up 40 gives 270° and -40.
     */
    class VerticalScaleTopListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (StickerView.this.frozen) {
                return StickerView.this.frozen;
            }
            Log.e("Tag", "onTouch strY1 ");
            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();
            StickerView.this.layoutParams = (RelativeLayout.LayoutParams) StickerView.this.stickerView.getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    StickerView.this.stickerView.invalidate();
                    StickerView.this.downX = X;
                    StickerView.this.downY = Y;
                    StickerView.this.initWidth = StickerView.this.stickerView.getWidth();
                    StickerView.this.initHeight = StickerView.this.stickerView.getHeight();
                    int[] coordinates = new int[2];
                    StickerView.this.stickerView.getLocationOnScreen(coordinates);
                    StickerView.this.initLeftMargin = StickerView.this.layoutParams.leftMargin;
                    StickerView.this.initTopMargin = StickerView.this.layoutParams.topMargin;
                    StickerView.this.initRightMargin = StickerView.this.layoutParams.rightMargin;
                    StickerView.this.initBottomMargin = StickerView.this.layoutParams.bottomMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float rot2 = (float) Math.toDegrees(Math.atan2((double) (Y - StickerView.this.downY), (double) (X - StickerView.this.downX)));
                    if (rot2 < 0.0f) {
                        rot2 += 360.0f;
                    }
                    int dY2 = Y - StickerView.this.downY;
                    // sqrt(dY2²) is |dY2|, so the sign of the result comes only from the sine of
                    // the drag angle minus the rotation.
                    int strY3 = (int) (Math.sqrt((double) (0 + (dY2 * dY2))) * Math.sin(Math.toRadians((double) (rot2 - StickerView.this.stickerView.getRotation()))));
                    int newH2 = StickerView.this.initHeight + (strY3 * 2);
                    if (newH2 > 150) {
                        StickerView.this.layoutParams.height = newH2 - strY3;
                    }
                    StickerView.this.stickerView.setLayoutParams(StickerView.this.layoutParams);
                    StickerView.this.stickerView.performLongClick();
                    break;
            }
            return true;
        }
    }

    /**
     * Changes width with the left margin unchanged, so the right edge follows the finger. Example
     * at rotation 0, finger moved 30 px right: strX1 is 30 and width becomes initWidth + 30.
     */
    class HorizontalScaleLeftListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (StickerView.this.frozen) {
                return StickerView.this.frozen;
            }
            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();
            StickerView.this.layoutParams = (RelativeLayout.LayoutParams) StickerView.this.stickerView.getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    StickerView.this.stickerView.invalidate();
                    StickerView.this.downX = X;
                    StickerView.this.downY = Y;
                    StickerView.this.initWidth = StickerView.this.stickerView.getWidth();
                    StickerView.this.initHeight = StickerView.this.stickerView.getHeight();
                    int[] coordinates = new int[2];
                    StickerView.this.stickerView.getLocationOnScreen(coordinates);
                    StickerView.this.initLeftMargin = StickerView.this.layoutParams.leftMargin;
                    StickerView.this.initTopMargin = StickerView.this.layoutParams.topMargin;
                    StickerView.this.initRightMargin = StickerView.this.layoutParams.rightMargin;
                    StickerView.this.initBottomMargin = StickerView.this.layoutParams.bottomMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float rot1 = (float) Math.toDegrees(Math.atan2((double) (Y - StickerView.this.downY), (double) (X - StickerView.this.downX)));
                    if (rot1 < 0.0f) {
                        rot1 += 360.0f;
                    }
                    int dXSq = (X - StickerView.this.downX) * (X - StickerView.this.downX);
                    // The magnitude is |dx|, and the sign comes from the cosine of the drag angle
                    // relative to the sticker's rotation.
                    int strX1 = (int) (Math.sqrt((double) (0 + dXSq)) * Math.cos(Math.toRadians((double) (rot1 - StickerView.this.stickerView.getRotation()))));
                    int newW = StickerView.this.initWidth + (strX1 * 2);
                    if (newW > 150) {
                        StickerView.this.layoutParams.width = newW - strX1;
                    }
                    StickerView.this.stickerView.setLayoutParams(StickerView.this.layoutParams);
                    StickerView.this.stickerView.performLongClick();
                    break;
            }
            return true;
        }
    }

    /**
     * Requires the parent to be a RelativeLayout, because it is cast to one. A frozen sticker
     * ignores the click.
     */
    class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!StickerView.this.frozen) {
                StickerView.this.parentLayout = (RelativeLayout) StickerView.this.getParent();
                // The parent's click runs while the sticker is still attached to it. Removal and
                // the listener callback follow.
                StickerView.this.parentLayout.performClick();
                StickerView.this.parentLayout.removeView(StickerView.this.stickerView);
                if (StickerView.this.operationListener != null) {
                    StickerView.this.operationListener.onStickerRemoved();
                }
            }
        }
    }

    /**
     * New id = the view's current id + idCounter. While the view's id stays the same, calls give
     * id, id+1, id+2. With no id set, getId() returns View.NO_ID (-1).
     */
    public void generateImageId() {
        this.imageId = this.stickerView.getId() + this.idCounter;
        this.clipartView.setId(this.imageId);
        this.idCounter++;
    }

    /**
     * Called at the start of every drag touch, so touching the sticker always brings its handles
     * back.
     */
    public void showControls() {
        this.deleteButton.setVisibility(View.VISIBLE);
        this.rotateButton.setVisibility(View.VISIBLE);
        this.scaleButton.setVisibility(View.VISIBLE);
        this.frameImage.setVisibility(View.VISIBLE);
        this.hScaleLeftHandle.setVisibility(View.VISIBLE);
        this.hScaleRightHandle.setVisibility(View.VISIBLE);
        this.vScaleBottomHandle.setVisibility(View.VISIBLE);
        this.vScaleTopHandle.setVisibility(View.VISIBLE);
    }

    public void hideControls() {
        // INVISIBLE keeps the controls' layout space, so the sticker keeps its size
        // while they are hidden.
        this.deleteButton.setVisibility(View.INVISIBLE);
        this.rotateButton.setVisibility(View.INVISIBLE);
        this.scaleButton.setVisibility(View.INVISIBLE);
        this.frameImage.setVisibility(View.INVISIBLE);
        this.hScaleLeftHandle.setVisibility(View.INVISIBLE);
        this.vScaleTopHandle.setVisibility(View.INVISIBLE);
        this.hScaleRightHandle.setVisibility(View.INVISIBLE);
        this.vScaleBottomHandle.setVisibility(View.INVISIBLE);
    }

    /**
     * Deselecting only hides the handles. Position, size and frozen state are left as they are.
     */
    public void deselect() {
        hideControls();
    }

    /**
     * Goes through the delete button's listener, so the frozen check and the removal callback
     * apply here as well. While frozen, this does nothing.
     */
    public void remove() {
        this.deleteButton.performClick();
    }

    /**
     * Negates the image's scale, so a second call undoes the first and any existing scale size is
     * kept. The handles are not flipped.
     */
    public void flipHorizontal() {
        this.clipartView.setScaleX(-this.clipartView.getScaleX());
    }

    public void flipVertical() {
        this.clipartView.setScaleY(-this.clipartView.getScaleY());
    }

    /**
     * Not a plain getter: each call first assigns a fresh id to the image view, so two calls
     * return different values.
     */
    public int getImageID() {
        generateImageId();
        return this.imageId;
    }

    /**
     * Works in the parent's coordinates. downY = centerY - Y makes y point up, so atan2 gives
     * counter-clockwise angles. Taking start minus current then gives a clockwise angle, as
     * setRotation expects. Example: down vector (100, 0) at 0°, finger now straight below the
     * center at -90°, so angle = 90 and the sticker turns 90° clockwise from initRotation.
     */
    class RotateTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint({"NewApi"})
        public boolean onTouch(View view, MotionEvent event) {
            if (StickerView.this.frozen) {
                return StickerView.this.frozen;
            }
            StickerView.this.layoutParams = (RelativeLayout.LayoutParams) StickerView.this.stickerView.getLayoutParams();
            // The parent is cast to RelativeLayout and used only to turn raw screen coordinates
            // into its own coordinates.
            StickerView.this.parentLayout = (RelativeLayout) StickerView.this.getParent();
            int[] pLocOnScr = new int[2];
            StickerView.this.parentLayout.getLocationOnScreen(pLocOnScr);
            int X = ((int) event.getRawX()) - pLocOnScr[0];
            int Y = ((int) event.getRawY()) - pLocOnScr[1];
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    StickerView.this.stickerView.invalidate();
                    StickerView.this.initRotation = StickerView.this.stickerView.getRotation();
                    // The center comes from the margins plus half the current size, which assumes
                    // the margins place the sticker in the parent.
                    StickerView.this.centerX = StickerView.this.layoutParams.leftMargin + (StickerView.this.getWidth() / 2);
                    StickerView.this.centerY = StickerView.this.layoutParams.topMargin + (StickerView.this.getHeight() / 2);
                    StickerView.this.downX = X - StickerView.this.centerX;
                    StickerView.this.downY = StickerView.this.centerY - Y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Angle between the touch-down vector and the current vector around the center
                    int angle = (int) (Math.toDegrees(Math.atan2((double) StickerView.this.downY, (double) StickerView.this.downX)) - Math.toDegrees(Math.atan2((double) (StickerView.this.centerY - Y), (double) (X - StickerView.this.centerX))));
                    // Truncated to whole degrees and moved into 0..359 before initRotation is
                    // added.
                    if (angle < 0) {
                        angle += 360;
                    }
                    // Wraps the total. Example: initRotation 350 and angle 20 give 370 % 360 = 10.
                    StickerView.this.stickerView.setRotation((((float) angle) + StickerView.this.initRotation) % 360.0f);
                    break;
            }
            return true;
        }
    }

    /**
     * Scales both axes around the center. Example at rotation 0, finger moved 30 px right: rot is
     * 0, strX is 30 and strY is 0, so width becomes initWidth + 60 and leftMargin becomes
     * initLeftMargin - 30, adding 30 on each side. Moving straight down 40 adds 80 to height and
     * takes 40 from topMargin.
     */
    class ScaleTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint({"NewApi"})
        public boolean onTouch(View view, MotionEvent event) {
            if (StickerView.this.frozen) {
                return StickerView.this.frozen;
            }
            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();
            StickerView.this.layoutParams = (RelativeLayout.LayoutParams) StickerView.this.stickerView.getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    StickerView.this.stickerView.invalidate();
                    StickerView.this.downX = X;
                    StickerView.this.downY = Y;
                    StickerView.this.initWidth = StickerView.this.stickerView.getWidth();
                    StickerView.this.initHeight = StickerView.this.stickerView.getHeight();
                    int[] coordinates = new int[2];
                    StickerView.this.stickerView.getLocationOnScreen(coordinates);
                    StickerView.this.initLeftMargin = StickerView.this.layoutParams.leftMargin;
                    StickerView.this.initTopMargin = StickerView.this.layoutParams.topMargin;
                    StickerView.this.initRightMargin = StickerView.this.layoutParams.rightMargin;
                    StickerView.this.initBottomMargin = StickerView.this.layoutParams.bottomMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float rot = (float) Math.toDegrees(Math.atan2((double) (Y - StickerView.this.downY), (double) (X - StickerView.this.downX)));
                    if (rot < 0.0f) {
                        rot += 360.0f;
                    }
                    int dX2 = X - StickerView.this.downX;
                    int dY = Y - StickerView.this.downY;
                    int strX = (int) (Math.sqrt((double) ((dY * dY) + (dX2 * dX2))) * Math.cos(Math.toRadians((double) (rot - StickerView.this.stickerView.getRotation()))));
                    // Uses strX² + dY² as the magnitude, so the vertical size change depends on
                    // both the already projected horizontal part and the vertical movement.
                    int strY = (int) (Math.sqrt((double) ((strX * strX) + (dY * dY))) * Math.sin(Math.toRadians((double) (rot - StickerView.this.stickerView.getRotation()))));
                    int newW2 = StickerView.this.initWidth + (strX * 2);
                    int newH = StickerView.this.initHeight + (strY * 2);
                    // Each axis is checked by itself: a result of 150 or less leaves that axis's
                    // size and margin as they were, while the other axis can still change.
                    if (newW2 > 150) {
                        StickerView.this.layoutParams.width = newW2;
                        StickerView.this.layoutParams.leftMargin = StickerView.this.initLeftMargin - strX;
                    }
                    if (newH > 150) {
                        StickerView.this.layoutParams.height = newH;
                        StickerView.this.layoutParams.topMargin = StickerView.this.initTopMargin - strY;
                    }
                    StickerView.this.stickerView.setLayoutParams(StickerView.this.layoutParams);
                    StickerView.this.stickerView.performLongClick();
                    break;
            }
            return true;
        }
    }

    /**
     * Clearing the old filter first means each call replaces the tint instead of stacking on it.
     * The tag keeps the last color applied.
     */
    public void setColor(int color) {
        this.clipartView.getDrawable().setColorFilter(null);
        // Grayscale the image and offset each channel by the given color
        this.clipartView.getDrawable().setColorFilter(new ColorMatrixColorFilter(new float[]{0.33f, 0.33f, 0.33f, 0.0f, (float) Color.red(color), 0.33f, 0.33f, 0.33f, 0.0f, (float) Color.green(color), 0.33f, 0.33f, 0.33f, 0.0f, (float) Color.blue(color), 0.0f, 0.0f, 0.0f, 1.0f, 0.0f}));
        this.clipartView.setTag(color);
        // Lets any long-click listener react to the color change, the same as it does for
        // resizing.
        this.stickerView.performLongClick();
    }

    public ImageView getImageView() {
        return this.clipartView;
    }

    /**
     * Sets the alpha of the image only, on View's 0..1 scale. Handles and frame stay fully
     * visible.
     */
    public void setOpacity(float opacity) {
        this.clipartView.setAlpha(opacity);
    }

    public float getOpacity() {
        return this.clipartView.getAlpha();
    }

    /**
     * Moves the sticker by changing its margins so that the point first touched stays under the
     * finger.
     */
    class DragTouchListener implements View.OnTouchListener {
        final GestureDetector gestureDetector;

        class NoDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }
        }

        DragTouchListener() {
            this.gestureDetector = new GestureDetector(StickerView.this.context, new NoDoubleTapListener());
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Runs before the frozen check, so a frozen sticker still shows its handles when
            // touched. Returning true takes the whole gesture either way.
            StickerView.this.showControls();
            if (StickerView.this.frozen) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    StickerView.this.stickerView.invalidate();
                    this.gestureDetector.onTouchEvent(event);
                    // Draws this sticker above sibling stickers in the parent.
                    StickerView.this.stickerView.bringToFront();
                    StickerView.this.stickerView.performClick();
                    // Stores the finger's offset from the current margin. Example: raw x 300 with
                    // leftMargin 120 gives downX 180, and moving to 350 then sets leftMargin to
                    // 170.
                    StickerView.this.downX = (int) (event.getRawX() - StickerView.this.layoutParams.leftMargin);
                    StickerView.this.downY = (int) (event.getRawY() - StickerView.this.layoutParams.topMargin);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x_cord = (int) event.getRawX();
                    int y_cord = (int) event.getRawY();
                    StickerView.this.parentLayout = (RelativeLayout) StickerView.this.getParent();
                    int newLeftMargin = x_cord - StickerView.this.downX;
                    // A new left margin is accepted only between -2/3 of the width and parent
                    // width minus 1/3 of the width, so at least a third of the sticker stays
                    // inside. Example: width 300 in a 1080-wide parent allows -200 < margin < 980.
                    // Outside that range the old margin stays.
                    if (newLeftMargin > (-(StickerView.this.stickerView.getWidth() * 2) / 3) && newLeftMargin < StickerView.this.parentLayout.getWidth() - (StickerView.this.stickerView.getWidth() / 3)) {
                        StickerView.this.layoutParams.leftMargin = x_cord - StickerView.this.downX;
                    }
                    // The same one-third rule on the vertical axis, using height and the parent's
                    // height.
                    if (y_cord - StickerView.this.downY > (-(StickerView.this.stickerView.getHeight() * 2) / 3) && y_cord - StickerView.this.downY < StickerView.this.parentLayout.getHeight() - (StickerView.this.stickerView.getHeight() / 3)) {
                        StickerView.this.layoutParams.topMargin = y_cord - StickerView.this.downY;
                    }
                    // Large negative margins keep the parent from squeezing the sticker at its edges
                    StickerView.this.layoutParams.rightMargin = -9999999;
                    StickerView.this.layoutParams.bottomMargin = -9999999;
                    StickerView.this.stickerView.setLayoutParams(StickerView.this.layoutParams);
                    break;
            }
            return true;
        }
    }

    public void setOperationListener(OperationListener l) {
        this.operationListener = l;
    }

    /**
     * Takes effect on the next touch event. A gesture already in progress stops changing at its
     * next event.
     */
    public void setFreeze(boolean flag) {
        this.frozen = flag;
    }
}
