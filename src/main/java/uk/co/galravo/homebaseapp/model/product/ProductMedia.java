/*
 * Finds links in the JSON Content array by their usage value: getImage returns the href of the
 * first entry marked image, and getWebsite that of the first marked website. Neither result is
 * cached, so each call rescans.
 */
package uk.co.galravo.homebaseapp.model.product;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class ProductMedia extends JsonWrapperBase implements Serializable {

    private static final long serialVersionUID = 1L;

    public String getImage() {
        try {
            JSONArray contents = optArr(new String[]{"Content"});
            for(int i = 0; i<=contents.length(); i++){
                JSONObject object = (JSONObject) contents.get(i);
                if(object.getString("usage").equals("image")){
                    return object.getString("href");
                }
            }
        } catch (JSONException ignored) {
        }

        // An empty string stands for no match or any JSONException while scanning; Product passes
        // it straight through.
        return "";
    }

    public String getWebsite() {
        try {
            JSONArray contents = optArr(new String[]{"Content"});
            for(int i = 0; i<=contents.length(); i++){
                JSONObject object = (JSONObject) contents.get(i);
                if(object.getString("usage").equals("website")){
                    return object.getString("href");
                }
            }
        } catch (JSONException ignored) {
        }

        return "";
    }

}
