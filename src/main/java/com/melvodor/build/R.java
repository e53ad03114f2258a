package com.melvodor.build;

public final class R {
    public static final class drawable {
        public static final int notification_icon=0x7f020072;
    }
}
