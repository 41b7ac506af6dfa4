/*
 * Static display and text helpers: density and orientation lookups, reading a stream to text, MD5
 * hex digests, appending query parameters, and a banner size per orientation. isHighDensity builds
 * on getDensityDpi, and the rest stand alone.
 */
package jp.zalteren.android.image;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class ZalterenUtils
{
	/**
	 * Reads densityDpi by reflection and returns -1 when the field is absent or unreadable.
	 */
	static float getDensityDpi(Context context)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metrics);
		float densityDpi;
		try {
			Field field = DisplayMetrics.class.getField("densityDpi");
			densityDpi = (field != null) ? field.getInt(metrics) : -1f;
		} catch (NoSuchFieldException e) {
			densityDpi = -1f;
		} catch (IllegalAccessException e) {
			densityDpi = -1f;
		}
		
		return densityDpi;
	}

	public static int getOrientation(View view)
	{
    	return view.getResources().getConfiguration().orientation;
	}
    
    /**
     * Every value other than landscape, including undefined, is named portrait.
     */
    public static String orientationName(int orientation)
    {
    	String name;
    	switch (orientation) {
    	case Configuration.ORIENTATION_LANDSCAPE:
    		name = "landscape";
    		break;
    	case Configuration.ORIENTATION_PORTRAIT:
    	default:
    		name = "portrait";
    		break;
    	}
    	return name;
    }

    
    
	/**
	 * Appends "\n" after every line, so the text ends with a newline and "\r\n" endings become
	 * "\n". It uses the default charset, keeps text read before any IOException, and closes the
	 * stream either way.
	 */
	public static String readAll(InputStream inputStream)
	{		
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		StringBuilder stringBuilder = new StringBuilder();
		String line;
		try {
			while((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return stringBuilder.toString();
	}
	
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // getBytes uses the default charset, so hashes of non-ASCII text depend on it.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
            	// The 0xFF mask turns a signed byte into 0 to 255, and padding keeps two digits:
            	// byte 10 gives a, which becomes 0a. The result is 32 hex characters.
            	String h = Integer.toHexString(0xFF & messageDigest[i]);
            	while (h.length() < 2) {
            		h = "0" + h;
            	}
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returned only when MD5 is unavailable.
        return "";
    }

    public static void appendQueryParams(Uri.Builder builder, Map<String, String> map)
    {
    	// A null map adds nothing, and entries are appended in the map's iteration order.
    	if (map != null) {
    		for (Map.Entry< String, String > entry : map.entrySet())
    		{
    		    builder.appendQueryParameter(entry.getKey(), entry.getValue());
    		}
    	}
    }

    public static Rect getBannerSize(int orientation)
    {
    	Rect rect;
    	// Every orientation other than landscape gets the portrait size, matching orientationName.
    	switch (orientation) {
    	case Configuration.ORIENTATION_LANDSCAPE:
    		rect = new Rect(0, 0, 480, 32);
    		break;
    	case Configuration.ORIENTATION_PORTRAIT:
    	default:
    		rect = new Rect(0, 0, 320, 50);
    		break;
    	}
    	return rect;
    }
    
    public static boolean isHighDensity(Context context)
    {
    	// An unknown density of -1 is below 240, so it counts as not high density.
    	return getDensityDpi(context) >= 240;
    }

    public static float getDensity(Context context)
    {
    	// Returns the scale factor, not the dots per inch that getDensityDpi returns.
    	return context.getResources().getDisplayMetrics().density;
    }
	
}
