/*
 * Drives UnityProxyActivity through its image flow. The game's openGallery or openCamera starts
 * it; it asks for permissions, picks or captures an image, starts a 128x128 crop, saves the result
 * and reports to Unity. Each step is played by hand: permission answers go to
 * onRequestPermissionsResult, and started activities are read from the shadow and answered with
 * receiveResult. What reached Unity is read back from the UnitySendMessage log tag as
 * FirebaseComp.CallUpdateProfilepathChange calls with path, succeeded, cancelled and error. Native
 * graphics mode makes bitmaps really encode and decode, and MediaStoreHost serves the picked
 * images.
 */
package com.minoza.nandroidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MediaStoreHost.ImagesMedia.class)
public class UnityProxyActivityTest {
    /**
     * The two permissions galleryReady grants ahead of time, so the proxy goes straight to the
     * picker.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** FileProvider keeps its roots in a static cache, which would outlive each test's storage folder. */
    @Before
    public void forgetFileProviderRoots() {
        // Runs before every test, so FileProvider Uris such as the camera output resolve against
        // the current test's folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts UnityProxyActivity as the game's openGallery / openCamera call starts it. */
    private static ActivityController<UnityProxyActivity> open(boolean camera) {
        // The game activity records the intent that openGallery or openCamera starts, and the
        // proxy is built from that intent. setup() then runs the proxy far enough that its
        // permission request already exists when open returns.
        Activity game = NAndroidPluginTest.startApp();
        if (camera) NAndroidPlugin.openCamera(); else NAndroidPlugin.openGallery();
        return Robolectric.buildActivity(UnityProxyActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    /** Answers the permission request as the user does on the system dialog. */
    private static void answerPermissions(ActivityController<UnityProxyActivity> proxy, boolean grant) {
        // Sized to however many permissions were requested: two for the gallery, three for the
        // camera.
        int[] results = new int[shadowOf(proxy.get()).getLastRequestedPermission().requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        answerPermissions(proxy, results);
    }

    /** Answers each requested permission with its own result, in the order they were requested. */
    private static void answerPermissions(ActivityController<UnityProxyActivity> proxy, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(proxy.get()).getLastRequestedPermission();
        for (int i = 0; i < results.length; i++) {
            // Grants in the app as well, so later permission checks agree with the results passed
            // in; denied entries stay ungranted.
            if (results[i] == PackageManager.PERMISSION_GRANTED) shadowOf(app()).grantPermissions(request.requestedPermissions[i]);
        }
        proxy.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Installs an image editor that can crop. */
    private static void installCropper() {
        ComponentName cropper = new ComponentName("com.example.editor", "com.example.editor.CropActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(cropper, filter);
    }

    private static void writeJpeg(OutputStream out, int width, int height) throws Exception {
        // Blank pixels at quality 90; the tests check only sizes and that the file decodes.
        // Closing flushes the bytes before the proxy reads them.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Plays the cropper: writes a 128x128 crop to the output it was given and returns it, with its Uri or without an intent. */
    private static void crop(ActivityController<UnityProxyActivity> proxy, boolean returnsUri) throws Exception {
        // Checks that the proxy asked for a 128x128 crop and writes that size to its EXTRA_OUTPUT
        // Uri. It then returns RESULT_OK with either the Uri or a null intent. The camera test
        // passes null and still expects success, so the proxy must read the output Uri it chose.
        ShadowActivity.IntentForResult cropRequest = shadowOf(proxy.get()).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", cropRequest.intent.getAction());
        assertEquals(128, cropRequest.intent.getIntExtra("outputX", 0));
        assertEquals(128, cropRequest.intent.getIntExtra("outputY", 0));
        Uri output = cropRequest.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(app().getContentResolver().openOutputStream(output), 128, 128);
        shadowOf(proxy.get()).receiveResult(cropRequest.intent, Activity.RESULT_OK, returnsUri ? new Intent().setData(output) : null);
    }

    private static List<String> sentToUnity(ActivityController<UnityProxyActivity> proxy) {
        // A finishing proxy is taken through pause, stop and destroy first, so messages sent
        // during teardown are collected too.
        if (proxy.get().isFinishing()) proxy.pause().stop().destroy();
        List<String> sent = new ArrayList<>();
        // ShadowLog keeps entries until ShadowLog.clear, which is why tests that open several
        // proxies clear it between them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) sent.add(item.msg);
        return sent;
    }

    private static String result(int error) {
        // A failure report: empty path, succeeded false, cancelled true, plus the code. result(0)
        // is the plain cancel report that follows each error, and that a cancelled picker sends on
        // its own.
        return "FirebaseComp.CallUpdateProfilepathChange({\"path\":\"\",\"succeeded\":\"false\",\"cancelled\":\"true\",\"error\":" + error + "})";
    }

    @Test
    public void galleryImageIsCroppedAndReturnedToUnity() throws Exception {
        File picked = new File(app().getCacheDir(), "IMG_0001.jpg");
        // A 40x20 JPEG tagged ROTATE_90, so an upright copy must come out 20 wide and 40 high.
        writeJpeg(new FileOutputStream(picked), 40, 20);
        ExifInterface exif = new ExifInterface(picked.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        MediaStoreHost.image = picked;
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        installCropper();

        ActivityController<UnityProxyActivity> proxy = open(false);
        // The gallery asks for two permissions, one fewer than the camera below.
        assertEquals(2, shadowOf(proxy.get()).getLastRequestedPermission().requestedPermissions.length);
        answerPermissions(proxy, true);

        ShadowActivity.IntentForResult pick = shadowOf(proxy.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A Uri under /external/, so MediaStoreHost answers with the file path in _data.
        shadowOf(proxy.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));

        // Read before the crop step, so width 20 and height 40 show that the proxy wrote an
        // EXIF-rotated copy to this path first.
        Bitmap upright = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "Android/data/com.galvano.gnss/images/TempGalleryPickImage.jpg").getPath());
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());

        crop(proxy, true);

        List<String> sent = sentToUnity(proxy);
        String saved = new File(app().getFilesDir(), "profileTemp.jpg").getPath();
        // JSONObject builds the expected text, so the path escaping and the key order (insertion
        // order) match what a JSONObject of these four keys prints.
        assertEquals("FirebaseComp.CallUpdateProfilepathChange(" + new JSONObject().put("path", saved).put("succeeded", "true").put("cancelled", "false").put("error", 0) + ")", sent.get(0));
        // A width of 128 shows that the cropped output was saved, not the 20x40 source.
        assertEquals(128, BitmapFactory.decodeFile(saved).getWidth());
    }

    @Test
    public void cameraPhotoIsCroppedAndReturnedToUnity() throws Exception {
        installCropper();
        ActivityController<UnityProxyActivity> proxy = open(true);
        // The camera asks for three permissions.
        assertEquals(3, shadowOf(proxy.get()).getLastRequestedPermission().requestedPermissions.length);
        answerPermissions(proxy, true);

        ShadowActivity.IntentForResult capture = shadowOf(proxy.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a FileProvider Uri under the app's authority, which is why
        // forgetFileProviderRoots runs before each test.
        assertEquals("com.galvano.gnss.provider", photo.getAuthority());
        writeJpeg(app().getContentResolver().openOutputStream(photo), 64, 48);
        // RESULT_OK with no data, as a camera that wrote to EXTRA_OUTPUT returns; the proxy must
        // find the photo at the Uri it chose.
        shadowOf(proxy.get()).receiveResult(capture.intent, Activity.RESULT_OK, null);

        crop(proxy, false);

        assertTrue(sentToUnity(proxy).get(0).contains("\"succeeded\":\"true\""));
    }

    @Test
    public void deniedPermissionReportsError8() {
        ActivityController<UnityProxyActivity> proxy = open(false);
        answerPermissions(proxy, false);
        // Denying both gallery permissions sends error 8 and then the cancel report.
        assertEquals(Arrays.asList(result(8), result(0)), sentToUnity(proxy));

        // Storage granted, camera denied: no camera is opened.
        ShadowLog.clear();
        proxy = open(true);
        // Results follow request order, so only the third permission is denied.
        answerPermissions(proxy, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(proxy.get()).getNextStartedActivityForResult().intent.getAction());
        // A partial denial is reported the same way as a full one.
        assertEquals(Arrays.asList(result(8), result(0)), sentToUnity(proxy));
    }

    private static ActivityController<UnityProxyActivity> galleryReady() {
        // Grants the storage pair before opening, so the proxy starts the picker with no request
        // left to answer.
        shadowOf(app()).grantPermissions(STORAGE);
        return open(false);
    }

    @Test
    public void pickingErrorsReportTheirCodes() throws Exception {
        File picked = new File(app().getCacheDir(), "IMG_0002.jpg");
        writeJpeg(new FileOutputStream(picked), 40, 20);
        MediaStoreHost.image = picked;
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");

        // No app can crop.
        ActivityController<UnityProxyActivity> proxy = galleryReady();
        ShadowActivity.IntentForResult pick = shadowOf(proxy.get()).getNextStartedActivityForResult();
        shadowOf(proxy.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
        // No cropper is installed in this test, so a successful pick ends in error 5.
        assertEquals(Arrays.asList(result(5), result(0)), sentToUnity(proxy));

        ShadowLog.clear();
        proxy = galleryReady();
        pick = shadowOf(proxy.get()).getNextStartedActivityForResult();
        // RESULT_OK with an intent that carries no data Uri gives error 3.
        shadowOf(proxy.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList(result(3), result(0)), sentToUnity(proxy));

        // A picked image whose row has no file path.
        ShadowLog.clear();
        proxy = galleryReady();
        pick = shadowOf(proxy.get()).getNextStartedActivityForResult();
        // MediaStoreHost answers /picker/ Uris without _data, and the proxy reports this with the
        // same error 3 as a missing Uri.
        shadowOf(proxy.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picker/0/2")));
        assertEquals(Arrays.asList(result(3), result(0)), sentToUnity(proxy));

        ShadowLog.clear();
        proxy = galleryReady();
        proxy.get().onActivityResult(42, Activity.RESULT_OK, null);
        // An unexpected request code gives error 7.
        assertEquals(Arrays.asList(result(7), result(0)), sentToUnity(proxy));
    }

    @Test
    public void backAndCancelledPickerReportCancel() {
        ActivityController<UnityProxyActivity> proxy = galleryReady();
        proxy.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on the proxy reports error 1, followed by the cancel report.
        assertEquals(Arrays.asList(result(1), result(0)), sentToUnity(proxy));

        ShadowLog.clear();
        proxy = galleryReady();
        ShadowActivity.IntentForResult pick = shadowOf(proxy.get()).getNextStartedActivityForResult();
        shadowOf(proxy.get()).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled picker sends only the cancel report, with no error entry before it.
        assertEquals(Arrays.asList(result(0)), sentToUnity(proxy));
    }
}
