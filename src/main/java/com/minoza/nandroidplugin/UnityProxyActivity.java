/*
 * An activity that gets one image from the camera or from a gallery picker, has a crop activity
 * cut it to a 1:1, 128x128 square, then re-encodes the crop as JPEG in app-private storage and
 * reports the path through NAndroidPlugin.ImageFireCallback. onCreate reads the IsPhoto extra and
 * checks permissions, then opens the picker at once or later from onRequestPermissionsResult.
 * onActivityResult routes by request code. A gallery pick is first copied, rotated by its EXIF
 * tag, to a temp file. A camera shot is written to a temp file passed as EXTRA_OUTPUT. Both then
 * go to OpenPictureCrop, whose output is read back and saved. The temp Uris and isSelected carry
 * state between these callbacks; failures report an error code and finish.
 */
package com.minoza.nandroidplugin;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UnityProxyActivity extends Activity
{
    /**
     * Intent extra key read in onCreate: true selects the camera path; false or a missing extra
     * selects the gallery.
     */
    static final String IS_PHOTO = "IsPhoto";

    /**
     * Request code for the camera launch; 300 differs from RESULT_PICTURE_PICK (100) and
     * RESULT_CROP_PICK (200), which lets onActivityResult tell the three launches apart.
     */
    static final int PICK_FROM_CAMERA   = 300;      // 카메라 촬영 요청 코드
    /**
     * Temp-file type codes 1 to 3 are looked up by GetTempImageFile; deleteTempImageFile and
     * createTempImageFile ignore any value outside this range.
     */
    static final int GALLERY_PICK_IMAGE = 1;        // 임시 파일 종류 : 갤러리
    static final int CAMERA_PICK_IMAGE  = 2;        // 임시 파일 종류 : 카메라
    static final int CROP_PICK_IMAGE    = 3;        // 임시 파일 종류 : 사진 자르기
    
    /**
     * Error codes go in the last argument of ImageFireCallback; each failure sends false, true, an
     * empty path and one of these codes.
     */
    static final int ERROR_NONE                 = 0;
    static final int ERROR_CANCEL               = 1;    // 사용자 취소
    static final int ERROR_USE_NOT_CAMERA       = 2;    // 카메라를 사용하지 않음
    static final int ERROR_INVALID_PICK_PICTURE = 3;    // 사진 선택 오류 : 갤러리
    static final int ERROR_INVALID_PICK_CAMERA  = 4;    // 사진 선택 오류 : 카메라
    static final int ERROR_USE_NOT_CROP         = 5;    // 사진 자르기를 사용하지 않음
    static final int ERROR_INVALID_CROP_PICTURE = 6;    // 사진 잘라오기 오류
    static final int ERROR_FAILED_CROP          = 7;    // 사고 발생
    static final int ERROR_DENIED_PERMISSION    = 8;    // 권한 거부
    static final int ERROR_USE_NOT_GALLERY      = 9;    // 갤러리를 사용하지 않음

    private static final String imageType               = ".jpg";

    /**
     * Name inside getFilesDir(), written with openFileOutput; every successful crop overwrites the
     * same file, and its full path is what gets reported.
     */
    private static final String tempFilePath            = "profileTemp.jpg";        // 최종 임시 파일경로
    /**
     * Base names without extension; the full path is GetTempImagePath() + name + ".jpg", e.g.
     * .../Android/data/<package>/images/TempPhotoPickImage.jpg.
     */
    private static final String tempPhotoPicFilePath    = "TempPhotoPickImage";     // 카메라에서 가져오기 임시저장 받는 파일경로
    private static final String tempGalleryPicFilePath  = "TempGalleryPickImage";   // 갤러리에서 가져오기 임시저장 받는 파일경로
    private static final String tempCropPicFilePath     = "TempCropPickImage";      // 크롭을 위한 임시 파일경로

    /**
     * Used as startActivityForResult request codes, not as result codes.
     */
    static final int RESULT_PICTURE_PICK    = 100;      // 그림 선택 완료
    static final int RESULT_CROP_PICK       = 200;      // 그림 자르기 완료
    /**
     * JPEG quality of the final file only; the gallery copy in SaveTempPickImage is written at
     * quality 100.
     */
    static final int COMPRESS_QUALITY       = 60;       // 압축 비율
    static final int FIX_IMAGE_WIDTH        = 128;      // 크롭 결과 이미지 넓이
    static final int FIX_IMAGE_HEIGHT       = 128;      // 크롭 결과 이미지 높이

    /**
     * Crop output target: set in OpenPictureCrop before launch, passed as EXTRA_OUTPUT, read as
     * the fallback result in onActivityResult and cleared after a saved crop.
     */
    private Uri savedUri = null;                        // 저장 이미지 위치
    /**
     * Set just before the camera launch; it stays null if the launch failed, which
     * onActivityResult checks before cropping.
     */
    private Uri cameraPickUri = null;                   // 카메라 촬영 이미지 위치 (카메라 임의 지정 위치)
    /**
     * Holds the FileProvider or file Uri of the rotated gallery copy that is handed to the crop
     * activity.
     */
    private Uri galleryPickUri = null;                  // 앨범 선택 이미지 위치 (임시 저장 위치)

    /**
     * Read again in onRequestPermissionsResult to decide whether the camera permission matters and
     * which picker to open.
     */
    boolean isPhoto = false;
    /**
     * One-shot guard flipped by CheckSelected so the picker is launched once per activity
     * instance.
     */
    boolean isSelected = false;

    /**
     * Storage permissions needed on both paths; the camera permission is added separately and only
     * for the photo path.
     */
    private static String[] strNeedPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The only request code onRequestPermissionsResult acts on.
     */
    private static final int MULTIPLE_PERMISSIONS = 101;

    private static String strCameraPermission = Manifest.permission.CAMERA;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Util.LogD("UnityProxyActivity : OnCreate");

        // Both flags start at false for each creation, so the picker call below or in
        // onRequestPermissionsResult passes CheckSelected exactly once.
        isPhoto = false;
        isSelected = false;

        Intent i = getIntent();
        // Without extras isPhoto stays false, so the gallery path is taken.
        if (i.getExtras() != null)
        {
            isPhoto = i.getExtras().getBoolean(IS_PHOTO, false);
        }
        else
        {
            Util.LogW("UnityProxyActivity : OnCreate Intent.GetExtra() is NULL");
        }

        // A false result means a permission request is already on screen; the picker then opens
        // from onRequestPermissionsResult instead of here.
        if(checkPermissions(isPhoto)) {
            if (isPhoto) {
                OpenCameraPick();
            } else {
                OpenPicturePick();
            }
        }
    }

    /**
     * Maps a type code to its base name; an unknown code gives "".
     */
    private String GetTempImageFile(int type)
    {
        String fileName = "";

        if (type == GALLERY_PICK_IMAGE)
        {
            fileName = tempGalleryPicFilePath;
        }
        else if (type == CAMERA_PICK_IMAGE)
        {
            fileName = tempPhotoPicFilePath;
        }
        else if (type == CROP_PICK_IMAGE)
        {
            fileName = tempCropPicFilePath;
        }

        return fileName;
    }

    private String GetTempImagePath()
    {
        // Ends with a slash so a base name can be appended directly; the directory is under the
        // external storage root, not app-private storage.
        return Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName() + "/images/";
    }

    private void deleteTempImageFile(int type)
    {
        // Out-of-range codes would map to "" and point at ".jpg" in the directory, so they are
        // skipped.
        if (type < GALLERY_PICK_IMAGE || type > CROP_PICK_IMAGE)
            return;

        // The result of delete() is not checked; a file that can't be deleted just stays until
        // createTempImageFile tries again.
        String prevFilePath = GetTempImagePath() + GetTempImageFile(type) + imageType;

        File prevFile = new File(prevFilePath);
        if (prevFile.exists())
        {
            prevFile.delete();
        }
    }

    /**
     * Returns a fresh empty file for the type, or null for an out-of-range code; the old file of
     * that type is deleted first so the fixed name can be created again.
     */
    private File createTempImageFile(int type) throws IOException
    {
        File tempFile = null;

        if (type < GALLERY_PICK_IMAGE || type > CROP_PICK_IMAGE)
            return null;

        deleteTempImageFile(type);

        String fileName = GetTempImageFile(type);
        String fullpath = GetTempImagePath();
        String FilePath = fullpath + fileName + imageType;

        File tempDir = new File(fullpath);
        if (!tempDir.exists())
        {
            // The mkdirs() result is not checked; a failure shows up as the IOException from
            // createNewFile below.
            tempDir.mkdirs();
        }

        tempFile = new File(FilePath);

        try
        {
            // createNewFile returning false (file already there) is not treated as an error; only
            // an IOException takes the fallback.
            tempFile.createNewFile();
        }
        catch (IOException e)
        {
            // The fallback name gets a random part from createTempFile, so deleteTempImageFile's
            // fixed path does not match it; deleteOnExit is the only cleanup for such a file.
            tempFile = File.createTempFile(fileName, imageType, tempDir);
        }

        // deleteOnExit only acts when the VM exits normally.
        tempFile.deleteOnExit();

        return tempFile;
    }

    /**
     * Creates a uniquely named JPEG in <external>/images/: prefix "file" + yyyyMMdd_HHmmss + "_",
     * a random part added by createTempFile, then ".jpg".
     */
    private File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "file" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/images/");

        if (!storageDir.exists())
        {
            storageDir.mkdirs();
        }

        File createFile = File.createTempFile(imageFileName,  imageType, storageDir);

        createFile.deleteOnExit();

        return createFile;
    }

    /**
     * Collects each needed permission that NAndroidPlugin.IsPermissionGranted reports as missing
     * and asks for all of them in one request; returns true only when none are missing. The
     * parameter hides the field of the same name.
     */
    private boolean checkPermissions(boolean isPhoto) {

        boolean result = true;
        List<String> permissionList = new ArrayList<String>();

        for (String pm : strNeedPermissions) {
            if (!NAndroidPlugin.IsPermissionGranted(pm)) {
                permissionList.add(pm);
            }
        }

        // The camera permission is asked for only on the photo path.
        if(isPhoto == true && !NAndroidPlugin.IsPermissionGranted(strCameraPermission)) {
            permissionList.add(strCameraPermission);
        }

        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]),MULTIPLE_PERMISSIONS);
            result = false;
        }
        return result;
    }

    @Override
    protected void onDestroy()
    {
        // Runs after every finish, including after a success report, so each session ends with one
        // more ImageFireCallback carrying false, true, an empty path and ERROR_NONE.
        super.onDestroy();

        // 임시 파일 지우기
        deleteTempImageFile(GALLERY_PICK_IMAGE);
        deleteTempImageFile(CAMERA_PICK_IMAGE);
        deleteTempImageFile(CROP_PICK_IMAGE);

        // NAndroidPlugin.ImageFireCallback 호출
        NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_NONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back reports ERROR_CANCEL and finishes; the event still goes to super, and onDestroy
        // then sends its own callback.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_CANCEL);

            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    private Uri GetUriForFile(Context context, File file)
    {
        Uri returnUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            returnUri = FileProvider.getUriForFile(context, getApplicationContext().getPackageName() + ".provider", file);
        }
        else
        {
            returnUri = Uri.fromFile(file);
        }

        return returnUri;
    }

    /**
     * Returns false on the first call and sets isSelected; every later call returns true, which
     * makes the picker methods return early.
     */
    private boolean CheckSelected()
    {
        boolean result = true;

        if (isSelected == false)
        {
            isSelected = true;
            result = false;
        }

        return result;
    }

    public static String getRealPath(Context context, Uri uri)
    {
        String path = "";

        // Uses the first row's "_data" column. A Uri with no such row, column or value gives "",
        // which the EXIF step then fails to open.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        // "_data" is the MediaStore column that holds the file-system path.
        int index = cursor.getColumnIndex("_data");
        if (cursor.moveToNext() && index >= 0 && !cursor.isNull(index))
        {
            path = cursor.getString(index);
        }
        cursor.close();

        return path;
    }

    /**
     * Decodes the picked image, rotates it by its EXIF orientation, writes it at quality 100 to
     * the gallery temp file and returns a Uri another app can open; any failure logs and returns
     * null.
     */
    private Uri SaveTempPickImage(Uri originUri)
    {
        try
        {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), originUri);

            if (bitmap == null)
            {
                Util.LogD("[SaveTempPickImage] bitmap is null");
                return null;
            }

            // The path is wrapped with Uri.parse and unwrapped with getPath below, so
            // ExifInterface receives the plain path again.
            Uri realPathUri = Uri.parse(getRealPath(getApplicationContext(), originUri));

            if (realPathUri == null)
            {
                Util.LogD("[SaveTempPickImage] realPathUri is null");
                return null;
            }

            try
            {
                ExifInterface ei = new ExifInterface(realPathUri.getPath());
                // A missing orientation tag defaults to ORIENTATION_NORMAL and gives a rotation of
                // 0.
                int ori = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                int degree = 0;
                if (ori == ExifInterface.ORIENTATION_ROTATE_90)
                    degree = 90;
                else if (ori == ExifInterface.ORIENTATION_ROTATE_180)
                    degree = 180;
                else if (ori == ExifInterface.ORIENTATION_ROTATE_270)
                    degree = 270;

                // rotate degrees
                if (degree != 0)
                {
                    Matrix m = new Matrix();
                    // Rotates about the center; createBitmap sizes the result to the rotated
                    // bounds, so a 4000x3000 bitmap at 90 degrees becomes 3000x4000.
                    m.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

                    try
                    {
                        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

                        // createBitmap may return the source bitmap itself, so the source is
                        // recycled only when a new bitmap came back.
                        if (rotateBitmap != bitmap)
                        {
                            bitmap.recycle();
                            bitmap = rotateBitmap;
                        }
                    }
                    catch (OutOfMemoryError ex)
                    {
                        Util.LogD("[SaveTempPickImage] OutOfMemoryError: " + ex.getMessage());
                        return null;
                    }
                }
            }
            catch (IOException e)
            {
                Util.LogD("[SaveTempPickImage] realPathUri is null");
                return null;
            }

            // Reusing the fixed gallery name replaces the copy from any earlier pick.
            File savedFilePath = createTempImageFile(GALLERY_PICK_IMAGE);

            FileOutputStream out = new FileOutputStream(savedFilePath);

            // Written without loss at this stage; the only reduction in quality comes at
            // COMPRESS_QUALITY when the crop result is saved.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.close();

            Util.LogD("SavedTempPickImageFilePath: " + savedFilePath.getPath());

            if (savedFilePath.exists() == true)
            {
                // This Uri is what the crop activity receives, so it must be one the receiving app
                // can be granted access to.
                return GetUriForFile(this, savedFilePath);
            }
            else
            {
                Util.LogD("SavedTempPickImageFilePath NotExist!");
            }
        }
        catch (FileNotFoundException e)
        {
            Util.LogW("FileNotFoundException: " + e.getMessage());
        }
        catch (IOException e)
        {
            Util.LogW("IOException: " + e.getMessage());
        }

        return null;
    }

    /**
     * Converts an EXIF orientation to clockwise degrees like the inline chain in
     * SaveTempPickImage: ROTATE_90 gives 90, ROTATE_180 gives 180, ROTATE_270 gives 270, any other
     * value, flips included, gives 0.
     */
    public int exifOrientationToDegrees(int exifOrientation)
    {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
        {
            return 90;
        }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
        {
            return 180;
        }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
        {
            return 270;
        }

        return 0;
    }

    private void OpenCameraPick()
    {
        // The picker opens at most once per activity instance.
        if (CheckSelected() == true)
            return;

        File photoFile = null;

        try
        {
            // On an IOException photoFile stays null and nothing is launched; this path sends no
            // callback of its own, and onDestroy reports after finish.
            photoFile = createTempImageFile(CAMERA_PICK_IMAGE);
        }
        catch (IOException e)
        {
            Util.LogE("[OpenCameraPick] IOException: " + e.getMessage());
            finish();
        }

        if (photoFile != null)
        {
            try
            {
                // 카메라 리퀘스트 생성하기 위한 코드
                // 임의의 위치에 이미지 저장하고 카메라를 실행
                // 복귀되면 리스너를 통해 확인
                cameraPickUri = GetUriForFile(this, photoFile);

                // With EXTRA_OUTPUT set, the camera app writes the full photo to that Uri instead
                // of returning it in the result Intent, so onActivityResult crops cameraPickUri.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                Util.LogD("PhotoFilepath : " + photoFile.getPath());

                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPickUri);

                startActivityForResult(intent, PICK_FROM_CAMERA);
            }
            catch (ActivityNotFoundException e)
            {
                // Cleared so that no camera Uri stays recorded for a launch that never happened.
                cameraPickUri = null;

                Util.LogW("[OpenCameraPick] ActivityNotFoundException: " + e.getMessage());

                NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_USE_NOT_CAMERA);

                Toast.makeText(this, "카메라를 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();

                finish();
            }
        }
    }

    private void OpenPicturePick()
    {
        if (CheckSelected() == true)
            return;

        try
        {
            // 그림 선택
            Intent intent = new Intent(Intent.ACTION_PICK);
            // The picked image's Uri comes back as the result Intent's data under
            // RESULT_PICTURE_PICK.
            intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
            startActivityForResult(intent, RESULT_PICTURE_PICK);
        }
        catch (ActivityNotFoundException e)
        {
            Util.LogW("[OpenPicturePick] ActivityNotFoundException: " + e.getMessage());

            NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_USE_NOT_GALLERY);

            Toast.makeText(this, "갤러리를 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();

            finish();
        }
    }

    /**
     * Launches a crop activity for the image at data with output going to a new crop temp file;
     * each way of failing reports ERROR_USE_NOT_CROP, shows a toast and finishes.
     */
    private void OpenPictureCrop(Uri data)
    {
        Util.LogD("[OpenPictureCrop]: " + data.toString());

        // Cropping works only where some installed activity handles this action; the resolve
        // checks below turn its absence into ERROR_USE_NOT_CROP.
        Intent intent = new Intent("com.android.camera.action.CROP");

        // Above API 23, content Uris from the FileProvider need explicit grants, so the input Uri
        // is granted to com.android.camera and to the first matching package, and the intent also
        // carries the grant flags.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
        {
            // We need to grant the permission to the default application available.
            getApplicationContext().grantUriPermission("com.android.camera", data, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setDataAndType(data, "image/*");

            // Queried after setDataAndType so that matching takes the image Uri and MIME type into
            // account.
            List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);

            if (resInfoList.size() == 0)
            {
                Util.LogW("[OpenPicturePick] isEmptyList: true");

                NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_USE_NOT_CROP);

                Toast.makeText(this, "사진 자르기 기능이 지원되지 않습니다.", Toast.LENGTH_SHORT).show();

                finish();

                return;
            }
            String packageName = resInfoList.get(0).activityInfo.packageName;

            Util.LogD("[OpenPicturePick] ResolveInfo: " + packageName);

            getApplicationContext().grantUriPermission(packageName, data, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        else
        {
            intent.setDataAndType(data, "image/*");
        }
        // Crop activity extras: a 1:1 crop box scaled to FIX_IMAGE_WIDTH by FIX_IMAGE_HEIGHT, e.g.
        // 128 by 128.
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("outputX", FIX_IMAGE_WIDTH); //크롭한 이미지가 저장될 때의 X축 크기
        intent.putExtra("outputY", FIX_IMAGE_HEIGHT); //크롭한 이미지가 저장될 때의 Y축 크기
        intent.putExtra("aspectX", 1); //크롭박스 X축 비율 1:1 로 맞춤
        intent.putExtra("aspectY", 1);  //크롭박스 Y축 비율

        try
        {
            // Created before launch so the crop activity writes into it through EXTRA_OUTPUT;
            // savedUri is the fallback that onActivityResult reads.
            File croppedFileName = createTempImageFile(CROP_PICK_IMAGE);

            savedUri = GetUriForFile(this, croppedFileName);

            Util.LogD("FileName: " + croppedFileName.getName());
            Util.LogD("FilePath: " + savedUri.getPath());
        }
        catch (IOException e)
        {
            Util.LogW("[OpenPicturePick] IOException: " + e.getMessage());

            NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_USE_NOT_CROP);

            Toast.makeText(this, "사진 자르기 기능이 지원되지 않습니다.", Toast.LENGTH_SHORT).show();

            finish();

            return;
        }

        // With return-data false the result is not sent back as a bitmap, so the output has to be
        // read from the Uri.
        intent.putExtra("return-data", false); //true:크롭한 이미지를 data를 통해 bitmap으로 전달
        intent.putExtra(MediaStore.EXTRA_OUTPUT, savedUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
        {
            // Queried again now that the output extras are set; the first match is then made
            // explicit with setComponent so the grant below goes to the activity that actually
            // runs.
            List<ResolveInfo> resInfoList = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);

            if (resInfoList.size() == 0)
            {
                Util.LogW("[OpenPicturePick] isEmptyList: true");

                NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_USE_NOT_CROP);

                Toast.makeText(this, "사진 자르기 기능이 지원되지 않습니다.", Toast.LENGTH_SHORT).show();

                finish();

                return;
            }
            // Only the first resolved activity is used; it is granted access to the output uri
            String packageName = resInfoList.get(0).activityInfo.packageName;
            String name = resInfoList.get(0).activityInfo.name;

            Util.LogD("[OpenPicturePick] ResolveInfo: " + packageName);

            getApplicationContext().grantUriPermission(packageName, savedUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setComponent(new ComponentName(packageName, name));
        }

        try
        {
            startActivityForResult(intent, RESULT_CROP_PICK);
        }
        catch (ActivityNotFoundException e)
        {
            Util.LogW("[OpenPicturePick] ActivityNotFoundException: " + e.getMessage());

            NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_USE_NOT_CROP);

            Toast.makeText(this, "사진 자르기 기능이 지원되지 않습니다.", Toast.LENGTH_SHORT).show();

            finish();

        }
    }

    /**
     * The gallery and camera branches return without finishing once a crop is launched. A non-OK
     * result from either reaches the final finish() with no callback of its own. The crop branch
     * always finishes, and an unknown request code reports ERROR_FAILED_CROP.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Util.LogD("UnityProxyActivity: onActivityResult(" + requestCode + ", " + resultCode + ", " + data);

        // Get Image from Gallery
        if (requestCode == RESULT_PICTURE_PICK)
        {
            // 성공시
            if (resultCode == RESULT_OK)
            {
                Uri dataUri = data.getData();

                if (dataUri == null)
                {
                    Util.LogD("onActivityResult: RESULT_PICTURE_PICK : RESULT_OK : dataUri is null!");

                    NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_INVALID_PICK_PICTURE);

                    finish();

                    return;
                }

                // The image is copied rather than cropped at its original Uri so the crop activity
                // gets a Uri from this app's provider, with the EXIF rotation already applied.
                galleryPickUri = SaveTempPickImage(dataUri);

                if (galleryPickUri == null)
                {
                    Util.LogD("onActivityResult: RESULT_PICTURE_PICK : RESULT_OK : galleryPickUri is null!");

                    NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_INVALID_PICK_PICTURE);

                    finish();

                    return;
                }

                // The activity stays open and waits for RESULT_CROP_PICK.
                OpenPictureCrop(galleryPickUri);

                return;
            }
        }
        // Get Image from Camera
        else if (requestCode == PICK_FROM_CAMERA)
        {
            if (resultCode == RESULT_OK)
            {
                // cameraPickUri이 null일때는 파일을 생성시 문제가 있었던 경우
                if (cameraPickUri == null)
                {
                    Util.LogD("onActivityResult: PICK_FROM_CAMERA : RESULT_OK : cameraPickUri is null!");

                    NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_INVALID_PICK_CAMERA);

                    finish();

                    return;
                }

                try
                {
                    // Any exception thrown while the crop is being set up or launched is reported
                    // as ERROR_USE_NOT_CROP here.
                    OpenPictureCrop(cameraPickUri);

                    return;
                }
                catch (Exception e)
                {
                    Util.LogW("Error Not Crop Supported: " + e.getMessage());

                    NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_USE_NOT_CROP);

                    Toast.makeText(this, "사진 자르기 기능이 지원되지 않습니다.", Toast.LENGTH_SHORT).show();

                    finish();
                }
            }
        }
        // Crop Operation
        else if (requestCode == RESULT_CROP_PICK)
        {
            // 성공시
            if (resultCode == RESULT_OK)
            {
                Uri dataUri;

                // From API 23, the crop result is read from the returned Intent when it carries a
                // Uri. Otherwise it falls back to savedUri, the EXTRA_OUTPUT target set before
                // launch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && data != null && data.getData() != null)
                {
                    dataUri = data.getData();
                }
                else
                {
                    dataUri = savedUri;
                }

                if (dataUri == null)
                {
                    Util.LogD("onActivityResult: RESULT_CROP_PICK : RESULT_OK : dataUri is null!");

                    NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_INVALID_CROP_PICTURE);

                    finish();

                    return;
                }

                try
                {
                    // Decodes whatever the crop activity wrote, either to the Uri it returned or
                    // to savedUri.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), dataUri);

                    if (bitmap == null)
                    {
                        Util.LogD("onActivityResult: RESULT_CROP_PICK : RESULT_OK : bitmap is null!");

                        NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_INVALID_CROP_PICTURE);

                        finish();

                        return;
                    }

                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    // Re-encodes the crop at quality 60, e.g. a 128x128 crop becomes a small JPEG
                    // byte array written below.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, bs);
                    byte[] bsbyte = bs.toByteArray();

                    // MODE_PRIVATE replaces any earlier profileTemp.jpg in getFilesDir(); the path
                    // reported below is getFilesDir()/profileTemp.jpg.
                    FileOutputStream fos = openFileOutput(tempFilePath, Context.MODE_PRIVATE);
                    fos.write(bsbyte);
                    fos.close();

                    // The file listing is for logging only.
                    String[] list = fileList();

                    for (String tempPath : list)
                    {
                        Util.LogD("ExistFilePath: " + tempPath);
                    }

                    File savedFile = new File(getFilesDir(), tempFilePath);

                    Util.LogD("SavedFilePath: " + savedFile.getPath());

                    // If the file is missing this only logs; the host is then told only through
                    // onDestroy's callback.
                    if (savedFile.exists() == true)
                    {
                        NAndroidPlugin.ImageFireCallback(true, false, savedFile.getPath(), ERROR_NONE);
                    }
                    else
                    {
                        Util.LogW("NotExist!");
                    }

                    // Cleared once a crop has been read, so a later crop result cannot fall back
                    // to this session's Uri.
                    savedUri = null;
                    cameraPickUri = null;
                }
                catch (IOException e)
                {
                    Util.LogW("IOException: " + e.getMessage());

                    NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_INVALID_CROP_PICTURE);
                }
            }

            // Reached for every crop result code, so a cancelled crop finishes without a callback
            // of its own.
            finish();

            return;
        }
        else
        {
            Util.LogD("NativeGallery: Unknown requestCode " + requestCode);

            NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_FAILED_CROP);

            finish();

            return;
        }

        // Reached when the gallery or camera branch gets a result other than RESULT_OK, and after
        // the camera branch's catch block.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0) {

                    // Walks the returned permissions in order; the camera permission is checked
                    // only on the photo path, storage permissions are matched against
                    // strNeedPermissions, and any other permission is ignored.
                    for (int i = 0; i < permissions.length; i++) {

                        if (isPhoto == true && permissions[i].equals(strCameraPermission)) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                showNoPermissionToastAndFinish();
                                // A denied camera permission reports ERROR_DENIED_PERMISSION and
                                // returns before the picker call.
                                return;
                            }
                        }

                        for (String pm : strNeedPermissions) {
                            if (permissions[i].equals(pm)) {
                                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                    showNoPermissionToastAndFinish();
                                    return;
                                }
                                // Stops searching strNeedPermissions once this permission has
                                // matched and was granted.
                                break;
                            }
                        }
                    }

                    // 이미 열려 있으면 CheckSelected에서 다시 열지 않음
                    if(isPhoto) {
                        // Reached only when every relevant permission was granted; CheckSelected
                        // still prevents a second launch.
                        OpenCameraPick();
                    } else {
                        OpenPicturePick();
                    }
                } else {
                    showNoPermissionToastAndFinish();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Reports ERROR_DENIED_PERMISSION, shows a toast and finishes; onDestroy then sends its own
     * callback.
     */
    private void showNoPermissionToastAndFinish(){
        NAndroidPlugin.ImageFireCallback(false, true, "", ERROR_DENIED_PERMISSION);
        Toast.makeText(this, "권한 요청에 동의 해주셔야 이용 가능합니다. 설정에서 권한 허용 하시기 바랍니다.", Toast.LENGTH_SHORT).show();
        finish();
    }
}
