package com.melvodex.nface;

public final class R {
    public static final class anim {
        public static final int anim_zoomin = 0x7f040000;
        public static final int anim_zoomout = 0x7f040001;
    }
    public static final class attr {
        public static final int camera_id = 0x7f010001;
        public static final int show_fps = 0x7f010000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070000;
        public static final int activity_vertical_margin = 0x7f070001;
    }
    public static final class drawable {
        public static final int camera = 0x7f020000;
        public static final int gallery = 0x7f020001;
        public static final int help = 0x7f020002;
        public static final int ic_launcher = 0x7f020003;
        public static final int icon = 0x7f020004;
        public static final int img = 0x7f020005;
        public static final int next = 0x7f020006;
        public static final int prev = 0x7f020007;
        public static final int share = 0x7f020008;
        public static final int tell = 0x7f020009;
        public static final int value_1 = 0x7f02000a;
    }
    public static final class id {
        public static final int ImageButton1 = 0x7f060005;
        public static final int ImageButton2 = 0x7f060006;
        public static final int ImageButton3 = 0x7f06000e;
        public static final int ImageButton4 = 0x7f060008;
        public static final int LinearLayout = 0x7f06000c;
        public static final int LinearLayout1 = 0x7f060003;
        public static final int action_addimagefromcamera = 0x7f06001d;
        public static final int action_addimagefromgallery = 0x7f06001c;
        public static final int action_feedback = 0x7f06001b;
        public static final int action_help = 0x7f06001a;
        public static final int adView = 0x7f060010;
        public static final int any = 0x7f060000;
        public static final int back = 0x7f060001;
        public static final int front = 0x7f060002;
        public static final int imageButton1 = 0x7f060012;
        public static final int imageButton2 = 0x7f060013;
        public static final int imageButton3 = 0x7f060015;
        public static final int imageButton4 = 0x7f060016;
        public static final int imageButton5 = 0x7f060018;
        public static final int imageButton6 = 0x7f060019;
        public static final int imageViewTouch1 = 0x7f060009;
        public static final int nextButton = 0x7f06000f;
        public static final int prevButton = 0x7f06000d;
        public static final int progressBar = 0x7f06000a;
        public static final int ratingBar = 0x7f06000b;
        public static final int tableRow1 = 0x7f060011;
        public static final int tableRow2 = 0x7f060014;
        public static final int tableRow3 = 0x7f060017;
        public static final int tellButton = 0x7f060007;
        public static final int topLayout = 0x7f060004;
    }
    public static final class layout {
        public static final int activity_evaluator = 0x7f030000;
        public static final int activity_main = 0x7f030001;
    }
    public static final class menu {
        public static final int main = 0x7f0a0000;
    }
    public static final class raw {
        public static final int haarcascade_frontalface_alt2 = 0x7f050000;
        public static final int haarcascade_mcs_lefteye = 0x7f050001;
        public static final int haarcascade_mcs_mouth = 0x7f050002;
        public static final int haarcascade_mcs_righteye = 0x7f050003;
        public static final int knn_traindata01 = 0x7f050004;
    }
    public static final class string {
        public static final int action_settings = 0x7f080001;
        public static final int app_name = 0x7f080000;
        public static final int hello_world = 0x7f080002;
        public static final int temp1 = 0x7f080003;
        public static final int title_activity_main = 0x7f080004;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090000;
        public static final int AppTheme = 0x7f090001;
    }
    public static final class styleable {
        /** Attributes that can be used with a CameraBridgeViewBase.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CameraBridgeViewBase_camera_id com.melvodex.nface:camera_id}</code></td><td></td></tr>
           <tr><td><code>{@link #CameraBridgeViewBase_show_fps com.melvodex.nface:show_fps}</code></td><td></td></tr>
           </table>
           @see #CameraBridgeViewBase_camera_id
           @see #CameraBridgeViewBase_show_fps
         */
        public static final int[] CameraBridgeViewBase = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.melvodex.nface.R.attr#camera_id}
          attribute's value can be found in the {@link #CameraBridgeViewBase} array.

          @attr ref com.melvodex.nface.R.attr#camera_id
        */
        public static final int CameraBridgeViewBase_camera_id = 1;
        /**
          <p>This symbol is the offset where the {@link com.melvodex.nface.R.attr#show_fps}
          attribute's value can be found in the {@link #CameraBridgeViewBase} array.

          @attr ref com.melvodex.nface.R.attr#show_fps
        */
        public static final int CameraBridgeViewBase_show_fps = 0;
    }
}
