// Stand-in for the com.gallery photo-picker library: a grid of the device's MediaStore photos, newest first.
package com.gallery.views;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;
import com.gallery.model.Photo;

import java.util.ArrayList;

public class CustomPickPhotoView extends RecyclerView {
    public enum TYPE {GALLERY_WITH_IMAGES}

    public interface IProgressSetter {
        void startProgressBar();

        void stopProgressBar();
    }

    private ThumbPhotoAdapter adapter;
    private ThumbPhotoAdapter.IItemsListener listener;
    private IProgressSetter progressSetter;
    private NativeSettings nativeSettings;
    private AsyncTask<Void, Void, ArrayList<Photo>> task;

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    public void setNativeSettings(NativeSettings nativeSettings) {
        this.nativeSettings = nativeSettings;
    }

    // extra, flag, a, b, c: their meaning is unknown; unused
    public void setup(TYPE type, Object extra, int itemLayout, int spanCount, int pickMode, int maxSelected, boolean flag,
                      int placeholder, int selectedOverlay, int a, int b, int c) {
        listener = find(ThumbPhotoAdapter.IItemsListener.class);
        adapter = new ThumbPhotoAdapter(itemLayout, spanCount, pickMode, maxSelected, placeholder, selectedOverlay,
                listener, find(ThumbPhotoAdapter.ICustomComponentListener.class));
        setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        setAdapter(adapter);
        refreshAll();
    }

    private <T> T find(Class<T> type) {
        Context c = getContext();
        while (!type.isInstance(c) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return type.isInstance(c) ? type.cast(c) : null;
    }

    private static ArrayList<Photo> query(ContentResolver resolver) {
        ArrayList<Photo> photos = new ArrayList<>();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        String order = MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC";
        try (Cursor c = resolver.query(images, columns, null, null, order)) {
            while (c != null && c.moveToNext()) {
                photos.add(new Photo(ContentUris.withAppendedId(images, c.getLong(0)), c.getString(1)));
            }
        }
        return photos;
    }

    public void refreshAll() {
        stop();
        progressSetter.startProgressBar();
        final ContentResolver resolver = getContext().getContentResolver();
        task = new AsyncTask<Void, Void, ArrayList<Photo>>() {
            @Override
            protected ArrayList<Photo> doInBackground(Void... params) {
                return query(resolver);
            }

            @Override
            protected void onPostExecute(ArrayList<Photo> photos) {
                adapter.setPhotos(photos);
                progressSetter.stopProgressBar();
                listener.dataReady();
            }
        };
        task.execute();
    }

    public void refreshNativeAds(boolean refresh, Object ads) {
    }

    public ArrayList<String> getSelectedImages() {
        return adapter.getSelectedImages();
    }

    public void select(String path) {
        adapter.select(path);
    }

    public void deselect(String path) {
        adapter.deselect(path);
    }

    public void deselectAll() {
        adapter.deselectAll();
    }

    public void insertCustomElements(ArrayList<Object> elements) {
        adapter.insertCustomElements(elements);
    }

    public void setMaxSelected(int max) {
        adapter.setMaxSelected(max);
    }

    public void stop() {
        if (task != null) task.cancel(true);
    }
}
