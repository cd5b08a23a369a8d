/*
 * Lists the game tables for one section, whose sid is read from the intent extras. The presenter
 * loads tables by sid and answers through onTablesUpdate. Create opens CreateGameActivity for a
 * result and reloads the list when it returns CREATE_OK. Join opens a dialog that starts
 * GameActivity directly with a typed room number and password.
 */
package com.meltetec.rush2.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.GameTables;
import com.meltetec.rush2.presenter.GameTablePresenter;
import com.meltetec.rush2.ui.adapter.DividerItemDecoration;
import com.meltetec.rush2.ui.adapter.GameTableAdpater;

import java.util.ArrayList;
import java.util.List;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(GameTablePresenter.class)
public class GameTableActivity extends AuthBaseActivity<GameTablePresenter> {

    /**
     * Request code for CreateGameActivity. A reload happens only when that activity returns
     * CREATE_OK as its result code.
     */
    public static final int REQUEST_CREATE = 100;
    public static final int CREATE_OK = 200;

    public int sid;

    GameTableAdpater adpater;
    List<GameTables.GameTable> list;
    RecyclerView recyclerView;
    View line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_table);

        setTitle("游戏列表");

        line = findViewById(R.id.line);

        recyclerView = findViewById(R.id.rv_game_section);

        list = new ArrayList<>();
        adpater = new GameTableAdpater(this, list);


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
        recyclerView.setAdapter(adpater);

        // getInt returns 0 when the extras lack "sid", which is the same value that shows the line
        // view below.
        sid = getIntent().getExtras().getInt("sid");

        if (sid == 0) {
            line.setVisibility(View.VISIBLE);
        } else
            line.setVisibility(View.GONE);

        Button btn1 = findViewById(R.id.btn_create);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(GameTableActivity.this, CreateGameActivity.class);
                startActivityForResult(i, REQUEST_CREATE);
            }
        });

        Button btn2 = findViewById(R.id.btn_join);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(GameTableActivity.this);

                alert.setTitle("加入游戏：");
                View view = getLayoutInflater().inflate(R.layout.game_join_dialog, null);
                final EditText gameEditText = view.findViewById(R.id.et_game_id);
                final EditText passEditText = view.findViewById(R.id.et_password);
                alert.setView(view);
                alert.setPositiveButton("加入", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // A room number that is empty or not a number up to 9 digits is refused
                        // here. The password may be empty and is passed through as is.
                        if (gameEditText.getText() == null || !gameEditText.getText().toString().matches("\\d{1,9}")) {
                            Toast.makeText(GameTableActivity.this, "请输入房间号码", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Intent i = new Intent();
                            i.setClass(GameTableActivity.this, GameActivity.class);
                            Integer gid = Integer.parseInt(gameEditText.getText().toString());
                            i.putExtra("gid", gid);
                            // A sid of 0 makes GameActivity treat the room as private and pass the
                            // typed passcode on join.
                            i.putExtra("sid", 0);
                            i.putExtra("passcode", passEditText.getText().toString());

                            startActivity(i);
                        }
                    }
                });

                alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // cancel
                    }
                });
                alert.show();
            }
        });


        getPresenter().requestGameTables(sid);
    }

    public void onTablesUpdate(GameTables tables) {

        adpater.setList(tables.list);
        adpater.notifyDataSetChanged();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result falls through to the default handling without a reload.
        if (requestCode == REQUEST_CREATE && resultCode == CREATE_OK) {
            getPresenter().requestGameTables(sid);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
