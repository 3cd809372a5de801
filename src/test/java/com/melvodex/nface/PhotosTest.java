package com.melvodex.nface;

import static com.melvodex.nface.EvaluatorActivityTest.bounds;
import static com.melvodex.nface.EvaluatorActivityTest.rate;
import static com.melvodex.nface.EvaluatorActivityTest.shown;
import static com.melvodex.nface.EvaluatorActivityTest.takePhoto;
import static com.melvodex.nface.EvaluatorActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Window;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /** Plays the host's media provider: content://gallery/NAME is the file NAME in its folder. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; setUp must assign it before the
         * provider is queried.
         */
        static File folder;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // Ignores projection, selection and sort, and answers every query with one row whose
            // DATA column is the file's path, so a caller can open the file by path instead of
            // through openFile.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{new File(folder, uri.getLastPathSegment()).getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file read-only; a name not in the folder throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        /**
         * Writes are refused: insert gives null, and delete and update change 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private EvaluatorActivity activity;
    /**
     * Folder under external storage where the camera output and the saved share and group images
     * are expected.
     */
    private final File pictures =
            new File(Environment.getExternalStorageDirectory(), "Pictures/nFace");

    @Before
    public void setUp() throws IOException {
        // face.jpg is 200 pixels wide and the saved files are blank PNGs 50, 30 and 70 wide;
        // tiny.JPEG carries an upper-case extension and notes.txt an image under a non-image name,
        // so browsing must show 30, 50 and 200 but never 70.
        Gallery.folder = new File(Environment.getExternalStorageDirectory(), "DCIM");
        Gallery.folder.mkdirs();
        Files.copy(getClass().getResourceAsStream("/face.jpg"),
                new File(Gallery.folder, "face.jpg").toPath());
        save(50, 40, new File(Gallery.folder, "small.png"));
        save(30, 30, new File(Gallery.folder, "tiny.JPEG"));
        save(70, 70, new File(Gallery.folder, "notes.txt"));
        // The provider must be registered before the activity is set up.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        activity = Robolectric.setupActivity(EvaluatorActivity.class);
    }

    /**
     * Always writes PNG data, whatever extension the file name carries.
     */
    private static void save(int width, int height, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Plays the gallery app: answers the pick that was just started with the named photo. */
    private void pick(String name) {
        // Consumes the queued request, so it must follow the tap or menu action that started the
        // pick, and checks that it targets the external images collection.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/" + name)));
    }

    /**
     * Runs the options menu item by id without opening the menu; the assertion fails if the
     * activity does not handle it.
     */
    private void menu(int id) {
        assertTrue(activity.getWindow()
                .performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
    }

    private void back() {
        // The activity acts on back at the key-up that follows a tracked key-down, so both events
        // are sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Taps the button until "Folder End..", and gives the widths of the photos shown. */
    private List<Integer> browse(int button) {
        List<Integer> widths = new ArrayList<>();
        ShadowToast.reset();
        // ShadowToast.reset zeroes the count first; each tap records the width shown, and the loop
        // stops at the first toast or after five taps.
        for (int i = 0; i < 5 && ShadowToast.shownToastCount() == 0; i++) {
            tap(activity, button);
            widths.add(shown(activity).getWidth());
        }
        assertEquals("Folder End..", ShadowToast.getTextOfLatestToast());
        // The tap that raised Folder End.. leaves the photo unchanged, so its repeated width is
        // dropped.
        widths.remove(widths.size() - 1);
        return widths;
    }

    @Test
    public void pickedPhotoIsShownAndItsFolderBrowsed() {
        tap(activity, R.id.ImageButton1);
        pick("small.png");
        assertEquals(50, shown(activity).getWidth());

        // Back to the list's first photo, then through to its last: the picked photo stands at
        // its place, and each jpg, jpeg and png of the folder is shown once, in listing order.
        List<Integer> before = browse(R.id.prevButton);
        // before ends with the list's first photo, or is empty when the picked photo is first.
        // Example: if small.png is second in the listing, before is [w1], browsing forward adds
        // [50, w3], so widths is [w1, 50, w3] and widths.get(1) is 50.
        List<Integer> widths = new ArrayList<>(
                before.isEmpty() ? List.of(50) : before.subList(before.size() - 1, before.size()));
        widths.addAll(browse(R.id.nextButton));
        assertEquals(50, (int) widths.get(before.size()));
        Collections.sort(widths);
        assertEquals(List.of(30, 50, 200), widths);
    }

    @Test
    public void browsingWithNoListSaysFolderEnd() {
        // With nothing picked there is no folder list: the first tap ends the browse and the
        // default image stays.
        tap(activity, R.id.nextButton);
        assertEquals("Folder End..", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity).sameAs(
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.img)));
    }

    @Test
    public void cameraPhotoIsShown() throws IOException {
        tap(activity, R.id.ImageButton2);
        // peekNextStartedActivity leaves the intent queued for takePhoto.
        assertEquals(Uri.fromFile(new File(pictures, "camera.jpg")), shadowOf(activity)
                .peekNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        takePhoto(activity, "face.jpg");
        assertEquals(200, shown(activity).getWidth());
    }

    @Test
    public void largePhotoIsSubsampledToFit() throws IOException {
        tap(activity, R.id.ImageButton2);
        // The 3200x200 PNG is written after the tap, as a camera would; DecodeUtils doubles
        // inSampleSize from 1 to 4, the first value at which 3200 / n is at most 800, giving width
        // 800.
        save(3200, 200, new File(pictures, "camera.jpg"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent());
        assertEquals(800, shown(activity).getWidth());
    }

    @Test
    public void shareSavesTheMarkedImageAndSendsIt() {
        tap(activity, R.id.ImageButton4);
        File saved = new File(pictures, "img.jpg");
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Grey 61 with tolerance 40 covers 22 to 100 per channel; the saved copy must have such
        // pixels starting within 10 pixels of the left and ending above row 30, while the shown
        // image has none.
        int[] mark = bounds(BitmapFactory.decodeFile(saved.getPath()), Color.rgb(61, 61, 61));
        assertTrue(mark[0] < 10 && mark[3] < 30);
        assertNull(bounds(shown(activity), Color.rgb(61, 61, 61)));
    }

    @Test
    public void tellAFriendOpensTheTextChooserOrSaysNoMessageSend() {
        tap(activity, R.id.tellButton);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());

        // With checkActivities(true), Robolectric makes startActivity throw
        // ActivityNotFoundException for an intent no activity resolves, so the second tap reaches
        // the activity's toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(activity, R.id.tellButton);
        assertEquals("No message send", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpShowsTheHelpImage() {
        menu(R.id.action_help);
        assertTrue(shown(activity).sameAs(
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.help)));
    }

    @Test
    public void feedbackOpensTheStorePage() {
        menu(R.id.action_feedback);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.melvodex.nface", view.getDataString());
    }

    @Test
    public void photoFromGalleryIsAddedToTheRight() {
        menu(R.id.action_addimagefromgallery);
        pick("face.jpg");
        assertCombined();
    }

    @Test
    public void photoFromCameraIsAddedToTheRight() throws IOException {
        menu(R.id.action_addimagefromcamera);
        takePhoto(activity, "face.jpg");
        assertCombined();
    }

    /** The default 480x640 image with the 200x200 photo to its right, saved and shown. */
    private void assertCombined() {
        // Example: width 680 is 480 + 200 side by side; height 640 is the taller of 640 and 200.
        Bitmap group = BitmapFactory.decodeFile(new File(pictures, "group.jpg").getPath());
        assertEquals(680, group.getWidth());
        assertEquals(640, group.getHeight());
        assertEquals(680, shown(activity).getWidth());
    }

    @Test
    public void backRestoresTheUnratedImageThenAsksBeforeLeaving() throws Exception {
        tap(activity, R.id.ImageButton2);
        takePhoto(activity, "face.jpg");
        rate(activity);
        // The first back after rating restores the 200-wide photo without its red label and keeps
        // the activity open.
        back();
        assertEquals(200, shown(activity).getWidth());
        assertNull(bounds(shown(activity), Color.rgb(240, 0, 0)));
        assertFalse(activity.isFinishing());

        // The next back only warns; the one right after it finishes the activity.
        back();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
