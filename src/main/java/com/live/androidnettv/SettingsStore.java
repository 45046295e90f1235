/*
 * Keeps the app's remote configuration in the default SharedPreferences, where it outlives the
 * process, and hands it back through typed getters. Two loading constructors take a configuration,
 * one as a JSONObject and one as a raw Map. For each entry they look up a fixed encoded key, pass
 * the value's text through SecurityManager.CharRemovingBuilder.decodeBase64, parse it to an int
 * where the setter needs one, and store it under a short preference key. The plain constructor
 * only attaches to the same preferences, so a store built later reads what an earlier load wrote.
 * Several getters build service URLs by joining the stored base URL with fixed path suffixes.
 */
package com.live.androidnettv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance reads and writes the same default preferences file, so instances built from
 * different contexts of one app see each other's writes. The loaders change nothing but preference
 * entries and leave no other state on the object.
 */
class SettingsStore {
    /**
     * This counter is static, so one value is shared by every instance. It is never written to
     * preferences: it starts at 0 in each new process, and nothing in this class reads or changes
     * it.
     */
    static int playsSinceInterstitial;
    /**
     * This is set once in each constructor, and every accessor below goes through it. It is not
     * final, but no method here assigns it again.
     */
    private SharedPreferences prefs;

    /**
     * This constructor only opens the preferences and leaves the stored values as they are. It is
     * meant for reading what an earlier JSON or Map load saved.
     */
    SettingsStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each entry is written as soon as it is decoded, in the order shown. If a key is missing,
     * JSONObject.get throws JSONException. If a number fails to parse, the NumberFormatException
     * is unchecked and also escapes. In both cases the entries already written stay stored, and
     * the later ones keep their earlier values. This load does not write the base URL, the plays
     * per interstitial or the interstitial delay, so those keep what a Map load or a setter
     * stored.
     */
    SettingsStore(Context context, JSONObject settings) throws JSONException {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Each line follows the same steps: get the value by its encoded key, take its toString,
        // decode it, and store the result under the key that the matching setter uses.
        setDisclaimer(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("QXBwX0RlcmVjaG9zX2RlX2F1dG9y").toString()));
        setAppDescription(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("YXBwX2luY2F6ZWxv").toString()));
        setAppInventiv(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("QXBwX2ludmVudG9y").toString()));
        setC1(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("amFnX3Ryb3JfYXR0X2Vu").toString()));
        setC2(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("SV9kbzAw").toString()));
        setAuthHeader21(SecurityManager.CharRemovingBuilder.decodeBase64( settings.get("WXJfd3lmX3luX2JhaXMw").toString()));
        setAuthHeader22(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("YmFhaXNfaW5p").toString()));
        setAuthHeader23(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("bmRpeWFfdGV5ZXNz").toString()));
        setAuthHeader24(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("TWVuX2Nob2Jpc18w").toString()));
        setAuthHeader25(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("QmVuX3BhaGlz").toString()));
        setAuthHeader28(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("YXRhaXNfaW5p").toString()));
        setAuthHeader29(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("c2F5YV9kb25v").toString()));
        setC3(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("bV8z").toString()));
        setAuthHeader30(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("bXdlbnRlcnR5").toString()));
        setAuthHeader31(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("dGVydDFfaW5p").toString()));
        setAuthHeader32(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("dGVydHR3X2Ji").toString()));
        setAuthHeader33(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("dGVydHRleWFj").toString()));
        setAuthHeader38(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("Z2Vsb29mc2JyaWVm").toString()));
        setC4(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("bW9vbmNoYXIx").toString()));
        setC5(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("bWF5bW9ua2U1").toString()));
        setC6(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("anVuZmFyazY2").toString()));
        // The modified times are decoded to text first and then parsed. A decoded value such as
        // "12" stores 12. Surrounding spaces, a decimal point or an empty decoded string all throw,
        // which stops the rest of the load.
        setModifiedTime28(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("dWt1cWFxd2FfY2hhYmlfYXRhaGlz").toString())));
        setModifiedTime29(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("cGFyb2xfaGFsX2NoYWJpX29uYXRpczAw").toString())));
        setModifiedTime30(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("c2lmcmVfY296bWVfQW5haHRhcmlfdGVz").toString())));
        setModifiedTime31(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("ZGVzenlmcm93YW5pZV9rbHVjel9pa2F0aXMw").toString())));
        setModifiedTime32(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("dHNoaXJvbG9sb19rZV9iYXRpczAw").toString())));
        setModifiedTime34(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("Q2xhdV9kZV9kZXN4aWZyYXQx").toString())));
        setModifiedTime35(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("ZGVjaGlmZnJlbWVudF9kZV9jbGUw").toString())));
        setDecryptorUrl28(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("Ym9ldHNhX3Nla2VuZ19yYXN0YV9hdGFpczAw").toString()));
        setDecryptorUrl29(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("Y2hlaWxlYWRoIF9DZWFuZ2FsX29udGlz").toString()));
        setDecryptorUrl30(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("Y2hlaWxlYWRoX29yX3RlZXMw").toString()));
        setDecryptorUrl31(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("bmdhZGVrcmlwX3Jhc3RhX2lrYXRpczAw").toString()));
        setDecryptorUrl32(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("dWt1c3VzYV91a3ViaGFsYV9iYXRlczAw").toString()));
        setDecryptorUrl34(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("ZGVjcnlwdGV1cl9MaWVu").toString()));
        setDecryptorUrl35(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("aW5rMzVfZGVzeGlmcmFkb3Iw").toString()));
        // The decryptor URLs 40 and 45 are written only by this JSON load, not by the Map load
        // below.
        // After a Map load they keep whatever an earlier JSON load stored, or "" if there was
        // none.
        setDecryptorUrl40(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("ZGVjcml0dGF6aW9uZWNvbGxlZ2FtZW50bzQw").toString()));
        setDecryptorUrl45(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("bmdhZGVrcmlwUGF0YWxpbmFzazQ1").toString()));
        setDl(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("bmdpbmlrZWxlX3Jhc3Rh").toString()));
        setFacebookUrl(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("TGx3eWJyX2Zi").toString()));
        setHtp(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("cGFudHVuX3Jhc3Qw").toString()));
        setIp(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("Q1VQUzAw").toString()));
        setNgp(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("bmV4dHZfSmlka2Ew").toString()));
        setEndpointCode1(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("UGFrX3VrdWJ1bmdhemEx").toString()));
        setEndpointCode2(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("UGFrX3VrdWJ1bmdhemEy").toString()));
        setEndpoint1(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("cGFrX2l5YWhvb18x").toString()));
        setEndpoint2(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("cGFrX2l5YWhvb18y").toString()));
        setEmail(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("cmFkaWtpc19NZWRpYTAw").toString()));
        setRr(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("SXNpc2VrZWxvX3Nlc2lzdGltdV95ZXppbm9tYm9sbzAw").toString()));
        setRw(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("R3dlZmFuX3JhZGl4").toString()));
        setSk(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("QWxsd2VkZF9neWZyaW5hY2hvbDAw").toString()));
        setSm(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("cmhhbm51X05lZ2Vz").toString()));
        // These four integers go through Integer.parseInt after decoding. A decoded "3" stores 3,
        // while "3.0" or a value above 2147483647 throws and ends the load here.
        setSae(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("Y3ljaHd5bl9BcHBfR2FsbHVvZ3d5ZDAw").toString())));
        setSai(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("c3RhcnRBcHBJbnRlcnN0aXRpYWww").toString())));
        // The interstitial flags sFI and sLI are written only by this JSON load. The Map load
        // leaves them as they were.
        setSfi(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("Zmx1cnJ5SW50ZXJzdGl0aWFs").toString())));
        setSli(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("YXBwbG92aW5JbnRlcnN0aXRpYWww").toString())));
        setSftp(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("ZmZyd2RfTGx3eWJyX3RlbGVkdTAw").toString()));
        setSp(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("Smlka2FfZGhlZXJlZXlh").toString()));
        setTokenUrl21(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("Y2FsYWFtb19pa3Mw").toString()));
        setTokenUrl22(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("dG9jeW5fYmFpczAw").toString()));
        setTokenUrl23(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("dGhlX3RlYXMw").toString()));
        setTokenUrl24(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("YW1pX2NoYmlz").toString()));
        setTokenUrl25(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("aXRob2toZW5pX3BhaHMw").toString()));
        setTokenUrl28(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("Y29udGFkb3JfYWhpczAw").toString()));
        setTokenUrl29(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("YmVsaXJ0ZWNfb250aXMw").toString()));
        setTokenUrl30(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("cG9udHNvX3Rlc3Mw").toString()));
        setTokenUrl31(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("bmFic2FuYV9pa2l0czAw").toString()));
        setTokenUrl32(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("bWFya2llcmlzX2J0aXMw").toString()));
        setTokenUrl33(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("ZmFtYW50YXJhbmFfdGF0aTAw").toString()));
        setTokenUrl38(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("YmVsZ2lfMzgw").toString()));
        // The token URLs 44, 47 and 48 are written only by this JSON load.
        setTokenUrl44(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("YmVsa2lpdW1uXzk2").toString()));
        setTokenUrl47(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("cGVyZmVrdHVyXzQ3").toString()));
        setTokenUrl48(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("Ym9ya3lsd3VyXzQ4").toString()));
        setTp(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("Q2FtaW5vX2NoaXJp").toString()));
        setUbp(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("eW9va2F5X09zbm92bmFfcG90").toString()));
        setWebsiteUrl(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("c3BsZXRuYV9zdHJhbjAw").toString()));
        // x1 and x2 are written by both loads, and their setters are private. Their getters are
        // the only way other code reads them.
        setX1(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("TW9vbl9oaWsx").toString())));
        setX2(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("cm9tX3Iw").toString())));
        // The key and events intervals are written only by this JSON load. Until it runs, both
        // getters return 0.
        setKeyInterval(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("a2ludmV5SW50ZXJ2YWww").toString())));
        setEventsInterval(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("ZXZlbnRzSW50ZXJ2YWwx").toString())));
        // The two API key links are the last entries read. A failure on any earlier line leaves
        // them at their earlier values.
        setApiKeyLink(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("YXPpJ0U9ONfccpIo").toString()));
        setApiKeyLink2(SecurityManager.CharRemovingBuilder.decodeBase64(settings.get("YXXeD4Y1TCvsiaTo").toString()));


    }

    /**
     * The Map has no type parameters, so get returns an Object. A missing key gives null, and the
     * toString call then throws NullPointerException. As with the JSON load, entries written
     * before the failure stay stored.
     */
    SettingsStore(Context context, Map info) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The plays per interstitial are written only by this Map load. The same parse rules apply
        // as for the other integers: the decoded text must be a plain decimal integer.
        setPlaysPerInterstitial(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(info.get("c2VsYW5nX2lrbGFu" ).toString())));
        setDisclaimer(SecurityManager.CharRemovingBuilder.decodeBase64(info.get("QXBwX0RlcmVjaG9zX2RlX2F1dG9y" ).toString()));
        setAppDescription(SecurityManager.CharRemovingBuilder.decodeBase64(info.get("YXBwX2luY2F6ZWxv").toString()));
        setAppInventiv(SecurityManager.CharRemovingBuilder.decodeBase64(info.get("QXBwX2ludmVudG9y").toString()));
        // Only this Map load writes the base URL. It passes through withScheme, so the stored
        // value always starts with a scheme.
        setBaseUrl(SecurityManager.CharRemovingBuilder.decodeBase64(info.get("YmFzZXVybG5ld3gw" ).toString()));
        setC1(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("amFnX3Ryb3JfYXR0X2Vu" ).toString()));
        setC2(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("SV9kbzAw" ).toString()));
        setAuthHeader21(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("WXJfd3lmX3luX2JhaXMw" ).toString()));
        setAuthHeader22(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("YmFhaXNfaW5p" ).toString()));
        setAuthHeader23(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("bmRpeWFfdGV5ZXNz" ).toString()));
        setAuthHeader24(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("TWVuX2Nob2Jpc18w" ).toString()));
        setAuthHeader25(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("QmVuX3BhaGlz" ).toString()));
        setAuthHeader28(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("YXRhaXNfaW5p" ).toString()));
        setAuthHeader29(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("c2F5YV9kb25v" ).toString()));
        setC3(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("bV8z").toString()));
        setAuthHeader30(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("bXdlbnRlcnR5" ).toString()));
        setAuthHeader31(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("dGVydDFfaW5p" ).toString()));
        setAuthHeader32(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("dGVydHR3X2Ji" ).toString()));
        setAuthHeader33(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("dGVydHRleWFj" ).toString()));
        setAuthHeader38(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("Z2Vsb29mc2JyaWVm" ).toString()));
        setC4(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("bW9vbmNoYXIx" ).toString()));
        setC5(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("bWF5bW9ua2U1" ).toString()));
        setC6(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("anVuZmFyazY2" ).toString()));
        setModifiedTime28(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("dWt1cWFxd2FfY2hhYmlfYXRhaGlz" ).toString())));
        setModifiedTime29(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("cGFyb2xfaGFsX2NoYWJpX29uYXRpczAw" ).toString())));
        setModifiedTime30(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("c2lmcmVfY296bWVfQW5haHRhcmlfdGVz" ).toString())));
        setModifiedTime31(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("ZGVzenlmcm93YW5pZV9rbHVjel9pa2F0aXMw" ).toString())));
        setModifiedTime32(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("dHNoaXJvbG9sb19rZV9iYXRpczAw" ).toString())));
        setModifiedTime34(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("Q2xhdV9kZV9kZXN4aWZyYXQx" ).toString())));
        setModifiedTime35(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("ZGVjaGlmZnJlbWVudF9kZV9jbGUw" ).toString())));
        setDecryptorUrl28(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("Ym9ldHNhX3Nla2VuZ19yYXN0YV9hdGFpczAw" ).toString()));
        setDecryptorUrl29(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("Y2hlaWxlYWRoIF9DZWFuZ2FsX29udGlz" ).toString()));
        setDecryptorUrl30(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("Y2hlaWxlYWRoX29yX3RlZXMw" ).toString()));
        setDecryptorUrl31(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("bmdhZGVrcmlwX3Jhc3RhX2lrYXRpczAw" ).toString()));
        setDecryptorUrl32(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("dWt1c3VzYV91a3ViaGFsYV9iYXRlczAw" ).toString()));
        setDecryptorUrl34(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("ZGVjcnlwdGV1cl9MaWVu" ).toString()));
        setDecryptorUrl35(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("aW5rMzVfZGVzeGlmcmFkb3Iw" ).toString()));
        setDl(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("bmdpbmlrZWxlX3Jhc3Rh" ).toString()));
        setFacebookUrl(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("TGx3eWJyX2Zi" ).toString()));
        setHtp(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("cGFudHVuX3Jhc3Qw" ).toString()));
        setIp(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("Q1VQUzAw" ).toString()));
        setNgp(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("bmV4dHZfSmlka2Ew" ).toString()));
        // Only the first endpoint code and first endpoint are written here. pEC2 and pEP2 keep
        // whatever a JSON load stored, or "".
        setEndpointCode1(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("UGFrX3VrdWJ1bmdhemEx" ).toString()));
        setEndpoint1(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("cGFrX2l5YWhvb18x" ).toString()));
        // The interstitial delay is written only by this Map load.
        setInterstitialDelayMinutes(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("Y2l5YWFyeWFoYW5fd2FwaXNfT28w" ).toString())));
        setEmail(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("cmFkaWtpc19NZWRpYTAw" ).toString()));
        setRr(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("SXNpc2VrZWxvX3Nlc2lzdGltdV95ZXppbm9tYm9sbzAw" ).toString()));
        setRw(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("R3dlZmFuX3JhZGl4" ).toString()));
        setSk(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("QWxsd2VkZF9neWZyaW5hY2hvbDAw" ).toString()));
        setSm(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("cmhhbm51X05lZ2Vz" ).toString()));
        // Only sAE and sAI are written here. sFI and sLI are left untouched.
        setSae(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("Y3ljaHd5bl9BcHBfR2FsbHVvZ3d5ZDAw" ).toString())));
        setSai(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("c3RhcnRBcHBJbnRlcnN0aXRpYWww" ).toString())));
        setSftp(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("ZmZyd2RfTGx3eWJyX3RlbGVkdTAw" ).toString()));
        setSp(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("Smlka2FfZGhlZXJlZXlh" ).toString()));
        setTokenUrl21(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("Y2FsYWFtb19pa3Mw" ).toString()));
        setTokenUrl22(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("dG9jeW5fYmFpczAw" ).toString()));
        setTokenUrl23(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("dGhlX3RlYXMw" ).toString()));
        setTokenUrl24(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("YW1pX2NoYmlz" ).toString()));
        setTokenUrl25(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("aXRob2toZW5pX3BhaHMw" ).toString()));
        setTokenUrl28(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("Y29udGFkb3JfYWhpczAw" ).toString()));
        setTokenUrl29(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("YmVsaXJ0ZWNfb250aXMw" ).toString()));
        setTokenUrl30(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("cG9udHNvX3Rlc3Mw" ).toString()));
        setTokenUrl31(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("bmFic2FuYV9pa2l0czAw" ).toString()));
        setTokenUrl32(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("bWFya2llcmlzX2J0aXMw" ).toString()));
        setTokenUrl33(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("ZmFtYW50YXJhbmFfdGF0aTAw" ).toString()));
        setTokenUrl38(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("YmVsZ2lfMzgw" ).toString()));
        setTp(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("Q2FtaW5vX2NoaXJp" ).toString()));
        setUbp(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("eW9va2F5X09zbm92bmFfcG90" ).toString()));
        setWebsiteUrl(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("c3BsZXRuYV9zdHJhbjAw" ).toString()));
        setX1(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64( info.get("TW9vbl9oaWsx" ).toString())));
        setX2(Integer.parseInt(SecurityManager.CharRemovingBuilder.decodeBase64(info.get("cm9tX3Iw" ).toString())));
    }

    /**
     * Each call opens its own editor and calls apply. The new value shows in memory at once, and
     * the disk write happens in the background. A load therefore makes one commit per entry, not
     * one batch, and a crash partway through can keep only the first part of a load.
     */
    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * This is the integer version of putString. Like putString, it makes one apply for each value.
     */
    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * The default comes back only when the key is absent. A stored empty string is returned as ""
     * and does not fall back to the default.
     */
    private String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * SharedPreferences.getInt throws ClassCastException if the key holds a value of another type.
     * For that reason, the int keys here must never be written with putString.
     */
    private int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Returns "" until a Map load or setBaseUrl has run. Every URL builder near the end of the
     * class inherits that empty prefix.
     */
    String getBaseUrl() {
        return getString("bP", "");
    }

    /**
     * The remote base URL is never written by either load, only through setRemoteBaseUrl.
     * getAddUserInfoUrl depends on it.
     */
    String getRemoteBaseUrl() {
        return getString("rBP", "");
    }

    void setBaseUrl(String baseUrl) {
        putString("bP", withScheme(baseUrl));
    }

    void setRemoteBaseUrl(String remoteBaseUrl) {
        putString("rBP", withScheme(remoteBaseUrl));
    }

    private static String withScheme(String url) {
        if (url.startsWith("https://") || url.startsWith("http://")) {
            return url;
        }
        return "http://" + url;
    }

    /**
     * Neither load writes the local or remote API key. They change only through their setters and
     * default to "".
     */
    String getApiKey() {
        return getString("apiKey", "");
    }

    String getRemoteApiKey() {
        return getString("rapiKey", "");
    }

    void setApiKey(String apiKey) {
        putString("apiKey", apiKey);
    }

    void setRemoteApiKey(String apiKey) {
        putString("rapiKey", apiKey);
    }

    /**
     * The IP value is written by both loads. Its setter is private, so outside code can only read
     * it.
     */
    String getIp() {
        return getString("iP", "");
    }

    private void setIp(String ip) {
        putString("iP", ip);
    }

     /**
      * pEP1 is written by both loads. pEP2 is written only by the JSON load.
      */
     String getEndpoint1() {
        return getString("pEP1", "");
    }

     String getEndpoint2() {
        return getString("pEP2", "");
    }

    private void setEndpoint1(String endPoint) {
        putString("pEP1", endPoint);
    }

    private void setEndpoint2(String endPoint) {
        putString("pEP2", endPoint);
    }

    /**
     * Like the endpoints, pEC1 comes from both loads and pEC2 comes only from the JSON load.
     */
    String getEndpointCode1() {
        return getString("pEC1", "");
    }

    String getEndpointCode2() {
        return getString("pEC2", "");
    }

    private void setEndpointCode1(String endpointCode) {
        putString("pEC1", endpointCode);
    }

    private void setEndpointCode2(String endpointCode) {
        putString("pEC2", endpointCode);
    }

    /**
     * No load writes any of the "entertain" entries: URLs, user agents, passwords or the value.
     * Each one holds only what its public setter last stored, and defaults to "" or 0.
     */
    String getEntertainUrl() {
        return getString("pakEntertainURL", "");
    }

    String getEntertainUrl2() {
        return getString("pakEntertainURL2", "");
    }

    void setEntertainUrl(String entertainUrl) {
        putString("pakEntertainURL", entertainUrl);
    }

    void setEntertainUrl2(String entertainUrl) {
        putString("pakEntertainURL2", entertainUrl);
    }

    String getEntertainUserAgent() {
        return getString("pakEntertainUserAgent", "");
    }

    String getEntertainUserAgent2() {
        return getString("pakEntertainUserAgent2", "");
    }

    void setEntertainUserAgent(String userAgent) {
        putString("pakEntertainUserAgent", userAgent);
    }

    void setEntertainUserAgent2(String userAgent) {
        putString("pakEntertainUserAgent2", userAgent);
    }

    String getEntertainPassword() {
        return getString("pakEntertainPassword", "");
    }

    String getEntertainPassword2() {
        return getString("pakEntertainPassword2", "");
    }

    void setEntertainPassword(String password) {
        putString("pakEntertainPassword", password);
    }

    void setEntertainPassword2(String password) {
        putString("pakEntertainPassword2", password);
    }

    /**
     * Defaults to 0 when setEntertainValue has never been called.
     */
    int getEntertainValue() {
        return getInt("pakEntertainValue", 0);
    }

    void setEntertainValue(int entertainValue) {
        putInt("pakEntertainValue", entertainValue);
    }

     /**
      * nGP, hTP, sFTP and sP are written by both loads through private setters. Each defaults to
      * "".
      */
     String getNgp() {
        return getString("nGP", "");
    }

    private void setNgp(String ngPassword) {
        putString("nGP", ngPassword);
    }

     String getHtp() {
        return getString("hTP", "");
    }

    private void setHtp(String htPassword) {
        putString("hTP", htPassword);
    }

     String getSftp() {
        return getString("sFTP", "");
    }

    private void setSftp(String sftp) {
        putString("sFTP", sftp);
    }

     String getSp() {
        return getString("sP", "");
    }

    private void setSp(String sp) {
        putString("sP", sp);
    }

     /**
      * c1 through c6 are written by both loads. Only setC5 is package-visible; the other five can
      * be changed only by a load.
      */
     String getC1() {
        return getString("c1", "");
    }

    private void setC1(String c1) {
        putString("c1", c1);
    }

     String getC2() {
        return getString("c2", "");
    }

    private void setC2(String c2) {
        putString("c2", c2);
    }

     String getC3() {
        return getString("c3", "");
    }

    private void setC3(String c3) {
        putString("c3", c3);
    }

     String getC4() {
        return getString("c4", "");
    }

    private void setC4(String c4) {
        putString("c4", c4);
    }

     String getC5() {
        return getString("c5", "");
    }

    void setC5(String c5) {
        putString("c5", c5);
    }

     String getC6() {
        return getString("c6", "");
    }

    private void setC6(String c6) {
        putString("c6", c6);
    }

     /**
      * This entry is written by both loads from the same encoded key and defaults to "".
      */
     String getAppInventiv() {
        return getString("appinventiv", "");
    }

    private void setAppInventiv(String appInventiv) {
        putString("appinventiv", appInventiv);
    }

     /**
      * The built-in page address is returned only while fP is absent. After any load, the loaded
      * text is returned even if it is empty.
      */
     String getFacebookUrl() {
        return getString("fP", "http://www.facebook.com/example.page/");
    }

    void setFacebookUrl(String facebookUrl) {
        putString("fP", facebookUrl);
    }

     /**
      * tP and the rR, rW and dL entries below are written by both loads, and their package setters
      * also allow direct updates.
      */
     String getTp() {
        return getString("tP", "");
    }

    void setTp(String tp) {
        putString("tP", tp);
    }

     /**
      * As with fP, the built-in default applies only until a load or setWebsiteUrl stores a value
      * under "web".
      */
     String getWebsiteUrl() {
        return getString("web", "http://www.website.example/");
    }

    void setWebsiteUrl(String websiteUrl) {
        putString("web", websiteUrl);
    }

     String getRr() {
        return getString("rR", "");
    }

    void setRr(String rr) {
        putString("rR", rr);
    }

     String getRw() {
        return getString("rW", "");
    }

    void setRw(String rw) {
        putString("rW", rw);
    }

     /**
      * The built-in contact address is returned only while rE is absent. Both loads write rE.
      */
     String getEmail() {
        return getString("rE", "contact@mail.example");
    }

    void setEmail(String email) {
        putString("rE", email);
    }

     String getDl() {
        return getString("dL", "");
    }

    void setDl(String dl) {
        putString("dL", dl);
    }

     /**
      * No load writes t15, t16, t17, c16 or c17, so these read their defaults.
      */
     String getTokenUrl15() {
        return getString("t15", "");
    }

     String getTokenUrl16() {
        return getString("t16", "");
    }

     String getTokenUrl17() {
        return getString("t17", "");
    }

     String getAuthHeader16() {
        return getString("c16", "");
    }

     String getAuthHeader17() {
        return getString("c17", "");
    }

     /**
      * t21 through t33 and t38 are written by both loads. Each token URL getter reads its own "t"
      * key and defaults to "".
      */
     String getTokenUrl21() {
        return getString("t21", "");
    }

    void setTokenUrl21(String tokenUrl) {
        putString("t21", tokenUrl);
    }

     String getTokenUrl22() {
        return getString("t22", "");
    }

    void setTokenUrl22(String tokenUrl) {
        putString("t22", tokenUrl);
    }

     String getTokenUrl23() {
        return getString("t23", "");
    }

    private void setTokenUrl23(String tokenUrl) {
        putString("t23", tokenUrl);
    }

     String getTokenUrl24() {
        return getString("t24", "");
    }

    void setTokenUrl24(String tokenUrl) {
        putString("t24", tokenUrl);
    }

     String getTokenUrl25() {
        return getString("t25", "");
    }

    void setTokenUrl25(String tokenUrl) {
        putString("t25", tokenUrl);
    }

     String getTokenUrl28() {
        return getString("t28", "");
    }

    void setTokenUrl28(String tokenUrl) {
        putString("t28", tokenUrl);
    }

     String getTokenUrl29() {
        return getString("t29", "");
    }

    void setTokenUrl29(String tokenUrl) {
        putString("t29", tokenUrl);
    }

     String getTokenUrl30() {
        return getString("t30", "");
    }

    void setTokenUrl30(String tokenUrl) {
        putString("t30", tokenUrl);
    }

     String getTokenUrl31() {
        return getString("t31", "");
    }

    void setTokenUrl31(String tokenUrl) {
        putString("t31", tokenUrl);
    }

     String getTokenUrl32() {
        return getString("t32", "");
    }

    void setTokenUrl32(String tokenUrl) {
        putString("t32", tokenUrl);
    }

     String getTokenUrl33() {
        return getString("t33", "");
    }

    void setTokenUrl33(String tokenUrl) {
        putString("t33", tokenUrl);
    }

     /**
      * t44 sits in the same "t" key space as the loaded token URLs, so a setter call and the JSON
      * load overwrite each other's value.
      */
     String getTokenUrl44() {
        return getString("t44", "");
    }

    void setTokenUrl44(String tokenUrl) {
        putString("t44", tokenUrl);
    }

     String getTokenUrl47() {
        return getString("t47", "");
    }

    void setTokenUrl47(String tokenUrl) {
        putString("t47", tokenUrl);
    }

     String getTokenUrl48() {
        return getString("t48", "");
    }

    void setTokenUrl48(String tokenUrl) {
        putString("t48", tokenUrl);
    }

     /**
      * t38 is defined after t48 but is loaded by both loads. t44, t47 and t48 are not.
      */
     String getTokenUrl38() {
        return getString("t38", "");
    }

    void setTokenUrl38(String tokenUrl) {
        putString("t38", tokenUrl);
    }

     /**
      * The auth header entries use "c" plus a number. They share that space with c1 through c6, so
      * c21 and c2 are separate keys, not prefixes of each other.
      */
     String getAuthHeader21() {
        return getString("c21", "");
    }

    void setAuthHeader21(String authHeader) {
        putString("c21", authHeader);
    }

     String getAuthHeader22() {
        return getString("c22", "");
    }

    void setAuthHeader22(String authHeader) {
        putString("c22", authHeader);
    }

     String getAuthHeader23() {
        return getString("c23", "");
    }

    void setAuthHeader23(String authHeader) {
        putString("c23", authHeader);
    }

     String getAuthHeader24() {
        return getString("c24", "");
    }

    void setAuthHeader24(String authHeader) {
        putString("c24", authHeader);
    }

     String getAuthHeader25() {
        return getString("c25", "");
    }

    void setAuthHeader25(String authHeader) {
        putString("c25", authHeader);
    }

     String getAuthHeader28() {
        return getString("c28", "");
    }

    void setAuthHeader28(String authHeader) {
        putString("c28", authHeader);
    }

     String getAuthHeader29() {
        return getString("c29", "");
    }

    void setAuthHeader29(String authHeader) {
        putString("c29", authHeader);
    }

     String getAuthHeader30() {
        return getString("c30", "");
    }

    void setAuthHeader30(String authHeader) {
        putString("c30", authHeader);
    }

     String getAuthHeader31() {
        return getString("c31", "");
    }

    void setAuthHeader31(String authHeader) {
        putString("c31", authHeader);
    }

     String getAuthHeader32() {
        return getString("c32", "");
    }

    void setAuthHeader32(String authHeader) {
        putString("c32", authHeader);
    }

     String getAuthHeader38() {
        return getString("c38", "");
    }

    void setAuthHeader38(String authHeader) {
        putString("c38", authHeader);
    }

     String getAuthHeader33() {
        return getString("c33", "");
    }

    void setAuthHeader33(String authHeader) {
        putString("c33", authHeader);
    }

     /**
      * Decryptor URLs live under "dL" plus a number. The plain "dL" key read by getDl is a
      * separate entry.
      */
     String getDecryptorUrl28() {
        return getString("dL28", "");
    }

    void setDecryptorUrl28(String decryptorUrl) {
        putString("dL28", decryptorUrl);
    }

     String getDecryptorUrl29() {
        return getString("dL29", "");
    }

    void setDecryptorUrl29(String decryptorUrl) {
        putString("dL29", decryptorUrl);
    }

     String getDecryptorUrl30() {
        return getString("dL30", "");
    }

    void setDecryptorUrl30(String decryptorUrl) {
        putString("dL30", decryptorUrl);
    }

     String getDecryptorUrl31() {
        return getString("dL31", "");
    }

    void setDecryptorUrl31(String decryptorUrl) {
        putString("dL31", decryptorUrl);
    }

     String getDecryptorUrl32() {
        return getString("dL32", "");
    }

    void setDecryptorUrl32(String decryptorUrl) {
        putString("dL32", decryptorUrl);
    }

     String getDecryptorUrl34() {
        return getString("dL34", "");
    }

    void setDecryptorUrl34(String decryptorUrl) {
        putString("dL34", decryptorUrl);
    }

     /**
      * The dL35 setter is defined after the dL40 and dL45 getters, but like dL28 to dL34 it is
      * written by both loads.
      */
     String getDecryptorUrl35() {
        return getString("dL35", "");
    }

     String getDecryptorUrl40() {
        return getString("dL40", "");
    }

     String getDecryptorUrl45() {
        return getString("dL45", "");
    }

    void setDecryptorUrl35(String decryptorUrl) {
        putString("dL35", decryptorUrl);
    }

    void setDecryptorUrl40(String decryptorUrl) {
        putString("dL40", decryptorUrl);
    }

    void setDecryptorUrl45(String decryptorUrl) {
        putString("dL45", decryptorUrl);
    }

     /**
      * The modified times default to 0 until a load stores a parsed value. dK28 to dK35, with no
      * dK33, are written by both loads.
      */
     int getModifiedTime28() {
        return getInt("dK28", 0);
    }

    void setModifiedTime28(int modifiedTime) {
        putInt("dK28", modifiedTime);
    }

     int getModifiedTime29() {
        return getInt("dK29", 0);
    }

    void setModifiedTime29(int modifiedTime) {
        putInt("dK29", modifiedTime);
    }

     int getModifiedTime30() {
        return getInt("dK30", 0);
    }

    void setModifiedTime30(int modifiedTime) {
        putInt("dK30", modifiedTime);
    }

     int getModifiedTime31() {
        return getInt("dK31", 0);
    }

    void setModifiedTime31(int modifiedTime) {
        putInt("dK31", modifiedTime);
    }

     int getModifiedTime32() {
        return getInt("dK32", 0);
    }

    void setModifiedTime32(int modifiedTime) {
        putInt("dK32", modifiedTime);
    }

     int getModifiedTime34() {
        return getInt("dK34", 0);
    }

    void setModifiedTime34(int modifiedTime) {
        putInt("dK34", modifiedTime);
    }

     int getModifiedTime35() {
        return getInt("dK35", 0);
    }

    void setModifiedTime35(int modifiedTime) {
        putInt("dK35", modifiedTime);
    }

     /**
      * Defaults to 0 until a Map load stores a value. The static playsSinceInterstitial counter is
      * kept apart from this stored value.
      */
     int getPlaysPerInterstitial() {
        return getInt("a_i", 0);
    }

    void setPlaysPerInterstitial(int plays) {
        putInt("a_i", plays);
    }

     /**
      * Defaults to 0 until a Map load stores a value in pRAM.
      */
     int getInterstitialDelayMinutes() {
        return getInt("pRAM", 0);
    }

    void setInterstitialDelayMinutes(int minutes) {
        putInt("pRAM", minutes);
    }

     /**
      * Neither load writes VI, so this returns 30 until setSupportPromptMinutes stores another
      * value.
      */
     int getSupportPromptMinutes() {
        return getInt("VI", 30);
    }

    void setSupportPromptMinutes(int minutes) {
        putInt("VI", minutes);
    }

     /**
      * Defaults to 0. Both loads parse x1 from its decoded text, so a stored value is always a
      * valid int.
      */
     int getX1() {
        return getInt("x1", 0);
    }

    private void setX1(int x1) {
        putInt("x1", x1);
    }

     int getX2() {
        return getInt("x2", 0);
    }

    private void setX2(int x2) {
        putInt("x2", x2);
    }

     /**
      * sM, sK and uBP are written by both loads through private setters. Each defaults to "".
      */
     String getSm() {
        return getString("sM", "");
    }

    private void setSm(String sm) {
        putString("sM", sm);
    }

     String getSk() {
        return getString("sK", "");
    }

    private void setSk(String sk) {
        putString("sK", sk);
    }

     String getUbp() {
        return getString("uBP", "");
    }

    private void setUbp(String ubp) {
        putString("uBP", ubp);
    }

     /**
      * sAE and sAI are written by both loads, and each defaults to 0.
      */
     int getSae() {
        return getInt("sAE", 0);
    }

    private void setSae(int sae) {
        putInt("sAE", sae);
    }

     int getSai() {
        return getInt("sAI", 0);
    }

    private void setSai(int sai) {
        putInt("sAI", sai);
    }

     /**
      * sFI and sLI come only from the JSON load. After only Map loads, both return 0.
      */
     int getSfi() {
        return getInt("sFI", 0);
    }

    private void setSfi(int sfi) {
        putInt("sFI", sfi);
    }

     int getSli() {
        return getInt("sLI", 0);
    }

    private void setSli(int sli) {
        putInt("sLI", sli);
    }

     /**
      * The built-in HTML is shown only while aD is absent. Both loads write aD, so after a load
      * the decoded text replaces it entirely.
      */
     String getAppDescription() {
        return getString("aD", "<body style='background-color:#FFFFFF'><h3>App Description</h3><p style='text-align:justify'>IPTV Watch, the most comprehensive LIVE TV app that aims to provide best quality services to its users. We do not provide any fake streaming links. IPTV Watch provides 250+ live TV channels in various categories. We try our best to keep links up to date. If you are unable to stream a link then make sure your internet is OK and that you are able to stream other links, then report the link to us and we will fix that as soon as possible.</p><p style='text-align:justify'>We claim to be one of the very few genuine TV apps available. We hope you will enjoy our services.</p></body>");
    }

    private void setAppDescription(String appDescription) {
        putString("aD", appDescription);
    }

     /**
      * As with aD, the built-in disclaimer HTML applies only until a load stores aC.
      */
     String getDisclaimer() {
        return getString("aC", "<body style='background-color:#FFFFFF'><h2 style='text-align:center; margin-top:40px'>DISCLAIMER</h2><p style='text-align:justify'>This application only contains 3rd party links Which are freely available on the World Wide Web. We are not affiliated in any way with the broadcasting channels nor responsible for their content. All content is copyright of the respective owners.</p></body>");
    }

    private void setDisclaimer(String disclaimer) {
        putString("aC", disclaimer);
    }

    String getLive3Url() {
        return getBaseUrl() + "live3.nettv/";
    }

    /**
     * Same joining rule as getLive3Url, with the suffix "request.nettv/".
     */
    String getRequestUrl() {
        return getBaseUrl() + "request.nettv/";
    }

    /**
     * Same joining rule, with the suffix "report.nettv/".
     */
    String getReportUrl() {
        return getBaseUrl() + "report.nettv/";
    }

    /**
     * Same joining rule, with the suffix "auth.nettv/".
     */
    String getAuthUrl() {
        return getBaseUrl() + "auth.nettv/";
    }

    /**
     * Same joining rule, with the suffix "newspersonal.nettv/".
     */
    String getNewsPersonalUrl() {
        return getBaseUrl() + "newspersonal.nettv/";
    }

    String getNewsViewsUrl() {
        return getBaseUrl() + "newsviews.nettv/";
    }

    /**
     * This builder is the only one that uses the remote base URL, which only setRemoteBaseUrl
     * writes. It stays "adduserinfo.nettv/" until that setter runs.
     */
    String getAddUserInfoUrl() {
        return getRemoteBaseUrl() + "adduserinfo.nettv/";
    }

    /**
     * Public, unlike most setters here. It overwrites the interval that the JSON load stored under
     * eInterval.
     */
    public void setEventsInterval(int value) {
        putInt("eInterval", value);
    }

    public int getEventsInterval() {
        return getInt("eInterval", 0);
    }

    /**
     * Also public. It writes the same kInterval key as the JSON load, so whichever runs last wins.
     */
    public void setKeyInterval(int value) {
        putInt("kInterval", value);
    }

    public int getKeyInterval() {
        return getInt("kInterval", 0);
    }

    /**
     * apiKL and apiKL2 are written by the JSON load and by these public setters. Both default to
     * "".
     */
    public void setApiKeyLink(String value) {
        putString("apiKL", value);
    }

    public String getApiKeyLink() {
        return getString("apiKL", "");
    }

    public void setApiKeyLink2(String value) {
        putString("apiKL2", value);
    }

    public String getApiKeyLink2() {
        return getString("apiKL2", "");
    }
}
