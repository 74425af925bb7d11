package com.minofen.appbasemodule.utils;

/**
 * Each parser returns 0 for null, unparseable or out-of-range input, printing the stack trace
 * instead of throwing, so 0 and failure look alike.
 */
public class NumberConverter {

    public static float toFloat(String s){
        float f = 0;
        try{
            f = Float.valueOf(s).floatValue();
        } catch(Exception e){
            e.printStackTrace();
        }
        return f;
    }

    public static double toDouble(String s){
        double d = 0;
        try{
            d = Double.parseDouble(s);
        } catch(Exception e){
            e.printStackTrace();
        }
        return d;
    }

    public static int toInteger(String s){
        int k = 0;
        try{
            // Overflow also gives 0, e.g. "2147483648".
            k = Integer.valueOf(s).intValue();
        } catch(Exception e){
            e.printStackTrace();
        }
        return k;
    }

    public static short toShort(String s){
        short f = 0;
        try{
            f = Short.valueOf(s).shortValue();
        } catch(Exception e){
            e.printStackTrace();
        }
        return f;
    }

    public static Long toLong(String s){
        long f = 0;
        try{
            f = Long.valueOf(s).longValue();
        } catch(Exception e){
            e.printStackTrace();
        }
        return f;
    }
}
