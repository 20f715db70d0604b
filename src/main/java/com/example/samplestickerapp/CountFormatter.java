/*
 * Turns a count into a short label: under 10 gives "10", under 1000 rounds down to tens or
 * hundreds, and larger counts get a K, M or G suffix.
 */
package com.example.samplestickerapp;

public class CountFormatter {

    public static String formatCount(int count) {
        if(count <1000) {
            if(count < 10) {
                return "10";
            }
            if(count < 100) {
                return ""+ (count/10)*10;
            }
            return ""+ (count/100)*100;
        }
        int exp = (int) (Math.log(count) / Math.log(1000));
        // One decimal appears only when the remainder is large enough: 1050 leaves 50 < 100,
        // giving "1K", while 1500 leaves 500, giving "1.5K".
        if(count % Math.pow(1000,exp)< Math.pow(100,exp)) {
            return "" + (int) (count / Math.pow(1000, exp)) + "KMGTPE".charAt(exp - 1);
        } else {
            return String.format("%.1f%c", count / Math.pow(1000,exp), "KMGTPE".charAt(exp-1));
        }
    }
}
