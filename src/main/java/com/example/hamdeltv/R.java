package com.example.hamdeltv;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black=0x7f060021;

    public static int blue_accent=0x7f060022;

    public static int blue_focus_bg=0x7f060023;

    public static int content_bg=0x7f060032;

    public static int menu_bg=0x7f0602a4;

    public static int neon_green=0x7f0602dc;

    public static int purple_200=0x7f0602e8;

    public static int purple_500=0x7f0602e9;

    public static int purple_700=0x7f0602ea;

    public static int selector_text_color=0x7f0602f1;

    public static int teal_200=0x7f0602f8;

    public static int teal_700=0x7f0602f9;

    public static int text_gray=0x7f0602fa;

    public static int white=0x7f0602fd;

    public static int yellow_accent=0x7f0602fe;
  }

  public static final class drawable {
    private drawable() {}

    public static int app_icon=0x7f080078;

    public static int bg_badge_dub=0x7f08007b;

    public static int bg_badge_red=0x7f08007c;

    public static int bg_badge_subtitle=0x7f08007d;

    public static int bg_badge_watching=0x7f08007e;

    public static int bg_dialog_rounded=0x7f08007f;

    public static int bg_glass_button=0x7f080080;

    public static int bg_glass_green=0x7f080081;

    public static int bg_imdb_badge=0x7f080082;

    public static int gradient_shadow=0x7f0800df;

    public static int ic_audio_white=0x7f0800e1;

    public static int ic_exit=0x7f0800ea;

    public static int ic_genre=0x7f0800eb;

    public static int ic_history=0x7f0800ec;

    public static int ic_home=0x7f0800ed;

    public static int ic_launcher_background=0x7f0800ef;

    public static int ic_launcher_foreground=0x7f0800f0;

    public static int ic_music=0x7f0800f8;

    public static int ic_nations=0x7f0800f9;

    public static int ic_notification=0x7f0800fa;

    public static int ic_profile=0x7f0800fb;

    public static int ic_search_custom=0x7f0800fd;

    public static int ic_serial_custom=0x7f0800fe;

    public static int ic_settings=0x7f0800ff;

    public static int ic_subtitle_new=0x7f080100;

    public static int item_detail_genre=0x7f080101;

    public static int logo=0x7f080102;

    public static int main_background=0x7f08010f;

    public static int placeholder_movie=0x7f08014c;

    public static int placeholder_slider=0x7f08014d;

    public static int selector_btn_buy=0x7f08014e;

    public static int selector_btn_buy_glass=0x7f08014f;

    public static int selector_btn_logout=0x7f080150;

    public static int selector_btn_logout_glass=0x7f080151;

    public static int selector_episode_btn=0x7f080152;

    public static int selector_item_comment_bg=0x7f080153;

    public static int selector_play_btn=0x7f080154;

    public static int selector_profile_btn=0x7f080155;

    public static int selector_profile_card=0x7f080156;

    public static int tv_banner=0x7f08015a;
  }

  public static final class font {
    private font() {}

    public static int iransans=0x7f090000;

    public static int iransans_bold=0x7f090001;

    public static int my_custom_font=0x7f090002;
  }

  public static final class id {
    private id() {}

    public static int actionContainer=0x7f0a0031;

    public static int badgeCurrentDevice=0x7f0a0059;

    public static int badgeImdb=0x7f0a005a;

    public static int btnAddCommentContainer=0x7f0a0067;

    public static int btnAudio=0x7f0a0068;

    public static int btnBack=0x7f0a0069;

    public static int btnBackToLogin=0x7f0a006a;

    public static int btnBuySubscription=0x7f0a006b;

    public static int btnCancelUpdate=0x7f0a006c;

    public static int btnClearHistory=0x7f0a006d;

    public static int btnDeleteDevice=0x7f0a006e;

    public static int btnDoSearch=0x7f0a006f;

    public static int btnDownloadUpdate=0x7f0a0070;

    public static int btnFavContainer=0x7f0a0071;

    public static int btnForgotPassword=0x7f0a0072;

    public static int btnForgotPasswordProfile=0x7f0a0073;

    public static int btnHeaderSearch=0x7f0a0074;

    public static int btnLogin=0x7f0a0075;

    public static int btnLoginProfile=0x7f0a0076;

    public static int btnLogout=0x7f0a0077;

    public static int btnLogoutProfile=0x7f0a0078;

    public static int btnManageDevices=0x7f0a0079;

    public static int btnManageDevicesMain=0x7f0a007a;

    public static int btnMenuFav=0x7f0a007b;

    public static int btnMenuGenres=0x7f0a007c;

    public static int btnMenuHistory=0x7f0a007d;

    public static int btnMenuHome=0x7f0a007e;

    public static int btnMenuMovies=0x7f0a007f;

    public static int btnMenuMusic=0x7f0a0080;

    public static int btnMenuNations=0x7f0a0081;

    public static int btnMenuProfile=0x7f0a0082;

    public static int btnMenuSeries=0x7f0a0083;

    public static int btnNotification=0x7f0a0084;

    public static int btnPlay=0x7f0a0085;

    public static int btnQuality=0x7f0a0086;

    public static int btnRegister=0x7f0a0087;

    public static int btnRegisterProfile=0x7f0a0088;

    public static int btnSendOtp=0x7f0a0089;

    public static int btnSubmitComment=0x7f0a008a;

    public static int btnSubtitle=0x7f0a008b;

    public static int btnSupport=0x7f0a008c;

    public static int btnSupportMain=0x7f0a008d;

    public static int btnTabEmail=0x7f0a008e;

    public static int btnTabMobile=0x7f0a008f;

    public static int btnTabPassword=0x7f0a0090;

    public static int btnVerifyOtp=0x7f0a0091;

    public static int cardEpisode=0x7f0a0097;

    public static int cardMovie=0x7f0a0098;

    public static int cardSlider=0x7f0a0099;

    public static int containerContent=0x7f0a00b1;

    public static int etCommentContent=0x7f0a00e8;

    public static int etPassword=0x7f0a00e9;

    public static int etSearch=0x7f0a00ea;

    public static int etUsername=0x7f0a00eb;

    public static int exo_duration=0x7f0a00f9;

    public static int exo_ffwd=0x7f0a00fd;

    public static int exo_next=0x7f0a0104;

    public static int exo_pause=0x7f0a0108;

    public static int exo_play=0x7f0a0109;

    public static int exo_position=0x7f0a010c;

    public static int exo_prev=0x7f0a010d;

    public static int exo_progress=0x7f0a010e;

    public static int exo_rew=0x7f0a0111;

    public static int iconContainer=0x7f0a0144;

    public static int imgActor=0x7f0a014a;

    public static int imgBackground=0x7f0a014b;

    public static int imgDeviceIcon=0x7f0a014c;

    public static int imgFavIcon=0x7f0a014d;

    public static int imgLogo=0x7f0a014e;

    public static int imgLogoLogin=0x7f0a014f;

    public static int imgLogoSplash=0x7f0a0150;

    public static int imgOverlayActor=0x7f0a0151;

    public static int imgPlayerPoster=0x7f0a0152;

    public static int imgPoster=0x7f0a0153;

    public static int imgPosterDetail=0x7f0a0154;

    public static int imgQrCode=0x7f0a0155;

    public static int imgSliderPoster=0x7f0a0156;

    public static int imgTrackPoster=0x7f0a0157;

    public static int layoutActors=0x7f0a0165;

    public static int layoutArchive=0x7f0a0166;

    public static int layoutComments=0x7f0a0167;

    public static int layoutDetailContent=0x7f0a0168;

    public static int layoutEmailForm=0x7f0a0169;

    public static int layoutGenres=0x7f0a016a;

    public static int layoutImdb=0x7f0a016b;

    public static int layoutMainContent=0x7f0a016c;

    public static int layoutMobileForm=0x7f0a016d;

    public static int layoutPasswordForm=0x7f0a016e;

    public static int layoutPlayerInfo=0x7f0a016f;

    public static int layoutProfile=0x7f0a0170;

    public static int layoutSimilar=0x7f0a0171;

    public static int lblTitle=0x7f0a0172;

    public static int lnrQrContainer=0x7f0a017c;

    public static int login_mobile=0x7f0a017d;

    public static int login_otp_code=0x7f0a017e;

    public static int navView=0x7f0a01bd;

    public static int nav_exit=0x7f0a01be;

    public static int nav_genres=0x7f0a01bf;

    public static int nav_history=0x7f0a01c0;

    public static int nav_home=0x7f0a01c1;

    public static int nav_movies=0x7f0a01c2;

    public static int nav_music=0x7f0a01c3;

    public static int nav_nations=0x7f0a01c4;

    public static int nav_profile=0x7f0a01c5;

    public static int nav_search=0x7f0a01c6;

    public static int nav_series=0x7f0a01c7;

    public static int overlayContainer=0x7f0a01ee;

    public static int playerView=0x7f0a01fc;

    public static int progressArchive=0x7f0a0201;

    public static int progressBar=0x7f0a0202;

    public static int progressComments=0x7f0a0203;

    public static int progressDevices=0x7f0a0204;

    public static int progressDownload=0x7f0a0205;

    public static int progressGenres=0x7f0a0206;

    public static int progressHistory=0x7f0a0207;

    public static int progressItem=0x7f0a0208;

    public static int progressLogin=0x7f0a0209;

    public static int progressMore=0x7f0a020a;

    public static int progressOverlay=0x7f0a020b;

    public static int progressRegister=0x7f0a020c;

    public static int progressSearch=0x7f0a020d;

    public static int reg_btn_submit=0x7f0a0214;

    public static int reg_email=0x7f0a0215;

    public static int reg_mobile=0x7f0a0216;

    public static int reg_otp_code=0x7f0a0217;

    public static int reg_password=0x7f0a0218;

    public static int reg_username=0x7f0a0219;

    public static int registrationScrollView=0x7f0a021a;

    public static int rowShimmer=0x7f0a0225;

    public static int rvActors=0x7f0a0227;

    public static int rvArchive=0x7f0a0228;

    public static int rvArchiveGrid=0x7f0a0229;

    public static int rvComments=0x7f0a022a;

    public static int rvDetailGenres=0x7f0a022b;

    public static int rvDevices=0x7f0a022c;

    public static int rvEpisodes=0x7f0a022d;

    public static int rvGenres=0x7f0a022e;

    public static int rvGenresGrid=0x7f0a022f;

    public static int rvHistory=0x7f0a0230;

    public static int rvHomeVertical=0x7f0a0231;

    public static int rvNotifications=0x7f0a0232;

    public static int rvOverlayGrid=0x7f0a0233;

    public static int rvRowList=0x7f0a0234;

    public static int rvSearchResults=0x7f0a0235;

    public static int rvSeasons=0x7f0a0236;

    public static int rvSimilar=0x7f0a0237;

    public static int searchContainer=0x7f0a0242;

    public static int shimmerDetail=0x7f0a0252;

    public static int shimmer_row_container=0x7f0a0253;

    public static int shimmer_view_container=0x7f0a0254;

    public static int txtActorName=0x7f0a02ac;

    public static int txtAppName=0x7f0a02ad;

    public static int txtArchiveEmpty=0x7f0a02ae;

    public static int txtArchiveTitle=0x7f0a02af;

    public static int txtBadge=0x7f0a02b0;

    public static int txtBadgeDub=0x7f0a02b1;

    public static int txtBadgeSub=0x7f0a02b2;

    public static int txtCommentAuthor=0x7f0a02b3;

    public static int txtCommentBody=0x7f0a02b4;

    public static int txtCommentDate=0x7f0a02b5;

    public static int txtDescription=0x7f0a02b6;

    public static int txtDeviceCount=0x7f0a02b7;

    public static int txtDeviceCountMain=0x7f0a02b8;

    public static int txtDeviceDate=0x7f0a02b9;

    public static int txtDeviceName=0x7f0a02ba;

    public static int txtDeviceTitle=0x7f0a02bb;

    public static int txtDeviceType=0x7f0a02bc;

    public static int txtDirector=0x7f0a02bd;

    public static int txtDownloadProgress=0x7f0a02be;

    public static int txtEmpty=0x7f0a02bf;

    public static int txtEmptyState=0x7f0a02c0;

    public static int txtEpisodeTitle=0x7f0a02c1;

    public static int txtFavLabel=0x7f0a02c2;

    public static int txtGenreCount=0x7f0a02c3;

    public static int txtGenreName=0x7f0a02c4;

    public static int txtHistoryEmpty=0x7f0a02c5;

    public static int txtImdb=0x7f0a02c6;

    public static int txtImdbScore=0x7f0a02c7;

    public static int txtNoComments=0x7f0a02c8;

    public static int txtNoResult=0x7f0a02c9;

    public static int txtNotifBody=0x7f0a02ca;

    public static int txtNotifDate=0x7f0a02cb;

    public static int txtNotifTitle=0x7f0a02cc;

    public static int txtOverlayTitle=0x7f0a02cd;

    public static int txtPageTitle=0x7f0a02ce;

    public static int txtPlayText=0x7f0a02cf;

    public static int txtPlayerTitle=0x7f0a02d0;

    public static int txtProfileEmail=0x7f0a02d1;

    public static int txtProfileEmailVal=0x7f0a02d2;

    public static int txtProfileName=0x7f0a02d3;

    public static int txtProfileNameVal=0x7f0a02d4;

    public static int txtProfileStatus=0x7f0a02d5;

    public static int txtProfileSubStatusVal=0x7f0a02d6;

    public static int txtRowTitle=0x7f0a02d7;

    public static int txtSeasonName=0x7f0a02d8;

    public static int txtSliderTitle=0x7f0a02d9;

    public static int txtStatus=0x7f0a02da;

    public static int txtSubStatus=0x7f0a02db;

    public static int txtTime=0x7f0a02dc;

    public static int txtTitle=0x7f0a02dd;

    public static int txtTitleDetail=0x7f0a02de;

    public static int txtTrackName=0x7f0a02df;

    public static int txtUpdateMessage=0x7f0a02e0;

    public static int txtVersion=0x7f0a02e1;

    public static int txtYear=0x7f0a02e2;

    public static int viewMovieProgress=0x7f0a02ea;

    public static int viewProgressFill=0x7f0a02eb;
  }

  public static final class layout {
    private layout() {}

    public static int activity_archive=0x7f0d001c;

    public static int activity_detail=0x7f0d001d;

    public static int activity_device_management=0x7f0d001e;

    public static int activity_genres=0x7f0d001f;

    public static int activity_history=0x7f0d0020;

    public static int activity_login=0x7f0d0021;

    public static int activity_main=0x7f0d0022;

    public static int activity_notification=0x7f0d0023;

    public static int activity_player=0x7f0d0024;

    public static int activity_profile=0x7f0d0025;

    public static int activity_register=0x7f0d0026;

    public static int activity_search=0x7f0d0027;

    public static int activity_splash=0x7f0d0028;

    public static int custom_player_control_view=0x7f0d002a;

    public static int dialog_add_comment=0x7f0d003a;

    public static int dialog_update=0x7f0d003b;

    public static int item_actor=0x7f0d0046;

    public static int item_comment=0x7f0d0047;

    public static int item_detail_genre=0x7f0d0048;

    public static int item_device=0x7f0d0049;

    public static int item_episode=0x7f0d004a;

    public static int item_genre=0x7f0d004b;

    public static int item_movie=0x7f0d004c;

    public static int item_music=0x7f0d004d;

    public static int item_music_track=0x7f0d004e;

    public static int item_notification=0x7f0d004f;

    public static int item_season=0x7f0d0050;

    public static int item_slider=0x7f0d0051;

    public static int item_view_more=0x7f0d0052;

    public static int nav_header=0x7f0d0086;

    public static int placeholder_movie=0x7f0d0096;

    public static int placeholder_slider=0x7f0d0097;

    public static int row_section=0x7f0d0098;

    public static int selector_episode_btn=0x7f0d009c;

    public static int selector_play_btn=0x7f0d009d;

    public static int shimmer_row_container=0x7f0d009e;

    public static int shimmer_view_container=0x7f0d009f;

    public static int skeleton_detail=0x7f0d00a0;
  }

  public static final class menu {
    private menu() {}

    public static int nav_menu=0x7f0f0000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f100000;

    public static int ic_launcher_round=0x7f100001;
  }

  public static final class string {
    private string() {}

    public static int active_devices_format=0x7f12001b;

    public static int actor_default=0x7f12001c;

    public static int app_name=0x7f12001e;

    public static int email_not_registered=0x7f120031;

    public static int error_fetch_general=0x7f120033;

    public static int error_fetch_msg=0x7f120034;

    public static int favorites_empty=0x7f12006e;

    public static int genre_default=0x7f12006f;

    public static int guest_user=0x7f120070;

    public static int history_empty=0x7f120072;

    public static int latest_updates=0x7f120075;

    public static int no_subscription=0x7f1200da;

    public static int no_vip_subscription=0x7f1200db;

    public static int not_found_details=0x7f1200dc;

    public static int please_login=0x7f1200e2;

    public static int press_again_to_exit=0x7f1200e3;

    public static int title_favorites=0x7f1200eb;

    public static int title_history=0x7f1200ec;

    public static int title_movies=0x7f1200ed;

    public static int title_series=0x7f1200ee;

    public static int txt_director_format=0x7f1200ef;

    public static int txt_error_fetch=0x7f1200f0;

    public static int txt_error_generic=0x7f1200f1;

    public static int txt_guest_user=0x7f1200f2;

    public static int txt_not_found_details=0x7f1200f3;

    public static int txt_season_episode_format=0x7f1200f4;

    public static int txt_time_format=0x7f1200f5;

    public static int txt_vip_active=0x7f1200f6;

    public static int txt_vip_days=0x7f1200f7;

    public static int txt_welcome_user=0x7f1200f8;

    public static int txt_year_format=0x7f1200f9;

    public static int vip_active_format=0x7f1200fa;

    public static int vip_days_format=0x7f1200fb;

    public static int welcome_user_format=0x7f1200fc;
  }

  public static final class style {
    private style() {}

    public static int Base_Theme_HamdelTv=0x7f130059;

    public static int MenuButtonStyle=0x7f130157;

    public static int MenuIconStyle=0x7f130158;

    public static int MenuTextStyle=0x7f130159;

    public static int Theme_HamdelTv=0x7f130250;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules=0x7f150000;

    public static int data_extraction_rules=0x7f150001;

    public static int provider_paths=0x7f150002;
  }
}
