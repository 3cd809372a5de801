package com.melvodex.nface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EvaluatorActivityTest {

    static Bitmap shown(EvaluatorActivity activity) {
        ImageViewTouch iv = activity.findViewById(R.id.imageViewTouch1);
        return ((IBitmapDrawable) iv.getDrawable()).getBitmap();
    }

    @Test
    public void startShowsDefaultImageAndCopiesModelFiles() {
        EvaluatorActivity activity = Robolectric.setupActivity(EvaluatorActivity.class);

        assertTrue(shown(activity).sameAs(
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.img)));
        assertEquals("nFace: 1.0", ShadowToast.getTextOfLatestToast());
        File dataDir = activity.getDir("datadir", 0);
        for (String name : new String[]{"haarcascade_frontalface_alt2.xml",
                "haarcascade_mcs_lefteye.xml", "haarcascade_mcs_righteye.xml",
                "knn_traindata01.txt", "img.jpg"}) {
            assertTrue(name, new File(dataDir, name).length() > 0);
        }
    }
}
