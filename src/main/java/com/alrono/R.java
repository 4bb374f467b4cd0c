package com.alrono;

public final class R {
    private R() {}
    public static final class drawable {
        private  drawable() {}
        public static int default_movies = 2131230897;
    }
}
