/*
 * Entry point for incoming links. It splits the link path into a type, a numeric id and a code,
 * and restores any locally saved user as the current user. It then opens the matching game or
 * speed contest screen and closes itself. A malformed path or an unknown type shows an error toast
 * and finishes.
 */
package com.meltetec.rush2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.model.User;

public class DeepLinkActivity extends Activity {
    String type;
    int gid;
    String code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();
        String path;
        try {
            path = data.getPath();
            // Removes every "/h/" and splits the rest on slashes; for example, /h/knock/12/ab
            // gives type knock, gid 12 and code ab. Every type needs all three parts: a missing
            // part, a non-numeric id or absent data throws and lands in the catch.
            String[] paths=path.replace("/h/","").split("/");
            type = paths[0];
            gid = Integer.valueOf(paths[1]);
            code = paths[2];
            Log.e("type","onCreate: "+type);
            Log.e("num","onCreate: "+gid);
            Log.e("num","onCreate: "+code);
            Log.e("path","onCreate: "+path);
        }catch (Exception e){
            Toast.makeText(DeepLinkActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //从本地加载用户
        User user = User.localLoad(this);
        if(user!=null){
            Rush2.i.setCurrentUser(user);
        }

        //深链跳转
        if ("knock".equals(type)){
            Intent intent2 = new Intent();
            // sid 1 opens a system room with no code; the password variant below uses sid 0 and
            // also passes the code.
            intent2.putExtra("sid", 1);
            intent2.putExtra("gid", gid);
            intent2.setClass(this, GameActivity.class);
            Log.e("房间类型","onCreate: 系统房");
            startActivity(intent2);
            finish();
        }
        else if ("knockPassWord".equals(type)){
            Intent intent = new Intent();
            intent.putExtra("gid", gid);
            intent.putExtra("sid", 0);
            intent.putExtra("passcode",code);
            intent.setClass(DeepLinkActivity.this, GameActivity.class);
            startActivity(intent);
            finish();
        }
        else if ("speed".equals(type)){
            Intent intent2 = new Intent();
            // For speed links the same id is passed under the name pid.
            intent2.putExtra("pid", gid);
            intent2.setClass(this, SpeedContestActivity.class);
            Log.e("房间类型","onCreate: 竞速房");
            startActivity(intent2);
            finish();
        }
        else {
            Toast.makeText(DeepLinkActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
