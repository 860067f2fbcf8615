/*
 * Reflects over R.drawable to collect every drawable whose field name starts with collage_mask_,
 * and shows them in a three-column grid. A pick stores the chosen resource id in the TelmeLix
 * singleton, sets the gallery's selection limit to 10 and starts NewCollageGallery. A shared-image
 * path received as "path_share" is passed on with the first pick only. The activity also registers
 * itself in TelmeLix so that stopSelf can later detach the grid's adapter.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.adapters.ChoseCollageAdapter;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** Lists the collage layouts (drawables collage_mask_N); a pick opens the collage gallery. */
public class ChoseCollageActivity extends Activity implements ChoseCollageAdapter.ChooseCollageAdapterListener {
    private RecyclerView collageGridView;
    private String pathFromShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_collage);
        TelmeLix.getInstance().mChoseCollageActivity = this;
        pathFromShare = getIntent().getStringExtra("path_share");

        ArrayList<Integer> resources = new ArrayList<>();
        // getFields returns fields in no particular order, so the grid order is not guaranteed to
        // follow the number in the name.
        for (Field field : R.drawable.class.getFields()) {
            if (field.getName().startsWith("collage_mask_")) {
                // The id is looked up again by the field's name in this package's drawables.
                resources.add(getResources().getIdentifier(field.getName(), "drawable", getPackageName()));
            }
        }
        ChoseCollageAdapter adapter = new ChoseCollageAdapter(this, resources);
        adapter.setMyListener(this);
        collageGridView = findViewById(R.id.collageGridView);
        collageGridView.setLayoutManager(new GridLayoutManager(this, 3));
        collageGridView.setAdapter(adapter);
    }

    @Override
    public void onClick(int resource) {
        TelmeLix.getInstance().CURRENT_COLLAGE = resource;
        NewMainActivity.CURRENT_MAX_SELECT = 10;
        Intent intent = new Intent(this, NewCollageGallery.class);
        if (pathFromShare != null) {
            intent.putExtra("path_share", pathFromShare);
        }
        // Once cleared, a later pick made after returning here opens the gallery without the
        // shared image.
        pathFromShare = null;
        startActivity(intent);
    }

    public void stopSelf() {
        // Detaching the adapter releases the grid's item views; the activity itself keeps running.
        collageGridView.setAdapter(null);
    }
}
