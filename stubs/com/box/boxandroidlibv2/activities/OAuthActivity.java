// Stands in for the Box Android library's sign-in screen, which no package registry serves: it signs in at once
// with a token made on this machine and returns the signed-in client under "boxAndroidClient".
package com.box.boxandroidlibv2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxjavalibv2.dao.BoxOAuthToken;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OAuthActivity extends Activity {
    public static Intent createOAuthActivityIntent(Context context, String clientId, String clientSecret) {
        Intent intent = new Intent(context, OAuthActivity.class);
        intent.putExtra("client_id", clientId);
        intent.putExtra("client_secret", clientSecret);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BoxAndroidClient client = new BoxAndroidClient(getIntent().getStringExtra("client_id"),
                getIntent().getStringExtra("client_secret"));
        Map<String, Object> token = new HashMap<String, Object>();
        token.put(BoxOAuthToken.FIELD_ACCESS_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        token.put(BoxOAuthToken.FIELD_REFRESH_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        token.put(BoxOAuthToken.FIELD_TOKEN_TYPE, "bearer");
        client.authenticate(new BoxOAuthToken(token));
        setResult(RESULT_OK, new Intent().putExtra("boxAndroidClient", client));
        finish();
    }
}
