/*
 * Represents a set of characters as a sorted list of inclusive char ranges and numbers its members
 * densely, so each member maps to an index from 0 to radix-1 and back. Alphabets are built by
 * adding ranges with addRange, which keeps the list ordered by start. merge then collapses
 * overlapping or adjacent ranges, and assignIndices numbers them. That order matters because the
 * numbering assumes disjoint ranges. parseLegacy builds an alphabet from compact text such as
 * a-z0-9, subtract builds one by removing another alphabet's characters, and char2index and
 * index2char translate between members and indices.
 */
package com.renralia.hv;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Alphabet {
    private static final Logger log=LoggerFactory.getLogger(Alphabet.class.getName());
    /**
     * Filled in the static block from the pairs in SupportedCodePoints2_0Static.codePointsRange,
     * with only addRange applied to it there.
     */
    static Alphabet supported = null;
 

    /**
     * An inclusive span of characters plus the inclusive index span they occupy; the index fields
     * stay 0 until assignIndices sets them.
     */
    class Range {
        public char charBegin;
        public char charEnd;
        int indexBegin;
        int indexEnd;
        public Range(char begin, char end) {
            charBegin = begin;
            charEnd  = end;
            indexBegin = 0;
            indexEnd   = 0;
        }
    }

    static {
        supported = new Alphabet();
        for (int i=0; i < SupportedCodePoints2_0Static.codePointsRange.length; i++) {
            supported.addRange((char) SupportedCodePoints2_0Static.codePointsRange[i][0], 
                               (char) SupportedCodePoints2_0Static.codePointsRange[i][1]);
        }
    }

    private ArrayList<Range> ranges = new ArrayList<Range>();
    /**
     * Number of members, set from the return value of assignIndices by parseLegacy and subtract.
     */
    public int radix;

        
    /**
     * Inserts a range while keeping the list sorted by start character. A range whose start
     * already exists only widens that entry's end, so adding b-d after b-f leaves b-f. Overlaps
     * between ranges with different starts are left for merge.
     */
    private void addRange(char begin, char end) {
        for (int i=0; i < ranges.size(); i++) {
            Range r = ranges.get(i);
            if (r.charBegin == begin) {
                if (end > r.charEnd)
                    r.charEnd = end;
                return;
            }
            else if (begin < r.charBegin) {
                ranges.add(i, new Range(begin, end));
                return;
            }
        }
        ranges.add(new Range(begin, end));
    }

    private void merge() {
        // Absorbs each following range that starts no later than one past the current end, so a-c
        // followed by d-f becomes a-f. The while loop keeps absorbing before i advances, and the
        // method returns once no next range is left.
        for (int i=0; (i+1)<ranges.size(); i++) {
            while ( ranges.get(i+1).charBegin <= ranges.get(i).charEnd+1) {
                if (ranges.get(i+1).charEnd > ranges.get(i).charEnd)
                    ranges.get(i).charEnd = ranges.get(i+1).charEnd;
                ranges.remove(i+1);
                if (i+1>=ranges.size()) 
                    return;
            }
        }
    }

    /**
     * Numbers the ranges consecutively and returns the member count. For 0-9 followed by A-F, the
     * first range gets indices 0..9, the second gets 10..15, and 16 is returned.
     */
    private int assignIndices() {
        int offset = 0;
        Range r;
        if (ranges.size() > 0) {
            r = ranges.get(0);
            r.indexBegin = 0;
            offset = r.charEnd - r.charBegin;
            r.indexEnd   = offset;
        }
        for (int i=1; i < ranges.size(); i++) {
            r = ranges.get(i);
            r.indexBegin = ++offset;
            offset += (r.charEnd - r.charBegin);
            r.indexEnd   = offset;
        }
        return ++offset;
    }

    /**
     * START waits for a character or a lone dash, CHAR1 holds a character that may begin a range,
     * and MID has seen a dash after that character.
     */
    private enum FSM_STATE {START, CHAR1, MID, EOF};

    /**
     * Reads the text left to right: X-Y adds the range X..Y, a character not followed by a dash
     * adds itself, a dash seen in START adds '-', and X-- adds X and '-'. For example, a-z0-9 adds
     * a..z and then 0..9. The loop takes one extra step past the last character so CHAR1 and MID
     * can flush the character they still hold.
     */
    static Alphabet parseLegacy(String legacyAlphabet) throws HvException {
        char low = 0;
        Alphabet alphabet = new Alphabet();
        FSM_STATE state = FSM_STATE.START;
        for (int i=0; state != FSM_STATE.EOF; i++) {
            switch (state) {
            case START:
                if (i>=legacyAlphabet.length()) {
                    state = FSM_STATE.EOF;
                    break;
                }
                if (legacyAlphabet.charAt(i)=='-') {
                    alphabet.addRange('-', '-');
                } else {
                    low = legacyAlphabet.charAt(i);
                    state = FSM_STATE.CHAR1;
                }
                break;
            case CHAR1:
                if (i>=legacyAlphabet.length()) {
                    alphabet.addRange(low, low);
                    state = FSM_STATE.EOF;
                    break;
                }
                if (legacyAlphabet.charAt(i)=='-') {
                    state = FSM_STATE.MID;
                } else {
                    alphabet.addRange(low, low);
                    low = legacyAlphabet.charAt(i);
                }
                break;
            case MID:
                if (i>=legacyAlphabet.length()) {
                    alphabet.addRange(low, low);
                    state = FSM_STATE.EOF;
                    break;
                }
                if (legacyAlphabet.charAt(i)!='-') { 
                    alphabet.addRange(low, legacyAlphabet.charAt(i));
                } else {
                    alphabet.addRange(low, low);
                    alphabet.addRange('-', '-');
                }
                state = FSM_STATE.START;
                break;
            default:
                log.error("parseLegacy(): Unexpected FSM state.");
                throw new HvException(HvErrorCodes.COMMON_ERR_LOGIC,"Unexpected FSM state.");
            }
        }
        // Merge before numbering, because the parsed pieces may overlap or touch.
        alphabet.merge();
        alphabet.radix = alphabet.assignIndices();
        return alphabet;
    }

    /**
     * Scans the ranges in order. With 0-9 and A-F, the char C maps to 'C'-'A'+10 = 12. Returns -1
     * for a non-member.
     */
    public int char2index(char c) {
        for (int i=0; i<ranges.size(); i++) {
            Range r = ranges.get(i);
            if ( (c >= r.charBegin) && (c <= r.charEnd) )
                return (c - r.charBegin + r.indexBegin);
        }
        return -1;
    }

    public boolean isMember(char c) {
        return (char2index(c) >= 0);
    }

    /**
     * The inverse of char2index; an index outside every range yields char 0.
     */
    public char index2char(int index) {
        for (int i=0; i<ranges.size(); i++) {
            Range r = ranges.get(i);
            if ((index >= r.indexBegin) && (index <= r.indexEnd) ) 
                return (char) (index - r.indexBegin + r.charBegin);
        }
        return 0;
    }

    // returns a new alphabet holding the characters of this one that are not in ex
    public Alphabet subtract(Alphabet ex) {
        // Works on a copy of this alphabet's ranges, so this alphabet is left unchanged.
        Alphabet ret = new Alphabet();
        Range r, rr;
        for (int i=0; i<ranges.size(); i++) {
            r = ranges.get(i);
            ret.addRange(r.charBegin, r.charEnd);
        }
        // Cuts each excluded range out of every result range it touches. After a removal, i is
        // stepped back so the entry that shifted into that slot is still checked.
        for (int j=0; j<ex.ranges.size(); j++) {
            r = ex .ranges.get(j);
            for (int i=0; i < ret.ranges.size(); i++) {
                rr = ret.ranges.get(i);
                // remove whole range
                if ((r.charBegin <= rr.charBegin) && (r.charEnd >= rr.charEnd)) {
                    ret.ranges.remove(i);
                    i--;
                }
                // split in half
                else if ( (r.charBegin > rr.charBegin) && (r.charEnd < rr.charEnd)) {
                    // The excluded range lies strictly inside rr, so rr keeps the left part and
                    // the right part is added in sorted order; for example, a-z minus m gives a-l
                    // and n-z. The scan for this excluded range stops after the split.
                    char oldEnd = rr.charEnd;
                    rr.charEnd = (char) (r.charBegin -1);
                    ret.addRange((char) (r.charEnd + 1), oldEnd);
                    break;
                }
                // overlap beginning
                else if ((r.charBegin > rr.charBegin) && (r.charBegin <= rr.charEnd)) {
                    rr.charEnd = (char) (r.charBegin - 1);
                }
                // overlap end
                else if ((r.charEnd < rr.charEnd) && (r.charEnd >= rr.charBegin)) {
                    rr.charBegin = (char) (r.charEnd + 1);
                }
            }
        }
        // Merge and renumber, since the cuts changed the ranges.
        ret.merge();
        ret.radix = ret.assignIndices();
        return ret;
    }
    
}
