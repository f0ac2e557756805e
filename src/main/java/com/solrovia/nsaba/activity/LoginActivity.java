/*
 * Reads the gallery code and sends it with LoginTask. On success it opens the gallery and closes
 * itself, so Back does not return here. LoginTask fills WZApplication before onLogin gets null, so
 * UserGalleryActivity finds the client.
 */
package com.solrovia.nsaba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solrovia.nsaba.R;
import com.solrovia.nsaba.network.LoginTask;

/** The start screen: the client enters the gallery code the photographer gave. */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    public void onEnter(View v) {
        String code = ((EditText) findViewById(R.id.edit_code)).getText().toString().trim();
        // trim makes a code of only spaces count as empty, and no request is sent then.
        if (code.length() == 0) {
            Toast.makeText(this, R.string.enter_gallery_code, Toast.LENGTH_SHORT).show();
            return;
        }
        new LoginTask(this, code, new LoginTask.OnLoginListener() {
            @Override
            public void onLogin(String message) {
                if (message == null) {
                    startActivity(new Intent(LoginActivity.this, UserGalleryActivity.class));
                    finish();
                } else {
                    // LoginTask passes an empty message when no answer came at all; it is shown as
                    // the server being unreachable.
                    Toast.makeText(LoginActivity.this,
                            message.length() > 0 ? message : getString(R.string.server_unreachable),
                            Toast.LENGTH_LONG).show();
                }
            }
        }).execute();
    }
}
