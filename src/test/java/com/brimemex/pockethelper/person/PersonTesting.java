/*
 * Provides shared test steps. login creates an account on the StubServer and stores a matching
 * UserInfo on the device, without going through the login screen. post sends a URL-encoded form
 * the way another client would and returns the body of the reply.
 */
package com.brimemex.pockethelper.person;

import com.brimemex.base.user.UserManager;
import com.brimemex.base.user.info.UserInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.Users;

/** Steps the person tests share. */
public final class PersonTesting {
    /** A new account of the stand-in server, logged in on the device as the login screen leaves it. */
    public static Users.User login(String name) {
        Users.User u = Users.add("pass1234");
        u.info.put("username", name);
        u.info.put("icon", "http://images.example/avatar/" + u.uid + ".png");
        UserInfo info = new UserInfo();
        info.setUserId(u.uid);
        info.setToken(u.token);
        info.setUserName(name);
        info.setIcon(u.info.get("icon"));
        // Only id, token, name and icon are set, so gender and phone stay unset for the tests that
        // count on that.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(info);
        return u;
    }

    /** A form POST as another client would send it; returns the reply text. */
    public static String post(String url, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments are read in key, value pairs; keys go in as given and only values are
        // URL-encoded, so ("q", "a b") becomes q=a+b. An odd count throws at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes HttpURLConnection send the request as a POST with the form as its
        // body.
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
