package jp.zalteren.android.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class AssetUris
{
	static String assetPrefix = "/android_asset/";
	
    /**
     * Returns null when context is null; a non-asset uri gives a null path for assets.open.
     */
    public static InputStream openAsset(Context context, Uri uri)
    throws IOException
    {
    	if (context == null) {
    		return null;
    	}
    	
       	String assetPath = getAssetPath(uri);
       	AssetManager assets = context.getAssets();
       	InputStream stream = assets.open(assetPath);
       	return stream;
    }	
    
    public static boolean isAssetUri(Uri uri)
    {
    	return "file".equals(uri.getScheme()) && uri.getPath().startsWith(assetPrefix);
    }
    
    public static boolean isAssetUriString(String uriString)
    {
    	return (uriString != null) && isAssetUri(Uri.parse(uriString));
    }
    
    /**
     * Strips the prefix, so /android_asset/a/b.png becomes a/b.png; non-asset uris give null.
     */
    static String getAssetPath(Uri uri)
    {
		if (isAssetUri(uri)) {			
			String path = uri.getPath();
			return path.substring(assetPrefix.length());
		} else {
			return null;
		}
    }
}
