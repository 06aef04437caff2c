package com.garmetro.yblayout;

public final class R {
    public static final class attr {
        /**
         *  角标
         */
        public static final int badge=0x7f040033;
        /**
         *  下划线颜色
         */
        public static final int line_color=0x7f0400f9;
        /**
         *  下划线高度
         */
        public static final int line_height=0x7f0400fa;
        /**
         *  下划线宽度
         */
        public static final int line_width=0x7f0400fb;
        /**
         *  标题间间距
         */
        public static final int spacing=0x7f040168;
        /**
         *  正常标题颜色
         */
        public static final int text_color_normal=0x7f0401ac;
        /**
         *  选中标题颜色
         */
        public static final int text_color_selected=0x7f0401ad;
        /**
         *  正常标题大小
         */
        public static final int text_size_normal=0x7f0401af;
        /**
         *  选中标题大小
         */
        public static final int text_size_selected=0x7f0401b0;
        /**
         *  类型
         */
        public static final int type=0x7f0401cd;
        /**
         *  viewpager滑动是否平滑
         */
        public static final int view_pager_smooth=0x7f0401db;
    }
    public static final class drawable {
        public static final int rand_dian=0x7f0800fc;
    }
    public static final class id {
        public static final int indicator_container=0x7f090079;
        public static final int magic_indicator=0x7f0900c5;
        /**
         *  ScrollView
         */
        public static final int scroll_view=0x7f0900fa;
        public static final int title_container=0x7f09012b;
    }
    public static final class layout {
        public static final int layout_badge=0x7f0b0058;
        public static final int layout_yb_scrollmenu=0x7f0b005c;
        public static final int pager_navigator_layout=0x7f0b006f;
        public static final int pager_navigator_layout_no_scroll=0x7f0b0070;
    }
    public static final class string {
        public static final int app_name=0x7f0f002d;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a YBScrollMenu.
         */
        public static final int[] YBScrollMenu={
                0x7f040033, 0x7f0400f9, 0x7f0400fa, 0x7f0400fb,
                0x7f040168, 0x7f0401ac, 0x7f0401ad, 0x7f0401af,
                0x7f0401b0, 0x7f0401cd, 0x7f0401db
        };
        public static final int YBScrollMenu_badge = 0;
        public static final int YBScrollMenu_line_color = 1;
        public static final int YBScrollMenu_line_height = 2;
        public static final int YBScrollMenu_line_width = 3;
        public static final int YBScrollMenu_spacing = 4;
        public static final int YBScrollMenu_text_color_normal = 5;
        public static final int YBScrollMenu_text_color_selected = 6;
        public static final int YBScrollMenu_text_size_normal = 7;
        public static final int YBScrollMenu_text_size_selected = 8;
        public static final int YBScrollMenu_type = 9;
        public static final int YBScrollMenu_view_pager_smooth = 10;
    }
}
