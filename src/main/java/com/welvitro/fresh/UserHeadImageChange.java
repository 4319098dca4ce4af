/*
 * Previews an image file whose path comes in the "image" intent extra and lets the user accept or
 * back out, reporting RESULT_OK or RESULT_CANCELED to the caller. When the extra is absent it
 * shows an error toast and closes at once.
 */
package com.welvitro.fresh;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class UserHeadImageChange extends Activity {
    private LinearLayout back_layout;
    private TextView textView;
    private ImageView imageView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.userheadimage_layout);
        this.initView();
    }
    private void initView(){
        back_layout=(LinearLayout)this.findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 返回上一层
                UserHeadImageChange.this.setResult(RESULT_CANCELED);
                UserHeadImageChange.this.finish();
            }
        });
        // Tapping this text is the confirm action; it returns RESULT_OK without attaching any
        // data.
        textView=(TextView)this.findViewById(R.id.textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 返回上一层
                UserHeadImageChange.this.setResult(RESULT_OK);
                UserHeadImageChange.this.finish();
            }
        });
        imageView=(ImageView)this.findViewById(R.id.imageView);
        if(this.getIntent().getStringExtra("image")!=null){
            // decodeFile loads the file at full size; if it cannot be decoded it returns null and
            // the view shows no image.
            imageView.setImageBitmap(BitmapFactory.decodeFile(this.getIntent().getStringExtra("image")));
        }else{
            Toast.makeText(this,"选择文件时出错",Toast.LENGTH_LONG).show();
            this.finish();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The hardware back key is handled here so it also reports RESULT_CANCELED before closing.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            this.setResult(RESULT_CANCELED);
            this.finish();
        }
        return false;
    }
}
