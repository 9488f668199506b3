/*
 * The colour button opens a ColorPickerView in a dialog, and only its ok button stores the picked
 * colour in textColor and tints the EditText. The done button either shows a loaded interstitial,
 * leaving the rest to TextAdListener, or saves the text at once through getTextPath. The
 * interstitial is created and starts loading at the end of onCreate, so it is ready for later
 * clicks on done.
 */
package com.lanlevio.photo.frames.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import b.c.a.ColorPickerView;

/**
 * The user types a text and picks its colour; done writes the text as a PNG to outputFile
 * (Nature_1.png in the files dir) and returns its path as "text_path" with RESULT_OK, directly or
 * after the interstitial closes (TextAdListener).
 */
public class frame_TextActivity extends AppCompatActivity {
    /**
     * Assigned in the done listener just before getTextPath runs; getTextPath writes to whatever
     * file this holds.
     */
    File outputFile;
    EditText editText;
    /**
     * Black until ok is pressed in the colour dialog; getTextPath paints with this value.
     */
    int textColor = Color.BLACK;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_text_rq);
        editText = findViewById(R.id.text_input);
        findViewById(R.id.btn_color).setOnClickListener(view -> {
            ColorPickerView picker = new ColorPickerView(this);
            // These listeners receive the activity, but the colour only takes effect through the
            // ok button below.
            picker.addOnColorChangedListener(new TextChangeListener(this));
            picker.addOnColorSelectedListener(new TextSelectionListener(this));
            new AlertDialog.Builder(this).setTitle("Choose color").setView(picker)
                    .setPositiveButton("ok", (dialog, id) -> {
                        textColor = picker.getSelectedColor();
                        editText.setTextColor(textColor);
                    })
                    .setNegativeButton("cancel", new TextDialogClickListener(this))
                    .create().show();
        });
        findViewById(R.id.btn_done).setOnClickListener(view -> {
            // isLoaded() is checked so show() only runs on a loaded ad; when no ad is due or none
            // is loaded, the text is saved straight away.
            if (frame_AppUtils_RQ.shouldShowStickerAd(this) && interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new TextAdListener(this));
                interstitialAd.show();
            } else {
                // The same file name is used each time, so a new text replaces the previous PNG.
                outputFile = new File(getFilesDir(), "Nature_1.png");
                Intent intent = new Intent();
                intent.putExtra("text_path", getTextPath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        interstitialAd = new InterstitialAd(this);
        // A scanEnabled of 0 selects the test unit id; any other value selects the AppIN unit.
        if (frame_AppUtils_RQ.scanEnabled == 0) {
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_test));
        } else {
            interstitialAd.setAdUnitId(getResources().getString(R.string.AppIN));
        }
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Draws each line of the text in textColor on a transparent bitmap just big enough for it,
     * writes it to outputFile as a PNG and returns its path.
     */
    String getTextPath() {
        // split drops trailing empty strings, so blank lines at the end add no height; an empty
        // text still yields one empty line.
        String[] lines = editText.getText().toString().split("\n");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(120);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full height of one line at the 120 px
        // size.
        float lineHeight = metrics.descent - metrics.ascent;
        // Starts at 1 so an empty text still gives a bitmap at least 1 px wide, since createBitmap
        // rejects a width of zero.
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width), (int) Math.ceil(lineHeight * lines.length), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            // The baseline of line i is i * lineHeight - ascent: with ascent -110 and descent 30,
            // lineHeight is 140 and the baselines fall at 110, 250 and 390.
            canvas.drawText(lines[i], 0, i * lineHeight - metrics.ascent, paint);
        }
        try {
            FileOutputStream out = new FileOutputStream(outputFile);
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputFile.getAbsolutePath();
    }
}
