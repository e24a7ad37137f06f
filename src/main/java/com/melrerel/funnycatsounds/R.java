package com.melrerel.funnycatsounds;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int backgr=0x7f020000;
        public static final int bearsplash=0x7f020001;
        public static final int bike_sounds=0x7f020002;
        public static final int bikebanner=0x7f020003;
        public static final int car=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int ic_tab_car=0x7f020006;
        public static final int ic_tab_muscle=0x7f020007;
        public static final int ic_tab_race=0x7f020008;
        public static final int muscle=0x7f020009;
        public static final int ps_icon=0x7f02000a;
        public static final int race=0x7f02000b;
    }
    public static final class layout {
        public static final int aboutdialog=0x7f030000;
        public static final int adview=0x7f030001;
        public static final int buttonstyle=0x7f030002;
        public static final int buymedialog=0x7f030003;
        public static final int gamedialog=0x7f030004;
        public static final int helpdialog=0x7f030005;
        public static final int items=0x7f030006;
        public static final int main_frag_layout=0x7f030007;
        public static final int splashscreen=0x7f030008;
        public static final int survey_dialog=0x7f030009;
        public static final int tabs_viewpager_layout=0x7f03000a;
        public static final int testtable=0x7f03000b;
    }
    public static final class menu {
        public static final int menu=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
    public static final class id {
        public static final int Main=0x7f090004;
        public static final int Random=0x7f09001b;
        public static final int Share=0x7f09001f;
        public static final int TableScroller=0x7f090001;
        public static final int Tv2=0x7f090002;
        public static final int about=0x7f09001d;
        public static final int ad=0x7f090006;
        public static final int back=0x7f090007;
        public static final int bikeBanner=0x7f090009;
        public static final int bt_ok=0x7f090017;
        public static final int bt_rate=0x7f090018;
        public static final int bt_upgrade=0x7f09000d;
        public static final int btn1=0x7f090003;
        public static final int button1=0x7f09000a;
        public static final int buy=0x7f090008;
        public static final int cb_show_buy=0x7f09000c;
        public static final int cb_show_game=0x7f090010;
        public static final int cb_show_survey=0x7f090016;
        public static final int help=0x7f09001c;
        public static final int iv_gameicon=0x7f09000f;
        public static final int linearLayout1=0x7f090000;
        public static final int linearLayout2=0x7f090013;
        public static final int listView1=0x7f090014;
        public static final int rate=0x7f09001e;
        public static final int rowID=0x7f090011;
        public static final int scrollView1=0x7f090005;
        public static final int tbbutton=0x7f09001a;
        public static final int text1=0x7f090012;
        public static final int tv_gametext=0x7f09000e;
        public static final int tv_message=0x7f090015;
        public static final int tv_upgradetext=0x7f09000b;
        public static final int viewpager=0x7f090019;
    }
    public static final class color {
        public static final int Black=0x7f050001;
        public static final int While=0x7f050000;
    }
    public static final class raw {
        public static final int bengalcattaking=0x7f040000;
        public static final int catbaby=0x7f040001;
        public static final int catconvisation=0x7f040002;
        public static final int catfight=0x7f040003;
        public static final int catgoat=0x7f040004;
        public static final int cathowl=0x7f040005;
        public static final int catpidgen=0x7f040006;
        public static final int catscream=0x7f040007;
        public static final int cattalking=0x7f040008;
        public static final int cattalkingtwo=0x7f040009;
        public static final int catwater=0x7f04000a;
        public static final int cutekitten=0x7f04000b;
        public static final int cutekittentwo=0x7f04000c;
        public static final int dororkitten=0x7f04000d;
        public static final int funnycatone=0x7f04000e;
        public static final int funnycatsound=0x7f04000f;
        public static final int funnymeow=0x7f040010;
        public static final int gollumimpression=0x7f040011;
        public static final int hungrykitty=0x7f040012;
        public static final int keyboardcat=0x7f040013;
        public static final int kitten=0x7f040014;
        public static final int matingcall=0x7f040015;
        public static final int nonono=0x7f040016;
        public static final int nonononotwo=0x7f040017;
        public static final int nyancat=0x7f040018;
        public static final int sadcat=0x7f040019;
        public static final int servalchirp=0x7f04001a;
        public static final int sounds=0x7f04001b;
        public static final int vangrycat=0x7f04001c;
        public static final int weirdmeow=0x7f04001d;
        public static final int weirdpurr=0x7f04001e;
        public static final int whaaat=0x7f04001f;
        public static final int wordscantdescr=0x7f040020;
    }
}
