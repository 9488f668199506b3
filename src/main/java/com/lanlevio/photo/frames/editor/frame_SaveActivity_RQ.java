/*
 * onCreate reads the path once, decodes that file into the image view and keeps the path in
 * imagePath so the edit button's listener can pass the same value on. The toolbar carries a rate
 * menu whose items call frame_AppUtils_RQ.
 */
package com.lanlevio.photo.frames.editor;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanlevio.photo.frames.editor.library.frame_AppUtils_RQ;

/**
 * Shows a saved picture, given as the "path" extra, and leads on to frame_MoreEditActivity_RQ
 * with the same path.
 */
public class frame_SaveActivity_RQ extends AppCompatActivity {
    /**
     * Set once in onCreate and read again when edit is pressed, so both screens work on the same
     * file.
     */
    String imagePath;
    ImageView savedImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_save_rq);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.round_more_vert_black_36));
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar only because setSupportActionBar ran just
        // before; the up arrow it enables is handled by the last branch of onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Creation");

        this.imagePath = getIntent().getStringExtra("path");
        this.savedImageView = findViewById(R.id.savedImage);
        // decodeFile loads the whole file at full size on the main thread; it returns null when
        // the file cannot be decoded, which leaves the view empty.
        this.savedImageView.setImageBitmap(BitmapFactory.decodeFile(this.imagePath));

        Button editButton = findViewById(R.id.btn_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(frame_SaveActivity_RQ.this, frame_MoreEditActivity_RQ.class);
                intent.putExtra("path", imagePath);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frame_menu_rate, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_rate) {
            frame_AppUtils_RQ.openPlayStore(this);
            return true;
        } else if (id == R.id.action_share) {
            frame_AppUtils_RQ.shareApp(this);
            return true;
        } else {
            // Any other item, including the home/up arrow, closes the screen.
            finish();
            // The item is still passed to the superclass after finish(), so its default handling
            // runs as well.
            return super.onOptionsItemSelected(item);
        }
    }
}
