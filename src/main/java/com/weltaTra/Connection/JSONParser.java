package com.weltaTra.Connection;

import com.google.gson.Gson;

/**
 * Class that manages the json parsing.
 */
public class JSONParser {

    public static Gson gson = new Gson();

    //A buffer to store incoming data until a full JSON object can be found
    private String bufferArray = "";

    public JsonCommandReady jsonCommandReady = new JsonCommandReady();

    /**
     * Determine if the command is now complete in the buffer, and if so,
     * retrieve it.
     * @param jsonString further json data to complete the current command.
     */
    public void isJSONValid(String jsonString) {
        // Fragments accumulate across calls until a complete top-level object can be cut off.
        bufferArray = bufferArray + jsonString;
        boolean done = false;
        int openCount;

        do {
            int stringIndex;

            boolean escape = false, insideQuotes = false;
            openCount = 0;
            // The scan always reads index 0, then continues only while braces are open. Braces
            // inside quoted strings and escaped quotes are ignored.
            for (stringIndex = 0; (stringIndex < bufferArray.length() && openCount > 0) || stringIndex == 0; stringIndex++) {
                //Track open curlies
                if (insideQuotes == false && bufferArray.charAt(stringIndex) == '{') {
                    openCount++;
                }
                else {
                    if (insideQuotes == false && openCount > 0 && bufferArray.charAt(stringIndex) == '}') {
                        openCount--;
                    }
                    //Track quote marks
                    else {
                        if (insideQuotes == false && bufferArray.charAt(stringIndex) == '"') {
                            insideQuotes = true;
                        }
                        else {
                            if (insideQuotes && escape == false && bufferArray.charAt(stringIndex) == '"') {
                                insideQuotes = false;
                            }
                            else {
                                //Track escape chars
                                if (insideQuotes && escape == false && bufferArray.charAt(stringIndex) == '\\') {
                                    escape = true;
                                }
                                else {
                                    escape = false;
                                }
                            }
                        }
                    }
                }
            }

            // A positive count means the object is incomplete, so the buffer is kept for the next
            // call.
            if (openCount == 0) {
                //Here, we found a complete JSON object

                String sObjectFound = bufferArray.substring(0, stringIndex);
                //Remove the json object from the buffer
                bufferArray = bufferArray.substring(stringIndex);

                // A one-character cut is a stray character before an object, and it is discarded.
                if(stringIndex > 1) {
                    jsonCommandReady.selectClass(sObjectFound);
                }
           }
            //Loop while we still see a json object in the buffer
            done = bufferArray.equalsIgnoreCase("");
        } while (done == false && openCount == 0);
    }
}
