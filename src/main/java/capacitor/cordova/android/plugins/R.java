package capacitor.cordova.android.plugins;

public final class R {

    private R() {
    }

    public static final class drawable {

        public static int ic_action_next_item = 2131165365;
        public static int ic_action_previous_item = 2131165366;
        public static int ic_action_remove = 2131165367;

        private drawable() {
        }
    }

    public static final class xml {

        public static int sharing_paths = 2131951622;

        private xml() {
        }
    }
}
