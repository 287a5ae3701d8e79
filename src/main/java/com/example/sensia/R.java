package com.example.sensia;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f040002;
        public static int ic_launcher_background = 0x7f04002d;
        public static int purple_200 = 0x7f040030;
        public static int purple_500 = 0x7f040031;
        public static int purple_700 = 0x7f040032;
        public static int teal_200 = 0x7f040033;
        public static int teal_700 = 0x7f040034;
        public static int white = 0x7f040037;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f060029;
        public static int ic_launcher_foreground = 0x7f06002a;
        public static int ic_logo_sensia = 0x7f06002b;
        public static int ic_notifi_heart = 0x7f06002c;
        public static int mi_logo_chat = 0x7f06002e;
        public static int notification_icon = 0x7f060036;
        public static int onboarding1 = 0x7f06003d;
        public static int onboarding2 = 0x7f06003e;
        public static int onboarding3 = 0x7f06003f;
        public static int onboarding4 = 0x7f060040;
        public static int onboarding5 = 0x7f060041;
        public static int splash_icon_ajustado = 0x7f060042;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_foreground = 0x7f0b0001;
        public static int ic_launcher_round = 0x7f0b0002;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int pomodoro_end = 0x7f0c0001;
        public static int task_done = 0x7f0c0002;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0d0001;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Sensia = 0x7f0e0031;
        public static int Theme_Sensia_Splash = 0x7f0e0032;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f100000;
        public static int data_extraction_rules = 0x7f100001;
        public static int sensia_widget_info = 0x7f100002;

        private xml() {
        }
    }
}
