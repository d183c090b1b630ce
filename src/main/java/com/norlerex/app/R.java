package com.norlerex.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int launcher_bg = 2130903055;
        public static int notification_accent = 2130903056;
        public static int window_bg = 2130903061;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_glyph = 2131034139;
        public static int ic_launcher_foreground = 2131034140;
        public static int ic_stat_norlerex = 2131034141;
    }

    public static final class font {
        private font() {}

        public static int schibsted_grotesk = 2131099648;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131361792;
        public static int ic_launcher_round = 2131361793;
    }

    public static final class raw {
        private raw() {}

        public static int snd_default = 2131427329;
        public static int snd_sound1 = 2131427330;
        public static int snd_sound2 = 2131427331;
        public static int snd_sound3 = 2131427332;
        public static int snd_sound4 = 2131427333;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131492865;
        public static int channel_payments = 2131492873;
        public static int channel_payments_desc = 2131492874;
    }

    public static final class style {
        private style() {}

        public static int Theme_NorleRex = 2131558410;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 2131689472;
    }
}
