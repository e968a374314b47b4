package uk.co.galravo.homebaseapp.util;

import java.util.HashMap;

/**
 *
 * This class converts specific string into json format.
 */
public class JsonFormat {

    /**
     * Finding all $params and replacing them with their values from the map, eg. $price.
     * Replacing all "'" with "\"".
     *
     * @param sb - StringBuilder object which will hold the result
     * @param str - string to transform
     * @param params - hashMap with all data.
     */
    public void strToJson(StringBuilder sb, String str, HashMap<String, String> params) {
        // Replaces each $name with params.get(name) and each ' with ", copying everything else
        // unchanged. For example, "{'p':$price}" with price=5 gives {"p":5}.
        StringStream s = new StringStream(str);
        while(true){
            int c = s.pop();
            if(c == -1){
                return;
            }
            if(c == '$'){
                StringBuilder b = new StringBuilder();
                while(true){
                    c = s.pop();
                    // A parameter name is only ASCII letters and digits (A-Z, a-z, 0-9). The first
                    // other character, or the end of the string, ends the name.
                    if ((c>64 && c<91) || (c > 96 && c < 123) || (c > 47 && c<58)){
                        b.append((char)c);
                    }else{
                        break;
                    }
                }
                // at the end of the string nothing was consumed, so there is nothing to step back
                if (c != -1) {
                    s.back();
                }
                // The stepped-back character is read again on the next loop pass. A ' straight
                // after a name is therefore still turned into ".
                String res = params.get(b.toString());
                sb.append(res);
            }else if(c == '\''){
                sb.append('\"');
            }else{
                sb.append((char)c);
            }
        }
    }

    /**
     * Stream class which helps finding all data, this class ensure forward and backward movement.
     */
    private class StringStream {
        private String str;
        private int i;

        StringStream(String str){
            this.str = str;
            this.i = 0;
        }

        /**
         * Returns an int so that -1 can signal the end of the string without clashing with any
         * char value.
         */
        int pop(){
            if(i < str.length()){
                return str.charAt(i++);
            }else {
                return -1;
            }
        }

        /**
         * Must only follow a pop that returned a character, otherwise the index goes below the
         * start of the string.
         */
        void back(){
            i--;
        }
    }

}
