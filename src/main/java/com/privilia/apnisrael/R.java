package com.privilia.apnisrael;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int apnDisplay=0x7f050000;
        public static final int apnValues=0x7f050001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int but=0x7f020001;
        public static final int fw_button=0x7f020002;
        public static final int fw_pressed=0x7f020003;
        public static final int fw_unpressed=0x7f020004;
        public static final int glob=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int logo=0x7f020007;
        public static final int logo_012=0x7f020008;
        public static final int logo_cellcom=0x7f020009;
        public static final int logo_golan=0x7f02000a;
        public static final int logo_home=0x7f02000b;
        public static final int logo_hot=0x7f02000c;
        public static final int logo_orange=0x7f02000d;
        public static final int logo_pele=0x7f02000e;
        public static final int logo_rami=0x7f02000f;
        public static final int logo_you=0x7f020010;
        public static final int pyramid_background=0x7f020011;
    }
    public static final class id {
        public static final int bt012=0x7f070013;
        public static final int btCellcom=0x7f07000d;
        public static final int btClose=0x7f070005;
        public static final int btCopy=0x7f070008;
        public static final int btGolan=0x7f07000f;
        public static final int btHome=0x7f070011;
        public static final int btHot=0x7f07000b;
        public static final int btMinimize=0x7f070004;
        public static final int btMoveDown=0x7f070003;
        public static final int btMoveUp=0x7f070002;
        public static final int btNext=0x7f070007;
        public static final int btOrange=0x7f07000c;
        public static final int btPele=0x7f07000e;
        public static final int btPrev=0x7f070009;
        public static final int btRami=0x7f070010;
        public static final int btYou=0x7f070012;
        public static final int email=0x7f070001;
        public static final int tvNetwork=0x7f07000a;
        public static final int tvText=0x7f070006;
        public static final int tvVersion=0x7f070000;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int floating_view=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int copyright=0x7f060001;
        public static final int new_apn=0x7f060002;
    }
    public static final class xml {
        public static final int prefs=0x7f040000;
    }
}
