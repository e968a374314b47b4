/*
 * Keeps a most-recent-first list of search phrases as one JSON array string in a private
 * SharedPreferences file named by dictKey. Each add reads the stored array, puts the new phrase
 * first, copies older entries while dropping case-insensitive duplicates, and writes the result
 * back synchronously. A missing or unparsable stored value reads as an empty history.
 */
package uk.co.galravo.homebaseapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

public class SearchHistory {
	
	private String dictKey;
	private int maxCount;
	
	private static final String CRecentSearchKey = "RecentSearchesStr";
	
	public SearchHistory(String dictKey, int maxCount) {		
		this.dictKey = dictKey;
		this.maxCount = maxCount;
	}
	
	public void addSearch(Context context, String search) {
		if(search != null){
			// Null, empty or whitespace-only searches are ignored; others are stored trimmed.
			String s = search.trim();
			if(s.length() > 0){
				JSONArray arr = getSearchArray(context);
				JSONArray newArr = new JSONArray();
				
				newArr.put(s);
				// At most maxCount-1 old slots are read, and a dropped duplicate still uses one.
				// With maxCount 3 and ["tile","Paint","wood"], adding "paint" gives
				// ["paint","tile"]. With maxCount of 1 or less, only the new phrase is kept.
				for(int i = 0; i < arr.length() && i < maxCount -1; i++){
					try{
						String cur = arr.getString(i);
						if (!cur.equalsIgnoreCase(s)){
							newArr.put(cur);
						}
					}catch(Exception e){
						
					}
				}
				
				SharedPreferences prefs = context.getSharedPreferences(dictKey, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString(CRecentSearchKey, newArr.toString());
				edit.commit();
			}
		}
	}
	
	public String[] getRecentSearches(Context context) {
		JSONArray arr = getSearchArray(context);
        String[] strArr = new String[arr.length()];
        for (int i = 0; i < arr.length(); i++) {
            try {
                // A slot whose read throws is left null in the returned array.
                strArr[i] = arr.getString(i);
            } catch (Exception e) {
                //Do nothing
            }
        }
		return strArr;
	}
	
	public int getMaxSize() {
		return maxCount;
	}
	
	public void clearSearches(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(dictKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Putting a null set removes the key, so the next read finds nothing and returns an empty
		// history.
		editor.putStringSet(CRecentSearchKey, null);
		editor.commit();
	}
	
	private JSONArray getSearchArray(Context context) {
		JSONArray arr;
		SharedPreferences prefs = context.getSharedPreferences(dictKey, Context.MODE_PRIVATE);
		
		String json = prefs.getString(CRecentSearchKey, null);
		if(json == null){
			arr = new JSONArray();
		}else{
			try {
				arr = new JSONArray(json);				
			} catch (Exception e) {
				arr = new JSONArray();
			}
		}
		return arr;
	}
	
}
