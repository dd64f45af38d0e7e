package com.tordato.countryradios;

/**
 * These public static int fields are not final, so they are not compile-time constants. Every use
 * reads the field when it runs, and assigning a new value changes what later readers see. The
 * class is abstract, so it cannot be instantiated directly, and it declares only these values.
 */
public abstract class IdRes {
    /**
     * Declaration order is not value order. Sorted by value, the names run a–z, A–Z, a0–z0, A0–Z0,
     * a1–z1, A1–Z1, a2–z2, A2–Z2, then a3–s3. For example, viewIdz is 2131361958 and viewIdA is
     * 2131361965, and viewIdZ at 2131362177 sits directly below viewIda0 at 2131362178.
     */
    public static int viewIdA = 2131361965;
    public static int viewIdA0 = 2131362360;
    /**
     * viewIdA1 is 2131362861, two above viewIdz1 at 2131362859, so even the boundaries between
     * series are not always adjacent.
     */
    public static int viewIdA1 = 2131362861;
    public static int viewIdA2 = 2131363078;
    /**
     * Neighbouring letters are not evenly spaced. viewIdA to viewIdB is one (2131361965 to
     * 2131361966), but viewIdB to viewIdC is five, so no id can be found by adding an offset to
     * another.
     */
    public static int viewIdB = 2131361966;
    public static int viewIdB0 = 2131362361;
    public static int viewIdB1 = 2131362862;
    public static int viewIdB2 = 2131363079;
    public static int viewIdC = 2131361971;
    public static int viewIdC0 = 2131362362;
    public static int viewIdC1 = 2131362863;
    public static int viewIdC2 = 2131363080;
    public static int viewIdD = 2131361972;
    public static int viewIdD0 = 2131362363;
    public static int viewIdD1 = 2131362867;
    public static int viewIdD2 = 2131363081;
    public static int viewIdE = 2131361973;
    public static int viewIdE0 = 2131362364;
    public static int viewIdE1 = 2131362869;
    public static int viewIdE2 = 2131363083;
    public static int viewIdF = 2131362023;
    public static int viewIdF0 = 2131362365;
    public static int viewIdF1 = 2131362873;
    public static int viewIdF2 = 2131363115;
    public static int viewIdG = 2131362052;
    public static int viewIdG0 = 2131362366;
    public static int viewIdG1 = 2131362874;
    public static int viewIdG2 = 2131363116;
    public static int viewIdH = 2131362055;
    public static int viewIdH0 = 2131362367;
    public static int viewIdH1 = 2131362875;
    public static int viewIdH2 = 2131363129;
    public static int viewIdI = 2131362057;
    public static int viewIdI0 = 2131362368;
    public static int viewIdI1 = 2131362876;
    public static int viewIdI2 = 2131363132;
    public static int viewIdJ = 2131362058;
    public static int viewIdJ0 = 2131362369;
    public static int viewIdJ1 = 2131362877;
    public static int viewIdJ2 = 2131363134;
    public static int viewIdK = 2131362060;
    public static int viewIdK0 = 2131362370;
    public static int viewIdK1 = 2131362878;
    public static int viewIdK2 = 2131363138;
    public static int viewIdL = 2131362061;
    public static int viewIdL0 = 2131362371;
    public static int viewIdL1 = 2131362907;
    public static int viewIdL2 = 2131363155;
    public static int viewIdM = 2131362063;
    public static int viewIdM0 = 2131362372;
    public static int viewIdM1 = 2131362915;
    public static int viewIdM2 = 2131363156;
    public static int viewIdN = 2131362084;
    public static int viewIdN0 = 2131362375;
    public static int viewIdN1 = 2131362920;
    public static int viewIdN2 = 2131363157;
    public static int viewIdO = 2131362125;
    public static int viewIdO0 = 2131362401;
    public static int viewIdO1 = 2131362926;
    public static int viewIdO2 = 2131363158;
    public static int viewIdP = 2131362130;
    public static int viewIdP0 = 2131362406;
    public static int viewIdP1 = 2131362928;
    public static int viewIdP2 = 2131363159;
    public static int viewIdQ = 2131362141;
    public static int viewIdQ0 = 2131362407;
    public static int viewIdQ1 = 2131362932;
    public static int viewIdQ2 = 2131363160;
    public static int viewIdR = 2131362162;
    public static int viewIdR0 = 2131362408;
    public static int viewIdR1 = 2131362934;
    public static int viewIdR2 = 2131363162;
    public static int viewIdS = 2131362166;
    public static int viewIdS0 = 2131362410;
    public static int viewIdS1 = 2131362935;
    public static int viewIdS2 = 2131363163;
    public static int viewIdT = 2131362167;
    public static int viewIdT0 = 2131362412;
    public static int viewIdT1 = 2131362936;
    public static int viewIdT2 = 2131363164;
    public static int viewIdU = 2131362168;
    public static int viewIdU0 = 2131362413;
    public static int viewIdU1 = 2131362937;
    public static int viewIdU2 = 2131363165;
    public static int viewIdV = 2131362169;
    public static int viewIdV0 = 2131362414;
    public static int viewIdV1 = 2131362942;
    public static int viewIdV2 = 2131363166;
    public static int viewIdW = 2131362170;
    public static int viewIdW0 = 2131362418;
    public static int viewIdW1 = 2131362943;
    public static int viewIdW2 = 2131363167;
    public static int viewIdX = 2131362171;
    public static int viewIdX0 = 2131362419;
    public static int viewIdX1 = 2131362955;
    public static int viewIdX2 = 2131363168;
    public static int viewIdY = 2131362172;
    public static int viewIdY0 = 2131362420;
    public static int viewIdY1 = 2131362956;
    public static int viewIdY2 = 2131363169;
    public static int viewIdZ = 2131362177;
    public static int viewIdZ0 = 2131362421;
    public static int viewIdZ1 = 2131362961;
    public static int viewIdZ2 = 2131363170;
    /**
     * The bare lowercase names hold the lowest values in this class, starting at 2131361859, below
     * every uppercase or suffixed name.
     */
    public static int viewIda = 2131361859;
    public static int viewIda0 = 2131362178;
    public static int viewIda1 = 2131362422;
    public static int viewIda2 = 2131362962;
    /**
     * Only a through s carry a 3 suffix, and the a3–s3 series is the highest range, from
     * 2131363175 to 2131363223.
     */
    public static int viewIda3 = 2131363175;
    public static int viewIdb = 2131361860;
    public static int viewIdb0 = 2131362187;
    public static int viewIdb1 = 2131362424;
    public static int viewIdb2 = 2131362963;
    public static int viewIdb3 = 2131363176;
    public static int viewIdc = 2131361861;
    public static int viewIdc0 = 2131362194;
    public static int viewIdc1 = 2131362425;
    public static int viewIdc2 = 2131362964;
    public static int viewIdc3 = 2131363177;
    public static int viewIdd = 2131361863;
    public static int viewIdd0 = 2131362197;
    public static int viewIdd1 = 2131362426;
    public static int viewIdd2 = 2131362965;
    public static int viewIdd3 = 2131363178;
    public static int viewIde = 2131361864;
    public static int viewIde0 = 2131362221;
    public static int viewIde1 = 2131362427;
    public static int viewIde2 = 2131362967;
    public static int viewIde3 = 2131363180;
    public static int viewIdf = 2131361871;
    public static int viewIdf0 = 2131362225;
    public static int viewIdf1 = 2131362429;
    public static int viewIdf2 = 2131362968;
    public static int viewIdf3 = 2131363181;
    public static int viewIdg = 2131361872;
    public static int viewIdg0 = 2131362231;
    public static int viewIdg1 = 2131362430;
    public static int viewIdg2 = 2131362972;
    public static int viewIdg3 = 2131363182;
    public static int viewIdh = 2131361873;
    public static int viewIdh0 = 2131362237;
    public static int viewIdh1 = 2131362431;
    public static int viewIdh2 = 2131362973;
    public static int viewIdh3 = 2131363183;
    public static int viewIdi = 2131361874;
    public static int viewIdi0 = 2131362238;
    public static int viewIdi1 = 2131362432;
    public static int viewIdi2 = 2131362976;
    public static int viewIdi3 = 2131363184;
    public static int viewIdj = 2131361875;
    public static int viewIdj0 = 2131362250;
    public static int viewIdj1 = 2131362448;
    public static int viewIdj2 = 2131362981;
    public static int viewIdj3 = 2131363185;
    public static int viewIdk = 2131361876;
    public static int viewIdk0 = 2131362251;
    public static int viewIdk1 = 2131362450;
    public static int viewIdk2 = 2131362986;
    public static int viewIdk3 = 2131363186;
    public static int viewIdl = 2131361877;
    public static int viewIdl0 = 2131362265;
    public static int viewIdl1 = 2131362453;
    public static int viewIdl2 = 2131362988;
    public static int viewIdl3 = 2131363187;
    public static int viewIdm = 2131361879;
    public static int viewIdm0 = 2131362279;
    public static int viewIdm1 = 2131362458;
    public static int viewIdm2 = 2131363005;
    public static int viewIdm3 = 2131363189;
    public static int viewIdn = 2131361880;
    public static int viewIdn0 = 2131362280;
    public static int viewIdn1 = 2131362459;
    public static int viewIdn2 = 2131363011;
    public static int viewIdn3 = 2131363190;
    public static int viewIdo = 2131361881;
    public static int viewIdo0 = 2131362281;
    public static int viewIdo1 = 2131362460;
    public static int viewIdo2 = 2131363020;
    public static int viewIdo3 = 2131363191;
    public static int viewIdp = 2131361882;
    public static int viewIdp0 = 2131362285;
    public static int viewIdp1 = 2131362685;
    public static int viewIdp2 = 2131363025;
    public static int viewIdp3 = 2131363192;
    public static int viewIdq = 2131361884;
    public static int viewIdq0 = 2131362287;
    public static int viewIdq1 = 2131362690;
    public static int viewIdq2 = 2131363030;
    public static int viewIdq3 = 2131363221;
    public static int viewIdr = 2131361885;
    public static int viewIdr0 = 2131362298;
    public static int viewIdr1 = 2131362694;
    public static int viewIdr2 = 2131363032;
    public static int viewIdr3 = 2131363222;
    public static int viewIds = 2131361886;
    public static int viewIds0 = 2131362299;
    public static int viewIds1 = 2131362801;
    public static int viewIds2 = 2131363037;
    public static int viewIds3 = 2131363223;
    /**
     * From t onward the lowercase letters stop at suffix 2; there is no viewIdt3 through viewIdz3.
     */
    public static int viewIdt = 2131361887;
    public static int viewIdt0 = 2131362304;
    public static int viewIdt1 = 2131362810;
    public static int viewIdt2 = 2131363038;
    public static int viewIdu = 2131361888;
    public static int viewIdu0 = 2131362305;
    public static int viewIdu1 = 2131362822;
    public static int viewIdu2 = 2131363039;
    public static int viewIdv = 2131361889;
    public static int viewIdv0 = 2131362355;
    public static int viewIdv1 = 2131362846;
    public static int viewIdv2 = 2131363062;
    public static int viewIdw = 2131361898;
    public static int viewIdw0 = 2131362356;
    public static int viewIdw1 = 2131362856;
    public static int viewIdw2 = 2131363067;
    public static int viewIdx = 2131361956;
    public static int viewIdx0 = 2131362357;
    public static int viewIdx1 = 2131362857;
    public static int viewIdx2 = 2131363069;
    public static int viewIdy = 2131361957;
    public static int viewIdy0 = 2131362358;
    public static int viewIdy1 = 2131362858;
    public static int viewIdy2 = 2131363074;
    public static int viewIdz = 2131361958;
    public static int viewIdz0 = 2131362359;
    public static int viewIdz1 = 2131362859;
    public static int viewIdz2 = 2131363076;
}
