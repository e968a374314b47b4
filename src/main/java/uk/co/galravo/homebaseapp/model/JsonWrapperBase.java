/*
 * Wraps a JSONObject so subclasses can read values by key path with typed defaults and build child
 * wrappers from nested objects and arrays. Subclasses such as BasketResponse call createObj once
 * and cache the child, and Java serialization keeps only the JSON text.
 */
package uk.co.galravo.homebaseapp.model;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapperBase implements Serializable {
    private static final long serialVersionUID = 2L;

    protected JSONObject obj;

    public JsonWrapperBase(JSONObject obj) {
        this.obj = obj;
    }

    public JsonWrapperBase() {
    }

    /**
     * Only the JSON text is written, with an empty string standing for a null object.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeUTF(obj==null?"":obj.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            String jsonStr = in.readUTF();
            // Empty text leaves obj null, matching what writeObject stores for null; text that
            // fails to parse is logged and also leaves obj null.
            if (jsonStr.length() > 0) {
                obj = new JSONObject(jsonStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void init(JSONObject obj) {
        this.obj = obj;
    }

    public boolean has(String name) {
        return obj == null ? false : obj.has(name);
    }

    /**
     * Each element becomes a new wrapper via the class's no-arg constructor; an element that
     * fails, such as a non-object, is logged and dropped, so three elements with one bad give two
     * items.
     */
    protected  <T extends JsonWrapperBase> ArrayList<T> createArray(String arrName, Class<T> aClass) {
        ArrayList<T> items = new ArrayList<T>();
        if (obj != null && arrName != null) {
            JSONArray array = obj.optJSONArray(arrName);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        T item = aClass.newInstance();
                        item.init(array.getJSONObject(i));
                        items.add(item);
                    } catch (Exception e) {
                        Log.d("JsonWrapperBase", "Unable to instantiate item in array: " + arrName);
                    }
                }
            }
        }
        return items;
    }

    /**
     * The child is built even when the key is absent and then wraps null; a null wrapped object or
     * failed construction returns null instead.
     */
    protected <T extends JsonWrapperBase> T createObj(String name, Class<T> insClass) {
        T obj = null;
        try {
            obj = insClass.newInstance();
            obj.init(this.obj.optJSONObject(name));
        } catch (Exception ignored) {
            obj = null;
        }
        return obj;
    }

    public String optStr(String... path) {
        return (String) opt(path, "");
    }

    public String optStr(String name) {
        return optStr(new String[]{name});
    }

    public JSONArray optArr(String... path) {
        return (JSONArray) opt(path, new JSONArray());
    }

    public JSONArray optArr(String name) {
        return optArr(new String[]{name});
    }

    public JSONObject optObj(String[] path) {
        return (JSONObject) opt(path, new JSONObject());
    }

    public JSONObject optObj(String name) {
        return optObj(new String[]{name});
    }

    /**
     * Integers pass through, doubles are truncated so 2.9 gives 2, and other values are parsed
     * from text, so "7" gives 7.
     */
    public int optInt(String[] path) {
        Object res = opt(path, 0);
        int ret = 0;
        if(res instanceof Integer){
            ret = (Integer)res;
        } else  if(res instanceof Double) {
            ret = ((Double) res).intValue();
        } else {
            if(res != null) {
                ret = Integer.parseInt(res.toString());
            }
        }
        return ret;
    }

    public int optInt(String name) {
        return optInt(new String[]{name});
    }

    /**
     * A missing value yields the Integer default 0, which is not a Double and so is parsed from
     * text to 0.0.
     */
    public double optDouble(String[] path) {
        Object res = opt(path, 0);
        return res instanceof Double? (Double)res : res == null? 0 : Double.parseDouble(res.toString());
    }

    public double optDouble(String name) {
        return optDouble(new String[]{name});
    }

    protected Object opt(String[] path, Object defVal) {
        // check for null
        JSONObject cur = obj;
        // Every segment but the last must be an object, so {"Basket","Value"} reads Basket.Value;
        // a missing intermediate or leaf gives defVal.
        for (int i = 0; i < path.length - 1; i++) {
            cur = cur.optJSONObject(path[i]);
            if (cur == null)
                return defVal;
        }
        // JSON null is held as JSONObject.NULL, so it is returned rather than defVal.
        Object res = cur.opt(path[path.length - 1]);
        return res == null ? defVal : res;
    }


    /**
     * Only a Boolean or the exact text "true" counts; "TRUE" or a missing key gives false.
     */
    public boolean optBool(String[] path) {
        Object res = opt(path, 0);
        return res instanceof Boolean? (Boolean)res : res != null && res.toString().equals("true");
    }

    public boolean optBool(String name) {
        return optBool(new String[]{name});
    }
}
