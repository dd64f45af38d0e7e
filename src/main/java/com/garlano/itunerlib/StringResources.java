package com.garlano.itunerlib;

/**
 * String resource ids. Because the fields are not final, they are not compile-time constants and
 * cannot appear as switch case labels. Each id must exist in the app's resources, or Resources
 * lookups throw Resources.NotFoundException. The order of the fields has no effect.
 */
public abstract class StringResources {

    public static int string_7f140220 = 2132017696;
    public static int string_7f140412 = 2132018194;
    public static int string_7f140221 = 2132017697;
    public static int string_7f140413 = 2132018195;
    public static int string_7f140228 = 2132017704;
    public static int string_7f140414 = 2132018196;
    public static int string_7f140298 = 2132017816;
    public static int string_7f140415 = 2132018197;
    public static int string_7f140299 = 2132017817;
    public static int string_7f140416 = 2132018198;
    public static int string_7f1402d1 = 2132017873;
    public static int string_7f140418 = 2132018200;
    public static int string_7f1402d2 = 2132017874;
    public static int string_7f140419 = 2132018201;
    public static int string_7f1402d3 = 2132017875;
    public static int string_7f14041b = 2132018203;
    public static int string_7f1402d4 = 2132017876;
    public static int string_7f14041d = 2132018205;
    public static int string_7f1402de = 2132017886;
    public static int string_7f1404b4 = 2132018356;
    public static int string_7f14030b = 2132017931;
    public static int string_7f14030c = 2132017932;
    public static int string_7f14030d = 2132017933;
    public static int string_7f14030e = 2132017934;
    public static int string_7f14030f = 2132017935;
    public static int string_7f140310 = 2132017936;
    public static int string_7f140311 = 2132017937;
    public static int string_7f140312 = 2132017938;
    public static int string_7f140313 = 2132017939;
    public static int string_7f140314 = 2132017940;
    public static int string_7f140315 = 2132017941;
    public static int string_7f140316 = 2132017942;
    public static int string_7f140317 = 2132017943;
    public static int string_7f140318 = 2132017944;
    public static int string_7f14034d = 2132017997;
    public static int string_7f1403e8 = 2132018152;
    public static int string_7f14000c = 2132017164;
    public static int string_7f1403ea = 2132018154;
    public static int string_7f14000d = 2132017165;
    public static int string_7f1403eb = 2132018155;
    public static int string_7f14000f = 2132017167;
    public static int string_7f1403ec = 2132018156;
    public static int string_7f140044 = 2132017220;
    public static int string_7f1403f7 = 2132018167;
    public static int string_7f14005c = 2132017244;
    public static int string_7f1403f8 = 2132018168;
    public static int string_7f140060 = 2132017248;
    public static int string_7f1403f9 = 2132018169;
    public static int string_7f140076 = 2132017270;
    public static int string_7f1403fa = 2132018170;
    public static int string_7f14007c = 2132017276;
    public static int string_7f1403fb = 2132018171;
    public static int string_7f140093 = 2132017299;
    public static int string_7f1403fc = 2132018172;
    public static int string_7f1400ba = 2132017338;
    public static int string_7f1403fd = 2132018173;
    public static int string_7f1400bb = 2132017339;
    public static int string_7f1403fe = 2132018174;
    public static int string_7f1400bc = 2132017340;
    public static int string_7f1403ff = 2132018175;
    public static int string_7f1400be = 2132017342;
    public static int string_7f140400 = 2132018176;
    public static int string_7f1400f7 = 2132017399;
    public static int string_7f140401 = 2132018177;
    public static int string_7f140119 = 2132017433;
    public static int string_7f140402 = 2132018178;
    public static int string_7f14011a = 2132017434;
    public static int string_7f140403 = 2132018179;
    public static int string_7f14012d = 2132017453;
    public static int string_7f140404 = 2132018180;
    public static int string_7f140152 = 2132017490;
    public static int string_7f140405 = 2132018181;
    public static int string_7f140188 = 2132017544;
    public static int string_7f140406 = 2132018182;
    public static int string_7f1401ae = 2132017582;
    public static int string_7f140407 = 2132018183;
    public static int string_7f1401b5 = 2132017589;
    public static int string_7f14040c = 2132018188;
    public static int string_7f1401c8 = 2132017608;
    public static int string_7f14040d = 2132018189;
    public static int string_7f14021c = 2132017692;
    /**
     * PlayablesUseCase uses this as the preference key holding the last radio id. A stored value
     * of -1 there means none was saved.
     */
    public static int string_7f14040e = 2132018190;
    public static int string_7f14021d = 2132017693;
    public static int string_7f14040f = 2132018191;
    public static int string_7f14021e = 2132017694;
    public static int string_7f140410 = 2132018192;
    public static int string_7f14021f = 2132017695;
    public static int string_7f140411 = 2132018193;

}
