// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

import java.util.List;

public class EPG {
    private ResponseEpg responseEpg;


    public ResponseEpg responseEpg() {
        return responseEpg;
    }

    public static class ResponseEpg {
        private FlowElements flowElements;

        public FlowElements flowElements() {
            return flowElements;
        }
    }

    public static class FlowElements {
        private List<EPGEntry> entries;

        public List<EPGEntry> entries() {
            return entries;
        }
    }
}
