/*
 * Reassembles JSON objects from text chunks that may split or join objects, and passes each
 * complete top-level object to ServiceJsonCommandReady.selectClass. Brace counting ignores
 * characters inside string literals, and an object that is not yet closed stays buffered until
 * later chunks close it.
 */
package com.weltaTra.Services;

import com.google.gson.Gson;

/** Class for JSON object*/

public class ServiceJSONParser {
    public static Gson gson = new Gson();
    /**
     * Between calls this is either empty or begins with a '{' whose object is not yet closed.
     */
    private String bufferArray = "";
    public ServiceJsonCommandReady serviceJsonCommandReady = new ServiceJsonCommandReady();

    public ServiceJSONParser(){

    }

    public void isJSONValid(String value) {
        bufferArray += value;
        int nestedLevel, indx;
        boolean isDoubleQuotes, slashFound;
        do {
            indx = 0;
            nestedLevel = 0;
            isDoubleQuotes = false;
            slashFound = false;
            // Operator precedence makes this (within length and inside braces) or first index, so
            // index 0 is always read; a leading character other than '{' leaves the level at 0 and
            // ends the scan with indx 1.
            for (; indx < bufferArray.length() && nestedLevel > 0 || indx == 0; indx++) {
                if (!isDoubleQuotes && bufferArray.charAt(indx) == '{') {

                    nestedLevel++;
                    continue;
                }
                if (!isDoubleQuotes && nestedLevel > 0 && bufferArray.charAt(indx) == '}') {
                    nestedLevel--;
                    continue;
                }
                if (!isDoubleQuotes && bufferArray.charAt(indx) == '"') {
                    isDoubleQuotes = true;
                    continue;
                }

                if (isDoubleQuotes && !slashFound && bufferArray.charAt(indx) == '"') {
                    isDoubleQuotes = false;
                    continue;
                }
                if (isDoubleQuotes && !slashFound && bufferArray.charAt(indx) == '\\') {
                    slashFound = true;
                    continue;
                }

                // Any other character, including the one right after a backslash, clears the
                // escape flag, so an escaped quote never ends the string.
                slashFound = false;
            }
            String command = "";
            if (nestedLevel == 0) {
                command = bufferArray.substring(0,indx);
                bufferArray = bufferArray.substring(indx);
                // Example: buffer {"a":1}{"b" gives indx 7, so the first object is dispatched and
                // {"b" waits for the next chunk; a lone dropped character has indx 1 and is not
                // dispatched.
                if (indx > 1) {
                    serviceJsonCommandReady.selectClass(command);
                }
            }
        } while (!bufferArray.equalsIgnoreCase("") && nestedLevel == 0);
        return;
    }
}
