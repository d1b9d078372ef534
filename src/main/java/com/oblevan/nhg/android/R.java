package com.oblevan.nhg.android;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int selectedItem=0x7f050000;
    }
    public static final class drawable {
        public static final int bsl_logo=0x7f020000;
        public static final int btn_full_text=0x7f020001;
        public static final int btn_fulltext=0x7f020002;
        public static final int btn_fulltext_normal=0x7f020003;
        public static final int btn_fulltext_selected=0x7f020004;
        public static final int btn_hide_index=0x7f020005;
        public static final int btn_selection=0x7f020006;
        public static final int btn_selection_normal=0x7f020007;
        public static final int btn_selection_selected=0x7f020008;
        public static final int btn_send_mail=0x7f020009;
        public static final int btn_show_index=0x7f02000a;
        public static final int btn_toevoegen=0x7f02000b;
        public static final int ic_launcher=0x7f02000c;
        public static final int ic_option_menu=0x7f02000d;
        public static final int ic_tab_about=0x7f02000e;
        public static final int ic_tab_about_grey=0x7f02000f;
        public static final int ic_tab_about_white=0x7f020010;
        public static final int ic_tab_artists_grey=0x7f020011;
        public static final int ic_tab_artists_white=0x7f020012;
        public static final int ic_tab_news=0x7f020013;
        public static final int ic_tab_news_grey=0x7f020014;
        public static final int ic_tab_news_white=0x7f020015;
        public static final int ic_tab_selection=0x7f020016;
        public static final int ic_tab_selection_grey=0x7f020017;
        public static final int ic_tab_selection_white=0x7f020018;
        public static final int ic_tab_standaarden=0x7f020019;
        public static final int ic_tab_standaarden_grey=0x7f02001a;
        public static final int ic_tab_standaarden_white=0x7f02001b;
        public static final int nhg_logo=0x7f02001c;
        public static final int paper_background=0x7f02001d;
        public static final int standaard_list_item_selector=0x7f02001e;
        public static final int tab_host_background=0x7f02001f;
        public static final int tabbaricon_info=0x7f020020;
        public static final int tabbaricon_informatie=0x7f020021;
        public static final int tabbaricon_nieuws=0x7f020022;
        public static final int tabbaricon_selectie=0x7f020023;
        public static final int tabbaricon_standaarden=0x7f020024;
    }
    public static final class id {
        public static final int TextView01=0x7f08000d;
        public static final int TextView02=0x7f080019;
        public static final int TextView03=0x7f080014;
        public static final int TextView04=0x7f080013;
        public static final int alphabetic=0x7f080025;
        public static final int btnOptionMenu=0x7f080002;
        public static final int category=0x7f080024;
        public static final int container=0x7f080009;
        public static final int contentview=0x7f08001a;
        public static final int date=0x7f080007;
        public static final int editText1=0x7f080018;
        public static final int email=0x7f080022;
        public static final int emailButton=0x7f08000b;
        public static final int fulltextButton=0x7f08001d;
        public static final int instructions=0x7f080000;
        public static final int left_fragment_layout=0x7f080020;
        public static final int linearLayout=0x7f08000c;
        public static final int linearLayout1=0x7f080005;
        public static final int linearLayout2=0x7f08000a;
        public static final int mNumber=0x7f08001e;
        public static final int name=0x7f08001f;
        public static final int newsitem_fragment=0x7f080004;
        public static final int newslist=0x7f080003;
        public static final int nummeric=0x7f080026;
        public static final int paymentInfo=0x7f080001;
        public static final int payment_buy_button=0x7f080017;
        public static final int payment_dialog_info_download_button=0x7f080011;
        public static final int payment_dialog_info_free_button=0x7f080012;
        public static final int payment_dialog_info_summary_text=0x7f08000e;
        public static final int payment_dialog_info_update_text=0x7f080010;
        public static final int payment_dialog_redeem_code=0x7f080015;
        public static final int payment_dialog_redeem_sent_button=0x7f080016;
        public static final int right_fragment_layout=0x7f080021;
        public static final int search=0x7f080027;
        public static final int selection=0x7f080023;
        public static final int selectionButton=0x7f08001c;
        public static final int showFullButton=0x7f08001b;
        public static final int text=0x7f080008;
        public static final int textView2=0x7f08000f;
        public static final int title=0x7f080006;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int include_option_button=0x7f030001;
        public static final int main=0x7f030002;
        public static final int news=0x7f030003;
        public static final int news_fragment=0x7f030004;
        public static final int news_item=0x7f030005;
        public static final int news_list_item=0x7f030006;
        public static final int newsitem_fragment=0x7f030007;
        public static final int payment_dialog_info=0x7f030008;
        public static final int payment_dialog_redeem=0x7f030009;
        public static final int payment_redeem=0x7f03000a;
        public static final int standaard_item=0x7f03000b;
        public static final int standaard_list_item=0x7f03000c;
        public static final int standaarden=0x7f03000d;
        public static final int standaarden_fragment=0x7f03000e;
        public static final int standaarditem_fragement=0x7f03000f;
    }
    public static final class menu {
        public static final int news_item_menu=0x7f070000;
        public static final int standaard_item_menu=0x7f070001;
        public static final int standaarden_menu=0x7f070002;
    }
    public static final class string {
        public static final int add_to_selection=0x7f060000;
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060002;
        public static final int indicator_description=0x7f060003;
        public static final int info_samenvatting=0x7f060004;
        public static final int info_update=0x7f060005;
        public static final int mail_article=0x7f060006;
        public static final int mail_news=0x7f060007;
        public static final int no_news_data=0x7f060008;
        public static final int no_standaarden=0x7f060009;
        public static final int remove_from_selection=0x7f06000a;
        public static final int search_hint=0x7f06000b;
        public static final int search_label=0x7f06000c;
        public static final int show_fulltext=0x7f06000d;
        public static final int show_summary=0x7f06000e;
        public static final int sort_alphabetic=0x7f06000f;
        public static final int sort_category=0x7f060010;
        public static final int sort_nummeric=0x7f060011;
        public static final int start_search=0x7f060012;
        public static final int tab_about=0x7f060013;
        public static final int tab_news=0x7f060014;
        public static final int tab_selectie=0x7f060015;
        public static final int tab_standaarden=0x7f060016;
    }
    public static final class xml {
        public static final int searchable=0x7f040000;
    }
}
