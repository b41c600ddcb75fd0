// Stands in for the Box Android library's client, which no package registry serves: the Box Java client made
// Parcelable, with its token kept in the parcel. Every request goes to the local replacement of the Box servers
// (com.alvovan.stubs.server.BoxServer) at the host:port named by the system property "box.server"
// (127.0.0.1:8381 when it is not set).
package com.box.boxandroidlibv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.BoxConfig;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.restclientv2.interfaces.IBoxConfig;

import java.util.HashMap;
import java.util.Map;

public class BoxAndroidClient extends BoxClient implements Parcelable {
    public static final Parcelable.Creator<BoxAndroidClient> CREATOR = new Parcelable.Creator<BoxAndroidClient>() {
        @Override
        public BoxAndroidClient createFromParcel(Parcel source) {
            return new BoxAndroidClient(source);
        }

        @Override
        public BoxAndroidClient[] newArray(int size) {
            return new BoxAndroidClient[size];
        }
    };

    public BoxAndroidClient(String clientId, String clientSecret) {
        super(clientId, clientSecret);
    }

    public BoxAndroidClient(Parcel source) {
        this(source.readString(), source.readString());
        if (source.readInt() == 1) {
            Map<String, Object> token = new HashMap<String, Object>();
            token.put(BoxOAuthToken.FIELD_ACCESS_TOKEN, source.readString());
            token.put(BoxOAuthToken.FIELD_REFRESH_TOKEN, source.readString());
            token.put(BoxOAuthToken.FIELD_TOKEN_TYPE, source.readString());
            authenticate(new BoxOAuthToken(token));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getOAuthDataController().getClientId());
        dest.writeString(getOAuthDataController().getClientSecret());
        BoxOAuthToken token = null;
        try {
            token = getAuthData();
        } catch (AuthFatalFailureException e) {
            // written as signed out
        }
        dest.writeInt(token != null ? 1 : 0);
        if (token != null) {
            dest.writeString(token.getAccessToken());
            dest.writeString(token.getRefreshToken());
            dest.writeString(token.getTokenType());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Called from the Box client's constructor too, so it reads no field of this object. */
    @Override
    public IBoxConfig getConfig() {
        String server = System.getProperty("box.server", "127.0.0.1:8381");
        BoxConfig config = new BoxConfig() {
        };
        config.setApiUrlScheme("http");
        config.setApiUrlAuthority(server);
        config.setUploadUrlScheme("http");
        config.setUploadUrlAuthority(server);
        config.setDownloadUrlScheme("http");
        config.setDownloadUrlAuthority(server);
        config.setAuthUrlScheme("http");
        config.setOAuthUrlAuthority(server);
        return config;
    }
}
