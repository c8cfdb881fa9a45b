// Stand-in for the device's password screens, which are not part of this code base: the private
// space app's screen (action com.obtatec.encryptspace.encryption, for its dial code) and the system
// settings' security password screen (action gionee.intent.action.CONFIRM_PASSWORD). With no
// password yet, the one typed becomes it; after that the one typed must match. A match answers
// RESULT_OK (the private space's "encrypt_result": 501 when the code was just set, 502 when it was
// checked; the settings' "confirm_result" 0); a wrong one is refused and the screen stays; back
// answers RESULT_CANCELED. The password is kept as a salted SHA-256 hash in the secure settings.
package com.obtatec.encryptspace;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.AmigoSecurityPassWord;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

public class PasswordActivity extends Activity {
    public static final String ACTION_ENCRYPTION = "com.obtatec.encryptspace.encryption";
    public static final String ACTION_CONFIRM_PASSWORD = "gionee.intent.action.CONFIRM_PASSWORD";
    private static final String DIALCODE = "encrypt_dialcode";
    private static final String DIALCODE_EXIST = "encrypt_dialcode_exist";

    private EditText mPassword;
    private TextView mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        title.setText(stored() == null ? "Set a password" : "Enter the password");
        mPassword = new EditText(this);
        mPassword.setId(android.R.id.edit);
        mPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mMessage = new TextView(this);
        mMessage.setId(android.R.id.message);
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(mPassword.getText().toString());
            }
        });
        layout.addView(title);
        layout.addView(mPassword);
        layout.addView(mMessage);
        layout.addView(ok);
        setContentView(layout);
    }

    private boolean isPrivateSpace() {
        return ACTION_ENCRYPTION.equals(getIntent().getAction());
    }

    private String setting() {
        return isPrivateSpace() ? DIALCODE : AmigoSecurityPassWord.SETTING;
    }

    private String stored() {
        return Settings.Secure.getString(getContentResolver(), setting());
    }

    private void confirm(String password) {
        if (password.isEmpty()) {
            mMessage.setText("Enter a password");
            return;
        }
        String stored = stored();
        boolean isNew = stored == null;
        ContentResolver resolver = getContentResolver();
        if (isNew) {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            Settings.Secure.putString(resolver, setting(), Base64.getEncoder().encodeToString(salt)
                    + ":" + Base64.getEncoder().encodeToString(hash(salt, password)));
            if (isPrivateSpace()) {
                Settings.Secure.putInt(resolver, DIALCODE_EXIST, 1);
            }
        } else {
            String[] parts = stored.split(":");
            byte[] salt = Base64.getDecoder().decode(parts[0]);
            if (!MessageDigest.isEqual(Base64.getDecoder().decode(parts[1]), hash(salt, password))) {
                mPassword.setText("");
                mMessage.setText("Wrong password");
                return;
            }
        }
        Intent result = new Intent();
        if (isPrivateSpace()) {
            result.putExtra("encrypt_result", isNew ? 501 : 502);
        } else {
            result.putExtra("confirm_result", 0);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
