/*
 * Shows one game icon inside a RelativeLayout. setNavigateData hides the image and builds a cache
 * path under the app's files directory from the map's "id". If that PNG is already cached, it
 * loads it at once; otherwise it queues a download of "imgurl" to that path and loads the file
 * when the download reports a non-null value. setIcon opens the file on the calling thread and
 * decodes it on the UI thread, so the context must be an Activity.
 */
package com.example.littleGame.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.calsanex.txmmfmz.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

public class Item extends RelativeLayout {
    private Context mContext = null;
    private ImageView imageView;
    private Map<String, String> navigateData;

    public Item(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.item, this, true);

        imageView = findViewById(R.id.item_icon);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setNavigateData(Map<String, String> data){
        // The image stays invisible until setIcon succeeds, so a missing or failed icon leaves an
        // empty cell.
        imageView.setVisibility(INVISIBLE);
        navigateData = data;
        String imgUrl = navigateData.get("imgurl");
        String id = navigateData.get("id");
        // For example, id "42" gives <filesDir>/jzs/42.png. A null id yields "null.png" through
        // string concatenation.
        String path = mContext.getFilesDir().getPath()+"/jzs/"+id+".png";
        if(!FileInner.Exists(path)){
            Downloader.addLoadTask(path, imgUrl, new CompletionHandler<String>() {
                @Override
                public void complete(String value) {

                    // A null result means no file was produced, so the icon stays hidden.
                    if( value != null ){
                        setIcon(path);
                    }
                }

                @Override
                public void complete() {

                }

                @Override
                public void setProgressData(String value) {

                }
            }, false);
        }else{
            setIcon(path);
        }
    }

    private void setIcon(String path){
        InputStream inputStream;
        try {
            // If the file cannot be opened, the catch below logs the error and the icon stays
            // invisible. The stream is closed inside the UI runnable after the bitmap is decoded.
            inputStream = new FileInputStream(path);
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                    imageView.setVisibility(VISIBLE);
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
