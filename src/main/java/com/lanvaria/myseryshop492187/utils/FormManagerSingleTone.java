/*
 * Keeps one process-wide, in-memory list of form answers (SaveContent id/content pairs) for the
 * current mission. setApplicationFrom selects a mission and loads its saved answers through
 * SharedPreferencesManager; the getters and saveContent then read and edit that list. If a getter
 * runs before any mission is selected, missionId is still "", and the lazy load uses that id.
 * saveContent changes only the in-memory list and writes nothing to storage itself.
 */
package com.lanvaria.myseryshop492187.utils;

import android.content.Context;

import com.lanvaria.myseryshop492187.models.SaveContent;

import java.util.ArrayList;

public class FormManagerSingleTone {
    private static FormManagerSingleTone ourInstance;
    private ArrayList<SaveContent> saveContents = null;

    /**
     * Creates the single instance on first call and returns the same object afterward.
     */
    public static FormManagerSingleTone getInstance() {
        if (ourInstance == null) {
            ourInstance = new FormManagerSingleTone();
        }
        return ourInstance;
    }

    /**
     * Starts empty, so the first setApplicationFrom with any non-empty id also clears the shared
     * view status.
     */
    private String missionId = "";


    public void setApplicationFrom(Context context, String missionId){
        // A new form starts with its own shown and hidden fields; the same form reopened keeps them.
        if (!missionId.equals(this.missionId))
            Rocketpin.getInstance().getViewStatus().clear();
        this.missionId = missionId;
        saveContents = new ArrayList<>();
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        // Replaces the list with the stored answers for this mission, even when the same mission
        // is reopened, which discards unsaved in-memory edits.
        saveContents = sharedPreferencesManager.getSavedContents(context, missionId);
    }

    /**
     * If several entries share the id, the last one wins; if none matches, the result is "".
     */
    public String getSavedContentString(Context context, String id){
        String content = "";
        if (saveContents == null){
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
            saveContents = sharedPreferencesManager.getSavedContents(context, missionId);
        }

        for (int x=0 ; x < saveContents.size() ; x++){
            if (saveContents.get(x).getId().equals(id)){
                content = saveContents.get(x).getContent();
            }
        }
        return content;
    }

    /**
     * Returns the live list, so callers' changes affect later reads. When nothing is loaded, it
     * returns a fresh empty list that is not kept.
     */
    public ArrayList<SaveContent> getSaveContent(){
        if (saveContents != null) {
            return saveContents;
        }else {
            return new ArrayList<>();
        }
    }

    /**
     * Replaces any earlier answers for the id with one new entry at indexItem. The index counts
     * positions after the old entries are removed.
     */
    public void saveContent(Context context, String value, String id, int indexItem){
        if (saveContents == null){
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
            saveContents = sharedPreferencesManager.getSavedContents(context, missionId);
        }
        if (saveContents != null) {
            for (int x = 0; x < saveContents.size(); x++) {
                if (saveContents.get(x).getId().equals(id)) {
                    saveContents.remove(x);
                    // Stepping x back re-checks the element that shifted into slot x. With ids
                    // [a,b,b,c] and id b, both b entries are removed and c is kept.
                    x--;
                }
            }
            SaveContent saveContent = new SaveContent();
            saveContent.setContent(value);
            saveContent.setId(id);

            // Keep the answer at its original position when possible, otherwise append it
            try {
                // With 3 entries, indexItem 1 inserts at slot 1 and shifts the rest, while
                // indexItem 5 appends. A negative index makes add throw, and the catch appends
                // instead.
                if (indexItem < saveContents.size() ){
                    saveContents.add(indexItem , saveContent);
                }else {
                    saveContents.add(saveContent);
                }
            }catch (Exception ex){
                saveContents.add(saveContent);
            }
        }
    }

}
