/*
 * Splits a millisecond duration into days, hours, minutes, seconds and milliseconds and puts them
 * into a pattern. hasDays and hasHours tell whether a duration reaches one day or one hour.
 */
package de.dalvorio.mQuest.util;

/**
 * Formats a duration in milliseconds using the placeholders dd, hh, mm, ss and SSS.
 * 
 */
public final class SimpleTimeFormat {
    private final String format;
    
    public SimpleTimeFormat(String format) {
        this.format = format;
    }
    
    /**
     * Hours are not reduced modulo 24, so 90000000 ms gives dd=1 and hh=25. leadingZeros pads to
     * two digits, or to three for milliseconds, so 7 becomes 007.
     */
    public String format(long time, boolean leadingZeros) {
        int mil = (int) (time % 1000L);
        time /= 1000L;
        byte sec = (byte) (time % 60L);
        time /= 60L;
        byte min = (byte) (time % 60L);
        time /= 60L;
        // hours are the total hours, not reduced by the days
        int hour = (int) time;
        int day = (int) (time / 24L);
        
        String fillChar = leadingZeros ? "0" : "";
        
        String sDay = (day < 10 ? fillChar : "") + day;
        String sHour = (hour < 10 ? fillChar : "") + hour;
        String sMin = (min < 10 ? fillChar : "") + min;
        String sSec = (sec < 10 ? fillChar : "") + sec;
        
        String sMil;
        if (mil < 10) {
            sMil = fillChar + fillChar + mil;
        } else if (mil < 100) {
            sMil = fillChar + mil;
        } else {
            sMil = "" + mil;
        }
        
        return format.replace("dd", sDay).replace("hh", sHour).replace("mm", sMin).replace("ss", sSec).replace("SSS", sMil);
    }
    
    /**
     * 86400000 ms is 24 hours.
     */
    public static boolean hasDays(long time) {
        return time >= 86400000L;
    }
    
    public static boolean hasHours(long time) {
        return time >= 3600000L;
    }
}
