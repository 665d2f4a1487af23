package unnamed;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

public class CacheFileUtils {

    /**
     * Deletes the given file or directory, including all of its contents.
     *
     * @param fileOrDirPath The file or directory to delete.
     * @return {@code true} if the deletion was successful, {@code false} otherwise.
     */
    public static boolean deleteFile(File fileOrDirPath){
        // Depth 1 marks the argument as not the root, so the path itself is removed after its
        // contents.
        return deleteRecursive(fileOrDirPath, 1);
    }

    public static boolean clearDirectory(File fileOrDir){
        // Depth 0 keeps the directory itself and only removes what is inside it.
        return deleteRecursive(fileOrDir, 0);
    }

    /**
     * Recursively deletes a file or directory from the file system.
     *
     * @param f The file or directory to delete.
     * @param type Recursion depth: at {@code 0} the given file or directory itself is kept and only its contents are deleted; at any other depth it is deleted too.
     * @return {@code true} if the deletion was successful, {@code false} otherwise.
     */
    public static boolean deleteRecursive(File f,int type){
        // A path that does not exist reports false, so deleting an already missing file counts as
        // a failure.
        if (!f.exists()){
            return false;
        }
        boolean ret = true;
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            // listFiles returns null when the directory cannot be listed; then only the delete of
            // the directory itself is tried, and that fails if it still has entries.
            if (null != files){
                for (File file : files){
                    // Every child is tried even after an earlier one failed. Once ret is false it
                    // stays false, because the else branch needs both this child and all earlier
                    // ones to have succeeded.
                    if (!deleteRecursive(file,type+1) || !ret){
                        ret =  false;
                    }else {
                        ret =  true;
                    }
                }
            }
        }

        // The root is kept at depth 0, so the result reflects only its contents.
        if (type == 0){
            return ret;
        }

        // delete() is called before ret is checked, so it runs even when a child failed. For a
        // directory it only succeeds once the directory is empty.
        return f.delete() && ret;
    }

    public static Context appContext;

    /**
     * Reads the running Application through the hidden ActivityThread API so callers work without
     * init. A null application throws a NullPointerException, which none of the catch blocks
     * handle. Reflection failures are printed and handed to NullChecks.throwNullException; null
     * comes back only if that call returns.
     */
    public static Application getApplicationByReflection() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(thread);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        NullChecks.throwNullException("u should init first");
        return null;
    }

    /**
     * Returns a cache directory, either on the internal or external storage depending on availability.
     * <p>
     * Prefers the external cache directory if external storage is available, otherwise uses the internal cache directory.
     *
     * @param mContext The context used to retrieve the cache directory.
     * @return A file representing the cache directory.
     */
    public static File getCacheDirectory(Context mContext) {
        File appCacheDir;
        // External cache is preferred when the card is mounted or the external storage is not
        // removable. The catch covers only thrown exceptions.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            try {
                appCacheDir = mContext.getExternalCacheDir();
                if (appCacheDir == null) {
                    appCacheDir = mContext.getCacheDir();
                }
            }catch (Exception e){
                e.printStackTrace();
                appCacheDir = mContext.getCacheDir();
            }
        }else {
            try {
                appCacheDir = mContext.getCacheDir();
            }catch (Exception e){
                e.printStackTrace();
                appCacheDir = mContext.getCacheDir();
            }
        }
        return appCacheDir;
    }

    /**
     * Obtains a cache file inside the cache directory with the given relative path.
     * <p>
     * This does not check the file's existence; the caller must handle creation logic.
     *
     * @param context Context used to resolve the cache directory the first time it is needed.
     * @param relativePath Relative path of the file within the directory (to be automatically appended after the cache path).
     * @return A {@link File} pointing to the target file inside the cache directory.
     */
    public static File getCacheFile(Context context, String relativePath) {
        // The directory is resolved once and cached in a static field. Later calls reuse it even
        // if they pass a different context; init overwrites it.
        if (externalCacheDir==null){
            externalCacheDir = getCacheDirectory(context);
        }
        return new File(externalCacheDir,relativePath);
    }

    /**
     * Without a prior init, the context comes from reflection on first use.
     */
    public static  File getAppCacheFile(String relativePath){
        if (appContext==null){
            appContext = getApplicationByReflection();
        }
        return getCacheFile(appContext,relativePath);
    }

	public static File getAppFile(String relativePath){
        if (appContext==null){
            appContext = getApplicationByReflection();
        }
        return getStorageFile(appContext,relativePath);
    }


    /**
     * Returns an application-specific private storage directory: if external storage is available, uses the external private directory; otherwise creates a folder inside the internal cache directory.
     *
     * @param mContext  Application context
     * @param relativePath The relative path (dir name) within the target directory
     * @return The {@link File} representing the specified directory
     */
    public static File getStorageFile(Context mContext,String relativePath){
        // On the external branch, relativePath is passed to getExternalFilesDir as a subdirectory
        // name. Both fallbacks live under the internal cache dir, not a files dir.
        File appCacheDir = mContext.getCacheDir();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            try {
                File externalDir = mContext.getExternalFilesDir(relativePath);
                if (externalDir != null) {
                    return externalDir;
                }
                return new File(appCacheDir,relativePath);
            }catch (Exception e){
                e.printStackTrace();
                appCacheDir  = mContext.getCacheDir();
                return new File(appCacheDir,relativePath);
            }
        }else{
            try {
                return new File(appCacheDir,relativePath);
            }catch (Exception e){
                e.printStackTrace();
                return appCacheDir;
            }
        }
    }

    /**
     * Stores the context and resolves the cache directory.
     *
     * @param context The application context.
     */
    public static void init(Context context) {
        // Calling this early fills both static fields, so the reflection fallbacks are never
        // needed.
        appContext = context;
        externalCacheDir = getCacheDirectory(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

    }

    /**
     * Reads the entire content of a text file and returns it as a string.
     *
     * @param file The file to read from.
     * @return The content of the file as a string, or an empty string if the file does not exist or cannot be read.
     */
    public static String readFileToString(File file){
        if (file!=null&&!file.exists()){
            return "";
        }
        InputStream inStream = null;
        byte[] buffer = new byte[1024];
        int length=-1;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            inStream = new FileInputStream(file);
            while((length=inStream.read(buffer))!=-1){
                // The bytes are collected and decoded once at the end with the platform default
                // charset, which is UTF-8 on Android.
                bytes.write(buffer,0,length);
            }
        } catch (IOException e) {
            // A read error is only printed; whatever was read before it is returned.
            e.printStackTrace();
        } finally {
            try {
                if (inStream!=null){
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new String(bytes.toByteArray());
    }


    /**
     * Reads the entire content of a file and returns it as a String.
     *
     * @param fileDir The directory path where the file resides.
     * @param fileName  The name of the file to read, including extension.
     * @return The file content as a String. Returns an empty string if the file does not exist or cannot be read.
     */
    public static String readFile(String fileDir,String fileName) {
        File file = new File(fileDir, fileName);
        return readFileToString(file);
    }



    /**
     * Saves a bitmap to a file with an auto-generated filename based on the current timestamp.
     *
     * @param bitmap   The {@link Bitmap} to be saved.
     * @param savePath The directory where the file will be saved.
     * @param isHD     If {@code true}, saves the image in high definition (HD) quality.
     * @param iSPng    If {@code true}, saves the image as a PNG file; otherwise saves it as a JPG file.
     * @return The {@link File} object representing the saved image file, or {@code null} if the operation fails.
     * @throws IOException If an error occurs during file writing.
     */
    public static File saveBitmap(Bitmap bitmap,File savePath, boolean isHD, boolean iSPng) throws IOException {
        return  saveBitmap(bitmap,savePath,isHD, iSPng,true);
    }


    public static File saveBitmap(Bitmap bitmap,File savePath, boolean isHD, boolean iSPng,boolean isScan) throws IOException {
        // Names are millisecond timestamps, for example 13 digits plus ".png". Two saves into one
        // directory within the same millisecond overwrite each other.
        String fileName = ""+System.currentTimeMillis();
        return  saveBitmap(bitmap,savePath,fileName,isHD, iSPng,isScan);
    }

    public static File saveBitmap(Bitmap bitmap,File savePath, String fileName,boolean isHD, boolean iSPng,boolean isScan) throws IOException {
        // The extension is appended and the caller's bitmap is not recycled.
        return  saveBitmap(bitmap,savePath,fileName,true,isHD, iSPng,isScan,false);
    }

    /**
     * Saves a bitmap to a specified file with given naming and format options.
     *
     * @param bitmap    The {@link Bitmap} to be saved.
     * @param savePath  The directory where the file will be saved.
     * @param fileName  The base file name (without extension).
     * @param appendExt If {@code true}, appends ".png" or ".jpg" to the file name.
     * @param isHD      If {@code true}, saves the image in high definition (HD) quality.
     * @param iSPng     If {@code true}, saves as PNG; otherwise saves as JPG.
     * @param isScan    If {@code true}, asks the media scanner to scan the saved file.
     * @param operate   If {@code true}, recycles the bitmap after saving to free memory.
     * @return The {@link File} object representing the saved image file, or {@code null} if saving fails.
     * @throws IOException If an error occurs during file writing.
     */
    public static File saveBitmap(Bitmap bitmap,File savePath,String fileName, boolean appendExt,boolean isHD, boolean iSPng,boolean isScan,boolean operate) throws IOException {
        if (bitmap==null){
            return null;
        }
        // On Android Q and later, ALPHA_8 bitmaps are replaced by an ARGB_8888 copy, and the copy
        // is what gets compressed. With operate set, the original is recycled here and the copy is
        // recycled after saving.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q&&bitmap.getConfig()==Bitmap.Config.ALPHA_8){
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (operate) {
                bitmap.recycle();
            }
            bitmap = copy;
        }

        if (savePath == null) {
            return null;
        }
        // The context is only used for the media scan below.
        if (appContext == null) {
            appContext = getApplicationByReflection();
        }
        if (!savePath.exists()) {
            // The result of mkdirs is ignored; a directory that could not be created shows up as
            // an exception from FileOutputStream.
            savePath.mkdirs();
        }
        if (fileName==null){
            fileName =""+ System.currentTimeMillis();
        }

        File file;
        if (appendExt){
            file = new File(savePath, fileName +(iSPng?".png":".jpg"));
        }else {
            file = new File(savePath, fileName);
        }


        // Opening the stream truncates any existing file of the same name.
        FileOutputStream fos = new FileOutputStream(file);
        boolean isSuccess;
        if (isHD){
            // Quality 100 versus 50 only matters for JPEG, because PNG is lossless and ignores the
            // quality value.
            isSuccess = bitmap.compress(iSPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
        }else{
            isSuccess = bitmap.compress(iSPng?Bitmap.CompressFormat.PNG: Bitmap.CompressFormat.JPEG, 50, fos);
        }
        fos.close();
        if (operate) {
            bitmap.recycle();
        }

        // The scan is requested before the success check, so a file whose compression failed is
        // still scanned while the method returns null.
        if (isScan){
            Log.e("test_","----MediaScannerConnection-------------- "+file.getAbsolutePath());
            MediaScannerConnection.scanFile(appContext,
                    new String[] {file.getAbsolutePath()}, null,
                    null);
        }
        if (isSuccess){
            return file;
        }
        return null;

    }


    /**
     * Writes a string to the specified file.
     *
     * @param filePath The directory path where the file will be saved.
     * @param fileName The name of the file.
     * @param data     The content to be written into the file.
     * @return {@code true} if the file was opened and closed again without error, {@code false} otherwise.
     */
    public static boolean writeStringToFile(String filePath,String fileName, String data) {
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(filePath);
            if (!file.exists()){
                file.mkdirs();
            }
            File noticefile = new File(filePath, fileName);
            fileOutputStream = new FileOutputStream(noticefile);
            // getBytes uses the platform default charset.
            fileOutputStream.write(data.getBytes());
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream!=null) {
                    fileOutputStream.close();
                    // A return inside finally overrides any exception from the try block. So once
                    // the file has been opened, any failure in writing still yields true if close
                    // succeeds.
                    return true;
                }
            } catch (IOException e) {
                Log.e("saveFile", e.getMessage());
            }
        }
        return false;
    }

    public static File externalCacheDir;
	
	public static File defaultDir;
}
