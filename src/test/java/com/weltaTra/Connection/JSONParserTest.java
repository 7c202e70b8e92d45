/*
 * Checks that JSONParser.isJSONValid cuts whole JSON commands out of incoming frames. Several
 * commands can share a frame, one command can span frames, braces and escaped quotes inside
 * strings are ignored, and array brackets and stray braces are dropped.
 */
package com.weltaTra.Connection;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JSONParserTest {

    private final List<String> commands = new ArrayList<>();

    /**
     * The anonymous subclass records each cut-out command instead of dispatching it, so the list
     * holds exactly what the parser produced, in order.
     */
    private JSONParser parser() {
        JSONParser parser = new JSONParser();
        parser.jsonCommandReady = new JsonCommandReady() {
            @Override
            public void selectClass(String json) {
                commands.add(json);
            }
        };
        return parser;
    }

    @Test
    public void cutsWholeCommandsOutOfFrames() {
        JSONParser parser = parser();
        // The second command's name holds "}", an escaped quote and "{". Nesting must therefore be
        // tracked outside strings only, or this command would be split early.
        parser.isJSONValid("{\"protocol\":\"hmm\",\"status\":\"1\"}{\"protocol\":\"toggle\",\"name\":\"a}\\\"{\"}");
        parser.isJSONValid("[{\"protocol\":\"ac\",");
        assertEquals(2, commands.size());
        // This completes the command started in the previous frame, so the parser must have kept
        // the partial text. The joined result has no array brackets.
        parser.isJSONValid("\"zone\":\"1\"}]");
        assertEquals(3, commands.size());
        assertEquals("{\"protocol\":\"toggle\",\"name\":\"a}\\\"{\"}", commands.get(1));
        assertEquals("{\"protocol\":\"ac\",\"zone\":\"1\"}", commands.get(2));
        // a stray closing brace is dropped and the next command still comes through
        parser.isJSONValid("}{\"protocol\":\"hmm\"}");
        assertEquals("{\"protocol\":\"hmm\"}", commands.get(3));
    }
}
