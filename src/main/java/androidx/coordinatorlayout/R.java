package androidx.coordinatorlayout;

public final class R {

    private R() {
    }

    public static final class attr {

        public static int coordinatorLayoutStyle = 2130903328;
        public static int keylines = 2130903598;
        public static int layout_anchor = 2130903609;
        public static int layout_anchorGravity = 2130903610;
        public static int layout_behavior = 2130903611;
        public static int layout_dodgeInsetEdges = 2130903656;
        public static int layout_insetEdge = 2130903665;
        public static int layout_keyline = 2130903666;
        public static int statusBarBackground = 2130903962;

        private attr() {
        }
    }

    public static final class id {

        public static int bottom = 2131230814;
        public static int end = 2131230904;
        public static int left = 2131230966;
        public static int none = 2131231045;
        public static int right = 2131231079;
        public static int start = 2131231148;
        public static int top = 2131231196;

        private id() {
        }
    }

    public static final class style {

        public static int Widget_Support_CoordinatorLayout = 2131821669;

        private style() {
        }
    }

    public static final class styleable {

        public static int[] CoordinatorLayout = new int[]{2130903598, 2130903962};
        public static int CoordinatorLayout_keylines;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int[] CoordinatorLayout_Layout = new int[]{16842931, 2130903609, 2130903610, 2130903611, 2130903656, 2130903665, 2130903666};
        public static int CoordinatorLayout_Layout_android_layout_gravity;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;

        private styleable() {
        }
    }
}
