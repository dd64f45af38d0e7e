/*
 * Chooses a per-app feature profile: loadConfig hashes the host application's package name into
 * the static appHash, then walks a long if/else chain in which matchesHash compares that hash with
 * fixed values, and the first match sets the static configId and fills a new ConfigOptions with
 * feature flags and endpoint addresses. When nothing matches, a key stored in AppSettings is
 * compared with a second hash of the package name, and otherwise a default profile is used. Global
 * AppSettings switches are applied last and can only turn ping and auto-start off.
 * isConfigIdMatched reads the configId left by the latest loadConfig run, and hasAppHash repeats
 * the second hash for callers.
 */
package com.bradania.android.sdk.speedtest2;

import android.content.Context;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.config.AppHashUtil;
import com.bradania.android.sdk.config.AppSettings;

/**
 * All state is static, so every caller in the process sees the configId and appHash written by the
 * most recent loadConfig call.
 */
public class ConfigLoader {

    /**
     * Written by every loadConfig run that gets past the empty-hash check, and reads before the
     * first load see 0; the value 1000 marks the stored-key fallback.
     */
    public static int configId = 0;
    /**
     * This is the id the default branch assigns; it is not final, so changing it before loadConfig
     * changes both the id given to unmatched apps and what isConfigIdMatched accepts.
     */
    public static int expectedConfigId = 85;
    /**
     * Set at the start of each loadConfig and read by matchesHash; it keeps the last computed hash
     * between calls.
     */
    private static String appHash = "";

    /**
     * True when the last loadConfig fell through to the default profile, since only that branch
     * assigns expectedConfigId (85) and no listed hash uses 85; false before any load, while
     * configId is still 0.
     */
    public static boolean isConfigIdMatched() {
        return configId == expectedConfigId;
    }

    /**
     * Rebuilds the reference with hashKey over the fixed prefix plus the application context's
     * package name, the same value loadConfig's last fallback compares with the stored key, and
     * compares it case-insensitively; a null hash gives false because equalsIgnoreCase returns
     * false for null.
     */
    public static boolean hasAppHash(Context context, String hash) {
        String referenceHash = AppHashUtil.hashKey("android.bradania." + context.getApplicationContext().getPackageName());
        return referenceHash.equalsIgnoreCase(hash);
    }

    /**
     * Works in a fixed order: compute and store appHash, pick exactly one profile from the chain
     * (first match wins, so a hash listed in two branches only ever reaches the earlier one), then
     * apply the global overrides. Each call returns a fresh ConfigOptions but overwrites the
     * shared static configId and appHash.
     */
    public static ConfigOptions loadConfig(Context mContext) {
        ConfigOptions options = new ConfigOptions();

        // The application context's package name is used, so any Context from the same app yields
        // the same hash and profile.
        String packageName = mContext.getApplicationContext().getPackageName();
        // The options are chosen by the hash of the app's package name
        appHash = AppHashUtil.hashPackageName(packageName);
        // An empty hash returns the defaults untouched: configId keeps whatever it held (0 on a
        // first call) and the global overrides below are skipped, so autoStart stays at its
        // default true and pingEnabled at its default false.
        if (appHash.isEmpty()) return options;
        EDebug.l("App hash -> " + packageName + " : " + appHash);

        // Each branch starts from the defaults of a new ConfigOptions; branches that call
        // enableAll must call it before their own setters, because enableAll would otherwise
        // overwrite later choices such as ping or test mode turned off.
        if (matchesHash("795237e872d31ed30e182273a1cd10bc")) {
            configId = 122; options.enableAll(); options.setVpnDetect(true);
            options.setConfigUrl("https://settings.provider.example/TEST/config-global.json");
        } else if (matchesHash("61fae1f3f4ee1e0f01f2a9845c987f33")) {
            configId = 202; options.enableAll();
        } else if (matchesHash("e524a28b1cec93e546a4aabba177ba01")) {
            // Without enableAll only tracking and speed test are switched on; autoStart and
            // autoRetry keep their true defaults and every other flag stays false.
            configId = 122; options.setTracking(true); options.setSpeedTest(true);
        } else if (matchesHash("f99578caa93a6c2a29ed2faa0cc2adc0")
                || matchesHash("460a087581f4330de7e8a7b39c4e6a15")
                || matchesHash("42b3309a518c4bde79254978fcd092d1")
                || matchesHash("27ca92eb720eaf5fb4ff9ad5b2d1abe6")
                || matchesHash("2c010ec869d8e2c8e06f17294e96a4a4")
                || matchesHash("cd1cf141a9850216c33210a0ee21c6e4")
                || matchesHash("073f799f3c3ffd24d382cc939200b3ea")
                || matchesHash("4748078b3f6c34007ab7155bdeebf70f")
                || matchesHash("9ad1f82981faa290688daec126cf0733")
                || matchesHash("50f56c2c780db30ff8f0aecda096e566")
                || matchesHash("798e6b446b95a11936b4191ebeaab144")
                || matchesHash("82be2bd809fdaa9bf604597a4675ddba")
                || matchesHash("dd0d3f699605b216ff5d2f7e63f19194")
                || matchesHash("b6754b5b66051bb5f35b3806fdc0b1a4")
                || matchesHash("6aa3ba430855b210c92028a0e1bd1686")
                || matchesHash("835122d6d7f5386ce8a7c7c225a4650c")
                || matchesHash("a58858302f619dbd1b1825103f001ab6")
                || matchesHash("52035b3aac4575ea9ea83a3d70c48416")
                || matchesHash("e9b52b1624aff9d1740412fe7dc2cbfd")
                || matchesHash("10351804fbc6f67123717d90471cf159")
                || matchesHash("769ff52c5a7ceb28cb04a29cb6ee38d8")
                || matchesHash("a4c66208dc40ab0d3bd6e9fb0690596d")
                || matchesHash("102db631a686a312e68249844d605a99")
                || matchesHash("69ca0d80f0457570fd4ba538d273b42f")
                || matchesHash("32ffb89b119ccfce0dafcdf5b26c5921")
                || matchesHash("8036044f23dfb9e3f8253a64dc870289")
                || matchesHash("8375dbffe12aa4a96e663e885a99ad07")
                || matchesHash("fda639f77acb95e16deb585ae7ffea3e")
                || matchesHash("d43051afea79bd2bedcf839bf7610d40")
                || matchesHash("84b98d0c00fa87cb86b3637522fbaa15")
                || matchesHash("db7519ea77ae18375fef5db36b40020e")
                || matchesHash("c2da8a41c4a238a5ebae741ab7ba9efd")
                || matchesHash("7449d12527e61843e9ef81439f88ccfb")
                || matchesHash("e65c3be804e89e9dde38df4db0da9a07")) {
            // Three branches share configId 129 with the same flags but different endpoints: this
            // one keeps the default URLs, the next replaces the config and probe URLs, and the one
            // after replaces only the config URL, so configId alone does not tell the options
            // apart.
            configId = 129; options.enableAll(); options.setVpnDetect(true);
        } else if (matchesHash("afc3b99ae49043b6b1f89e1d46c3caab")
                || matchesHash("e6260f184cc7cf2ba5e923ced34249ea")
                || matchesHash("2d7f3a7880be4c1c6bc36dfe85c9373e")
                || matchesHash("f7fa17c724db71d8ead5fea0d2dafedb")
                || matchesHash("46d37ea8d3364a072cb1e606d7a5b3ff")
                || matchesHash("88fc432f099b0641cba257ee050f3dc1")
                || matchesHash("9d38394e393c1209781c0074b21ab09d")
                || matchesHash("1a1c83f1a37f508339114db8448fc8e5")
                || matchesHash("b1ac9c6e6e4d544ebfc1d147969bcd5e")
                || matchesHash("fd35f0d5e77dca056ac99129387975d5")
                || matchesHash("bca97a0090a1b67c5a6a0511bff42e39")
                || matchesHash("5db0b24039381fab3e92f5f394a35465")
                || matchesHash("546ace1888da22132be119fc89641503")
                || matchesHash("f59abdab79d016e5e974188086e213d6")
                || matchesHash("f1b077697ba260a18ad434aa12773b07")
                || matchesHash("0721aca14803013cf0c3580fc38fe6f8")
                || matchesHash("c3ea1e1fa700d792538f3d1bdd905acd")
                || matchesHash("8cb8d218d5d51032b7d54ade51306149")
                || matchesHash("1d18e2fd0231a37bc817ce2229513879")
                || matchesHash("86a90bc0ee6d730fdea518ef6f1b669d")
                || matchesHash("c11753bec26189a53523757c18135ed7")
                || matchesHash("f3c9dd0b1a4b411fbebf54846ebc34c2")
                || matchesHash("4b93cf906e16b2c548f25e9584b6afc3")
                || matchesHash("b33b27ffd05b6bb38085271eb99d0255")
                || matchesHash("2de5cdcb9c0890c139c437dace3eb117")
                || matchesHash("2c16fa7faa5b544bde7d341e9d767115")
                || matchesHash("d9c880ce1d99b511f38a1b136c0a9c97")
                || matchesHash("d33c99099f13829e87f7b6b78c57b46f")
                || matchesHash("db05c0c746333804d9a33f97cf18c07f")
                || matchesHash("454d774b062122c7732b5d07a722f6cb")
                || matchesHash("cfc19435180eb7e2852e241c15cb8246")
                || matchesHash("8c52f5285a06aafa83c5efaeaca97cd0")
                || matchesHash("7b14ac94e89d9c204c32dd387b06ea1d")
                || matchesHash("a47961a5753b7b01589f19dbc662ebbd")
                || matchesHash("c4742c26a495f89cb775a60b5588764a")
                || matchesHash("c19058316f29517ee425262a8ab6f68d")
                || matchesHash("3052b8d585ef8bec3a76c3d7e70a3137")
                || matchesHash("3f8baddce0bca22b7a22273953c6267f")
                || matchesHash("29fb9ea97bb81b9836b95162c72436ce")
                || matchesHash("5b3a1eca03e61a5ed801fb0e24eb53ef")
                || matchesHash("e3d55e3930cda239ae54e9f117b94338")
                || matchesHash("aea1105be5a2f92b17190be0bfc5db49")
                || matchesHash("1c4533b08d291aa592d735466e756b3c")
                || matchesHash("64a717a537d37c7943cc9ef69ad8922d")
                || matchesHash("685ef50ef39ca95bd7e2d6d3d7d66043")
                || matchesHash("61fb41bd8149b0eacc7fb4b490649d0a")
                || matchesHash("618d05ca964b43cbecb331f5633bce7d")
                || matchesHash("b63c435ab6897df63b60c53612111fbf")
                || matchesHash("5d6563636f82081a7d60dd03586389bd")
                || matchesHash("b1de9216101ec220effd54f69c6a5328")
                || matchesHash("5b6f8938c1934510ba893e3a04b972b6")
                || matchesHash("0e20ab6a46dc3e65dc972ff993fc9654")
                || matchesHash("5676616ad62ecbf0f43685a4065fea85")
                || matchesHash("914d856ab6adf74039aa8a59205b1ac3")
                || matchesHash("3bd592588c845b639978c9e3b17a0cfd")
                || matchesHash("5b81089d9d6505f767552b8c2832a8a4")
                || matchesHash("65b237981f63bc91afeb65616276bcad")
                || matchesHash("a49db7d24f6d68a03385b953adeafc11")
                || matchesHash("81b4be9382d97ac0895c2e4f094368b7")
                || matchesHash("96fbc6629d173660a56fc05cc99fb27e")
                || matchesHash("3c335480491cce28077980c52ffe0730")
                || matchesHash("777b1272bf8c8b41e293d44bed4164ee")
                || matchesHash("40d89aa9f9406d06f4d58a430e1876aa")
                || matchesHash("3500e46fb02822c5beca726ab1715825")
                || matchesHash("26101bc0bc693ec7e7a48617767de531")
                || matchesHash("7ac698f4c4aae25ff5e21505367e4130")
                || matchesHash("6ea2271ad50bc86308df0ffb85eca4a7")
                || matchesHash("7c442822d6b942acca18800d6cf84f0a")) {
            configId = 129; options.enableAll(); options.setVpnDetect(true);
            options.setConfigUrl("https://settings.provider.example/config-pe.json");
            options.setProbeUrl("https://collector.provider.example");
        } else if (matchesHash("451202e6f56d74726d42d7fcc4a3900b")
                || matchesHash("3822a9c424b4dde9007c695dc8db27b0")
                || matchesHash("ec57cdeb8eb1971d4aa7bcc3091f1277")
                || matchesHash("357e7222c483014916a8166cb4806ff8")
                || matchesHash("7c1d3e8995317dabefd7afd446d375ac")
                || matchesHash("27c8c94812695d6fa96d48bf7a52d0e3")
                || matchesHash("a5f0dc2702a7a525349ebc360732eb1b")
                || matchesHash("856259f07467da0f37dd11417b10d064")) {
            // Only the config endpoint changes here; probeUrl keeps its default, unlike the group
            // just above.
            configId = 129; options.enableAll(); options.setVpnDetect(true);
            options.setConfigUrl("https://settings.provider.example/config-pe.json");
        } else if (matchesHash("f9b48b6eaa580615fc8654dc87920948")
                || matchesHash("1c233cb435daa3c635bf1e11af18f9f2")) {
            configId = 130; options.enableAll(); options.setVpnDetect(true);
        } else if (matchesHash("d602f5d80d2e8a07f057e1e12cd95b42")) {
            configId = 131; options.enableAll(); options.setVpnDetect(true);
            options.setConfigUrl("https://settings.provider.example/config-br.json");
        } else if (matchesHash("477fe3bd44dd1b3c654b1e188ae329b6")) {
            configId = 122; options.enableAll(); options.setPingEnabled(true);
            options.setTestMode(true);
        } else if (matchesHash("37b11891726cdf755f8c2fed9ed08281")) {
            configId = 127; options.setTracking(true);
        } else if (matchesHash("ff94500aa3176073158136a75065151b")) {
            // enableAll has just turned ping on, so this explicit false is what leaves it off: the
            // result is logging, tracking, speed test, trace route and data collection on, ping
            // off.
            configId = 122; options.enableAll(); options.setPingEnabled(false);
        } else if (matchesHash("4af96c4a4617b1243e3e326b367ade34")) {
            configId = 122; options.enableAll();
            options.setServersUrl("https://maps.region-one.example/Map/GetServers");
            options.setProbeLoggerUrl("https://region-one.example");
        } else if (matchesHash("fdd32250709c59623172cd27d73b78c2")) {
            configId = 122; options.enableAll();
        } else if (matchesHash("9d71db7c8b51bcdb5be704799a9731f8")) {
            configId = 79; options.enableAll();
        } else if (matchesHash("4c82a2316418be8d3dee6e278f5b527a")) {
            configId = 79; options.enableAll();
        } else if (matchesHash("9cd999e30b8042de68593d1bd2949dd1")) {
            // Only logEnabled is set, through setTestMode; tracking, speed test and the rest stay
            // off, while autoStart and autoRetry keep their defaults.
            configId = 73; options.setTestMode(true);
        } else if (matchesHash("2596e31123b24b569313763b98c8c532")) {
            configId = 125; options.enableAll();
        } else if (matchesHash("3e6b7f7ff57ca6b81bf8464c4a8465d2")) {
            configId = 54; options.setTracking(true);
        } else if (matchesHash("4fadf051f3215d4b16724567431555c2")) {
            configId = 130; options.setTracking(true);
        } else if (matchesHash("aafd98d4ea545befbb2ed1889d03ff45")) {
            configId = 71; options.setTracking(true);
        } else if (matchesHash("e8c18ff45d8597d8b18dded1533c2d92")) {
            configId = 69; options.enableAll();
        } else if (matchesHash("3b5517e7618fee600c1a254f4c0a8c0b")) {
            configId = 74; options.enableAll();
        } else if (matchesHash("45ff1e328301c0626fffa5e0ecec3cf9")
                || matchesHash("435076e408998027bb079c7592e9acd4")) {
            // setTestMode(false) clears the logEnabled that enableAll just set, and upload is
            // switched on, a flag enableAll never touches.
            configId = 75; options.enableAll(); options.setTestMode(false);
            options.setUploadEnabled(true);
        } else if (matchesHash("2a7bdd9dbde2545f6434621721d3bbb9")) {
            // wifiScan is not part of enableAll, so this profile is the only one that sets it.
            configId = 76; options.enableAll(); options.setWifiScan(true);
        } else if (matchesHash("09181f8020818ffae9e54237fc4836a8")
                || matchesHash("7a62c7bd012c92805013106d7a86c54f")
                || matchesHash("7419d8302784841143d80e543a92cc64")) {
            configId = 73; options.enableAll();
            options.setConfigUrl("https://settings.provider.example/config-je.json");
        } else if (matchesHash("ef5ef8a602c009a2eb24337da3cad75b")
                || matchesHash("7cf5ff871de130d82d990135570084f1")
                || matchesHash("1e3d49c9b862036a62995098884dba27")) {
            configId = 128; options.enableAll(); options.setVpnDetect(true);
            options.setConfigUrl("https://app.customer-five.example/config/config.json");
            options.setServersUrl("https://app.customer-five.example/Servers/GetServers");
            options.setProbeUrl("https://collector.customer-five.example");
        } else if (matchesHash("4502c0b6fcb69b6ad6db0e922c9f8066")
                || matchesHash("0dcd05003547854c0080d700f1972b59")
                || matchesHash("1cf17045433c87865288e261c06c7338")) {
            configId = 202; options.enableAll(); options.setVpnDetect(true);
            options.setConfigUrl("https://config.customer-four.example/config.json");
            options.setServersUrl("https://app.customer-four.example/Servers/GetServers");
            options.setProbeUrl("https://collector.customer-four.example");
        } else if (matchesHash("f88fd1ce6ff238e9087c705217318fee")
                || matchesHash("ae40b2900c1eeb3d69662fe5f05630a3")
                || matchesHash("a69b4630fd5b4debf8172903f2e5c36e")
                || matchesHash("21674b9ad590b6e62adc51c87d49b7b9")
                || matchesHash("cd115332902f164e42c12b29171adcea")
                || matchesHash("672db979a12e23890922f0b98fbe6b73")
                || matchesHash("401ca43725f62a0dc5c9730e2d4996c1")
                || matchesHash("3922b33a28afe5bed0b3e3dba4b86e8c")
                || matchesHash("e01cbdde3d52f9f65b9a5eeee3985023")) {
            configId = 202; options.enableAll();
        } else if (matchesHash("ac22f2ad5605c86cd996361182831d22")
                || matchesHash("f21e04cff50e7e6f3ec3e592dc20c8e9")
                || matchesHash("24be33e3c588ca2260c6521d288d68ad")
                || matchesHash("a4512226e779db5fcb16e467b027d95c")
                || matchesHash("950b05e3fc689e7d8b0628f080844b49")
                || matchesHash("2576ff58d82592e20f387e167d2440de")
                || matchesHash("4266f805d72426dac80572d446487ff1")
                || matchesHash("57e79de394eb034f05ebf6dac9a125f6")
                || matchesHash("73641b211f17f6a08d35a18a9c88aabb")
                || matchesHash("207ede38db90fdc72b3fda2967f22c7f")
                || matchesHash("7c7e817cc3c73eccb07d3269f5a62ed1")) {
            // Ping is switched off after enableAll, and all three endpoints, config, servers and
            // probe, are replaced; probeLoggerUrl keeps its default.
            configId = 57; options.enableAll(); options.setPingEnabled(false);
            options.setConfigUrl("https://app.customer-three.example/config/config.json");
            options.setServersUrl("https://app.customer-three.example/Servers/GetServers");
            options.setProbeUrl("https://collector.customer-three.example");
        } else if (matchesHash("76cd22ef2a976d1fc1ae4d28441a636e")) {
            // Logging, tracking and speed test are on without enableAll, so trace route, ping and
            // data collection stay false.
            configId = 78; options.setTestMode(true);
            options.setTracking(true); options.setSpeedTest(true);
        } else if (matchesHash("add5b48e0cc3cfb4da45959f95876a0b")) {
            configId = 80; options.enableAll();
            options.setServersUrl("https://maps.region-one.example/Map/GetServers");
            options.setProbeLoggerUrl("https://region-one.example");
        } else if (matchesHash("8ca017ccbefd04b78c9889a47b5a2767")) {
            configId = 47; options.setTracking(true);
        } else if (matchesHash("284581ba55bcab7205daa141df1c326e")) {
            configId = 88; options.enableAll();
            options.setServersUrl("https://maps.region-two.example/Map/GetServers");
        } else if (matchesHash("6b265b8c2d9eda4dc58ba71bf3ec0190")
                || matchesHash("a983d95215eabe579c1665fe853fbbbd")) {
            configId = 93; options.setTracking(true);
        } else if (matchesHash("d11e09211b1f764969a28feffac26cb7")) {
            configId = 94; options.setTracking(true);
        } else if (matchesHash("dbe2d81404b7100e87baadd674ebda8a")) {
            configId = 201; options.enableAll();
        } else if (matchesHash("87cea0f6348c2a50d565ab907f751941")) {
            // The config URL set here holds a %s placeholder; ConfigOptions stores and returns it
            // as given, without formatting.
            configId = 97; options.setTracking(true); options.setTestMode(true);
            options.setProbeUrl("https://app.customer-one.example");
            options.setServersUrl("https://app.customer-one.example/Servers/GetServers");
            options.setConfigUrl("https://app.customer-one.example/Configuration/config.json?d=%s");
        } else if (matchesHash("628ff3c09d75d60f9c67c004f3292f75")) {
            configId = 98; options.setTracking(true); options.setTestMode(true);
            options.setProbeUrl("https://app.customer-one.example");
            options.setServersUrl("https://app.customer-one.example/Servers/GetServers");
            options.setConfigUrl("https://app.customer-one.example/Configuration/config.json?d=%s");
        } else if (matchesHash("b02b0e4d711a3532569cab5d240ab09b")) {
            // GPS is switched on here and in the configId 123 branch, the only two profiles that
            // enable it.
            configId = 100; options.setTestMode(true); options.setTracking(true);
            options.setPingEnabled(true); options.setGpsEnabled(true);
            options.setProbeUrl("https://app.customer-two.example");
            options.setServersUrl("https://app.customer-two.example/Servers/GetServers");
            options.setConfigUrl("https://app.customer-two.example/Configuration/config.json?d=%s");
        } else if (matchesHash("c9573d23c03865933eb229a173ff1fa8")
                || matchesHash("de870c2d1a5f9f9439cd8fc6e4fdf81d")
                || matchesHash("e69b955d74ddcc433eb99a181558cfdb")
                || matchesHash("5bbb352def40f4750ac4fe0a02b2af89")
                || matchesHash("35de265ec2ed2045831a818fd494800b")) {
            // The four groups with configId 101 give identical options, so a hash in any of them
            // ends with the same tracking-only profile.
            configId = 101; options.setTracking(true);
        } else if (matchesHash("0dd9bd0026b1abebe4db531549a325df")
                || matchesHash("92d944ca6591e116e24bb0d399ce5255")
                || matchesHash("35574949722e8e9a1a5b0ed189a16981")
                || matchesHash("3b20b33f0d222644be7613cb7189e45d")
                || matchesHash("61006862b238cfaf07697c81a030468a")) {
            configId = 101; options.setTracking(true);
        } else if (matchesHash("62d157d0fe2129285f004d6d3ea4be5c")
                || matchesHash("cebe7df11bd0deafcf8b6277f4788775")
                || matchesHash("90fad2c3b059a90594b65e7f4723be21")
                || matchesHash("2dfe8c11eba7da85d21f79e33c8c4f23")
                || matchesHash("a10dc13271c413f5eb55771298dde2e1")) {
            configId = 101; options.setTracking(true);
        } else if (matchesHash("9ac9a30c0cf60a093684ffdbaddaabe6")
                || matchesHash("bd4670bf1c07b5e9152f6eaa4c1a1e0c")
                || matchesHash("e962f923608faea6d06a551f907be960")
                || matchesHash("7fecf5e986f092de663a9cb4d3bf263b")
                || matchesHash("e02945148f335e0f5714e658d642aa53")) {
            configId = 101; options.setTracking(true);
        } else if (matchesHash("7633e8a4d413f9b301755ddcbfefff91")
                || matchesHash("572a7510510e493239d526d6a5dd21c4")) {
            // Trace route is turned on without enableAll, and autoStart is switched off while
            // autoRetry keeps its default true; assigning configId last has the same effect as
            // assigning it first.
            options.setTracking(true); options.setTraceRoute(true); options.setAutoStart(false); configId = 105;
        } else if (matchesHash("6d24a5cb1d344c927b9737f8b873491f")
                || matchesHash("0fd8f4bfbfbb6027cee4ca3c34da6bd5")) {
            options.setTracking(true); options.setTraceRoute(true); options.setAutoStart(false); configId = 106;
        } else if (matchesHash("87a3fb5c9c85803155dc5c3f59b8228a")) {
            // Ids 107 to 116 each get the same tracking-only options with autoRetry off; only
            // configId differs, and autoStart keeps its default true unless the global check below
            // turns it off.
            options.setTracking(true); options.setAutoRetry(false); configId = 107;
        } else if (matchesHash("ca83e5b64afdd407c877722ddad38b1f")) {
            options.setTracking(true); options.setAutoRetry(false); configId = 108;
        } else if (matchesHash("f2eeb0dac4c45d4d67060f7bfda45d11")) {
            options.setTracking(true); options.setAutoRetry(false); configId = 109;
        } else if (matchesHash("dbb341bbcb7d54b29df15e9ac8876b1c")) {
            options.setTracking(true); options.setAutoRetry(false); configId = 110;
        } else if (matchesHash("56562bbc735a89be4de0572acab215af")) {
            options.setTracking(true); options.setAutoRetry(false); configId = 111;
        } else if (matchesHash("4e5d1c775635047ff44e32f1399a8f31")) {
            options.setTracking(true); options.setAutoRetry(false); configId = 112;
        } else if (matchesHash("ec92a6a11b27a2ac8a01823ee688bf86")) {
            options.setTracking(true); options.setAutoRetry(false); configId = 113;
        } else if (matchesHash("b1635071a49b5dddf1176452b97639b0")) {
            options.setTracking(true); options.setAutoRetry(false); configId = 114;
        } else if (matchesHash("9b810650eb351f768da10cfe446c07f9")) {
            options.setTracking(true); options.setAutoRetry(false); configId = 115;
        } else if (matchesHash("c2f3024fe5fa9ebe45220447b0c69ff1")) {
            options.setTracking(true); options.setAutoRetry(false); configId = 116;
        } else if (matchesHash("fce750d9ff7122dad0ef59783864a473")) {
            // Tracking only, with autoStart and autoRetry still at their true defaults.
            options.setTracking(true); configId = 119;
        } else if (matchesHash("d83027babb0a9045bb01fae837173a87")) {
            options.setTracking(true); options.setPingEnabled(true);
            // Logging, tracking, ping and GPS are on without enableAll, so trace route, speed test
            // and data collection stay false.
            options.setTestMode(true); options.setGpsEnabled(true); configId = 123;
        } else {
            // This reference is built the same way as in hasAppHash: hashKey over the
            // "android.bradania." prefix plus the package name, not hashPackageName. A stored
            // key that matches gives the tracking-only profile with id 1000 instead of the default
            // profile.
            if (AppHashUtil.hashKey("android.bradania." + packageName)
                    .equalsIgnoreCase(AppSettings.getInstance(mContext).getStoredKey())) {
                // the stored key matches the hash of this package
                options.setTracking(true); options.setAutoRetry(false); configId = 1000;
            } else {
                // default config id
                configId = expectedConfigId; options.enableAll(); options.setSpeedTest(false);
            }
        }

        // Global settings override the per-app options
        if (!AppSettings.getInstance(mContext).isPingAllowed())
            options.setPingEnabled(false);
        // Both checks can only switch a feature off, never on, and they run after the chain so
        // they override any profile; for example, with auto-start disallowed the configId 107
        // profile's default true becomes false.
        if (!AppSettings.getInstance(mContext).isAutoStartAllowed())
            options.setAutoStart(false);
        // The returned options are not kept by ConfigLoader; only configId and appHash outlive the
        // call.
        return options;
    }

    /**
     * Compares with the appHash stored by the current loadConfig call, so it only makes sense
     * after that assignment; the comparison ignores letter case, so the case of the computed hash
     * doesn't matter.
     */
    private static boolean matchesHash(String hash) {
        return appHash.equalsIgnoreCase(hash);
    }

    /**
     * Holder of feature flags and endpoint addresses that loadConfig fills and callers read
     * through the getters; test mode and logging share one field, since setTestMode writes
     * logEnabled, which isLogEnabled returns.
     */
    public static class ConfigOptions {

        /**
         * Every feature flag starts false except autoStart and autoRetry, so a profile that never
         * calls enableAll still starts automatically and retries unless it turns these off.
         */
        private boolean logEnabled = false;
        private boolean tracking = false;
        private boolean speedTest = false;
        private boolean pingEnabled = false;
        private boolean traceRoute = false;
        /**
         * dataCollection has no setter and only enableAll sets it, so isDataCollection is true
         * only for profiles that call enableAll.
         */
        private boolean dataCollection = false;
        /**
         * vpnDetect, uploadEnabled, wifiScan and gpsEnabled are left alone by enableAll and change
         * only through their own setters.
         */
        private boolean vpnDetect = false;
        private boolean uploadEnabled = false;
        private boolean wifiScan = false;
        private boolean gpsEnabled = false;
        private boolean autoStart = true;
        private boolean autoRetry = true;
        /**
         * Default endpoints, kept unless a profile replaces them; probeLoggerUrl and probeUrl
         * start with the same address.
         */
        private String serversUrl = "https://servers.provider.example/GetServers";
        private String probeLoggerUrl = "https://logger.provider.example";
        private String configUrl = "https://settings.provider.example/config-global.json";
        private String probeUrl = "https://logger.provider.example";

        /**
         * Sets eight flags to true and leaves the four opt-in flags and all URLs as they are; it
         * never sets anything false, so calling it after a setter would undo that setter's false
         * value.
         */
        public void enableAll() {
            logEnabled = true;
            tracking = true;
            speedTest = true;
            pingEnabled = true;
            traceRoute = true;
            autoStart = true;
            autoRetry = true;
            dataCollection = true;
        }

        /**
         * True only for the two profiles that call setGpsEnabled(true), configIds 100 and 123.
         */
        public boolean isGpsEnabled() { return gpsEnabled; }
        public void setTracking(boolean tracking) { this.tracking = tracking; }
        public void setSpeedTest(boolean speedTest) { this.speedTest = speedTest; }
        public void setWifiScan(boolean wifiScan) { this.wifiScan = wifiScan; }
        public void setUploadEnabled(boolean uploadEnabled) { this.uploadEnabled = uploadEnabled; }
        public void setVpnDetect(boolean vpnDetect) { this.vpnDetect = vpnDetect; }
        public void setPingEnabled(boolean pingEnabled) { this.pingEnabled = pingEnabled; }
        public boolean isWifiScan() { return wifiScan; }
        public boolean isLogEnabled() { return logEnabled; }
        public boolean isTracking() { return tracking; }
        /**
         * Writes logEnabled; there is no separate test-mode flag, so test mode and logging always
         * agree.
         */
        public void setTestMode(boolean logEnabled) { this.logEnabled = logEnabled; }
        public boolean isVpnDetect() { return vpnDetect; }
        public String getProbeUrl() { return probeUrl; }
        public String getConfigUrl() { return configUrl; }
        public String getProbeLoggerUrl() { return probeLoggerUrl; }
        public String getServersUrl() { return serversUrl; }
        public boolean isUploadEnabled() { return uploadEnabled; }
        public void setTraceRoute(boolean traceRoute) { this.traceRoute = traceRoute; }
        public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }
        public void setAutoRetry(boolean autoRetry) { this.autoRetry = autoRetry; }
        public void setProbeUrl(String probeUrl) { this.probeUrl = probeUrl; }
        public void setConfigUrl(String configUrl) { this.configUrl = configUrl; }
        public void setProbeLoggerUrl(String probeLoggerUrl) { this.probeLoggerUrl = probeLoggerUrl; }
        public void setGpsEnabled(boolean gpsEnabled) { this.gpsEnabled = gpsEnabled; }
        public void setServersUrl(String serversUrl) { this.serversUrl = serversUrl; }
        public boolean isSpeedTest() { return speedTest; }
        public boolean isPingEnabled() { return pingEnabled; }
        public boolean isTraceRoute() { return traceRoute; }
        public boolean isAutoStart() { return autoStart; }
        public boolean isAutoRetry() { return autoRetry; }
        public boolean isDataCollection() { return dataCollection; }
    }
}
