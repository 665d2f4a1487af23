package com.ralbenex.fu;

public final class R {
  public static final class attr {
    public static int indicator_position=2130969452;

    private attr() {}
  }
  public static final class color {
    public static int filter_color=2131099999;

    private color() {}
  }
  public static final class drawable {
    public static int demo_icon_bailiang1=2131230993;
    public static int demo_icon_bailiang2=2131230994;
    public static int demo_icon_bailiang3=2131230995;
    public static int demo_icon_bailiang4=2131230996;
    public static int demo_icon_bailiang5=2131230997;
    public static int demo_icon_bailiang6=2131230998;
    public static int demo_icon_bailiang7=2131230999;
    public static int demo_icon_fennen1=2131231000;
    public static int demo_icon_fennen2=2131231001;
    public static int demo_icon_fennen3=2131231002;
    public static int demo_icon_fennen4=2131231003;
    public static int demo_icon_fennen5=2131231004;
    public static int demo_icon_fennen6=2131231005;
    public static int demo_icon_fennen7=2131231006;
    public static int demo_icon_fennen8=2131231007;
    public static int demo_icon_gexing1=2131231008;
    public static int demo_icon_gexing10=2131231009;
    public static int demo_icon_gexing11=2131231010;
    public static int demo_icon_gexing2=2131231011;
    public static int demo_icon_gexing3=2131231012;
    public static int demo_icon_gexing4=2131231013;
    public static int demo_icon_gexing5=2131231014;
    public static int demo_icon_gexing6=2131231015;
    public static int demo_icon_gexing7=2131231016;
    public static int demo_icon_gexing8=2131231017;
    public static int demo_icon_gexing9=2131231018;
    public static int demo_icon_heibai1=2131231019;
    public static int demo_icon_heibai2=2131231020;
    public static int demo_icon_heibai3=2131231021;
    public static int demo_icon_heibai4=2131231022;
    public static int demo_icon_heibai5=2131231023;
    public static int demo_icon_lengsediao1=2131231024;
    public static int demo_icon_lengsediao10=2131231025;
    public static int demo_icon_lengsediao11=2131231026;
    public static int demo_icon_lengsediao2=2131231027;
    public static int demo_icon_lengsediao3=2131231028;
    public static int demo_icon_lengsediao4=2131231029;
    public static int demo_icon_lengsediao5=2131231030;
    public static int demo_icon_lengsediao6=2131231031;
    public static int demo_icon_lengsediao7=2131231032;
    public static int demo_icon_lengsediao8=2131231033;
    public static int demo_icon_lengsediao9=2131231034;
    public static int demo_icon_natural1=2131231035;
    public static int demo_icon_natural2=2131231036;
    public static int demo_icon_natural3=2131231037;
    public static int demo_icon_natural4=2131231038;
    public static int demo_icon_natural5=2131231039;
    public static int demo_icon_natural6=2131231040;
    public static int demo_icon_natural7=2131231041;
    public static int demo_icon_natural8=2131231042;
    public static int demo_icon_nuansediao1=2131231043;
    public static int demo_icon_nuansediao2=2131231044;
    public static int demo_icon_nuansediao3=2131231045;
    public static int demo_icon_peach1=2131231046;
    public static int demo_icon_peach2=2131231047;
    public static int demo_icon_peach3=2131231048;
    public static int demo_icon_peach4=2131231049;
    public static int demo_icon_peach5=2131231050;
    public static int demo_icon_peach6=2131231051;
    public static int demo_icon_peach7=2131231052;
    public static int demo_icon_peach8=2131231053;
    public static int demo_icon_texture_gray1=2131231054;
    public static int demo_icon_texture_gray2=2131231055;
    public static int demo_icon_texture_gray3=2131231056;
    public static int demo_icon_texture_gray4=2131231057;
    public static int demo_icon_texture_gray5=2131231058;
    public static int demo_icon_texture_gray6=2131231059;
    public static int demo_icon_texture_gray7=2131231060;
    public static int demo_icon_texture_gray8=2131231061;
    public static int demo_icon_xiaoqingxin1=2131231062;
    public static int demo_icon_xiaoqingxin2=2131231063;
    public static int demo_icon_xiaoqingxin3=2131231064;
    public static int demo_icon_xiaoqingxin4=2131231065;
    public static int demo_icon_xiaoqingxin5=2131231066;
    public static int demo_icon_xiaoqingxin6=2131231067;
    public static int fu_bigger_eye=2131231150;
    public static int fu_blur=2131231151;
    public static int fu_brow_height=2131231152;
    public static int fu_brow_space=2131231153;
    public static int fu_brow_thick=2131231154;
    public static int fu_cheek_short=2131231155;
    public static int fu_cheekbones=2131231156;
    public static int fu_chin=2131231157;
    public static int fu_clarity=2131231158;
    public static int fu_dark_circles=2131231159;
    public static int fu_eye_angle=2131231160;
    public static int fu_eye_brilliant=2131231161;
    public static int fu_eye_circle=2131231162;
    public static int fu_eye_distance=2131231163;
    public static int fu_eye_height=2131231164;
    public static int fu_eye_lid=2131231165;
    public static int fu_eye_opening=2131231166;
    public static int fu_forehead=2131231167;
    public static int fu_lip_thick=2131231168;
    public static int fu_little_face=2131231169;
    public static int fu_long_nose=2131231170;
    public static int fu_mandible_bone=2131231171;
    public static int fu_mouth_shape=2131231172;
    public static int fu_narrow_face=2131231173;
    public static int fu_nasolabial_folds=2131231174;
    public static int fu_rosy=2131231175;
    public static int fu_sharpen=2131231176;
    public static int fu_skin_face_threed=2131231177;
    public static int fu_smile_mouth=2131231178;
    public static int fu_teeth=2131231179;
    public static int fu_thin_face=2131231180;
    public static int fu_thin_nose=2131231181;
    public static int fu_thin_philtrum=2131231182;
    public static int fu_v_face=2131231183;
    public static int fu_whitening=2131231184;
    public static int ic_no_face_filter=2131231540;
    public static int icon_fu_vip_tag=2131231919;

    private drawable() {}
  }
  public static final class id {
    public static int bottom=2131296489;
    public static int filter_empty_icon=2131296818;
    public static int filter_image=2131296819;
    public static int filter_name=2131296821;
    public static int filter_selected_icon=2131296822;
    public static int item_layout=2131296967;
    public static int top=2131297657;
    public static int vip_tag=2131297903;

    private id() {}
  }
  public static final class layout {
    public static int item_face_filte_new=2131493062;
    public static int item_face_filter_indicator=2131493063;

    private layout() {}
  }
  public static final class string {
    public static int bailiang=2131820822;
    public static int bailiang_1=2131820823;
    public static int bailiang_2=2131820824;
    public static int bailiang_3=2131820825;
    public static int bailiang_4=2131820826;
    public static int bailiang_5=2131820827;
    public static int bailiang_6=2131820828;
    public static int bailiang_7=2131820829;
    public static int fennen=2131821178;
    public static int fennen_1=2131821179;
    public static int fennen_2=2131821180;
    public static int fennen_3=2131821181;
    public static int fennen_4=2131821182;
    public static int fennen_5=2131821183;
    public static int fennen_6=2131821184;
    public static int fennen_7=2131821185;
    public static int fennen_8=2131821186;
    public static int fu_face_brow_thick=2131821370;
    public static int fu_face_eye=2131821371;
    public static int fu_face_eye_height=2131821372;
    public static int fu_face_eye_lid=2131821373;
    public static int fu_face_face=2131821374;
    public static int fu_face_inner_beautify_teeth=2131821375;
    public static int fu_face_inner_big_eye=2131821376;
    public static int fu_face_inner_brilliant=2131821377;
    public static int fu_face_inner_brow_height=2131821378;
    public static int fu_face_inner_brow_space=2131821379;
    public static int fu_face_inner_cheek_short=2131821380;
    public static int fu_face_inner_cheekbones=2131821381;
    public static int fu_face_inner_chin=2131821382;
    public static int fu_face_inner_eye_angle=2131821383;
    public static int fu_face_inner_eye_circle=2131821384;
    public static int fu_face_inner_eye_distance=2131821385;
    public static int fu_face_inner_eye_opening=2131821386;
    public static int fu_face_inner_forehead=2131821387;
    public static int fu_face_inner_little_face=2131821388;
    public static int fu_face_inner_long_nose=2131821389;
    public static int fu_face_inner_mandible_bone=2131821390;
    public static int fu_face_inner_mouth_shape=2131821391;
    public static int fu_face_inner_narrow_face=2131821392;
    public static int fu_face_inner_smile_mouth=2131821393;
    public static int fu_face_inner_thin_face_body=2131821394;
    public static int fu_face_inner_thin_nose=2131821395;
    public static int fu_face_inner_thin_philtrum=2131821396;
    public static int fu_face_inner_v_face=2131821397;
    public static int fu_face_lip_thick=2131821398;
    public static int fu_face_mouth=2131821399;
    public static int fu_face_nose=2131821400;
    public static int fu_skin_blur=2131821401;
    public static int fu_skin_clarity=2131821402;
    public static int fu_skin_dark_circles=2131821403;
    public static int fu_skin_face_threed=2131821404;
    public static int fu_skin_nasolabial_folds=2131821405;
    public static int fu_skin_rosy=2131821406;
    public static int fu_skin_sharpen=2131821407;
    public static int fu_skin_whitening=2131821408;
    public static int fun_face_eyebrow=2131821409;
    public static int gexing=2131821428;
    public static int gexing_1=2131821429;
    public static int gexing_10=2131821430;
    public static int gexing_11=2131821431;
    public static int gexing_2=2131821432;
    public static int gexing_3=2131821433;
    public static int gexing_4=2131821434;
    public static int gexing_5=2131821435;
    public static int gexing_6=2131821436;
    public static int gexing_7=2131821437;
    public static int gexing_8=2131821438;
    public static int gexing_9=2131821439;
    public static int heibai=2131821482;
    public static int heibai_1=2131821483;
    public static int heibai_2=2131821484;
    public static int heibai_3=2131821485;
    public static int heibai_4=2131821486;
    public static int heibai_5=2131821487;
    public static int lengsediao=2131821917;
    public static int lengsediao_1=2131821918;
    public static int lengsediao_10=2131821919;
    public static int lengsediao_11=2131821920;
    public static int lengsediao_2=2131821921;
    public static int lengsediao_3=2131821922;
    public static int lengsediao_4=2131821923;
    public static int lengsediao_5=2131821924;
    public static int lengsediao_6=2131821925;
    public static int lengsediao_7=2131821926;
    public static int lengsediao_8=2131821927;
    public static int lengsediao_9=2131821928;
    public static int mitao=2131822230;
    public static int mitao_1=2131822231;
    public static int mitao_2=2131822232;
    public static int mitao_3=2131822233;
    public static int mitao_4=2131822234;
    public static int mitao_5=2131822235;
    public static int mitao_6=2131822236;
    public static int mitao_7=2131822237;
    public static int mitao_8=2131822238;
    public static int nuansediao=2131822327;
    public static int nuansediao_1=2131822328;
    public static int nuansediao_2=2131822329;
    public static int nuansediao_3=2131822330;
    public static int origin=2131822372;
    public static int xiaoqingxin=2131822987;
    public static int xiaoqingxin_1=2131822988;
    public static int xiaoqingxin_2=2131822989;
    public static int xiaoqingxin_3=2131822990;
    public static int xiaoqingxin_4=2131822991;
    public static int xiaoqingxin_5=2131822992;
    public static int xiaoqingxin_6=2131822993;
    public static int yuantu=2131822996;
    public static int zhiganhui=2131822997;
    public static int zhiganhui_1=2131822998;
    public static int zhiganhui_2=2131822999;
    public static int zhiganhui_3=2131823000;
    public static int zhiganhui_4=2131823001;
    public static int zhiganhui_5=2131823002;
    public static int zhiganhui_6=2131823003;
    public static int zhiganhui_7=2131823004;
    public static int zhiganhui_8=2131823005;
    public static int ziran=2131823006;
    public static int ziran_1=2131823007;
    public static int ziran_2=2131823008;
    public static int ziran_3=2131823009;
    public static int ziran_4=2131823010;
    public static int ziran_5=2131823011;
    public static int ziran_6=2131823012;
    public static int ziran_7=2131823013;
    public static int ziran_8=2131823014;

    private string() {}
  }
  public static final class styleable {
    public static int FaceFilterView_indicator_position;
    public static int[] FaceFilterView={2130969452};

    private styleable() {}
  }
}
