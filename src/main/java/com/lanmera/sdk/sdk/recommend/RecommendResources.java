/*
 * Supplies a JSON array of promoted apps. It starts from a list parsed out of an embedded string
 * and swaps it for a server-supplied list when one arrives. The constructor parses the built-in
 * list into soldResources, then calls reqRemoteConfig, which asks the XASdk singleton for a config
 * refresh; its callback reads the Direct_sold_resources entry and parses it into a new array.
 * getSoldResources hands out whichever array the field holds at call time: the defaults, the
 * remote list, or null if the defaults failed to parse and no remote list has arrived yet.
 */
package com.lanmera.sdk.sdk.recommend;

import android.util.Log;

import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendResources {
    /**
     * The order of work matters: the defaults are assigned before the request is sent, so the
     * field already has a value if the callback never runs or the entry is absent.
     */
    public RecommendResources() {
        // There are six entries. Each has package_name, numeric inter_cpm and banner_cpm,
        // impression and click tracking URLs, a target_channel_url ending in an empty query
        // parameter, and a package_info object. In package_info, ratings and downloads are strings
        // rather than numbers, and title is an object keyed by two-letter language codes. The Java
        // text \\n becomes the JSON escape \n, so each title parses to text holding a real newline
        // character.
        try {

            // Built-in defaults, replaced once the remote config arrives
            soldResources = new JSONArray("[\n" +
                    "        {\n" +
                    "            \"package_name\": \"com.candle.beatcar\",\n" +
                    "            \"inter_cpm\": 5.0,\n" +
                    "            \"banner_cpm\": 1.0,\n" +
                    "            \"impression_tracking_url\": \"https://track.tenjin.com/v0/impression/QksKVrBiRHD80fOakCQpm?\",\n" +
                    "            \"click_tracking_url\": \"https://track.tenjin.com/v0/click/QksKVrBiRHD80fOakCQpm?\",\n" +
                    "            \"target_channel_url\": \"https://play.google.com/store/apps/details?id=\",\n" +
                    "            \"package_info\": {\n" +
                    "                \"icon_url\": \"https://play-lh.googleusercontent.com/zAaJojmSHnozsAvW_-SXceuwsnII55J5H08uaNDVCH5rrKWzywCCoMb1kj77sPbXSJE=w240-h480-rw\",\n" +
                    "                \"picture_url\": \"https://play-lh.googleusercontent.com/gD_1Qsgl6ZPmekwtKrmFBIHLtbubBd065PESGXzDlxJ7Odfr8hEl41zqWNYOtPgcVA=w416-h235-rw\",\n" +
                    "                \"ratings\": \"4.0\",\n" +
                    "                \"downloads\": \"1M+\",\n" +
                    "                \"title\": {\"en\":\"GT Beat Racing:\\nmusic game&car\",\"pt\":\"GT Beat Racing:\\njogo de música&carro\",\"vi\":\"GT Beat Racing:\\ntrò chơi âm nhạc&xe hơi\",\"th\":\"GT Beat Racing:\\nเกมดนตรี&รถ\",\"es\":\"GT Beat Racing:\\njuego de musica&auto\"},\n" +
                    "                \"short_des\": \"Welcome to Beat Racing Car EDM, let's drive and drag your car to catch the rhythm.\"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"package_name\": \"com.lanmera.BeatCarRacing\",\n" +
                    "            \"inter_cpm\": 5.0,\n" +
                    "            \"banner_cpm\": 1.0,\n" +
                    "            \"impression_tracking_url\": \"https://track.tenjin.com/v0/impression/gR8qL10OPWgSFQfaAzv8QI?\",\n" +
                    "            \"click_tracking_url\": \"https://track.tenjin.com/v0/click/gR8qL10OPWgSFQfaAzv8QI?\",\n" +
                    "            \"target_channel_url\": \"https://play.google.com/store/apps/details?id=\",\n" +
                    "            \"package_info\": {\n" +
                    "                \"icon_url\": \"https://play-lh.googleusercontent.com/cMYfyWc-OWNI8jvYVvcgKahTgWu7e-6UvN1nI0ewKv9fVSTwAOS6k52cjcbeyQDuRC0=w240-h480-rw\",\n" +
                    "                \"picture_url\": \"https://play-lh.googleusercontent.com/pVg49TU0ZvE56u7RcmNM9P3QsjUopOrDel-CzSnltrIQgqTfahqphSoE1npCiu7O0lVW=w416-h235-rw\",\n" +
                    "                \"ratings\": \"4.0\",\n" +
                    "                \"downloads\": \"500K+\",\n" +
                    "                \"title\": {\"en\":\"Beat Racing:\\nCar&Music game\",\"pt\":\"Beat Racing:\\ncarro&jogo de música\",\"vi\":\"Beat Racing:\\nxe hơi&trò chơi âm nhạc\",\"th\":\"Beat Racing:\\nรถ&เกมดนตรี\",\"es\":\"Beat Racing:\\nauto&juego de musica\"},\n" +
                    "                \"short_des\": \"If you want to enjoy music and racing games at the same time, then BEAT CAR RACING is definitely for you.\"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"package_name\": \"com.musicgame.musicfrenzy\",\n" +
                    "            \"inter_cpm\": 5.0,\n" +
                    "            \"banner_cpm\": 1.0,\n" +
                    "            \"impression_tracking_url\": \"https://track.tenjin.com/v0/impression/fWRePtLTdLdxmZ2NKT26JV?\",\n" +
                    "            \"click_tracking_url\": \"https://track.tenjin.com/v0/click/fWRePtLTdLdxmZ2NKT26JV?\",\n" +
                    "            \"target_channel_url\": \"https://play.google.com/store/apps/details?id=\",\n" +
                    "            \"package_info\": {\n" +
                    "                \"icon_url\": \"https://play-lh.googleusercontent.com/KK-yPgIuCzd8aNdXB7g-3nZSNynf8n8FMU-oEPPoIAMz5iQx-U4bl8FeV9aRvz57d9CI=w240-h480-rw\",\n" +
                    "                \"picture_url\": \"https://play-lh.googleusercontent.com/AK0rqI9pC_htZSqYWu6M6o-KrgicKAqOHHKlFl8PuUBtZjt82nlNmRaud6UyfZVHRmU=w416-h235-rw\",\n" +
                    "                \"ratings\": \"4.0\",\n" +
                    "                \"downloads\": \"10M+\",\n" +
                    "                \"title\": {\"en\":\"Beat Racing:\\nmusic&beat game\",\"pt\":\"Beat Racing:\\nmúsica&vencer o jogo\",\"vi\":\"Beat Racing:\\nâm nhạc&đánh bại trò chơi\",\"th\":\"Beat Racing:\\nดนตรี&เอาชนะเกม\",\"es\":\"Beat Racing:\\nmúsica&vencer el juego\"},\n" +
                    "                \"short_des\": \"Welcome to Beat Racing, let’s drive and drag your motorcycle to catch the rhythm.\"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"package_name\": \"com.candle.magic_piano\",\n" +
                    "            \"inter_cpm\": 5.0,\n" +
                    "            \"banner_cpm\": 1.0,\n" +
                    "            \"impression_tracking_url\": \"https://track.tenjin.com/v0/impression/bmtOR0cAV9xMLEGoz0ZEwW?\",\n" +
                    "            \"click_tracking_url\": \"https://track.tenjin.com/v0/click/bmtOR0cAV9xMLEGoz0ZEwW?\",\n" +
                    "            \"target_channel_url\": \"https://play.google.com/store/apps/details?id=\",\n" +
                    "            \"package_info\": {\n" +
                    "                \"icon_url\": \"https://play-lh.googleusercontent.com/WClTxBiGEVVbr6GHCE2vbDAt7txEGAjYC_GBBX43sCfx59xmKojQ5uD14o65hbcrSpY=w240-h480-rw\",\n" +
                    "                \"picture_url\": \"https://play-lh.googleusercontent.com/amUQF_1coaC1vLP_-xe1LfID--v_aidY5oWG9j_v8RabNDSUmSh0ENGfLM2pEoPq7Xg=w416-h235-rw\",\n" +
                    "                \"ratings\": \"4.5\",\n" +
                    "                \"downloads\": \"10M+\",\n" +
                    "                \"title\": {\"en\":\"Magic Piano Tiles:\\nmusic game\",\"pt\":\"Magic Piano Tiles:\\njogo de música\",\"vi\":\"Magic Piano Tiles:\\ntrò chơi âm nhạc\",\"th\":\"Magic Piano Tiles:\\nเกมดนตรี\",\"es\":\"Magic Piano Tiles:\\njuego de musica\"},\n" +
                    "                \"short_des\": \"Come on! Click on the piano tile!\"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"package_name\": \"com.lanmera.sonicdancer\",\n" +
                    "            \"inter_cpm\": 5.0,\n" +
                    "            \"banner_cpm\": 1.0,\n" +
                    "            \"impression_tracking_url\": \"https://track.tenjin.com/v0/impression/huzXMmtpgr3ZWBg6ndL0SA?\",\n" +
                    "            \"click_tracking_url\": \"https://track.tenjin.com/v0/click/huzXMmtpgr3ZWBg6ndL0SA?\",\n" +
                    "            \"target_channel_url\": \"https://play.google.com/store/apps/details?id=\",\n" +
                    "            \"package_info\": {\n" +
                    "                \"icon_url\": \"https://play-lh.googleusercontent.com/ppkB-CnXcYaVZPchMjOMzxrjOWRmhNAzcIQ7RNTmJZN14s8Iz1XX0tdERrfh3VC7THoy=w240-h480-rw\",\n" +
                    "                \"picture_url\": \"https://play-lh.googleusercontent.com/t_aQy49oxfCjf7nxBHNMZJpO09BApchsHw9JfFKLXR2o-kR9J07RHY2DOeDlEn1UiJeT=w416-h235-rw\",\n" +
                    "                \"ratings\": \"4.0\",\n" +
                    "                \"downloads\": \"1M+\",\n" +
                    "                \"title\": {\"en\":\"Beat Dancing EDM:\\nmusic game\",\"pt\":\"Beat Dancing EDM:\\njogo de música\",\"vi\":\"Beat Dancing EDM:\\ntrò chơi âm nhạc\",\"th\":\"Beat Dancing EDM:\\nเกมดนตรี\",\"es\":\"Beat Dancing EDM:\\njuego de musica\"},\n" +
                    "                \"short_des\": \"Let's enjoy the hot music and cool special effect! With the EDM music beat dancing out your life!\"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"package_name\": \"com.lanmera.beats.shooting\",\n" +
                    "            \"inter_cpm\": 5.0,\n" +
                    "            \"banner_cpm\": 1.0,\n" +
                    "            \"impression_tracking_url\": \"https://track.tenjin.com/v0/impression/cGYCxReLOxgZZNbcK6pWCF?\",\n" +
                    "            \"click_tracking_url\": \"https://track.tenjin.com/v0/click/cGYCxReLOxgZZNbcK6pWCF?\",\n" +
                    "            \"target_channel_url\": \"https://play.google.com/store/apps/details?id=\",\n" +
                    "            \"package_info\": {\n" +
                    "                \"icon_url\": \"https://play-lh.googleusercontent.com/i5ZCmawF6vBy8HQlhXkreG8BK128wBr41G007j5hh9ubx-HSKjNL6kxXhUMGZDwopPk=w240-h480-rw\",\n" +
                    "                \"picture_url\": \"https://play-lh.googleusercontent.com/W9_UpbwP5yZENT_t5r9D1vVw0FEvuWMh4Liny3Dig2EXeu5ahNm4UhCebHqx5qkGoeA=w416-h235-rw\",\n" +
                    "                \"ratings\": \"4.0\",\n" +
                    "                \"downloads\": \"500K+\",\n" +
                    "                \"title\": {\"en\":\"Rhythm Shooter:\\nEDM Blast&gun\",\"pt\":\"Rhythm Shooter:\\nExplosão EDM&pistola\",\"vi\":\"Rhythm Shooter:\\nVụ nổ EDM&súng\",\"th\":\"Rhythm Shooter:\\nอีดีเอ็ม บลาสท์&ปืน\",\"es\":\"Rhythm Shooter:\\nExplosión EDM&pistola\"},\n" +
                    "                \"short_des\": \"follow the rhythm of the music to shoot the blocks that appear on the screen\"\n" +
                    "            }\n" +
                    "        }\n" +
                    "    ]");

        } catch (JSONException e) {
            // A malformed default string only prints the stack trace. soldResources then stays
            // null, because the field has no initializer and the assignment never completes.
            e.printStackTrace();
        }
        // This runs even when the defaults failed, so a valid remote list can still fill the
        // field; every new instance sends its own request.
        reqRemoteConfig();
    }

    /**
     * This is public, so callers can trigger a refresh again later. Each call registers a fresh
     * callback, and every callback that fires overwrites the field, so the last one to run wins.
     */
    public void reqRemoteConfig() {
        // Registers an anonymous callback with the singleton; this class keeps no handle on it, so
        // a pending request cannot be cancelled from here.
        XASdk.Inst().reqRemoteConfig(new IRemoteConfigPlug.IReqRemoteConfig() {
            @Override
            public void callback(JSONObject object) {

                String config = XASdk.Inst().getRemoteConfig("Direct_sold_resources");
                // A missing entry leaves the current array untouched, whether it holds the
                // defaults or an earlier remote list.
                if (config != null) {
                    try {
                        // new JSONArray throws before the assignment when the text is not a JSON
                        // array, e.g. an object such as {"a":1}, so a bad config keeps the
                        // previous array instead of clearing it.
                        soldResources = new JSONArray(config);
                        // Logs the whole parsed array under the XASdk-Recommend tag, so the log
                        // line grows with the size of the list.
                        Log.d("XASdk-Recommend", "remote config callback: " + soldResources);
                    } catch (JSONException e) {
                        // Parse failures are only printed; nothing retries the request.
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Declared without an initializer, so the constructor's assignment survives even though the
     * field appears below it. It holds the parsed defaults, the latest remote list, or null.
     */
    private JSONArray soldResources;

    /**
     * Returns the field itself, not a copy. Edits made by a caller change the array that later
     * callers get, while a caller holding an old reference does not see a later remote
     * replacement.
     */
    public JSONArray getSoldResources() {
        return soldResources;
    }
}
