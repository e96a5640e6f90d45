package io.doorbell.android;

public final class R {
    private R() {}

    public static final class string {
        public static final int doorbell_cancel              = 0x7f11005f;
        public static final int doorbell_email_hint          = 0x7f110060;
        public static final int doorbell_message_hint        = 0x7f110061;
        public static final int doorbell_send                = 0x7f110062;
        public static final int doorbell_sending             = 0x7f110063;
        public static final int doorbell_title               = 0x7f110064;
        public static final int doorbell_version             = 0x7f110065;
        private string() {}
    }

    public static final class dimen {
        public static final int form_side_padding           = 0x7f0700cf;
        private dimen() {}
    }
}
