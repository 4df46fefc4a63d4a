/*
 * Encodes text into Morse element codes, and turns an element code plus a speed slider value into
 * a duration. encode looks up each lower-cased character in morseTable and inserts gap elements
 * between symbols, letters and words. Callers can then pass each element to computeDuration.
 */
package net.ixletro.android.tasker;

import java.util.LinkedList;
import java.util.List;

public final class MorseCode {
	
	// element types: 0 dot, 1 dash, 2 intra-space, 3 letter-space, 4 word-space
	private static final int[] durations = {1, 3, 1, 3, 7};
	private static final String[] labels = {"dot", "dash", "intra-space", "letter-space", "word-space"};
	
    /**
     * Each row holds a character followed by its symbols, 0 for dot and 1 for dash. Lookups take
     * the first matching row.
     */
    private static final int morseTable[][] = {
        {'a',0, 1},

        {'b',1, 0, 0, 0},
        {'c',1, 0, 1, 0},
        {'d',1, 0, 0},
        {'e',0},
        {'f',0, 0, 1, 0},
        {'g',1, 1, 0},
        {'h',0, 0, 0, 0},
        {'i',0, 0},
        {'j',0, 1, 1, 1},
        {'k',1, 0, 1},
        {'l',0, 1, 0, 0},
        {'m',1, 1},
        {'n',1, 0},

        {'o',1, 1, 1},
        {'p',0, 1, 1, 0},
        {'q',1, 1, 0, 1},
        {'r',0, 1, 0},
        {'s',0, 0, 0},
        {'t',1},
        {'u',0, 0, 1},

        {'v',0, 0, 0, 1},
        {'w',0, 1, 1},
        {'x',1, 0, 0, 1},
        {'y',1, 0, 1, 1},
        {'z',1, 1, 0, 0},


        {'1',0, 1, 1, 1, 1},    {'2',0, 0, 1, 1, 1},
        {'3',0, 0, 0, 1, 1},    {'4',0, 0, 0, 0, 1},
        {'5',0, 0, 0, 0, 0},    {'6',1, 0, 0, 0, 0},
        {'7',1, 1, 0, 0, 0},    {'8',1, 1, 1, 0, 0},
        {'9',1, 1, 1, 1, 0},    {'0',1, 1, 1, 1, 1},

        {'\u00e4',0, 1, 0, 1},
        {'\u00e6', 0, 1, 0, 1},
        {'\u0105', 0, 1, 0, 1},        

        {'\u00e0',0, 1, 1, 0, 1},        
        {'\u00e5',0, 1, 1, 0, 1},

        {'\u00e7',1, 0, 1, 0, 0},
        {'\u0109',1, 0, 1, 0, 0},
        {'\u0107',1, 0, 1, 0, 0},
        {'\u0161',1, 1, 1, 1},
        {'\u00f0',0, 0, 1, 1, 0},
        {'\u015b',0, 0, 0, 1, 0, 0, 0},

        {'\u00e8',0, 1, 0, 0, 1},
        {'\u0142',0, 1, 0, 0, 1},         
        {'\u00e9',0, 0, 1, 0, 0},        
        {'\u0111',0, 0, 1, 0, 0},
        {'\u0119',0, 0, 1, 0, 0},        

        {'\u011d',1, 1, 0, 1, 0},
        {'\u0125',1, 1, 1, 1},
        {'\u0135',0, 1, 1, 1, 0},
        {'\u017a',1, 1, 0, 0, 1, 0},
        {'\u00f1',1, 1, 0, 1, 1},
        {'\u0144',1, 1, 0, 1, 1},
        {'\u00f6',1, 1, 1, 0},
        {'\u00f8',1, 1, 1, 0},
        {'\u00f3',1, 1, 1, 0},

        {'\u015d', 0, 0, 0, 1, 0},        
        {'\u00fe',0, 1, 1, 0, 0},
        {'\u00fc',0, 0, 1, 1},
        {'\u016d',0, 0, 1, 1},
        {'\u017c',1, 1, 0, 0, 1}
        
    };

    /**
     * Linear scan; returns -1 for characters that have no row.
     */
    private static int findIndex(char c) {
        for (int i = 0; i < morseTable.length; i++) {
            if(morseTable[i][0] == c) return i;
        }
        return -1;
    }
	
    /**
     * The base unit is 300 minus (slider / 100 × 0.9 × 300), truncated: slider 0 gives 300, slider
     * 100 gives 30 and slider 50 gives 165, so a dash at slider 50 is 495. durationIndex must be 0
     * to 4.
     */
    public static int computeDuration(int durationIndex, int sliderValue) {
    	return durations[durationIndex] * ((int)(300.0f - sliderValue * 0.9f / 100.0f * 300.0f));    	
    }

	public static List<Integer> encode(String text) {
				
		List<Integer> result = new LinkedList<Integer>();
		
		// hadFirst suppresses a gap before the first encoded character. hadPreceding picks a
		// letter space when the previous character was encoded, and a word space otherwise.
		boolean hadFirst = false;
		boolean hadPreceding = false;
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			c = Character.toLowerCase(c);
			int index = findIndex(c);
			if(index < 0) {
				// Unencodable characters, spaces included, emit nothing but turn the next gap into
				// a word space. A run of them still gives one gap, leading ones give none, and
				// empty text gives an empty list.
				hadPreceding = false;
			} else {
				if (hadFirst) {
					if (hadPreceding) 
						result.add(3);
					else
						result.add(4);
				}
								
				int[] morse = morseTable[index];
				// Symbols are separated by intra-spaces: "ab" gives 0,2,1, then 3, then
				// 1,2,0,2,0,2,0.
				for (int j = 1; j < morse.length; j++) {
					result.add(morse[j]);
					if (j < (morse.length - 1))
						result.add(2);
				}
				hadPreceding = true;
				hadFirst = true;
			}
		}
		return result;
	}
}
