/*
 * Resolves display texts by key. It prefers a JSON document saved through SharedPreferencesManager
 * and falls back to the app's string resources. The JSON is read and parsed once, in the
 * constructor; getText and getVersion then only read that parsed object.
 */
package com.lanvaria.myseryshop492187.utils;

import android.content.Context;

import org.json.JSONObject;

public class DynamicsTexts {
    private Context context;
    private SharedPreferencesManager sharedPreferencesManager;
    private JSONObject customsStringsJSONObJect = null;

    /**
     * Any failure while loading, such as malformed JSON or a null saved string making length()
     * throw, is swallowed. The parsed object then stays null, and every lookup falls back to
     * resources.
     */
    public DynamicsTexts(Context context) {
        this.context = context;
        sharedPreferencesManager = new SharedPreferencesManager();
        String customDefinds = "";
        try {
            customDefinds = sharedPreferencesManager.getSavedDynamicText(context);
            if (customDefinds.length() > 0)
                customsStringsJSONObJect = new JSONObject(customDefinds);
        } catch (Exception e) {

        }

    }

    /**
     * If the key is missing from "vocabulary" or maps to "", the key is used as a string resource
     * name. A missing resource makes getIdentifier return 0, and getString(0) throws, which is
     * caught. So an unknown key yields "".
     */
    public String getText(String key) {
        String text = "";
        try {
            if (customsStringsJSONObJect != null) {
                if (!customsStringsJSONObJect.isNull("vocabulary")) {
                    JSONObject vocavulary = customsStringsJSONObJect.getJSONObject("vocabulary");
                    if (!vocavulary.isNull(key))
                        text = vocavulary.getString(key);
                }
            }
        } catch (Exception ignored) {
        }

        if (text.equals("")) {

            try {
                text = context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
            } catch (Exception ignored) {
            }
        }
        return text;
    }

    /**
     * Returns the JSON's "version" as text, or "0" when nothing was parsed or the field is absent
     * or null.
     */
    public String getVersion() {
        String version = "0";
        try {
            if (customsStringsJSONObJect != null) {
                if (!customsStringsJSONObJect.isNull("version"))
                    version = customsStringsJSONObJect.getString("version");
            }
        } catch (Exception ignored) {
        }
        return version;
    }


}
