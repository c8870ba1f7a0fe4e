/*
 * Gives the tests a media store: a content provider whose rows all point at the one static image
 * file, which it opens read-only and types as JPEG. The nested shadow replaces
 * MediaStore.Images.Media.getBitmap, so the picked image is decoded from the stream this provider
 * opens. Tests set image before they register the provider, because query and openFile read it on
 * every call.
 */
package com.minoza.nandroidplugin;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** The device's media store, holding one image file, served as MediaStore serves its rows. */
public class MediaStoreHost extends ContentProvider {
    /**
     * Shared by every call and null until a test sets it; query throws NullPointerException while
     * it is still null.
     */
    static File image;

    /** MediaStore.Images.Media.getBitmap decoding the image for real, where Robolectric's gives a blank one. */
    @Implements(MediaStore.Images.Media.class)
    public static class ImagesMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Reads through the resolver, so for a content Uri served here the bytes come from
            // openFile; the finally closes the stream even when decoding throws.
            InputStream in = resolver.openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Uris under /picker/ get only a display name, so there is no _data column; any other
        // path, such as /external/images/media/1, gets the file's full path in _data.
        if (uri.getPath().startsWith("/picker/")) {
            // The photo picker's rows carry no file path.
            MatrixCursor picked = new MatrixCursor(new String[]{"_display_name"});
            picked.addRow(new Object[]{image.getName()});
            return picked;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
        cursor.addRow(new Object[]{image.getPath()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Ignores the mode, so a write request still gets a read-only descriptor.
        return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
