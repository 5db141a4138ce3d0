package com.alipay.mobile.artvc.params;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One SDP or ICE message of a stream. type is "offer", "answer", "candidate" or
 * "remove-candidates": offer and answer carry sdp, the other two carry candidates. Messages are
 * kept in sets, so two messages with equal fields count as one.
 */
public class P2PInfo {
    public String sessionId;
    public String streamId;
    public String type;
    public String sdp;
    public List<Candidate> candidates = new ArrayList<>();

    public static class Candidate {
        /**
         * The m-line index.
         */
        public int label;
        /**
         * The m-line id (mid).
         */
        public String id;
        public String candidate;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Candidate)) return false;
            Candidate that = (Candidate) o;
            return label == that.label && Objects.equals(id, that.id) && Objects.equals(candidate, that.candidate);
        }

        @Override
        public int hashCode() {
            return Objects.hash(label, id, candidate);
        }

        @Override
        public String toString() {
            return "Candidate{" +
                    "label=" + label +
                    ", id='" + id + '\'' +
                    ", candidate='" + candidate + '\'' +
                    '}';
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof P2PInfo)) return false;
        P2PInfo that = (P2PInfo) o;
        return Objects.equals(sessionId, that.sessionId) && Objects.equals(streamId, that.streamId)
                && Objects.equals(type, that.type) && Objects.equals(sdp, that.sdp)
                && Objects.equals(candidates, that.candidates);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId, streamId, type, sdp, candidates);
    }

    @Override
    public String toString() {
        return "P2PInfo{" +
                "sessionId='" + sessionId + '\'' +
                ", streamId='" + streamId + '\'' +
                ", type='" + type + '\'' +
                ", sdp='" + sdp + '\'' +
                ", candidates=" + candidates +
                '}';
    }
}
