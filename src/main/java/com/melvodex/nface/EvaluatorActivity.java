/*
 * Shows an image in a zoomable view, lets the user pick one from the gallery or camera, and rates
 * the faces in the visible part by passing OpenCV matrices to native code that fills one data row
 * per face. onCreate copies cascade and training files from raw resources into a private directory
 * when any of four is missing, then hands their paths to initASMModel. onContentChanged wires the
 * buttons, and a gallery pick also collects the supported images in the same folder so prev and
 * next can step through them by imgInd. The rate button runs ProcessImgTask off the UI thread, and
 * state counts ratings so Back can restore the unprocessed image before a second Back exits.
 */
package com.melvodex.nface;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import com.melvodex.nface.utils.DecodeUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

public class EvaluatorActivity extends Activity {

    private static final String TAG = "nFace::Activity";
    private static final Scalar FACE_RECT_COLOR = new Scalar(0, 255, 0, 255);
    private static final Scalar F_COLOR = new Scalar(0, 0, 255, 255);
    static int displayTypeCount = 0;
    /**
     * Lowercase extensions matched by isSupportedFile after it lowercases the file's extension, so
     * "B.JPG" matches "jpg".
     */
    public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg",
            "png");
    private AdView adView;

    private InterstitialAd interstitial;

    public void displayInterstitial() {
        // Show the interstitial every mintap taps; otherwise make sure one is loading.
        tapCount++;
        // With mintap 13, taps 13, 26, 39 and so on show the ad only if one is ready, and nothing
        // happens on that tap otherwise; every other tap starts a load when none is ready.
        if (tapCount % mintap == 0) {
            if (interstitial.isReady()) {
                interstitial.show();
            }
        } else if (!interstitial.isReady()) {
            interstitial.loadAd(new AdRequest());
        }
    }

    private ImageViewTouch iv;
    private Bitmap bitmap;
    private ProgressBar pbar;
    private RatingBar ratingBar;
    /**
     * Result matrix of the last rating, replaced by a new Mat on each process_img call and
     * released at its end.
     */
    Mat mdata;
    /**
     * Set in onContentChanged; the camera writes its picture to cameraPath and requests 2 and 4
     * read it back, while groupPath is where savebitmap writes the side-by-side composite.
     */
    private String cameraPath = "";
    private String groupPath = "";

    public Intent intentm;
    private CascadeClassifier mJavaDetector;
    private CascadeClassifier mJavaDetectormouth;
    private float mRelativeFaceSize = 0.2f;
    private int mAbsoluteFaceSize = 0;

    /**
     * Last path segment of the last gallery pick; the share button derives its output name from
     * it.
     */
    private String filename = "img.jpg";

    /**
     * Number of ratings started since the current image was loaded; 0 means Back goes to the exit
     * logic instead of restoring the image.
     */
    int state = 0;
    /**
     * Set by the first Back at state 0 and cleared by the second, which then passes the key on.
     */
    boolean exit = false;

    /**
     * Uri of the image Back restores; while it is null, Back decodes the bundled default image.
     */
    Uri selectedImage = null;

    /**
     * Set by isDataFileInLocalDir, so that method must run before putDataFileInLocalDir or
     * initASMModel use these files.
     */
    private File dataDir = null;

    private File f_frontalface = null;
    private File f_lefteye = null;
    private File f_righteye = null;
    private File knnDataFile = null;
    private File imgFile = null;

    private int tapCount = 0;

    /**
     * Supported images of the folder of the last gallery pick, in directory listing order; imgInd
     * is the index of the one shown.
     */
    private ArrayList<String> filePaths = new ArrayList<String>();

    private int imgInd = 0;
    
    private int mintap = 13;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // setContentView triggers onContentChanged, so the views and button listeners are ready
        // after this line.
        setContentView(R.layout.activity_evaluator);
        setProgressBarIndeterminateVisibility(false);
        Toast.makeText(EvaluatorActivity.this, "nFace: 1.0", Toast.LENGTH_SHORT).show();
        
        adView = this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest());

        interstitial = new InterstitialAd(this, "YOUR_AD_UNIT_ID");


        // -----------make data files------------
        if (!isDataFileInLocalDir(this)) {
            this.putDataFileInLocalDir(this, R.raw.haarcascade_frontalface_alt2,
                    f_frontalface);
            this.putDataFileInLocalDir(this, R.raw.haarcascade_mcs_lefteye,
                    f_lefteye);
            this.putDataFileInLocalDir(this, R.raw.haarcascade_mcs_righteye,
                    f_righteye);
            this.putDataFileInLocalDir(this, R.raw.knn_traindata01,
                    knnDataFile);
            // imgFile is not part of the existence check, so it is copied only when one of the
            // other four files is missing.
            this.putDataFileInLocalDir(this, R.drawable.img,
                    imgFile);
        }
        // ---------init_native_data-----------
        initASMModel(dataDir.getAbsolutePath(), knnDataFile.getAbsolutePath());

    }

    /**
     * Returns true when the four data files exist, and false when any is missing or an exception
     * occurs; the file fields it sets are used even on false.
     */
    private boolean isDataFileInLocalDir(Context context) {
        boolean ret = false;
        try {
            // ----get data file dir----
            this.dataDir = context.getDir("datadir", Context.MODE_PRIVATE);

            // ----get each file----
            f_frontalface = new File(dataDir, "haarcascade_frontalface_alt2.xml");
            f_lefteye = new File(dataDir, "haarcascade_mcs_lefteye.xml");
            f_righteye = new File(dataDir, "haarcascade_mcs_righteye.xml");
            knnDataFile = new File(dataDir, "knn_traindata01.txt");
            imgFile = new File(dataDir, "img.jpg");

            if (f_frontalface.exists() && f_lefteye.exists()
                    && f_righteye.exists() && knnDataFile.exists()) {
                // 文件存在
                ret = true;
            } else {
                ret = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * Copies resource id into f in 4096-byte chunks, overwriting f. On an IOException, which is
     * only printed, f is deleted.
     */
    private void putDataFileInLocalDir(Context context, int id, File f) {
        try {
            InputStream inputStream = context.getResources().openRawResource(id);
            FileOutputStream outputStream = new FileOutputStream(f);

            int readLen;
            byte[] readBuff = new byte[4096];

            // read returns -1 at the end, and only readLen bytes are written each pass, so a
            // 10000-byte resource goes out as 4096, 4096 and 1808 bytes without stale buffer
            // bytes.
            while ((readLen = inputStream.read(readBuff)) != -1) {
                outputStream.write(readBuff, 0, readLen);
            }
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A partial file would pass the existence check, so the next start copies it again.
            f.delete();
        }
    }

    @Override
    public void onContentChanged() {
        // Called by the framework once setContentView has set the layout, so findViewById works
        // here; it shows the default image and resets state.
        iv = findViewById(R.id.imageViewTouch1);
        pbar = findViewById(R.id.progressBar);
        pbar.setIndeterminate(true);
        pbar.setVisibility(View.GONE);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img);
        iv.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        iv.setImageBitmap(bitmap);

        state = 0;

        // The same Pictures/nFace folder on external storage receives camera shots, the composite
        // and shared images.
        File dir = new File(Environment.getExternalStorageDirectory()
                + "/Pictures/nFace");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        cameraPath = Environment.getExternalStorageDirectory()
                + "/Pictures/nFace/camera.jpg";
        groupPath = Environment.getExternalStorageDirectory()
                + "/Pictures/nFace/group.jpg";
        final Animation zoomIn = AnimationUtils.loadAnimation(this,
                R.anim.anim_zoomin);
        final Animation zoomOut = AnimationUtils.loadAnimation(this,
                R.anim.anim_zoomout);
        ImageButton bgallery = findViewById(R.id.ImageButton1);
        // Each button follows the same pattern: a press starts the zoom-in animation, a release
        // starts the zoom-out and runs the action, and returning false leaves the event
        // unconsumed.
        bgallery.setOnTouchListener(new Button.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.startAnimation(zoomIn);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.startAnimation(zoomOut);
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 1 makes onActivityResult load the picked image and rebuild the
                    // folder list.
                    startActivityForResult(photoPickerIntent, 1);
                }
                return false;
            }
        });

        ImageButton bcamera = findViewById(R.id.ImageButton2);
        bcamera.setOnTouchListener(new Button.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.startAnimation(zoomIn);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.startAnimation(zoomOut);
                    Intent cameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app writes the full picture to cameraPath, and onActivityResult
                    // reads that file rather than the returned intent.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(cameraPath)));
                    startActivityForResult(cameraIntent, 2);
                }
                return false;
            }
        });

        ImageButton brate = findViewById(R.id.ImageButton3);
        brate.setOnTouchListener(new Button.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.startAnimation(zoomIn);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.startAnimation(zoomOut);
                    // The ad runs first, then the rating starts asynchronously; state++ runs at
                    // once, before the rating finishes, so Back during the progress bar already
                    // restores.
                    displayInterstitial();
                    scanimg();
                    state++;

                }
                return false;
            }
        });

        ImageButton bprev = findViewById(R.id.prevButton);
        bprev.setOnTouchListener(new Button.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.startAnimation(zoomIn);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.startAnimation(zoomOut);
                    // With no folder list, as after a camera shot, imgInd is 0 and the toast is
                    // shown; a step decodes the neighbouring file and resets state so Back asks to
                    // exit.
                    if (imgInd > 0) {
                        imgInd--;
                        selectedImage = Uri.fromFile(new File(filePaths
                                .get(imgInd)));
                        bitmap = DecodeUtils.decode(EvaluatorActivity.this,
                                selectedImage, 1536, 1536);
                        iv.setImageBitmap(bitmap);
                        state = 0;

                    } else {
                        Toast.makeText(EvaluatorActivity.this, "Folder End..",
                                Toast.LENGTH_SHORT).show();

                    }
                }
                return false;
            }
        });

        ImageButton bnext = findViewById(R.id.nextButton);
        bnext.setOnTouchListener(new Button.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.startAnimation(zoomIn);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.startAnimation(zoomOut);
                    // With 5 files and imgInd 4, 4 < 4 fails and the toast is shown; an empty list
                    // gives 0 < -1, which also fails.
                    if (imgInd < filePaths.size() - 1) {
                        imgInd++;

                        selectedImage = Uri.fromFile(new File(filePaths
                                .get(imgInd)));
                        bitmap = DecodeUtils.decode(EvaluatorActivity.this,
                                selectedImage, 1536, 1536);
                        iv.setImageBitmap(bitmap);
                        state = 0;

                    } else {
                        Toast.makeText(EvaluatorActivity.this, "Folder End..",
                                Toast.LENGTH_SHORT).show();

                    }
                }
                return false;
            }
        });
        ImageButton btell = findViewById(R.id.tellButton);
        btell.setOnTouchListener(new Button.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.startAnimation(zoomIn);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.startAnimation(zoomOut);
                    // Plain-text send through a chooser; if no app can take it,
                    // ActivityNotFoundException is caught and a toast is shown.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{"recipient@example.com"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "Nice App");
                    i.putExtra(
                            Intent.EXTRA_TEXT,
                            "Try this App https://play.google.com/store/apps/details?id=com.melvodex.nface ");
                    try {
                        startActivity(Intent.createChooser(i,
                                "Spread the voice..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(EvaluatorActivity.this,
                                "No message send", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });

        ImageButton bshare = findViewById(R.id.ImageButton4);
        bshare.setOnTouchListener(new Button.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.startAnimation(zoomIn);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.startAnimation(zoomOut);
                    // Replaces the extension with ".jpg", so "photo.png" and "photo.jpeg" become
                    // "photo.jpg". The default "img.jpg" stays as it is.
                    String s = filename.replaceFirst("\\.[^.]*$", "") + ".jpg";
                    File dir = new File(Environment
                            .getExternalStorageDirectory() + "/Pictures/nFace");
                    if (!dir.isDirectory()) {
                        dir.mkdirs();
                    }
                    File file = new File(dir, s);
                    // An earlier file of the same name is removed, so each share overwrites it.
                    if (file.exists())
                        file.delete();
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        String gText = "nFace App";
                        // Canvas needs a mutable bitmap, so the label is drawn on a mutable
                        // ARGB_8888 copy and the shown bitmap is left unmarked.
                        Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(bmp);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setColor(Color.rgb(61, 61, 61));
                        float scale = getApplicationContext().getResources()
                                .getDisplayMetrics().density;
                        // 14 density-independent pixels turned into pixels, e.g. 28 px at density
                        // 2.0.
                        paint.setTextSize((int) (14 * scale));
                        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
                        Rect bounds = new Rect();
                        paint.getTextBounds(gText, 0, gText.length(), bounds);
                        // drawText takes the baseline, so a baseline of 5 plus the text size puts
                        // the text roughly 5 px below the top edge.
                        canvas.drawText(gText, 5,
                                5 + paint.getTextSize(), paint);
                        // Written as JPEG at quality 100 before the file Uri is handed to the send
                        // intent.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        startActivity(shareIntent);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; other ids go to the default handling and return its result.
        boolean ret = true;
        switch (item.getItemId()) {

            case R.id.action_help:
                // The help image replaces bitmap but leaves selectedImage and state as they were.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.help);
                iv.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
                iv.setImageBitmap(bitmap);
                break;

            case R.id.action_feedback:
                Intent feedbackIntent = new Intent(Intent.ACTION_VIEW);
                feedbackIntent.setData(Uri
                        .parse("market://details?id=com.melvodex.nface"));
                EvaluatorActivity.this.startActivity(feedbackIntent);
                break;

            case R.id.action_addimagefromgallery:
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request codes 3 and 4 append the new image beside the current one instead of
                // replacing it.
                startActivityForResult(photoPickerIntent, 3);
                break;

            case R.id.action_addimagefromcamera:
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(cameraPath)));
                startActivityForResult(cameraIntent, 4);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;

        }
        return ret;
    }

    /**
     * Writes bmp as JPEG at quality 90 to Pictures/nFace/s, replacing any old file, and sends it
     * with ACTION_SEND when share is true; IO errors are only printed.
     */
    private void savebitmap(Bitmap bmp, String s, boolean share) {
        File dir = new File(Environment.getExternalStorageDirectory()
                + "/Pictures/nFace");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        File file = new File(dir, s);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            if (share) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(shareIntent);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back restores the unprocessed image, otherwise asks for a second press to exit
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A rating has run on this image, so it is decoded again from selectedImage, or from
            // the bundled resource when none was picked.
            if (state > 0) {
                if (selectedImage != null) {
                    bitmap = DecodeUtils.decode(EvaluatorActivity.this,
                            selectedImage, 1536, 1536);
                    iv.setImageBitmap(bitmap);
                    state = 0;
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img);
                    iv.setImageBitmap(bitmap);
                    state = 0;
                }
            } else {
                // The first Back shows a toast and sets exit; the second passes the key to the
                // default handling.
                if (!exit) {
                    exit = true;
                    Toast.makeText(EvaluatorActivity.this, "Press again to exit",
                            Toast.LENGTH_SHORT).show();
                } else {
                    exit = false;
                    ret = super.onKeyDown(keyCode, event);
                }

            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result but RESULT_CANCELED is handled.
        if (resultCode != RESULT_CANCELED) {
            // Gallery pick: only content Uris are handled, and the DATA column gives the file path
            // used to build the folder list.
            if (requestCode == 1) {
                selectedImage = data.getData();
                if (selectedImage.getScheme().compareTo("content") == 0) {
                    Cursor cursor = getContentResolver().query(selectedImage,
                            null, null, null, null);
                    if (cursor.moveToFirst()) {
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        Uri filePathUri = Uri.parse(cursor
                                .getString(column_index));
                        filename = filePathUri.getLastPathSegment();
                        String sfilePath = filePathUri.getPath();
                        int k = 0;
                        String filePath = "";
                        // The folder is the path up to the last slash, e.g. "/sdcard/DCIM/a.jpg"
                        // gives "/sdcard/DCIM".
                        String folder = sfilePath.substring(0,
                                sfilePath.lastIndexOf("/"));
                        File directory = new File(folder);
                        if (directory.isDirectory()) {
                            filePaths.clear();
                            File[] listFiles = directory.listFiles();
                            // k counts kept files, so with a listing of x.txt, a.jpg, b.png and
                            // b.png picked, k is 2 at the match and imgInd becomes 1; if the
                            // picked path is never matched, imgInd keeps its old value.
                            for (int i = 0; i < listFiles.length; i++) {
                                filePath = listFiles[i].getAbsolutePath();
                                if (isSupportedFile(filePath)) {
                                    filePaths.add(filePath);
                                    k++;
                                    if (filePath.equals(sfilePath)) {
                                        imgInd = k - 1;
                                    }
                                }
                            }
                        }
                        bitmap = DecodeUtils.decode(EvaluatorActivity.this,
                                selectedImage, 1536, 1536);
                        iv.setImageBitmap(bitmap);
                        state = 0;
                    }
                    cursor.close();
                }

            } else if (requestCode == 2) {
                // Camera shot: read from the file the camera wrote, leaving the folder list as it
                // was.
                selectedImage = Uri.fromFile(new File(cameraPath));
                bitmap = DecodeUtils.decode(EvaluatorActivity.this,
                        selectedImage, 1536, 1536);
                iv.setImageBitmap(bitmap);
                state = 0;

            } else if (requestCode == 3) {
                // Current image on the left and the new one on the right, e.g. 800x600 and 400x900
                // give 1200x900 with the second drawn from x 800.
                selectedImage = data.getData();
                Bitmap bitmap2 = DecodeUtils.decode(EvaluatorActivity.this,
                        selectedImage, 1536, 1536);
                int w = bitmap.getWidth() + bitmap2.getWidth();
                int h = Math.max(bitmap.getHeight(), bitmap2.getHeight());
                Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                canvas.drawBitmap(bitmap, 0f, 0f, null);
                canvas.drawBitmap(bitmap2, bitmap.getWidth(), 0f, null);
                savebitmap(bmp, "group.jpg", false);
                // The composite is re-read from group.jpg so selectedImage points at it and Back
                // restores the composite.
                selectedImage = Uri.fromFile(new File(groupPath));
                bitmap = DecodeUtils.decode(EvaluatorActivity.this,
                        selectedImage, 1536, 1536);
                iv.setImageBitmap(bitmap);


            } else if (requestCode == 4) {
                // Same composition as request 3, using the camera file as the second image.
                selectedImage = Uri.fromFile(new File(cameraPath));
                Bitmap bitmap2 = DecodeUtils.decode(EvaluatorActivity.this,
                        selectedImage, 1536, 1536);
                int w = bitmap.getWidth() + bitmap2.getWidth();
                int h = Math.max(bitmap.getHeight(), bitmap2.getHeight());
                Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                canvas.drawBitmap(bitmap, 0f, 0f, null);
                canvas.drawBitmap(bitmap2, bitmap.getWidth(), 0f, null);
                savebitmap(bmp, "group.jpg", false);
                selectedImage = Uri.fromFile(new File(groupPath));
                bitmap = DecodeUtils.decode(EvaluatorActivity.this,
                        selectedImage, 1536, 1536);
                iv.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Takes the text after the last dot, so "/a/B.JPG" gives "jpg" and passes; with no dot,
     * lastIndexOf is -1 and the whole absolute path is compared, which matches no entry.
     */
    private boolean isSupportedFile(String filePath) {
        String ext = filePath.substring((filePath.lastIndexOf(".") + 1),
                filePath.length());
        if (FILE_EXTN.contains(ext.toLowerCase(Locale.getDefault())))
            return true;
        else
            return false;
    }

    private class ProcessImgTask extends AsyncTask<Void, Void, Bitmap> {
        // The image when the rating started. Back, prev and next may replace bitmap meanwhile.
        private Bitmap shown;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the progress bar shows and the
            // snapshot is taken there.
            pbar.setVisibility(View.VISIBLE);
            shown = bitmap;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Reads iv's matrix and size from the worker thread.
            return process_img(shown);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            pbar.setVisibility(View.GONE);
            // An image shown since the rating started stays, and the rating is dropped.
            if (bitmap == shown) {
                bitmap = result;
            }
            // Runs either way, so the view shows the rated image or whatever replaced it.
            iv.setImageBitmap(bitmap);

        }

    }

    /**
     * An AsyncTask instance can run only once, so each rating builds a new task.
     */
    public void scanimg() {
        new ProcessImgTask().execute((Void[]) null);

    }

    /**
     * Crops the image to the part visible in the view, runs native detection on it, and draws a
     * score label and landmark dots for each face. It works on the given bitmap alone and returns
     * the result.
     */
    private Bitmap process_img(Bitmap bitmap) {
        try {
            if (iv != null) {
                // The view matrix maps bitmap pixels to view pixels; dividing out its translation
                // and scale gives the visible rectangle in bitmap pixels, e.g. scale 0.5 and
                // translation -100 give x 200, and a 1080-wide view gives w 2160. The X scale is
                // used for both axes.
                Matrix matrix = iv.getImageViewMatrix();
                float[] values = new float[9];
                matrix.getValues(values);
                int x = Math.round(-values[Matrix.MTRANS_X]
                        / values[Matrix.MSCALE_X]);
                int y = Math.round(-values[Matrix.MTRANS_Y]
                        / values[Matrix.MSCALE_X]);
                int w = Math.round(iv.getWidth() / values[Matrix.MSCALE_X]);
                int h = Math.round(iv.getHeight() / values[Matrix.MSCALE_X]);

                // Clamps the rectangle to the bitmap: a positive translation, as when the image is
                // smaller than the view, gives a negative x that becomes 0, and with a 1536-wide
                // bitmap x 200 and w 2160 shrink w to 1336.
                if (x < 0) {
                    x = 0;
                }
                if (w + x > bitmap.getWidth()) {
                    w = bitmap.getWidth() - x;
                }
                if (y < 0) {
                    y = 0;
                }
                if (h + y > bitmap.getHeight()) {
                    h = bitmap.getHeight() - y;
                }
                // A non-positive width or height keeps the uncropped bitmap.
                if (w > 0 && h > 0) {
                    bitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
                }
            }
            // A mutable ARGB_8888 copy gives bitmapToMat four channels and lets the canvas below
            // draw labels on it.
            Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Mat mRgba = new Mat();
            Mat mGray = new Mat();
            mdata = new Mat();
            Utils.bitmapToMat(bmp, mRgba);
            Imgproc.cvtColor(mRgba, mGray, Imgproc.COLOR_BGRA2GRAY);

            // one row per face: score, landmark count, landmark coordinates
            FindFeatures(mRgba.getNativeObjAddr(), mGray.getNativeObjAddr(),
                    mdata.getNativeObjAddr());


            // Each row is one face: column 0 is the score, column 1 the landmark count n, and
            // columns 2k and 2k+1 the x and y of landmark k.
            for (int nf = 0; nf < mdata.rows(); nf++) {
                double score = mdata.get(nf, 0)[0];
                String text = "";
                Formatter format = new Formatter();
                // Thresholds are checked from the top, so 8.04 gives "Cute (8.0)"; %.2g keeps two
                // significant digits.
                if (score >= 8.7) {
                    text = format.format("Sexy (%.2g)", score).toString();
                } else if (score >= 7.7) {
                    text = format.format("Cute (%.2g)", score).toString();
                } else if (score >= 6.5) {
                    text = format.format("Normal+ (%.2g)", score).toString();
                } else if (score >= 5.5) {
                    text = format.format("Normal- (%.2g)", score).toString();
                } else {
                    text = format.format("Mmm.. (%.2g)", score).toString();
                }
                // Every face draws onto the same bmp, so labels and dots of all faces accumulate.
                Canvas canvas = new Canvas(bmp);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.rgb(240, 0, 0));
                float scale = getApplicationContext().getResources()
                        .getDisplayMetrics().density;
                paint.setTextSize((int) (25 * scale));
                paint.setShadowLayer(2f, 2f, 2f, Color.WHITE);

                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);

                float y;
                // Column 31 is the y of landmark 15; when it is smaller than the text size, the
                // baseline is moved down so the label is not cut off at the top, e.g. 50 px text
                // at density 2 gives y 62, drawn at 50.
                if (mdata.get(nf, 31)[0] < paint.getTextSize()) {
                    y = paint.getTextSize() + 6.0f * scale;
                } else {
                    y = (float) mdata.get(nf, 31)[0];
                }
                float x;
                // Column 2 is the x of landmark 1; a label that would run past the right edge is
                // shifted left, e.g. width 1000, label 300 and density 2 give x 690, drawn from
                // 700 to 1000.
                if (mdata.get(nf, 2)[0] + bounds.width() > bitmap.getWidth()) {
                    x = bitmap.getWidth() - bounds.width() - 5.0f * scale;
                } else {
                    x = (float) mdata.get(nf, 2)[0];
                }
                canvas.drawText(text, x + 5.0f * scale, y - 6.0f * scale, paint);

                paint.setColor(Color.CYAN);
                paint.setShadowLayer(1.0f, 0.0f, 1.0f, Color.BLACK);
                // Draws a dot of radius 2 dp for landmarks 1 to n, e.g. n 3 reads columns 2 to 7.
                for (int k = 1; k <= (int) mdata.get(nf, 1)[0]; k++) {
                    canvas.drawCircle((float) mdata.get(nf, k * 2)[0], (float) mdata.get(nf, k * 2 + 1)[0], 2.0f * scale, paint);
                }
            }
            // Frees the native memory of the three matrices; mdata is left released until the next
            // rating.
            mRgba.release();
            mGray.release();
            mdata.release();
            // On an exception, the bitmap reached so far, cropped or not, is returned without
            // labels.
            bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Takes the native addresses of the Mats, so they must stay unreleased until the call returns;
     * it fills the data matrix in the row layout read above.
     */
    public native void FindFeatures(long matAddrRgba, long matAddrGray,
                                    long matAddrData);

    public native void singleModel(long matAddrRgba, long matAddrGray,
                                   long matAddrData);

    /**
     * Called once from onCreate with the data directory and the training file path.
     */
    public native void initASMModel(String asmDataPath, String knnDataPath);

    static {
        // Loads the native libraries when the class is loaded, only when OpenCVLoader.initDebug
        // reports success.
        if (OpenCVLoader.initDebug()) {
            System.loadLibrary("opencv_java"); // load opencv_java lib
            System.loadLibrary("mixed_sample");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed before the activity's own teardown.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
