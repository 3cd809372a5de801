/*
 * Drives EvaluatorActivity under Robolectric through touch events on its buttons and judges each
 * outcome from the bitmap in its ImageViewTouch. The static helpers are shared with PhotosTest:
 * tap delivers input, rate waits out the asynchronous rating, takePhoto answers the camera request
 * the activity queued, and bounds finds coloured marks in a bitmap. Each test sets up its own
 * activity.
 */
package com.melvodex.nface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EvaluatorActivityTest {

    /**
     * Throws ClassCastException if the view's drawable is not an IBitmapDrawable.
     */
    static Bitmap shown(EvaluatorActivity activity) {
        ImageViewTouch iv = activity.findViewById(R.id.imageViewTouch1);
        return ((IBitmapDrawable) iv.getDrawable()).getBitmap();
    }

    /**
     * Sends a single ACTION_UP at (0, 0), with no ACTION_DOWN before it, straight to the view
     * found by id.
     */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Taps the rating button and waits until the rating is shown. */
    static void rate(EvaluatorActivity activity) throws InterruptedException {
        tap(activity, R.id.ImageButton3);
        View progress = activity.findViewById(R.id.progressBar);
        // Polls for up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each
        // round so work posted back by the rating runs; on timeout it returns quietly, so a stuck
        // rating shows only as a failed assertion afterwards.
        for (int i = 0; i < 1000 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Plays the camera app just started: writes the photo where it was asked to, then returns. */
    static void takePhoto(EvaluatorActivity activity, String photo) throws IOException {
        // getNextStartedActivity removes the camera intent from the queue, so this must follow the
        // tap that started the camera, once per such tap.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(EvaluatorActivityTest.class.getResourceAsStream("/" + photo),
                new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The result intent is empty, so the activity has to read the photo from the file it named
        // in EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /** The bounds [left, top, right, bottom] of the pixels near the given colour, or null. */
    static int[] bounds(Bitmap bitmap, int color) {
        // Each channel must differ by less than 40, so Color.rgb(240, 0, 0) matches red 201 to 255
        // with green and blue 0 to 39; the box is inclusive and stays null when no pixel matches.
        int[] b = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) < 40
                        && Math.abs(Color.green(p) - Color.green(color)) < 40
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 40) {
                    b = b == null ? new int[]{x, y, x, y} : new int[]{Math.min(b[0], x),
                            Math.min(b[1], y), Math.max(b[2], x), Math.max(b[3], y)};
                }
            }
        }
        return b;
    }

    @Test
    public void startShowsDefaultImageAndCopiesModelFiles() {
        // setupActivity takes the activity through create, start and resume, so its startup work
        // has run before the assertions.
        EvaluatorActivity activity = Robolectric.setupActivity(EvaluatorActivity.class);

        assertTrue(shown(activity).sameAs(
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.img)));
        assertEquals("nFace: 1.0", ShadowToast.getTextOfLatestToast());
        // Each listed file must have content; length() gives 0 for a missing file, so absence
        // fails too.
        File dataDir = activity.getDir("datadir", Context.MODE_PRIVATE);
        for (String name : new String[]{"haarcascade_frontalface_alt2.xml",
                "haarcascade_mcs_lefteye.xml", "haarcascade_mcs_righteye.xml",
                "knn_traindata01.txt", "img.jpg"}) {
            assertTrue(name, new File(dataDir, name).length() > 0);
        }
    }

    @Test
    public void ratingLabelsEachFaceAndNothingElse() throws Exception {
        EvaluatorActivity activity = Robolectric.setupActivity(EvaluatorActivity.class);
        // Rating the default image must leave no red label on it.
        rate(activity);
        assertEquals(null, bounds(shown(activity), Color.rgb(240, 0, 0)));

        tap(activity, R.id.ImageButton2);
        takePhoto(activity, "face.jpg");
        rate(activity);
        // Red and cyan must both appear before their boxes are compared.
        int[] label = bounds(shown(activity), Color.rgb(240, 0, 0));
        int[] dots = bounds(shown(activity), Color.rgb(0, 255, 255));
        assertTrue(dots != null && label != null);
        // The label's bottom (its shadow included) stands within a few pixels above the face's top.
        assertTrue(label[3] <= dots[1] + 2 && label[3] > dots[1] - 12);
    }

    @Test
    public void everyThirteenthRatingShowsTheLoadedInterstitial() throws Exception {
        EvaluatorActivity activity = Robolectric.setupActivity(EvaluatorActivity.class);
        // Ratings 1 to 12 show no dialog; the 13th must show one, which the ads stub makes
        // possible by reporting ready as soon as it is loaded.
        for (int i = 1; i < 13; i++) {
            rate(activity);
        }
        assertNull(ShadowDialog.getLatestDialog());
        rate(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void singleModelRatesTheLargestFaceAlone() {
        EvaluatorActivity activity = Robolectric.setupActivity(EvaluatorActivity.class);
        // The 330x200 canvas holds face.jpg at (0, 0) and a 130x130 copy at (200, 70), which
        // reaches its right and bottom edges, so two faces of different sizes are present.
        Bitmap face = BitmapFactory.decodeStream(getClass().getResourceAsStream("/face.jpg"));
        Bitmap two = Bitmap.createBitmap(330, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(two);
        canvas.drawBitmap(face, 0, 0, null);
        canvas.drawBitmap(Bitmap.createScaledBitmap(face, 130, 130, true), 200, 70, null);
        Mat rgba = new Mat(), gray = new Mat(), all = new Mat(), largest = new Mat();
        Utils.bitmapToMat(two, rgba);
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
        // Both native calls take raw Mat addresses and write their rows into the last Mat passed.
        activity.FindFeatures(rgba.getNativeObjAddr(), gray.getNativeObjAddr(),
                all.getNativeObjAddr());
        activity.singleModel(rgba.getNativeObjAddr(), gray.getNativeObjAddr(),
                largest.getNativeObjAddr());

        // Both faces give a row; singleModel keeps one row of 32 values, whose second must be
        // exactly 15 and third below 200.
        assertEquals(2, all.rows());
        assertEquals(1, largest.rows());
        assertEquals(32, largest.cols());
        assertEquals(15.0, largest.get(0, 1)[0], 0);
        assertTrue(largest.get(0, 2)[0] < 200);
    }
}
