/*
 * Keeps a most-recent-first list of search terms in private shared preferences, as one
 * comma-separated string with a trailing comma under the SEARCH_HISTORY_GOODS key.
 * saveSearchHistory moves or adds a term to the front, delHistory and getSeacherItem address
 * entries by their index in the split string, and delAllHistory clears the list. A term containing
 * a comma is read back as separate entries.
 */
package com.bm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;

public class SaveSearchHistory {
    public final static  String SEARCH_HISTORY_ADDR="search_history_addr";
    public final static  String SEARCH_HISTORY_GOODS="search_history_goods";

    public static void saveSearchHistory(final EditText mAutoEdit, Context mContext) {
        // Input that is blank after trimming is not saved at all.
        String content=mAutoEdit.getText().toString().trim();
        if (content.length()>=1){
            SharedPreferences sp=mContext.getSharedPreferences(SEARCH_HISTORY_GOODS,Context.MODE_PRIVATE);
            // The trailing comma adds no empty last element, because split drops trailing empty
            // strings, so "a,b," reads as [a, b].
            String[] tmpHistory=sp.getString(SEARCH_HISTORY_GOODS,"").split(",");
            ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
               if (history.size()>0){
                   // move an existing entry to the front instead of duplicating it
                   for (int i=0;i<history.size();i++){
                      String item=history.get(i);
                       if (content.equals(item)){
                           history.remove(i);
                           break;
                       }
                   }
                   // With ten or more entries left, the last and oldest one is dropped before the
                   // new term is added, so the list stays at ten at most.
                   if (history.size()>9){
                       history.remove(history.size()-1);
                   }
                   // Saving b over the stored "a,b," first removes b, then puts it in front,
                   // writing "b,a,".
                   history.add(0,content);
               }
            if (history.size()>0){
                StringBuilder sb=new StringBuilder();
                for (int i=0;i<history.size();i++){
                    sb.append(history.get(i)+",");
                }
                sp.edit().putString(SEARCH_HISTORY_GOODS,sb.toString()).commit();
            }else {
                sp.edit().putString(SEARCH_HISTORY_GOODS,content+",").commit();
            }

        }

	}
    public static void delAllHistory(Context mContext) {
        SharedPreferences sp=mContext.getSharedPreferences(SEARCH_HISTORY_GOODS,Context.MODE_PRIVATE);
        String[] tmpHistory=sp.getString(SEARCH_HISTORY_GOODS,"").split(",");
        sp.edit().putString(SEARCH_HISTORY_GOODS,"").commit();


    }
    public  static void delHistory(Context mContext,int tag) {
        SharedPreferences sp=mContext.getSharedPreferences(SEARCH_HISTORY_GOODS,Context.MODE_PRIVATE);
        String[] tmpHistory=sp.getString(SEARCH_HISTORY_GOODS,"").split(",");
        ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
        if (history.size()>0){
            String strContent="";
            for (int i=0;i<history.size();i++){
                // Indices match those used by getSeacherItem; a tag outside the list rewrites
                // every entry unchanged.
                if (tag != i){
                    strContent=strContent+history.get(i)+",";
                }

            }
            sp.edit().putString(SEARCH_HISTORY_GOODS,strContent).commit();
        }
    }

    public static String getSeacherItem(Context mContext,int tag) {
        SharedPreferences sp=mContext.getSharedPreferences(SEARCH_HISTORY_GOODS,Context.MODE_PRIVATE);
        String[] tmpHistory=sp.getString(SEARCH_HISTORY_GOODS,"").split(",");
        String strSeacher="";
        // Yields the entry at index tag, or an empty string when tag is negative or past the end.
        for (int i=0;i<tmpHistory.length;i++){
            if (tag ==i){
                strSeacher=tmpHistory[i];
            }
        }

        return   strSeacher;
    }


}
