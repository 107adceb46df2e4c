/*
 * Downloads an image from a URL string, decodes it into bmImg and shows it in the given ImageView.
 * An IOException is printed and leaves the view as it was.
 */
package com.ellerel.upiqrcodegenerator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class imageDownload {
    Bitmap bmImg;
    void downloadfile(String fileurl, ImageView img){
        URL myfileurl =null;
        try{
            myfileurl = new URL (fileurl);
        }catch (MalformedURLException e){
            e.printStackTrace();
        }
        try{
            HttpURLConnection conn = (HttpURLConnection) myfileurl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Default options decode at full size. Data that cannot be decoded yields null, which
            // clears the view.
            bmImg = BitmapFactory.decodeStream(is, null , options);
            is.close();
            img.setImageBitmap(bmImg);
        }catch(IOException e){
            e.printStackTrace();
        }

    }
}
