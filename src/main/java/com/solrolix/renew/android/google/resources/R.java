package com.solrolix.renew.android.google.resources;

public final class R {
    private R() { }

    public static final class string {
        private string() { }

        public static final int app_name = 2131689505;
        public static final int game_view_content_description = 2131689609;
    }
}
