package com.welvidor.natives.ivp.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.sdk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class HtmlImageGetter  implements Html.ImageGetter{
	private Context context;
	public HtmlImageGetter(Context context)
	{
		this.context=context;
	}
	@Override
	public Drawable getDrawable(String source)
	{
		Drawable drawable=null;
		// asset icons are drawn wider than the square ones
		boolean isAssetIcon=false;
		Logger2.debug(source);
		
		// The checks are case-insensitive substring tests and the order matters: an asset or disk
		// path that contains "gold.png" still gets the bundled icon.
		if(source.toLowerCase().contains("gold.png"))
		{
			drawable=context.getResources().getDrawable(R.drawable.ivp_common_icon_gold);
		}
		else if(source.toLowerCase().contains("file://"))
		{
			if(source.toLowerCase().contains("file:///android_asset/quavevo/")){
				InputStream input;
				try {
					String file_path = source.replace("file:///android_asset/", "");
					input = context.getAssets().open(file_path);
					// createFromStream returns null for data it cannot decode, and the method then
					// returns null.
					drawable = Drawable.createFromStream(input, null);
					input.close();
					isAssetIcon = true;

				} catch (IOException e) {
					e.printStackTrace();
				}
			}else
			{
				Bitmap bm;
				try {
					String file_path=source.replace("file://", "");
					FileInputStream fileInput = new FileInputStream(new File(file_path));
					bm = BitmapFactory.decodeStream(fileInput);
					fileInput.close();
					drawable = new BitmapDrawable(context.getResources(),bm);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		else if(source.toLowerCase().contains("/"))
		{
			Bitmap bm;
			try {
				// A string with no scheme but with a slash, e.g. "/sdcard/a.png", is used as a
				// file path as it stands.
				FileInputStream fileInput = new FileInputStream(new File(source));
				bm = BitmapFactory.decodeStream(fileInput);
				fileInput.close();
				drawable = new BitmapDrawable(context.getResources(),bm);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		else
		{
			int rId=-1;
			try{
				// A numeric string such as "2130837504" is used as a resource id. A non-numeric
				// string leaves -1, so null is returned.
				rId =  Integer.valueOf(source);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			if(rId!=-1)
			{
				drawable=context.getResources().getDrawable(rId);
			}
		}
		if(drawable!=null)
		{
			float scale=CommonDataManager.screenScale;
			// With scale 2.0 the height is 24 px: square icons become 24×24 and asset icons 52×24.
			int height=(int)(12*scale);
			if(isAssetIcon)
				drawable.setBounds(0, 0, (int)(26*scale), height);
			else
				drawable.setBounds(0, 0, height, height);

		}
		return drawable;
	}


}
